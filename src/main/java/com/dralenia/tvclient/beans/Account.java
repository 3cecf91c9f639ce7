/*
 * User record kept in memory and as a local database row whose primary key is id.
 * TvClientApplication.getmAccount reloads it by the "userid" stored in preferences, so id must
 * equal that value for the lookup to find it. The private profile fields go through getters and
 * setters, while the two counters are public.
 */
package com.dralenia.tvclient.beans;

/**
 * 当前登录的用户，也存在本地数据库里（主键 id）
 */
public class Account {
	private String id;
	private String phone;
	private String dearname;
	private String headimg;
	private String name;
	/**
	 * Stored as a plain int that defaults to 0; no meaning is given to its values here.
	 */
	private int sex;
	private String birthday;
	private String email;
	private String createplace;
	private String personality;
	/** 关注数、粉丝数，个人信息接口带回 */
	public int attentionNum;
	public int fansNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCreateplace() {
		return createplace;
	}

	public void setCreateplace(String createplace) {
		this.createplace = createplace;
	}

	public String getPersonality() {
		return personality;
	}

	public void setPersonality(String personality) {
		this.personality = personality;
	}
}
