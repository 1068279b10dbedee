/*
 * Holds the server endpoint addresses, web page addresses and a few int and action-string
 * constants shared across the app. Several endpoints end in an open query parameter such as "q="
 * or "groupid=", so callers append the search text or group id to the string. The int pair marks
 * how a screen was entered. MaigooService puts IN_BY_NOTIFICATION into its notification intent as
 * the requestCode extra, and the other value covers entry by any other route.
 */
package com.lansario.china10.tools;

/**
 * @Description ： 数据接口地址
 */
public class Constant {
	public final static String URL_CHECK_VERSION = "http://rankapi.example/app/getperfect2?action=getversion";
	public final static String URL_GET_BLOCK = "http://rankapi.example/app/getperfect2/?action=getblock";
	/** 自动搜索关键字 */
	public final static String URL_GET_SEARCHKEY = "http://rankapi.example/app/searchkey/?q=";
	/** 热门搜索 */
	public final static String URL_GET_HOT_KEY = "http://rankapi.example/app/getperfect2/?action=gethotkey";
	
	public final static String URL_GET_HOT_CATEGORY = "http://rankapi.example/app/getperfect2/?action=gethotcategory";
	/**
	 * The search text is appended after "q=" and should already be URL-encoded by the caller.
	 */
	public final static String URL_SEARCH = "http://m.toplist.example/search/?q=";
	public final static String URL_GET_MSG = "http://rankapi.example/app/getperfect2?action=getmsg";
	public final static String URL_SEND_MSG = "http://rankapi.example/app/getperfect2?action=sendmsg";
	/**
	 * Used as a prefix: the group id is appended directly after "groupid=".
	 */
	public final static String URL_PERFECT_CONTENT_DATA = "http://rankapi.example/app/getperfect2?action=getrecordlist&groupid=";
	public final static String URL_NEW_PERFECT_CONTENT_GROUP_DATA = "http://rankapi.example/app/getperfect2?action=getgroupids";
	/**
	 * 获取内置广告列表
	 */
	public final static String URL_GET_ADS = "http://rankapi.example/app/getperfect2/?action=getads";
	/**
	 * 更新绑定账号界面的个人信息接口
	 */
	public final static String URL_MODIFY_USER_INFO = "http://rankapi.example/app/getperfect2?action=userinfo";
	/**
	 * 绑定网站用户完善信息接口
	 */
	public final static String URL_BINDING_WEB_ACCOUNT = "http://rankapi.example/app/getperfect2?action=login";
	/**
	 * 更新修改完善信息后 首页的用户绑定信息
	 */
	public final static String URL_UPDATE_BINDING_INFO = "http://rankapi.example/app/getperfect2?action=refreshuserinfo";
	/** 建议和投诉 */
	public final static String URL_JIAN_YI = "http://m.toplist.example/ajaxstream/appdata/?action=jianyi";
	/** 获取验证码的url */
	public final static String URL_GET_CHECK_CODE = "http://rankapi.example/seccode/";
	// 默认下载地址
	public static final String URL_APK_DEFAULT_DOWNLOAD = "http://www.toplist.example/ccc/app.apk";
	/**
	 * These are page addresses, not API endpoints, and each one carries the same fromapp=1 query
	 * parameter.
	 */
	public static final String TOUTIAOURL = "http://m.toplist.example/recommend/?fromapp=1";
	public static final String ZHUANGXIUURL = "http://m.toplist.example/tuku/?fromapp=1";
	public static final String SHIDAURL = "http://10.toplist.example/?fromapp=1";
	public static final String USERURL = "http://m.toplist.example/user/?fromapp=1";
	public static final String INDEXURL = "http://m.toplist.example/?f=brand&fromapp=1";

	/**
	 * These are the values of the "requestCode" intent extra.
	 */
	public static final int IN_NOT_BY_NOTIFICATION = 0;
	public static final int IN_BY_NOTIFICATION = 1;

	public static final String ACTION_NOTIFICATION_SERVICE_NAME = "com.lansario.china10.service.NotifactionService";

	public static final String ACTION_NOTIFICATION_CLEAR = "com.lansario.china10.notification.clear";
}
