package com.easemob;

/**
 * Stand-in for the IM SDK's event: what arrived, and the message itself.
 */
public class EMNotifierEvent {
	/**
	 * There are only two event kinds here, while the real SDK's Event also reports delivery and
	 * read acks, among others.
	 */
	public enum Event {
		EventNewMessage, EventNewCMDMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
