package com.lorvonia.cardforbphc.bean;

/**
 * A bus line near an outlet (3008 reply).
 */
public class AroundBusBean {
    private String name;
    private String info;
    private String station;

    public AroundBusBean(String name, String info, String station) {
        this.name = name;
        this.info = info;
        this.station = station;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getStation() {
        return station;
    }
}
