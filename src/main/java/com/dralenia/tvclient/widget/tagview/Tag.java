/*
 * Data for one selectable tag; its text comes from one of two fields depending on where it is
 * used.
 */
package com.dralenia.tvclient.widget.tagview;

/**
 * 标签：添加电器时是品牌（breedname），选服务时是服务项目（repair）
 */
public class Tag {
	public String id;
	public String breedname;
	public String repair;
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** 标签上显示的字 */
	public String getTitle() {
		// breedname wins when both are set.
		return breedname != null ? breedname : repair;
	}
}
