/*
 * Holds the server endpoint URLs and the request parameter names. Most endpoints are built by
 * appending a controller path to URL, so changing that base moves them all together. url, url1,
 * BASE_URI1, BASE_URI2 and url2 are complete literals and have to be edited one by one.
 */
package com.dralenia.tvclient.utils;

public class NetConstants {
	public static final String url1 = "http://appserver.example:8080/zhiKey/appengController.do?enterService";

	public static final String url = "http://appserver.example:8080/zhiKey/appController.do?enterVipService";


	/**
	 * This is the same address as url, but it is a separate constant, so editing one leaves the
	 * other unchanged.
	 */
	public static final String BASE_URI1 = "http://appserver.example:8080/zhiKey/appController.do?enterVipService";

	public final static String BASE_URI2 = "http://appserver.example:8080/zhiKey/callserveController/queryCallserve.do";

	public static final String URL = "http://appserver.example:8080/zhiKey/";
	public static final String url2 = "http://support.example/tvkf/";

	public static final String IMAGE_VIDEOS_URL = URL
			+ "foundController/getImgsAndVideos.do";

	/** 电视端tvid、手机端phone 、电视端regid */
	public static final String TVID = "tvId";
	/** 电视端tvid、手机端phone 、电视端regid */
	public static final String PHONE = "phone";
	/** 电视端tvid、手机端phone 、电视端regid */
	public static final String REGISTRATIONID = "registrationID";

	public static final String UPDATE_SHAREIMG_URL = URL
			+ "shareimgController/updateShareimg.do";

	public static final String DEVICE_TAG = "deviceTag";

	public static final String FILEKEY = "fileKey";

	public static final String GET_IMAGE_BY_FILEKEY = URL
			+ "imagepushController/getImgByFileKey.do";

	public static final String ACTION = "action";
	public static final String ID = "id";
	public static final String PARAM = "param";

	/**
	 * Action and Controller hold path fragments, not complete URLs.
	 */
	public static class Action {
		public static final String GETENGINFOFORTVBYTVID = "getEngInfoFortvBytvID.do";
	}

	public static class Controller {
		public static final String COMMONENGCONTROLLER = "commonEngController/";

	}
}
