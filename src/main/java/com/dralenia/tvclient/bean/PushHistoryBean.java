/*
 * Holds one push-history record: group and item ids, video URL and image, resource type, user id,
 * head image, name, two lbs fields and push time; it is Serializable without a declared version
 * id.
 */
package com.dralenia.tvclient.bean;

import java.io.Serializable;

public class PushHistoryBean implements Serializable{
	public String groupId;	
	public String id;
	public String videourl;	
	public String videoimg;
	public int resourceType;	
	public String userid;	
	public String filekey;	
	public String headimg;	
	public String dearname;	
	public String lbs_dst;	
	public String lbs_src;	
	public String push_time;
}
