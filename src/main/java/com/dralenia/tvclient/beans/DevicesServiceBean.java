/*
 * Pairs an install type string with a Tag list that starts empty, not null.
 */
package com.dralenia.tvclient.beans;

import com.dralenia.tvclient.widget.tagview.Tag;

import java.util.ArrayList;
import java.util.List;

public class DevicesServiceBean {
	public String installtype;
	public List<Tag> classify = new ArrayList<Tag>();

}
