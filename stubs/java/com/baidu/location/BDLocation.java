// Stand-in for the Baidu Location SDK's BDLocation: a fix as Android's LocationManager reports
// it (WGS84, not converted to bd09ll), with the district when an address was asked for.
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String district = "";

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
