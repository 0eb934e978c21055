/*
 * Plain holder of the card's reply values, filled through setters and read back through getters.
 * It does no parsing or checking, so oldBalance and hexBalance agree only if the caller sets both
 * from the same reply. Because it is Serializable, its field names and types are part of what can
 * be restored from saved data.
 */
package com.lorvonia.cardforbphc.wallet;

import java.io.Serializable;

/**
 * The card's reply to INITIALIZE FOR LOAD: old balance (fen, and as 8 hex digits), online
 * transaction number, random number and MAC1. Saved with WalletCardInfo, so Serializable.
 */
public class CardInitRechargeResponse implements Serializable {
    private int oldBalance;
    private String hexBalance;
    private String transactionNo;
    private String randomNumber;
    private String MAC1;

    public int getOldBalance() {
        return oldBalance;
    }

    public void setOldBalance(int oldBalance) {
        this.oldBalance = oldBalance;
    }

    public String getHexBalance() {
        return hexBalance;
    }

    public void setHexBalance(String hexBalance) {
        this.hexBalance = hexBalance;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public String getRandomNumber() {
        return randomNumber;
    }

    public void setRandomNumber(String randomNumber) {
        this.randomNumber = randomNumber;
    }

    public String getMAC1() {
        return MAC1;
    }

    public void setMAC1(String MAC1) {
        this.MAC1 = MAC1;
    }
}
