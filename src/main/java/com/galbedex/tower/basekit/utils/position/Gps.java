/*
 * Holds one latitude and lontitude pair fixed at construction; there are no setters, and getWgLat
 * and getWgLon return the stored values unchecked.
 */
package com.galbedex.tower.basekit.utils.position;

public class Gps {
    /**
     * 纬度，wgLat
     */
    private double latitude;
    /**
     * 经度，wgLon
     */
    private double lontitude;

    /**
     * 坐标
     */
    public Gps(double latitude, double lontitude) {
        this.latitude = latitude;
        this.lontitude = lontitude;
    }

    public double getWgLon() {
        return lontitude;
    }

    public double getWgLat() {
        return latitude;
    }


}
