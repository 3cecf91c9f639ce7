/*
 * Profile card of the user's engineer: name, phone, skills and avatar, all text fields set through
 * setters with no checks or derived values.
 */
package com.dralenia.tvclient.beans;

/**
 * 我的工程师
 */
public class MyEngineInfo {
	private String name;
	private String phone;
	private String skill;// 擅长
	private String headimg;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
}
