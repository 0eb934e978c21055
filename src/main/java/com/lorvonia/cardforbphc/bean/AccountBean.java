package com.lorvonia.cardforbphc.bean;

/**
 * The logged-in account as the 3017 reply gives it. bflag and level are "0" or "1".
 */
public class AccountBean {
    private String rdate;
    private String bflag;
    private String name;
    private String level;
    private String mobile;
    private String photourl;
    private String photoname;

    public AccountBean(String rdate, String bflag, String name, String level, String mobile,
                       String photourl, String photoname) {
        this.rdate = rdate;
        this.bflag = bflag;
        this.name = name;
        this.level = level;
        this.mobile = mobile;
        this.photourl = photourl;
        this.photoname = photoname;
    }

    public String getRdate() {
        return rdate;
    }

    public String getBflag() {
        return bflag;
    }

    public void setBflag(String bflag) {
        this.bflag = bflag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhotourl() {
        return photourl;
    }

    @Override
    public String toString() {
        return "AccountBean{rdate=" + rdate + ", bflag=" + bflag + ", name=" + name + ", level=" + level
                + ", mobile=" + mobile + ", photourl=" + photourl + ", photoname=" + photoname + "}";
    }
}
