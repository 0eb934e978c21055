package com.lorvonia.cardforbphc.bean;

import java.io.Serializable;

/**
 * An outlet in the outlet list (3006 reply); passed to the details screen as the "bean" extra.
 */
public class BranchBean implements Serializable {
    private String name;
    private String type;
    private String no;
    private String address;
    private String picurl;

    public BranchBean(String name, String type, String no, String address, String picurl) {
        this.name = name;
        this.type = type;
        this.no = no;
        this.address = address;
        this.picurl = picurl;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getNo() {
        return no;
    }

    public String getAddress() {
        return address;
    }

    public String getPicurl() {
        return picurl;
    }
}
