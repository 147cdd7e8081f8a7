// Stand-in for the device's position, shared by the map and location SDK stand-ins (com.baidu.location,
// com.amap.api.location, com.tencent.map.geolocation): the position is a setting, not a fix. It is read from the
// system property "stub.location" ("latitude,longitude" in WGS-84, e.g. "39.90882,116.39747"), with the address
// parts from "stub.location.address", "stub.location.province", "stub.location.city", "stub.location.district",
// "stub.location.citycode" and the accuracy in metres from "stub.location.accuracy". With no setting it is a plain
// coordinate in Beijing. Also holds the coordinate conversions the SDKs do (WGS-84 -> GCJ-02 -> BD-09), and the
// places the map searches find (places(): system property "stub.places", a JSON array of places, or the path of a
// file holding one; each {"name","address","tag","province","city","district","cityCode","uid","latitude","longitude"},
// the position in WGS-84).
package com.pelvara.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StubLocation {

    /** A place the map searches know. */
    public static final class Place {
        public String uid;
        public String name;
        public String address;
        public String tag;
        public String province;
        public String city;
        public String district;
        public String cityCode;
        public double latitude;
        public double longitude;
    }

    /** The places set for the stand-ins ("stub.places"); none when unset or unreadable. */
    public static List<Place> places() {
        String s = System.getProperty("stub.places");
        if (s == null || s.trim().isEmpty()) {
            return Collections.emptyList();
        }
        try {
            String json = s.trim().startsWith("[") ? s : new String(Files.readAllBytes(Paths.get(s.trim())), StandardCharsets.UTF_8);
            Place[] places = new Gson().fromJson(json, Place[].class);
            return places == null ? Collections.<Place>emptyList() : Arrays.asList(places);
        } catch (IOException | JsonSyntaxException e) {
            return Collections.emptyList();
        }
    }

    public static final double DEFAULT_LATITUDE = 39.90882;
    public static final double DEFAULT_LONGITUDE = 116.39747;

    private StubLocation() {
    }

    /** The configured position in WGS-84: {latitude, longitude}. */
    public static double[] wgs84() {
        String s = System.getProperty("stub.location");
        if (s != null) {
            String[] parts = s.split(",");
            if (parts.length >= 2) {
                try {
                    return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
                } catch (NumberFormatException ignored) {
                    // falls back to the default below
                }
            }
        }
        return new double[]{DEFAULT_LATITUDE, DEFAULT_LONGITUDE};
    }

    public static double[] gcj02() {
        double[] p = wgs84();
        return wgs84ToGcj02(p[0], p[1]);
    }

    public static double[] bd09() {
        double[] p = gcj02();
        return gcj02ToBd09(p[0], p[1]);
    }

    public static String address() {
        return System.getProperty("stub.location.address", "1 East Chang'an Avenue, Dongcheng District, Beijing");
    }

    public static String province() {
        return System.getProperty("stub.location.province", "Beijing");
    }

    public static String city() {
        return System.getProperty("stub.location.city", "Beijing");
    }

    public static String district() {
        return System.getProperty("stub.location.district", "Dongcheng District");
    }

    public static String cityCode() {
        return System.getProperty("stub.location.citycode", "131");
    }

    public static float accuracy() {
        try {
            return Float.parseFloat(System.getProperty("stub.location.accuracy", "30"));
        } catch (NumberFormatException e) {
            return 30f;
        }
    }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    public static double[] wgs84ToGcj02(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    public static double[] gcj02ToBd09(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    public static double[] bd09ToGcj02(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /** Great-circle distance in metres between two points given in degrees. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6378137.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
