/*
 * Declares the playback controls a caller can apply to a UPnP Device: play a URI, pause, stop,
 * resume, seek, mute and volume, plus queries for volume range, duration, position and transport
 * state. Commands report success as a boolean, while mute, duration, position and state come back
 * as strings.
 */
package com.dralenia.tvclient.push;

import org.cybergarage.upnp.Device;

public interface IController {
	/**
	 * 播放
	 */
	public boolean play(Device device, String uri);

	/**
	 * 暂停
	 */
	public boolean pause(Device device);

	/**
	 * 停止
	 */
	public boolean stop(Device device);

	/**
	 * 继续
	 */
	public boolean goon(Device device, String change);

	/**
	 * 静音
	 */
	public boolean setMute(Device device, String mute);

	/**
	 * 得到静音
	 */
	public String getMute(Device device);

	/**
	 * 音量
	 */
	public boolean setVoice(Device device, int value);

	/**
	 * 得到音量
	 */
	public int getVoice(Device device);

	/**
	 * 得到最小值
	 */
	public int getMinVolumeValue(Device device);

	/**
	 * 得到最大值
	 */
	public int getMaxVolumeValue(Device device);

	/**
	 * 播放进度
	 */
	public boolean seek(Device device, String time);

	/**
	 * 得到当前播放视频的时长
	 */
	public String getMediaDuration(Device device);

	/**
	 * 得到当前播放视频的进度
	 */
	public String getPositionInfo(Device device);

	/**
	 * 得到播放的状态
	 */
	public String getTransportState(Device device);
}
