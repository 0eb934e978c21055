package com.lorvonia.cardforbphc.nfc;

import java.util.Date;

/**
 * One trade record from the card. The helper hands in the raw type byte in hex and the amount
 * unsigned; the record shows the type as text and purchases as negative amounts.
 */
public class CardRecord {
    private int number;
    private Date exchangeHour;
    private String sign;
    private String tradeType;
    private String money;

    public void setNumber(int number) {
        this.number = number;
    }

    public Date getExchangeHour() {
        return exchangeHour;
    }

    public void setExchangeHour(Date exchangeHour) {
        this.exchangeHour = exchangeHour;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * "01"/"02" load → 充值, "05"/"06"/"09" purchase → 消费; other codes as given.
     */
    public String getTradeType() {
        if (isLoad(tradeType)) {
            return "充值";
        }
        if (isPurchase(tradeType)) {
            return "消费";
        }
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    /**
     * The amount in yuan, e.g. "10.00"; a purchase is negative, e.g. "-2.50".
     */
    public String getMoney() {
        if (money != null && isPurchase(sign) && !money.startsWith("-")) {
            return "-" + money;
        }
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    private static boolean isLoad(String code) {
        return "01".equals(code) || "02".equals(code);
    }

    private static boolean isPurchase(String code) {
        return "05".equals(code) || "06".equals(code) || "09".equals(code);
    }
}
