/*
 * Repeatedly searches the network through a ControlPoint and keeps the devices whose type mentions
 * MediaRenderer. It replaces DLNAContainer's list every three seconds until interrupted.
 */
package com.dralenia.tvclient.push;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;

/**
 * upnp 搜索线程：反复搜索局域网内的媒体渲染器（电视），结果放进 DLNAContainer。
 * 同一时间只有一个搜索线程在跑，后启动的直接结束。
 */
public class SearchThread extends Thread {

	private static final long INTERVAL = 3000;
	private static SearchThread running;
	private final ControlPoint mControlPoint;

	public SearchThread(ControlPoint controlPoint) {
		super("SearchThread");
		mControlPoint = controlPoint;
		setDaemon(true);
	}

	@Override
	public void run() {
		// The check and the assignment share the class lock, so two threads starting together
		// cannot both pass. A thread that finds a live predecessor returns at once without
		// searching.
		synchronized (SearchThread.class) {
			if (running != null && running.isAlive()) {
				return;
			}
			running = this;
		}
		while (!isInterrupted()) {
			List<Device> renderers = new ArrayList<Device>();
			for (Device d : mControlPoint.search()) {
				if (d.getDeviceType() != null && d.getDeviceType().contains("MediaRenderer")) {
					renderers.add(d);
				}
			}
			DLNAContainer.getInstance().setDevices(renderers);
			try {
				sleep(INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt during sleep clears the interrupted flag, so the loop condition
				// alone would not see it; breaking here is what stops the thread.
				break;
			}
		}
	}
}
