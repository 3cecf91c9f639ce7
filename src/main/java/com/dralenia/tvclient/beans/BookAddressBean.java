/*
 * One phone address-book contact merged with the server's answer about that number. name comes
 * from the device, and the remaining fields come from the server.
 */
package com.dralenia.tvclient.beans;

/**
 * 通讯录里的一个联系人，以及TA在极客里的状态
 */
public class BookAddressBean {
	private String name;// 通讯录里的名字，不来自服务器
	private String phone;
	/**
	 * Because the field is an int, an unset flag reads 0, the same as not registered; likewise
	 * waitforhanding reads 0 when it is absent.
	 */
	private int isexists;// 1：已注册 0：未注册
	private String userid;// 注册用户的ID
	private String dearname;
	private String headimg;
	private String friend_id;// 已是好友时为好友ID
	private int waitforhanding;// 1：好友请求等待验证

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

	public int getIsexists() {
		return isexists;
	}

	public void setIsexists(int isexists) {
		this.isexists = isexists;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDearname() {
		return dearname;
	}

	public void setDearname(String dearname) {
		this.dearname = dearname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public int getWaitforhanding() {
		return waitforhanding;
	}

	public void setWaitforhanding(int waitforhanding) {
		this.waitforhanding = waitforhanding;
	}
}
