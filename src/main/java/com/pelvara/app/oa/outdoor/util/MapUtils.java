/*
 * Converts coordinates between systems and measures distances between points. wgs84ToGcj02 shifts
 * a point by offsets from transformLat and transformLng unless isOutOfChina says it lies outside a
 * fixed box. bdEncrypt and bdDecrypt add and remove a fixed offset plus a small sinusoidal
 * perturbation. bdDecryptToLatLng chains bdDecrypt with the reflected inverse in gcj02ToBd09.
 * Distances come either from the Baidu DistanceUtil or from the sphere model in
 * greatCircleDistance, and filterByDistance uses the former to drop points beyond a radius. Every
 * double[] here holds latitude at index 0 and longitude at index 1.
 */
package com.pelvara.app.oa.outdoor.util;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MapUtils {

    /**
     * These constants are public and not final, so any assignment changes every later conversion.
     * wgs84ToGcj02 uses axis and ee in the two radius terms that scale the transform outputs into
     * degree offsets.
     */
    public static double PI = 3.14159265358979324;
    public static double axis = 6378245.0;
    public static double ee = 0.00669342162296594323;

    /**
     * Treats (lng, lat) as a planar point with x = longitude and y = latitude. It perturbs the
     * point's radius and angle by tiny sine and cosine terms of the coordinates, then adds 0.0065
     * to longitude and 0.006 to latitude. The returned array is nonetheless latitude first.
     */
    public static double[] bdEncrypt(double lat,
                              double lng) {
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;

        double[] latLng = new double[2];
        latLng[0] = bd_lat;
        latLng[1] = bd_lng;

        return latLng;
    }

    public static LatLng encryptToLatLng(final double lat,
                                  final double lng) {
        // Wraps the bdEncrypt result as a LatLng, taking latitude from index 0 and longitude from
        // index 1.
        final double[] latLng = bdEncrypt(lat, lng);
        return (latLng != null && latLng.length > 1) ? new LatLng(latLng[0], latLng[1]) : null;
    }


    /**
     * Reverses bdEncrypt step by step: it removes the fixed offsets first, then subtracts the
     * radius and angle perturbations computed from the shifted point. Those perturbations are
     * evaluated at the shifted point rather than the original one, so bdDecrypt(bdEncrypt(p))
     * lands very close to p but not exactly on it.
     */
    public static double[] bdDecrypt(double bd_lat, double bd_lon) {
        double bd_x = bd_lon - 0.0065, bd_y = bd_lat - 0.006;
        double z = Math.sqrt(bd_x * bd_x + bd_y * bd_y) - 0.00002 * Math.sin(bd_y * 52.35987755982988);
        double theta = Math.atan2(bd_y, bd_x) - 0.000003 * Math.cos(bd_x * 52.35987755982988);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        double[] latLng = new double[2];
        latLng[0] = gg_lat;
        latLng[1] = gg_lng;
        return latLng;
    }

    /**
     * 由国测局(GCJ-02)坐标近似反算 WGS-84 坐标
     */
    public static LatLng gcj02ToBd09(double lat, double lng) {
        // Applies the forward shift once and reflects it: result = 2·input − wgs84ToGcj02(input),
        // which cancels the shift to first order. For example, if the forward shift at the input
        // adds 0.002 to latitude, the result is the input latitude minus 0.002. Outside the
        // isOutOfChina box the forward shift is zero, so the input comes back unchanged.
        LatLng latLng = wgs84ToGcj02(lat, lng);
        double lng2 = lng * 2.0 - latLng.longitude;
        double lat2 = lat * 2.0 - latLng.latitude;
        return new LatLng(lat2, lng2);
    }

    //百度(BD-09)坐标转换为 WGS-84 坐标
    public static LatLng bdDecryptToLatLng(double lat,
                                           double lng) {
        // First strips the perturbation with bdDecrypt, then runs the reflected inverse on that
        // intermediate point, so the result carries the approximation error of both steps.
        double[] latlng = bdDecrypt(lat, lng);
        return gcj02ToBd09(latlng[0], latlng[1]);
    }

    //将GPS设备采集的原始GPS坐标转换成国测局(GCJ-02)坐标
    public static LatLng wgs84ToGcj02(double lat,
                               double lng) {
        // Points outside the box come back as a new LatLng with the same values and no offset.
        if (isOutOfChina(lat, lng)) {
            return new LatLng(lat, lng);
        } else {
            // Both transforms take longitude and latitude measured relative to 105 and 35 degrees,
            // with the longitude offset as the first argument.
            double dLat = transformLat(lng - 105.0, lat - 35.0);
            double dLng = transformLng(lng - 105.0, lat - 35.0);
            // magic becomes 1 − ee·sin²(lat), and its square root feeds the latitude-dependent
            // radius terms. The longitude divisor also shrinks with cos(lat), so the same raw
            // offset yields more degrees of longitude at higher latitudes.
            double radLat = lat / 180.0 * MapUtils.PI;
            double magic = Math.sin(radLat);
            magic = 1 - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dLat = (dLat * 180.0) / ((axis * (1 - ee)) / (magic * sqrtMagic) * MapUtils.PI);
            dLng = (dLng * 180.0) / (axis / sqrtMagic * Math.cos(radLat) * MapUtils.PI);
            double mgLat = lat + dLat;
            double mgLng = lng + dLng;
            return new LatLng(mgLat, mgLng);
        }
    }

    /**
     * 判断是否在中国大陆之外的坐标（大陆之外的坐标不加密）
     */
    public static boolean isOutOfChina(double lat, double lng) {
        // A rectangular box in degrees; a point exactly on an edge counts as inside.
        return lng < 72.004
                || lng > 137.8347
                || lat < 0.8293
                || lat > 55.8271;
    }

    /**
     * Builds the latitude offset from a quadratic in x (longitude offset) and y (latitude offset)
     * plus three sine series, each scaled by 2/3. The first series depends on x and the other two
     * on y.
     */
    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * MapUtils.PI) + 20.0 * Math.sin(2.0 * x * MapUtils.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * MapUtils.PI) + 40.0 * Math.sin(y / 3.0 * MapUtils.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * MapUtils.PI) + 320 * Math.sin(y * MapUtils.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Follows the same structure as transformLat with different coefficients, but all three sine
     * series here depend only on x.
     */
    public static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
                * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * MapUtils.PI) + 20.0 * Math.sin(2.0 * x * MapUtils.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * MapUtils.PI) + 40.0 * Math.sin(x / 3.0 * MapUtils.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * MapUtils.PI) + 300.0 * Math.sin(x / 30.0
                * MapUtils.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Gives the same result as Math.toRadians; for example, 180 becomes π.
     */
    public static double toRadians(double r) {
        return r * Math.PI / 180;
    }

    /**
     * 根据经纬度，计算两点间大圆距离
     *
     * @param lat1 第一点纬度，单位度
     * @param lng1 第一点经度，单位度
     * @param lat2 第二点纬度，单位度
     * @param lng2 第二点经度，单位度
     * @return 返回两点的大圆距离，单位：米
     */
    public static double greatCircleDistance(double lat1,
                                             double lng1,
                                             double lat2,
                                             double lng2) {
        double earthR = 6378137; //地球半径
        lat1 = toRadians(lat1);
        lng1 = toRadians(lng1);
        lat2 = toRadians(lat2);
        lng2 = toRadians(lng2);


        // Turns latitude into the angle from the north pole: both branches equal π/2 − lat. So 0
        // becomes π/2 and −30° becomes π/2 + π/6.
        if (lat1 < 0)
            lat1 = Math.PI / 2 + Math.abs(lat1);//south
        else {
            lat1 = Math.PI / 2 - Math.abs(lat1);//north
        }
        // Negative longitudes get a full turn added, moving them into (π, 2π) without changing
        // their sine or cosine.
        if (lng1 < 0) {
            lng1 = Math.PI * 2 - Math.abs(lng1);//west
        }
        if (lat2 < 0) {
            lat2 = Math.PI / 2 + Math.abs(lat2);//south
        } else {
            lat2 = Math.PI / 2 - Math.abs(lat2);//north
        }
        if (lng2 < 0) {
            lng2 = Math.PI * 2 - Math.abs(lng2);//west
        }

        // Spherical-to-Cartesian conversion on a sphere of radius earthR.
        double x = earthR * Math.cos(lng1) * Math.sin(lat1);
        double y = earthR * Math.sin(lng1) * Math.sin(lat1);
        double z = earthR * Math.cos(lat1);

        double x2 = earthR * Math.cos(lng2) * Math.sin(lat2);
        double y2 = earthR * Math.sin(lng2) * Math.sin(lat2);
        double z2 = earthR * Math.cos(lat2);

        // d is the straight chord between the points. The law of cosines turns it into the central
        // angle theta, and the arc length is theta times the radius. Example: (0,0) and (0,90)
        // give d = earthR·√2, theta = acos(0) = π/2, and a result near 10,018,754 m.
        double d = Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2) + (z - z2) * (z - z2));
        double theta = Math.acos((earthR * earthR + earthR * earthR - d * d) / (2 * earthR * earthR));
        return theta * earthR;
    }

    /**
     * Delegates to the Baidu SDK DistanceUtil with latitude-first LatLng pairs; filterByDistance
     * relies on this method.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        return DistanceUtil.getDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
    }

    /**
     * 计算两个点之间的距离
     *
     * @param recode  第一个点
     * @param recode2 第二个点
     */
    public static double distanceBetween(LatLng recode, LatLng recode2) {
        return DistanceUtil.getDistance(recode, recode2);
    }

    /**
     * Removes from poiDataList, in place, every entry whose distance from (latitude, longitude) is
     * strictly greater than distance metres, then returns that same list object. Iterating over
     * the copy tempList is what lets remove run on the original without a
     * ConcurrentModificationException. An entry exactly at the limit is kept. List.remove(Object)
     * drops the first element equal to poiData.
     */
    public static List<PoiData> filterByDistance(double latitude, double longitude, List<PoiData> poiDataList, int distance) {
        List<PoiData> tempList = new ArrayList<PoiData>(poiDataList);
        for (PoiData poiData : tempList) {
            //对于响应的数据，计算与当前位置之间的距离，如果大于distance米,则过滤  ,经度 纬度
            PelvaraLog.debug("MapUtils", "distance1==" + (int) getDistance(latitude, longitude, poiData.latitude, poiData.longitude));

            if (getDistance(latitude, longitude, poiData.latitude, poiData.longitude) > distance) {
                poiDataList.remove(poiData);
            }
        }

        return poiDataList;
    }

    //解析jsonArray
    public static double[] parseLatLngArray(String locationAddress) {
        // Null or empty input returns null, whereas a malformed string returns {-1, -1}.
        if (TextUtils.isEmpty(locationAddress)) {
            return null;
        }
        // Double quotes are swapped for single quotes before parsing; org.json accepts both quote
        // styles, so ["31.2","121.4"] still parses.
        locationAddress = locationAddress.replaceAll("\"", "'");
        double[] latLng = new double[2];
        try {
            JSONArray jsonArray = new JSONArray(locationAddress);
            // Index 0 becomes latitude and index 1 longitude. A missing element makes getString
            // throw JSONException, which falls through to the sentinel below.
            latLng[0] = StringUtils.toDouble(jsonArray.getString(0));
            latLng[1] = StringUtils.toDouble(jsonArray.getString(1));
            return latLng;
        } catch (JSONException e) {
            PelvaraLog.error("MapUtils", "error parse JsonArray", e);
        }
        // Failure sentinel: both components are set to -1.
        latLng[1] = -1.0f;
        latLng[0] = -1.0f;
        return latLng;
    }
}
