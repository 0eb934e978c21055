/*
 * Holds the WeChat app ID as a single shared constant.
 */
package com.lorvonia.cardforbphc.share.wx;

public class WXConstants {
	public static final String APP_ID = "YOUR_WX_APP_ID"; 
}
