/*
 * Holds static state for pushing media to a UPnP device: the selected Device and a DeviceLong, one
 * shared list of maps and one shared map. It also builds HTTP URLs. getUrl points at the selected
 * device on Constant.PORT, while getLocalUrl points back at this phone's Wi-Fi address on
 * Constant.LOCALPORT, so each side can be reached by an id. Every member is static, so all callers
 * read and change the same objects.
 */
package com.dralenia.tvclient.push;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.dralenia.tvclient.beans.DeviceLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cybergarage.upnp.Device;

public class AudioVedioPicList {
	
	/**
	 * Shared by every caller; setListavp appends without checking for duplicates, and no method in
	 * this class removes entries.
	 */
	public static List<HashMap<String, Object>> listavp=new ArrayList<HashMap<String,Object>>();
	public static HashMap<String, Object> map=new HashMap<String, Object>();
	public static Device device;
	public static DeviceLong devicel;
	public static String url;
	public static String ip;
	public static String localip;
	public static String localUrl;
	
	/**
	 * 获得DeviceLong
	 */
	public static DeviceLong getDevicel() {
		return devicel;
	}

	public static void setDevicel(DeviceLong devicelong) {
		devicel = devicelong;
	}
	
	/**
	 * 要判断Device连接状态
	 */
	public static Device getDevice() {
		// A stored device that has lost its connection is reported as null, so callers must treat
		// null as no usable device; the field itself keeps its value until clearDevice.
		if (device != null && device.isConnectState()) {
			return device;
		}
		return null;
	}
	
	public static void setDevice(Device d) {
		device = d;
	}
	
	/**
	 * 添加到连接列表
	 */
	public static void setListavp(HashMap<String, Object> l){
		listavp.add(l);
	}
	
	/**
	 * 获取连接列表
	 */
	public static List<HashMap<String, Object>> getListavp(){
		return listavp;
	}
	
	/**
	 * 添加HashMap
	 */
	public static void addMap(String key, Object value){
		map.put(key, value);
	}
	
	/**
	 * 获取HashMap
	 */
	public static HashMap<String, Object> getMap(){
		return map;
	}
	
	public static void clearDevice(){
		device = null;
	}
	
	/**
	 * 获取设备的IP
	 */
	public static String getip() {
		String ip = null;
		// Goes through getDevice rather than the field, so a disconnected device also yields a
		// null IP.
		Device device = getDevice();
		if (device != null)
			ip = device.getIp();
		return ip;
	}
	
	/**
	 * 获取设备的URL
	 */
	public static String getUrl(String url){
		String newUrl="http://"+getip()+":"+Constant.PORT+"/"+url;
		return newUrl;
	}
	
	//获取本机Ip
	public static String getLocalip(Context c){
		WifiManager wifimanager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
		int localIp = wifimanager.getConnectionInfo().getIpAddress();
		return AudioVedioPicList.intToIp(localIp);
	}
	
	//获取Ip地址
	public static String intToIp(int i){
		// The lowest byte becomes the first octet, so 0x0100A8C0 gives 192.168.0.1.
		String ip = (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
				+ ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
		return ip;
	}
	
	/**
	 * 获取本地IP和文件ID组成的URL
	 */
	public static String getLocalUrl(Context c,Object id){	
		// Uses this phone's own Wi-Fi address and LOCALPORT, unlike getUrl, which targets the
		// remote device on PORT.
		String newUrl="http://"+getLocalip(c)+":"+Constant.LOCALPORT+"/"+id;
		return newUrl;
	}
	
}
