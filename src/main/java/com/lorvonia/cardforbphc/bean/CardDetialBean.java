package com.lorvonia.cardforbphc.bean;

/**
 * One application opened on a card (3019 reply).
 */
public class CardDetialBean {
    private String appType;
    private String appName;

    public CardDetialBean(String appType, String appName) {
        this.appType = appType;
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
