/*
 * Serializable holder for a card number, type, password and integer balance. Its getters can
 * return the number and the password padded to fixed widths.
 */
package com.lorvonia.cardforbphc.wallet;

import com.lorvonia.cardforbphc.nfc.ByteUtil;

import java.io.Serializable;

public class WalletInfo implements Serializable {
    private static final long serialVersionUID = -2708441271065969295L;
    private String cardNo = "";
    private String cardType = "";
    private String cardPwd = "";
    private int cardBalance = 0;

    public String getCardNo() {
        return cardNo;
    }

    /**
     * Right-pads with '0' to 22 characters, e.g. a 19-character number gains three zeros, and
     * returns a longer number unchanged; getCardNo16 does the same to 16.
     */
    public String getCardNo22() {
        int length = cardNo.length();
        String cardno22 = cardNo;
        for (int i = 0; i < (22 - length); i++) {
            cardno22 = cardno22 + "0";
        }
        return cardno22;
    }

    public String getCardNo16() {
        int length = cardNo.length();
        String cardno16 = cardNo;
        for (int i = 0; i < (16 - length); i++) {
            cardno16 = cardno16 + "0";
        }
        return cardno16;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardPwd() {
        // The prefix is ByteUtil.padLeft of the password length. Zeros are appended until prefix
        // plus password reaches 16 characters, so a two-character prefix and a six-digit password
        // get eight zeros; nothing is added if they already reach 16.
        String _cardPwd = cardPwd;
        String pwdLength = ByteUtil.padLeft(_cardPwd.length(), 2);
        for (int i = pwdLength.length() + cardPwd.length(); i < 16; i++) {
            _cardPwd += "0";
        }
        return pwdLength + _cardPwd;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    public int getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(int cardBalance) {
        this.cardBalance = cardBalance;
    }
}
