/*
 * Reply wrapper holding a success flag, a message and a list of SubBean results.
 */
package com.dralenia.tvclient.beans;

import java.util.List;

public class GetSubsBean {
	public String msg;//获取成功
	public boolean success;
	public List<SubBean> obj;
}
