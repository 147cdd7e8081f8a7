/*
 * Carries what a map view shows for one point: a Baidu LatLng position, vendor and type codes, and
 * place text.
 */
package com.pelvara.app.oa.outdoor.model;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * 外勤 显示模型 : ODShowMapModel
 */
public class ODShowMapModel implements Serializable {
    public int type;
    public int mapVendor;
    public LatLng latLng;
    public String title;
    public String titleWarn;//警示文案
    public String place;
    public String poi;
}
