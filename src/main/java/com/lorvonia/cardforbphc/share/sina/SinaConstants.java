/*
 * Holds the Weibo open-platform settings that SinaShareActivity reads to create the share API and
 * its AuthInfo: the app key, the authorization redirect URL and the permission scope.
 */
package com.lorvonia.cardforbphc.share.sina;

public interface SinaConstants {

	/** 
	 * 微博开放平台应用申请到的App Key
	 */
	public static final String APP_KEY = "YOUR_SINA_APP_KEY";

	/** 
	 * 微博开放平台应用申请时填写的授权回调页
	 */
	public static final String REDIRECT_URL = "http://www.sina.com";

	/**
	 * 微博开放平台应用申请时勾选的权限列表
	 */
	public static final String SCOPE =
	            "email,direct_messages_read,direct_messages_write,"
	            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
	            + "follow_app_official_microblog,invitation_write";

}
