/*
 * Converts SDK location fixes into FieldLocation records and writes coordinates as the string
 * ["lat","lng"]. It reads that string back with COORDINATE_PATTERN. It also prepares stay lists:
 * it drops unfinished stays and inserts gap entries between consecutive stays. Each converter also
 * records a vendor type and whether the device reports as rooted.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.outdoor.model.FieldLocation;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Root;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.map.geolocation.TencentLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationUtil {

    /**
     * Captures the two quoted values non-greedily; any whitespace between the elements prevents a
     * match.
     */
    private static final Pattern COORDINATE_PATTERN = Pattern.compile("\\[\"(.*?)\",\"(.*?)\"\\]");

    /**
     * A null location yields an empty FieldLocation, not null. Baidu fixes are stored without
     * conversion and always tagged vendor 1.
     */
    public static FieldLocation fromBaiduLocation(BDLocation location) {
        FieldLocation fieldLocation = new FieldLocation();
        if (location != null) {
            fieldLocation.setCoordinate(formatCoordinate(location.getLatitude(), location.getLongitude()));
            fieldLocation.setCity(location.getCity());
            fieldLocation.setPlace(location.getAddrStr());
            fieldLocation.setSpeed(location.getSpeed());
            fieldLocation.setHaccuracy(location.getRadius());
            fieldLocation.setMapServiceVendor(1);
            fieldLocation.setRootStatus(new Root().isRooted() ? 1 : 0);
        }
        return fieldLocation;
    }

    /**
     * With type 1, the coordinates go through MapUtils.bdEncrypt and are written back into the
     * passed AMapLocation, so the caller's object changes; other types keep the raw values. The
     * type is also stored as the vendor.
     */
    public static FieldLocation fromAMapLocation(AMapLocation location, int type) {
        FieldLocation fieldLocation = new FieldLocation();
        if (location != null) {

            if (type == 1) {
                double[] latlng = MapUtils.bdEncrypt(location.getLatitude(), location.getLongitude());
                if (latlng != null && latlng.length > 1) {
                    location.setLatitude(latlng[0]);
                    location.setLongitude(latlng[1]);
                }
            }

            fieldLocation.setCoordinate(formatCoordinate(location.getLatitude(), location.getLongitude()));
            fieldLocation.setCity(location.getCity());
            fieldLocation.setPlace(location.getAddress());
            fieldLocation.setSpeed(location.getSpeed());
            fieldLocation.setHaccuracy(location.getAccuracy());
            fieldLocation.setMapServiceVendor(type);
            fieldLocation.setRootStatus(new Root().isRooted() ? 1 : 0);
        }
        return fieldLocation;
    }

    /**
     * Uses the default string form of a double, e.g. (30.5, 114.3) gives ["30.5","114.3"].
     */
    public static String formatCoordinate(double lat, double lng) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");

        builder.append("\"");
        builder.append(lat);
        builder.append("\"");

        builder.append(",");

        builder.append("\"");
        builder.append(lng);
        builder.append("\"");

        builder.append("]");
        return builder.toString();
    }

    public static FieldLocation fromTencentLocation(TencentLocation location, int type) {
        FieldLocation fieldLocation = new FieldLocation();
        if (location != null) {

            if (type == 1) {
                double[] latLng = MapUtils.bdEncrypt(location.getLatitude(), location.getLongitude());
                if (latLng != null && latLng.length > 1) {
                    // If bdEncrypt returns null or a short array, no coordinate is set at all;
                    // unlike the AMap path, the source object is not modified.
                    fieldLocation.setCoordinate(formatCoordinate(latLng[0], latLng[1]));
                }
            } else {
                fieldLocation.setCoordinate(formatCoordinate(location.getLatitude(), location.getLongitude()));
            }

            fieldLocation.setCity(location.getCity());
            fieldLocation.setPlace(location.getAddress());
            fieldLocation.setMapServiceVendor(type);
            fieldLocation.setSpeed(location.getSpeed());
            fieldLocation.setHaccuracy(location.getAccuracy());
            fieldLocation.setRootStatus(new Root().isRooted() ? 1 : 0);
        }
        return fieldLocation;
    }

    /**
     * Returns null for an empty string, no match, an empty element or a non-numeric element; the
     * non-numeric case is logged. Example: ["30.5","114.3"] gives LatLng(30.5, 114.3), and
     * ["","114.3"] gives null.
     */
    public static LatLng parseCoordinate(String coordinate) {
        // 解析 ["纬度","经度"] 格式的坐标字符串
        if (!TextUtils.isEmpty(coordinate)) {
            Matcher matcher = COORDINATE_PATTERN.matcher(coordinate);
            if (matcher.find()) {
                String lat = matcher.group(1);
                String lng = matcher.group(2);
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                    try {
                        BigDecimal bigLat = new BigDecimal(String.valueOf(lat));
                        BigDecimal bigLng = new BigDecimal(String.valueOf(lng));
                        double tempLat = bigLat.doubleValue();
                        double tempLng = bigLng.doubleValue();

                        return new LatLng(tempLat, tempLng);
                    } catch (Exception e) {
                        PelvaraLog.error("Exception", e.getMessage() + "");
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static boolean isStayTracePoint(FieldStay stay) {
        // Types 0, 1 and 2 count as stay points; null and any other type do not.
        return stay != null && (stay.tracePointType == 0 || stay.tracePointType == 1 || stay.tracePointType == 2);
    }

    /**
     * Keeps every entry whose type is not 0, 1 or 2. Entries of those three types are kept only
     * when their end time is non-empty. The result then goes through gap filling.
     */
    public static List<FieldStay> filterStayPoints(List<FieldStay> stayList) {
        List<FieldStay> temp = new ArrayList<>();
        if (stayList != null) {
            for (FieldStay stay : stayList) {
                if (stay.tracePointType != 0 && stay.tracePointType != 1 && stay.tracePointType != 2) {
                    temp.add(stay);
                } else {
                    if (!TextUtils.isEmpty(stay.getEndTime())) {
                        temp.add(stay);
                    }
                }
            }
        }
        return fillStayGaps(temp);
    }

    /**
     * Copies the list in order. Between neighbours where the earlier end time is numerically
     * before the next start time, it inserts a type 0 gap entry spanning the two. Example: an end
     * of 1000 at index 0 followed by a start of 1600 inserts a gap from 1000 to 1600 with num "0";
     * equal or overlapping times insert nothing. The last element never gets a gap after it, and a
     * null list yields an empty list.
     */
    public static List<FieldStay> fillStayGaps(List<FieldStay> stayList) {
        List<FieldStay> temp = new ArrayList<>();
        if (stayList != null) {
            for (int i = 0; i < stayList.size(); i++) {
                FieldStay fieldStay = stayList.get(i);
                if (i < stayList.size() - 1) {
                    temp.add(fieldStay);

                    FieldStay nextFieldStay = stayList.get(i + 1);
                    // If either side is missing its end or start time, no gap check is made for
                    // that pair.
                    if (!TextUtils.isEmpty(fieldStay.getEndTime()) && !TextUtils.isEmpty(nextFieldStay.getStartTime())) {
                        if (StringUtils.toLong(fieldStay.getEndTime()) < StringUtils.toLong(nextFieldStay.getStartTime())) {
                            FieldStay gapStay = new FieldStay();
                            gapStay.setStartTime(fieldStay.getEndTime());
                            gapStay.setEndTimeTemp(nextFieldStay.getStartTime());
                            gapStay.tracePointType = 0;
                            // num records the input index of the stay that the gap follows.
                            gapStay.setNum(String.valueOf(i));
                            temp.add(gapStay);
                        }
                    }

                } else {
                    temp.add(fieldStay);
                }
            }
        }
        return temp;
    }

    /**
     * 坐标系相同，或同属 2、4 时返回原坐标，否则返回 null
     *
     * @param point       坐标
     * @param fromType    原坐标系
     * @param destType    目标坐标系
     * @return 原坐标或 null
     */
    public static LatLng checkCoordinateSystem(LatLng point, int fromType, int destType) {
        // Examples: (p, 3, 3) and (p, 2, 4) return p, and (p, 1, 2) returns null. No conversion is
        // done; null means the two systems differ.
        if (point == null) {
            return null;
        }

        if (fromType == destType) {
            return point;
        }

        if (fromType == 2 || fromType == 4) {
            if (destType == 2 || destType == 4) {
                return point;
            }
        }

        return null;
    }
}
