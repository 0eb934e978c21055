package com.lorvonia.cardforbphc.bean;

/**
 * An outlet's details (3007 reply).
 */
public class BranDetialBean {
    private String branchType;
    private String name;
    private String timeWeekDay;
    private String timeAm;
    private String timePm;
    private String address;
    private String businessType;
    private String phone;

    public String getBranchType() {
        return branchType;
    }

    public void setBranchType(String branchType) {
        this.branchType = branchType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeWeekDay() {
        return timeWeekDay;
    }

    public void setTimeWeekDay(String timeWeekDay) {
        this.timeWeekDay = timeWeekDay;
    }

    public String getTimeAm() {
        return timeAm;
    }

    public void setTimeAm(String timeAm) {
        this.timeAm = timeAm;
    }

    public String getTimePm() {
        return timePm;
    }

    public void setTimePm(String timePm) {
        this.timePm = timePm;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
