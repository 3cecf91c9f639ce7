/*
 * Keeps a process-wide static list of maps: each construction replaces it with a new empty list,
 * addList appends to it, and getObj returns whichever list is current.
 */
package com.dralenia.tvclient.apks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveiconURL {
	public static List<HashMap<String, Object>> obj;

	public SaveiconURL() {
		/*
		 * 每次初始化 都会清空 list
		 */
		obj = new ArrayList<HashMap<String, Object>>();
		obj.clear();
	}

	public void addList(HashMap<String, Object> map) {
		obj.add(map);
	}

	public static List<HashMap<String, Object>> getObj() {
		return SaveiconURL.obj;
	}

}
