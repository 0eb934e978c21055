/*
 * Holds the APK file name and the intent-extra keys passed to DownloadService; each key only needs
 * to match between the sender and the service.
 */
package com.lorvonia.cardforbphc.update;

public class UpdateConstants {
	/**
	 * APK文件名
	 */
	public static final String APK_NAME_MOBILE = "BXCardApp.apk";
	
	/**
	 * 调用Service的Key值
	 */
	public static final String APK_DOWNLOAD_URL = "Sources"; //KEY
	public static final String APK_FILE_NAME = "ApkName";
	public static final String APK_UPDATE_CONTENT = "ErrorContent";
	public static final String APK_VERSION_CODE = "ErrorCode";
}
