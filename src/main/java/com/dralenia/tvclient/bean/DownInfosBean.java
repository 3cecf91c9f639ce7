/*
 * Holds three integer values: download position, waiting position and progress.
 */
package com.dralenia.tvclient.bean;

public class DownInfosBean {
	public int downPos;
	public int waitingPos;
	public int progress;
}
