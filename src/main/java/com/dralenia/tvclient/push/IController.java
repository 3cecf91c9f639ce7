package com.dralenia.tvclient.push;

import org.cybergarage.upnp.Device;

/**
 * Playback and volume control of a UPnP Device. Each method takes the target device as its first
 * argument rather than holding one itself.
 */
public interface IController {
	/**
	 * 播放
	 */
	public boolean play(Device Controller, String uri);

	/**
	 * 暂停
	 */
	public boolean pause(Device Controller);

	/**
	 * 停止
	 */
	public boolean stop(Device Controller);

	/**
	 * 继续
	 */
	public boolean goon(Device Controller, String change);

	/**
	 * 静音
	 */
	public boolean setMute(Device Controller, String mute);

	/**
	 * 得到静音
	 */
	public String getMute(Device Controller);

	/**
	 * 音量
	 */
	public boolean setVoice(Device Controller, int value);

	/**
	 * 得到音量
	 */
	public int getVoice(Device Controller);

	/**
	 * 得到最小值
	 */
	public int getMinVolumeValue(Device controller);

	/**
	 * 得到最大值
	 */
	public int getMaxVolumeValue(Device controller);

	/**
	 * 播放进度
	 */
	public boolean seek(Device controller, String time);

	/**
	 * 得到当前播放视频的时长
	 */
	public String getMediaDuration(Device controller);

	/**
	 * 得到当前播放视频的进度
	 */
	public String getPositionInfo(Device controller);

	/**
	 * 得到播放的状态
	 */
	public String getTransportState(Device controller);
}
