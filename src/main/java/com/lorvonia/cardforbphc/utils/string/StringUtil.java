/*
 * Masks card numbers for display: a 16-digit "6222021234567890" becomes "6222*****7890", and the
 * result is always 13 characters for any input longer than 8.
 */
package com.lorvonia.cardforbphc.utils.string;

public class StringUtil {
    /**
     * Masks the middle of a card number as phones are masked: first 4 + "*****" + last 4.
     * Numbers of 8 characters or fewer are returned as they are.
     */
    public static String getSecretCardNo(String cardNo) {
        if (cardNo == null || cardNo.length() <= 8) {
            return cardNo;
        }
        return cardNo.substring(0, 4) + "*****" + cardNo.substring(cardNo.length() - 4);
    }
}
