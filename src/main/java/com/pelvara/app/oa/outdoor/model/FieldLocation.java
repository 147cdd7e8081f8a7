/*
 * A mutable bean for one track point: each private field has a plain getter and setter with no
 * checks, so whatever the caller sets is stored and sent as given, and the int codes stay 0 until
 * set.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * One field-work track point as uploaded to "outdoorTrace": coordinate is the quoted pair from
 * LocationUtil.formatCoordinate, mapServiceVendor 1 Baidu / 2 AMap / 4 Tencent, rootStatus 1 on a
 * rooted device, tracePointType 0 normal, 1 field work opened, 3 closed.
 */
public class FieldLocation implements Serializable {

    /**
     * Not parsed or validated here; the caller must already have formatted it as the quoted pair.
     */
    private String coordinate;
    private String city;
    private String place;
    private float speed;
    private float haccuracy;
    /**
     * Defaults to 0, which is none of the vendor codes listed above, until setMapServiceVendor is
     * called.
     */
    private int mapServiceVendor;
    private int rootStatus;
    private String uuid;
    /**
     * Left unset it stays 0, so the point counts as a normal point rather than an open or close
     * marker.
     */
    private int tracePointType;

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getHaccuracy() {
        return haccuracy;
    }

    public void setHaccuracy(float haccuracy) {
        this.haccuracy = haccuracy;
    }

    public int getMapServiceVendor() {
        return mapServiceVendor;
    }

    public void setMapServiceVendor(int mapServiceVendor) {
        this.mapServiceVendor = mapServiceVendor;
    }

    public int getRootStatus() {
        return rootStatus;
    }

    public void setRootStatus(int rootStatus) {
        this.rootStatus = rootStatus;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getTracePointType() {
        return tracePointType;
    }

    public void setTracePointType(int tracePointType) {
        this.tracePointType = tracePointType;
    }
}
