/*
 * Location point holding coordinates, accuracy, map vendor, city code and address parts. Only the
 * fields marked with @Expose are kept when Gson is built to exclude fields without that
 * annotation.
 */
package com.pelvara.app.oa.outdoor.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PoiData implements Serializable, Cloneable {
    @Expose
    public double latitude;
    @Expose
    public double longitude;
    public float accuracy;
    public int mapVendor = 1;
    @Expose
    public String cityCode;
    @Expose
    public String addressTitle = "";
    @Expose
    public String addressDetail = "";
    public String province = "";
    public String city = "";
    public String district = "";
    public boolean isLocation;

    @Override
    public Object clone() {
        Object object = null;
        try {
            // The class implements Cloneable, so super.clone makes a shallow copy that shares the
            // String fields with the original.
            object = super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
