/*
 * Sends UPnP control actions to a chosen renderer. action() looks up a service on the device and
 * fills in the arguments every action needs, and each public method adds its own arguments. post()
 * or query() then sends the request and reduces the outcome to a boolean, an output string or -1.
 * play() makes two round trips, setting the URI and then sending Play, and goon() seeks before
 * sending Play; each later step runs only if the earlier one succeeded.
 */
package com.dralenia.tvclient.push;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

/**
 * 通过 UPnP 的 AVTransport / RenderingControl 控制电视播放；方法会阻塞，须在后台线程调用
 */
public class MultiPointController implements IController {

	private static final String AVTRANSPORT = "AVTransport";
	private static final String RENDERINGCONTROL = "RenderingControl";

	/**
	 * Returns null when the device or service is missing, so callers can pass the result straight
	 * to post(), which treats null as failure. InstanceID 0 is set on every action, and Channel
	 * Master only on RenderingControl actions.
	 */
	private Action action(Device device, String service, String name) {
		if (device == null) {
			return null;
		}
		Service s = device.getService(service);
		if (s == null) {
			return null;
		}
		Action a = s.getAction(name);
		a.setArgumentValue("InstanceID", "0");
		if (RENDERINGCONTROL.equals(service)) {
			a.setArgumentValue("Channel", "Master");
		}
		return a;
	}

	private boolean post(Action a) {
		return a != null && a.postControlAction();
	}

	/** 执行动作并返回一个输出参数，失败为 null */
	private String query(Device device, String service, String name, String out) {
		Action a = action(device, service, name);
		// getArgumentValue is reached only when post succeeded, which also means a was non-null.
		return post(a) ? a.getArgumentValue(out) : null;
	}

	@Override
	public boolean play(Device device, String uri) {
		Action set = action(device, AVTRANSPORT, "SetAVTransportURI");
		if (set == null) {
			return false;
		}
		set.setArgumentValue("CurrentURI", uri);
		set.setArgumentValue("CurrentURIMetaData", "");
		// Play is sent only if SetAVTransportURI succeeded; the && short-circuits, so a failed URI
		// set never starts playback.
		return post(set) && start(device);
	}

	private boolean start(Device device) {
		Action play = action(device, AVTRANSPORT, "Play");
		if (play != null) {
			play.setArgumentValue("Speed", "1");
		}
		return post(play);
	}

	@Override
	public boolean pause(Device device) {
		return post(action(device, AVTRANSPORT, "Pause"));
	}

	@Override
	public boolean stop(Device device) {
		return post(action(device, AVTRANSPORT, "Stop"));
	}

	/** 从 change（hh:mm:ss）处继续播放 */
	@Override
	public boolean goon(Device device, String change) {
		return seek(device, change) && start(device);
	}

	@Override
	public boolean setMute(Device device, String mute) {
		Action a = action(device, RENDERINGCONTROL, "SetMute");
		if (a != null) {
			a.setArgumentValue("DesiredMute", mute);
		}
		return post(a);
	}

	@Override
	public String getMute(Device device) {
		return query(device, RENDERINGCONTROL, "GetMute", "CurrentMute");
	}

	@Override
	public boolean setVoice(Device device, int value) {
		Action a = action(device, RENDERINGCONTROL, "SetVolume");
		if (a != null) {
			a.setArgumentValue("DesiredVolume", value);
		}
		return post(a);
	}

	/** 当前音量，失败为 -1 */
	@Override
	public int getVoice(Device device) {
		return toInt(query(device, RENDERINGCONTROL, "GetVolume", "CurrentVolume"));
	}

	@Override
	public int getMinVolumeValue(Device device) {
		return volumeRange(device, 0);
	}

	@Override
	public int getMaxVolumeValue(Device device) {
		return volumeRange(device, 1);
	}

	private int volumeRange(Device device, int which) {
		Service s = device == null ? null : device.getService(RENDERINGCONTROL);
		String[] range = s == null ? null : s.getAllowedValueRange("Volume");
		// Index 0 of the allowed range is the minimum and index 1 the maximum. A missing service
		// or range gives -1, and so does an unparsable bound, through toInt.
		return range == null ? -1 : toInt(range[which]);
	}

	@Override
	public boolean seek(Device device, String time) {
		Action a = action(device, AVTRANSPORT, "Seek");
		if (a != null) {
			a.setArgumentValue("Unit", "REL_TIME");
			a.setArgumentValue("Target", time);
		}
		return post(a);
	}

	@Override
	public String getMediaDuration(Device device) {
		return query(device, AVTRANSPORT, "GetMediaInfo", "MediaDuration");
	}

	@Override
	public String getPositionInfo(Device device) {
		return query(device, AVTRANSPORT, "GetPositionInfo", "RelTime");
	}

	@Override
	public String getTransportState(Device device) {
		return query(device, AVTRANSPORT, "GetTransportInfo", "CurrentTransportState");
	}

	/**
	 * Returns -1 for null input (trim throws) or non-numeric text, so -1 is the failure value of
	 * every integer getter; for example " 30 " gives 30.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
