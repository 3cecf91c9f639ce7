/*
 * Holds the process-wide list of DLNA media renderers found on the local network. SearchThread
 * replaces the list after each search, and callers read copies of it. Both methods are
 * synchronized on the single instance.
 */
package com.dralenia.tvclient.push;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * 局域网内发现的电视（DLNA 渲染器），由 SearchThread 填充
 */
public class DLNAContainer {

	private static final DLNAContainer instance = new DLNAContainer();
	private final List<Device> devices = new ArrayList<Device>();

	private DLNAContainer() {
	}

	public static DLNAContainer getInstance() {
		return instance;
	}

	/** 当前发现的设备（副本） */
	public synchronized List<Device> getDevices() {
		return new ArrayList<Device>(devices);
	}

	/** 换成最近一次搜索到的设备，已有的设备保留原对象 */
	public synchronized void setDevices(List<Device> found) {
		devices.clear();
		devices.addAll(found);
	}
}
