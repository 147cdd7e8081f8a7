/*
 * Tidies address parts of a PoiData and launches driving directions in an external map app.
 * navigateToPoi starts a location request; when a result arrives it stops the locator and shows a
 * dialog offering three map apps, and the chosen entry builds an app-specific URI from the current
 * position as origin and the PoiData as destination, then starts an activity for it. Coordinates
 * travel as two-element arrays with latitude at index 0 and longitude at index 1.
 */
package com.pelvara.app.oa.crm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.MapItemDialog;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.net.URISyntaxException;

public class CrmMapUtils {
    /**
     * True when data exists and at least one of province or city is non-empty; district is not
     * considered.
     */
    public static boolean hasProvinceOrCity(PoiData data) {
        return data != null && (
                !TextUtils.isEmpty(data.province)
                        ||
                        !TextUtils.isEmpty(data.city));
    }

    //处理直辖市区县
    public static void normalizeMunicipality(PoiData data) {
        // data must not be null. Province and city are both overwritten only when either starts
        // with one of the six listed prefixes; the checks run in order and the first match wins,
        // so province "" with city "上海" gives 上海市 for both.
        String province = data.province;
        String city = data.city;
        String district = data.district;
        // Because of this early return, the district is also left as it is when neither province
        // nor city is present.
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            return;
        }
        // Null or empty parts become "" so the startsWith checks below never run on null.
        if (TextUtils.isEmpty(province)) province = "";
        if (TextUtils.isEmpty(city)) city = "";
        if (province.startsWith("北京") || city.startsWith("北京")) {
            data.province = "北京市";
            data.city = "北京市";
        } else if (province.startsWith("天津") || city.startsWith("天津")) {
            data.province = "天津市";
            data.city = "天津市";
        } else if (province.startsWith("上海") || city.startsWith("上海")) {
            data.province = "上海市";
            data.city = "上海市";
        } else if (province.startsWith("重庆") || city.startsWith("重庆")) {
            data.province = "重庆市";
            data.city = "重庆市";
        } else if (province.startsWith("香港") || city.startsWith("香港")) {
            data.province = "香港特别行政区";
            data.city = "香港特别行政区";
        } else if (province.startsWith("澳门") || city.startsWith("澳门")) {
            data.province = "澳门特别行政区";
            data.city = "澳门特别行政区";
        }

        if (!TextUtils.isEmpty(district)) {
            // String.replace swaps every occurrence of the final character, not only the last
            // position, so a district containing 區 twice gets both changed.
            if (district.endsWith("區")) {
                data.district = district.replace("" + district.charAt(district.length() - 1),
                        "区");
            }
        }
    }

    public static void navigateToPoi(final Context context, final PoiData poi) {
        // A final array so the anonymous callback can store the location; it is then passed on to
        // the dialog.
        final double[] coords = new double[2];
        final BaiDuLocationUtils locator = new BaiDuLocationUtils();
        locator.setCallback(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {

            @Override
            public void onLocated(BDLocation bdLocation) {
                // The locator is stopped as soon as the first location arrives, before the chooser
                // is shown.
                locator.stop();
                PelvaraLog.info("crm_nav", bdLocation.getLatitude() +
                        "," +
                        bdLocation.getLongitude());
                coords[0] = bdLocation.getLatitude();
                coords[1] = bdLocation.getLongitude();
                showMapChooser(context, coords, poi);
            }
        });
        locator.start();
    }

    private static void showMapChooser(final Context context, final double[] coords, final
    PoiData poi) {
        MapItemDialog dialog = new MapItemDialog(context);
        dialog.setTitle(App.getString(R.string.find_way_by));
        dialog.setView(dialog.createView());
        dialog.setOnMapSelectedListener(new MapItemDialog.OnMapSelectedListener() {

            @Override
            public void onBaiduMapSelected() {
                // This entry passes the raw coordinates, which launchBaiduMap's URI labels
                // coord_type=bd09ll.
                launchBaiduMap(context, coords, poi);
            }

            @Override
            public void onGaodeMapSelected() {
                // The coordinates are replaced on poi.clone() rather than on poi itself, and both
                // destination and origin go through MapUtils.bdDecrypt, whose result is read as
                // latitude then longitude.
                PoiData gaodePoi = (PoiData) poi.clone();
                double[] gaodeDecrypt = MapUtils.bdDecrypt(gaodePoi
                        .latitude, gaodePoi.longitude);
                gaodePoi.latitude = gaodeDecrypt[0];
                gaodePoi.longitude = gaodeDecrypt[1];
                launchGaodeMap(context, MapUtils.bdDecrypt(coords[0], coords[1]), gaodePoi);
            }

            @Override
            public void onTencentMapSelected() {
                // Applies the same bdDecrypt conversion to destination and origin as the previous
                // entry.
                PoiData gaodePoi = (PoiData) poi.clone();
                double[] gaodeDecrypt = MapUtils.bdDecrypt(gaodePoi
                        .latitude, gaodePoi.longitude);
                gaodePoi.latitude = gaodeDecrypt[0];
                gaodePoi.longitude = gaodeDecrypt[1];
                launchTencentMap(context, MapUtils.bdDecrypt(coords[0], coords[1]), gaodePoi);
            }
        });
        dialog.show();
    }

    public static void launchBaiduMap(final Context context, double[] coords, PoiData poi) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("intent://map/direction?");
            builder.append("origin=latlng:");
            builder.append(coords[0]).append(",").append(coords[1]);
            builder.append("|name:我的位置");
            builder.append("&destination=latlng:");
            builder.append(poi.latitude).append(",").append
                    (poi.longitude);
            builder.append("|name:").append(poi.addressDetail);
            builder.append("&mode=driving&coord_type=bd09ll&src=weibangong#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            PelvaraLog.debug("map", " Baidu: " + builder.toString());
            context.startActivity(Intent.parseUri(builder.toString(), 0));
        } catch (URISyntaxException e) {
            PelvaraLog.error("crm_nav", "FAILED to launch Baidu map");
            Toast.makeText(context, R.string
                            .failed_to_launch_baidu_map,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a routeplan URI with the origin as fromcoord and the poi as tocoord, and starts an
     * Intent carrying only that data URI; unlike launchBaiduMap, no exception is caught here.
     */
    public static void launchTencentMap(Context context, double[] coords, PoiData poi) {
        Intent intent = new Intent();
        StringBuilder builder = new StringBuilder();
        builder.append("qqmap://map/routeplan?");
        builder.append("type=drive&from=我的位置");
        builder.append("&fromcoord=");
        builder.append(coords[0]).append(",").append(coords[1]);
        builder.append("&to=");
        builder.append(poi.addressDetail);
        builder.append("&tocoord=");
        builder.append(poi.latitude).append(",").append(poi.longitude);
        builder.append("&coord_type=2&policy=0&referer=weibangong");
        PelvaraLog.debug("map", " Tencent: " + builder.toString());
        intent.setData(Uri.parse(builder.toString()));
        context.startActivity(intent);
    }

    /**
     * Builds a route URI with s-prefixed parameters for the origin and d-prefixed ones for the
     * destination, and sends it as an ACTION_VIEW Intent.
     */
    public static void launchGaodeMap(Context context, double[] coords, PoiData poi) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        StringBuilder builder = new StringBuilder();
        builder.append("androidamap://route?sourceApplication=weibangong");
        builder.append("&slat=").append(coords[0]);
        builder.append("&slon=").append(coords[1]);
        builder.append("&sname=我的位置");
        builder.append("&dlat=").append(poi.latitude);
        builder.append("&dlon=").append(poi.longitude);
        builder.append("&dname=").append(poi.addressDetail);
        builder.append("&dev=0&m=0&t=2");
        PelvaraLog.debug("map", " Gaode: " + builder.toString());
        intent.setData(Uri.parse(builder.toString()));
        context.startActivity(intent);
    }
}
