package com.lorvonia.cardforbphc.bean;

import java.io.Serializable;

/**
 * A bound citizen card; passed between screens as the "CardBean" extra.
 */
public class CardBean implements Serializable {
    private String cardType;
    private String name;
    private String cardNo;

    public CardBean(String cardType, String name, String cardNo) {
        this.cardType = cardType;
        this.name = name;
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }
}
