/*
 * Starts playback of a URL on a renderer away from the calling thread. Also converts between
 * second counts and the hh:mm:ss strings used for seeking and position.
 */
package com.dralenia.tvclient.push;

import org.cybergarage.upnp.Device;

/**
 * 把一个媒体地址推送到电视播放
 */
public class PushTodevice {

	private final IController controller = new MultiPointController();

	/** 在自己的线程里设置播放地址并开始播放 */
	public void play(final String url, final Device device) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				controller.play(device, url);
			}
		}, "PushTodevice").start();
	}

	/** 秒数转成 hh:mm:ss */
	public static String secToTime(int time) {
		if (time <= 0) {
			return "00:00:00";
		}
		// Example: 3725 seconds gives 3725/3600=1, 3725/60%60=2 and 3725%60=5, so "01:02:05".
		return String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
	}

	/** hh:mm:ss（秒后可带小数）转成秒数，无法识别的为 0 */
	public static int getIntLength(String length) {
		if (length == null) {
			return 0;
		}
		String[] parts = length.trim().split(":");
		int seconds = 0;
		try {
			for (String p : parts) {
				int dot = p.indexOf('.');
				// Each field multiplies the running total by 60 and adds its own value, dropping
				// any fraction: "01:02:05.500" gives ((0*60+1)*60+2)*60+5 = 3725. An empty or
				// non-numeric field throws and the catch returns 0.
				seconds = seconds * 60 + Integer.parseInt(dot < 0 ? p : p.substring(0, dot));
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}
}
