/*
 * Derives the service password value by hashing the entered password with Str2MD5.MD5, which gives
 * 32 lowercase hex digits.
 */
package com.lorvonia.cardforbphc.utils.tdes;

import com.lorvonia.cardforbphc.utils.md5.Str2MD5;

/**
 * Card service password as the server stores it (SERVER_PASSWORD): the same MD5 the loss report
 * screen sends.
 */
public class PhoneAppDataUtil {
    public static String signServicePassword(String password) {
        return Str2MD5.MD5(password);
    }
}
