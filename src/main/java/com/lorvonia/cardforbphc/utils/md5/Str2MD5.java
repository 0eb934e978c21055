/*
 * Two helpers with no shared state: MD5 hashes a string's UTF-8 bytes into hex, and
 * generateShortUuid turns a random UUID into a short id drawn from the 62 characters of CHARS.
 */
package com.lorvonia.cardforbphc.utils.md5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Str2MD5 {
    private static final char[] CHARS = ("abcdefghijklmnopqrstuvwxyz0123456789"
            + "ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();

    /**
     * MD5 of the UTF-8 bytes, 32 lowercase hex digits.
     */
    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns a negative byte into 0..255, so each byte gives exactly
                // two digits: 0x0A gives "0a", and -1 gives "ff".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An 8-character id from a random UUID: each group of 4 hex digits picks one of 62 characters.
     */
    public static String generateShortUuid() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // The 32 dash-free digits split into 8 groups of 4; for example "00ff" is 255, and 255
            // % 62 = 7 picks 'h'.
            int x = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
            sb.append(CHARS[x % 62]);
        }
        return sb.toString();
    }
}
