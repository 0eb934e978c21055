/*
 * Reads phone identity through the telephony service and the app's own version through
 * PackageManager. The two version getters differ on failure: the name comes back null, while the
 * code comes back as "0".
 */
package com.lorvonia.cardforbphc.utils.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.lorvonia.cardforbphc.utils.log.DebugLog;

public class DeviceUtil {

    /**
     * 获取手机号码
     */
    public static String getPhoneNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Can return null or an empty string when the SIM does not expose its number.
        return tm.getLine1Number();
    }

    // 获取手机设备ID
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId is called twice, once for the log line and once for the returned value.
        DebugLog.i("devlog", "DeviceId : " + telephonyManager.getDeviceId());

        return telephonyManager.getDeviceId();
    }

    // 获取应用版本名称
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();

        String versionName = null;

        try {
            // Flags 0 asks only for basic package info, which already carries versionName and
            // versionCode.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

            DebugLog.i("devlog", "VersionName : " + info.versionName);

            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    // 获取应用版本号
    public static String getVersionCode(Context context) {
        String versionCode;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            DebugLog.i("devlog", "VersionCode : " + packInfo.versionCode);

            versionCode = String.valueOf(packInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to the string "0", so unlike getVersionName this method never returns
            // null.
            versionCode = String.valueOf(0);
        }

        return versionCode;
    }

}
