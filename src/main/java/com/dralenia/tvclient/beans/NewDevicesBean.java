/*
 * Collects an appliance's brand id, service tags, name and selection text; tags start as an empty
 * list and breedname as an empty string, not null.
 */
package com.dralenia.tvclient.beans;

import com.dralenia.tvclient.widget.tagview.Tag;

import java.util.ArrayList;
import java.util.List;

public class NewDevicesBean {
	/** 品牌id */
	public String breed;
	/** 电器包含的服务 */
	public List<Tag> classify = new ArrayList<Tag>();
	public String elecname;
	public String selectNames;// 手动清零
	/** 点“其它”输入的品牌名，每种电器各自一个 */
	public String breedname = "";

}
