/*
 * Keeps three on/off settings (location, message, NFC) in the SharedPreferences file named by
 * CONFIG. Each is read with a default of true, so a switch counts as on until its setter stores
 * false.
 */
package com.lorvonia.cardforbphc.utils.account;

import android.content.Context;

/**
 * 类功能描述:配置操作
 */
public class ConfigUtil {
    /**
     * One file shared by every user on the device, unlike AccountUtil's per-mobile recharge files,
     * and AccountUtil.exit does not clear it.
     */
    public static final String CONFIG = "Config";//配置使用SharePreferences文件名

    /**
     * 获取定位开关
     */
    public static boolean getLocationSwitch(Context context) {
        return SPUtil.getBoolean(context, ConfigUtil.CONFIG, "Location", true);
    }

    /**
     * 保存定位开关
     */
    public static void putLocationSwitch(Context context, boolean location) {
        SPUtil.putBoolean(context, ConfigUtil.CONFIG, "Location", location);
    }

    /**
     * 获取消息开关
     */
    public static boolean getMessageSwitch(Context context) {
        return SPUtil.getBoolean(context, ConfigUtil.CONFIG, "Message", true);
    }

    /**
     * 保存消息开关
     */
    public static void putMessageSwitch(Context context, boolean message) {
        SPUtil.putBoolean(context, ConfigUtil.CONFIG, "Message", message);
    }

    /**
     * 获取NFC开关
     */
    public static boolean getNfcSwitch(Context context) {
        return SPUtil.getBoolean(context, ConfigUtil.CONFIG, "Nfc", true);
    }

    /**
     * 保存NFC开关
     */
    public static void putNfcSwitch(Context context, boolean nfc) {
        SPUtil.putBoolean(context, ConfigUtil.CONFIG, "Nfc", nfc);
    }

}
