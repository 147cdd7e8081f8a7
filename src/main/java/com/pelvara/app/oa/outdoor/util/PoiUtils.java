/*
 * Turns location fixes from the Baidu, AMap and Tencent SDKs into one PoiData shape, and turns a
 * PoiData back into a Baidu LatLng. Each from method stamps mapVendor with 1, 2 or 4. toLatLng
 * reads that tag to decide whether the coordinates must pass through MapUtils.bdEncrypt first.
 * Every method returns null for a null input.
 */
package com.pelvara.app.oa.outdoor.util;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

import java.util.List;

public class PoiUtils {

    /**
     * Vendors other than 2 and 4, including the 1 set by fromBaiduLocation, keep their latitude
     * and longitude unchanged.
     */
    public static LatLng toLatLng(PoiData poiData) {
        LatLng latLng = null;
        if (poiData != null) {
            // vendors 2 (AMap) and 4 (Tencent) need converting to Baidu coordinates
            if (poiData.mapVendor == 2 || poiData.mapVendor == 4) {
                // The returned array is read as latitude at index 0 and longitude at index 1.
                double[] gcj2bd = MapUtils.bdEncrypt(poiData.latitude, poiData.longitude);
                latLng = new LatLng(gcj2bd[0], gcj2bd[1]);
            } else {
                latLng = new LatLng(poiData.latitude, poiData.longitude);
            }
        }
        return latLng;
    }

    /**
     * The single address string fills both addressDetail and addressTitle, and the fix radius is
     * stored as accuracy.
     */
    public static PoiData fromBaiduLocation(BDLocation location) {
        if (location != null) {
            PoiData poiData = new PoiData();
            poiData.longitude = location.getLongitude();
            poiData.latitude = location.getLatitude();
            poiData.province = location.getProvince();
            poiData.cityCode = location.getCityCode(); // 市级编号
            poiData.city = location.getCity();
            poiData.district = location.getDistrict();
            poiData.addressDetail = location.getAddrStr();
            poiData.addressTitle = location.getAddrStr();
            poiData.accuracy = location.getRadius();
            poiData.mapVendor = 1;
            return poiData;
        }
        return null;
    }

    /**
     * Same mapping as the Baidu version, but it reads getAddress and getAccuracy and uses vendor
     * tag 2, so toLatLng converts these coordinates.
     */
    public static PoiData fromAMapLocation(AMapLocation location) {
        if (location != null) {
            PoiData poiData = new PoiData();
            poiData.longitude = location.getLongitude();
            poiData.latitude = location.getLatitude();
            poiData.province = location.getProvince();
            poiData.cityCode = location.getCityCode();
            poiData.city = location.getCity();
            poiData.district = location.getDistrict();
            poiData.addressDetail = location.getAddress();
            poiData.addressTitle = location.getAddress();
            poiData.accuracy = location.getAccuracy();
            poiData.mapVendor = 2;
            return poiData;
        }
        return null;
    }

    public static PoiData fromTencentLocation(TencentLocation location) {
        if (location != null) {
            PoiData poiData = new PoiData();
            poiData.longitude = location.getLongitude();
            poiData.latitude = location.getLatitude();
            poiData.province = location.getProvince();
            poiData.cityCode = location.getCityCode();
            poiData.city = location.getCity();
            poiData.district = location.getDistrict();
            // Only the first POI supplies the address. When the list is null or empty, or its
            // first entry is null, both address fields are left unset. This happens for the
            // placeholder fix that TencentLocationUtils sends on errors, whose POI list is empty.
            List<TencentPoi> poiList = location.getPoiList();
            if (poiList != null && !poiList.isEmpty()) {
                TencentPoi tencentPoi = poiList.get(0);
                if (tencentPoi != null) {
                    poiData.addressDetail = tencentPoi.getAddress();
                    poiData.addressTitle = tencentPoi.getAddress();
                }
            }
            poiData.accuracy = location.getAccuracy();
            poiData.mapVendor = 4;
            return poiData;
        }
        return null;
    }
}
