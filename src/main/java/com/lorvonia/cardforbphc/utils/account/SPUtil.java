package com.lorvonia.cardforbphc.utils.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the named SharedPreferences file in MODE_PRIVATE on every call. shareName selects the
 * file, so the same key in two files holds two separate values.
 */
public class SPUtil {
    /**
     * 获取String值
     *
     * @param context      context
     * @param shareName    shareName
     * @param key          key
     * @param defaultValue defaultValue
     * @return return
     */
    public static String getString(Context context, String shareName, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * 保存String值
     *
     * @param context   上下文
     * @param shareName shareName
     * @param key       key
     * @param value     value
     */
    public static void putString(Context context, String shareName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        // commit() writes synchronously and blocks the caller until the value is stored. A null
        // value removes the key, so later reads return the caller's default.
        sp.edit().putString(key, value).commit();
    }

    /**
     * 获取Int值
     *
     * @param context      上下文
     * @param shareName    shareName
     * @param key          key
     * @param defaultValue defaultValue
     * @return return
     */
    public static int getInt(Context context, String shareName, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        // SharedPreferences getInt throws ClassCastException if the key holds a value of another
        // type, so each key must always be written with the same type.
        return sp.getInt(key, defaultValue);
    }

    /**
     * 保存Int值
     *
     * @param context   上下文
     * @param shareName shareName
     * @param key       key
     * @param value     value
     */
    public static void putInt(Context context, String shareName, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    /**
     * 获取Boolean值
     *
     * @param context      上下文
     * @param shareName    shareName
     * @param key          key
     * @param defaultValue defaultValue
     * @return return
     */
    public static boolean getBoolean(Context context, String shareName, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 保存Boolean值
     *
     * @param context   上下文
     * @param shareName shareName
     * @param key       key
     * @param value     value
     */
    public static void putBoolean(Context context, String shareName, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

}
