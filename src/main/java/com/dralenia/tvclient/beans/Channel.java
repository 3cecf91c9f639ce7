/*
 * Describes a channel by name, resource address and logo address, plus the names and start dates
 * of its current and upcoming menu entries.
 */
package com.dralenia.tvclient.beans;

public class Channel {
	private String name;
	private String nowmenuname;
	/**
	 * Start dates are plain strings; nothing here parses or checks their format.
	 */
	private String nowmenustartdate;
	private String resourceurl;
	private String soonmenuname;
	private String soonmenustartdate;
	// 图标url
	private String logourl;

	/**
	 * Leaves every field null; values then arrive through the setters.
	 */
	public Channel() {
	}

	/**
	 * All seven arguments are strings, so swapping two, such as nowmenuname and soonmenuname,
	 * still compiles; the order is name, now name, now date, resource, soon name, soon date, logo.
	 */
	public Channel(String name, String nowmenuname, String nowmenustartdate,
			String resourceurl, String soonmenuname,
			String soonmenustartdate, String logourl) {
		this.name = name;
		this.nowmenuname = nowmenuname;
		this.nowmenustartdate = nowmenustartdate;
		this.resourceurl = resourceurl;
		this.soonmenuname = soonmenuname;
		this.soonmenustartdate = soonmenustartdate;
		this.logourl = logourl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNowmenuname() {
		return nowmenuname;
	}

	public void setNowmenuname(String nowmenuname) {
		this.nowmenuname = nowmenuname;
	}

	public String getNowmenustartdate() {
		return nowmenustartdate;
	}

	public void setNowmenustartdate(String nowmenustartdate) {
		this.nowmenustartdate = nowmenustartdate;
	}

	public String getResourceurl() {
		return resourceurl;
	}

	public void setResourceurl(String resourceurl) {
		this.resourceurl = resourceurl;
	}

	public String getSoonmenuname() {
		return soonmenuname;
	}

	public void setSoonmenuname(String soonmenuname) {
		this.soonmenuname = soonmenuname;
	}

	public String getSoonmenustartdate() {
		return soonmenustartdate;
	}

	public void setSoonmenustartdate(String soonmenustartdate) {
		this.soonmenustartdate = soonmenustartdate;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

}
