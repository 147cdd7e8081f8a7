/*
 * Builds an Intent that shows a coordinate and an address in a map app, choosing among the
 * installed Baidu, AMap and Tencent map apps. Both public methods scan installed packages. With no
 * map app they build a web-page intent, and with exactly one they build that app's intent. With
 * several, they show a chooser dialog that launches the picked app itself and return null. In
 * buildIntentForApp, coordType 1 goes unchanged to Baidu and through MapUtils.bdDecrypt for the
 * others, while any other value goes through bdEncrypt for Baidu only. The two public methods
 * differ only in their web fallback.
 */
package com.pelvara.app.oa.outdoor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapJumpIntentUtils {

    //包名，客户端别名
    private final static String[][] mapApps = new String[][]{
            new String[]{"com.baidu.BaiduMap", "百度地图"},
            new String[]{"com.autonavi.minimap", "高德地图"},
            new String[]{"com.tencent.map", "腾讯地图"}
    };

    //返回的值可能为空，注意处理一下
    public static Intent buildMapIntentBaiduFallback(final Context context, final String fromCoordType, final double latitude, final double longitude, final String addrStr) {

        final List<String> availableApps = getInstalledMapApps(context);
        Intent intent = null;
        final String coordType = fromCoordType;
        // With two or more apps, the method returns null here and the launch happens later in
        // onSelection.
        switch (availableApps.size()) {
            case 0:
                intent = buildBaiduWebIntent(context, coordType, latitude, longitude, addrStr);
                break;
            case 1:
                String appName = availableApps.get(0);
                intent = buildIntentForApp(appName, context, coordType, latitude, longitude, addrStr);
                break;
            default:
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.title("请选择应用以打开位置");
                builder.items(availableApps);
                builder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence text) {
                        // The tapped label is matched against mapApps; a null result is not
                        // started.
                        Intent intent = buildIntentForApp(text.toString(), context, coordType, latitude, longitude, addrStr);
                        if(intent != null){
                            context.startActivity(intent);
                        }
                    }
                });
                builder.show();
                break;

        }
        return intent;

    }

    //返回的值可能为空，注意处理一下
    @Nullable
    public static Intent buildMapIntentAmapFallback(final Context context, final String fromCoordType, final double latitude, final double longitude, final String addrStr) {

        final List<String> availableApps = getInstalledMapApps(context);
        Intent intent = null;
        final String coordType = fromCoordType;
        switch (availableApps.size()) {
            case 0:
                // The no-app case uses the AMap web page, which needs the AMap key in manifest
                // meta-data.
                intent = buildAmapWebIntent(context, coordType, latitude, longitude, addrStr);
                break;
            case 1:
                String appName = availableApps.get(0);
                intent = buildIntentForApp(appName, context, coordType, latitude, longitude, addrStr);
                break;
            default:
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.title("请选择应用以打开位置");
                builder.items(availableApps);
                builder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence text) {
                        Intent intent = buildIntentForApp(text.toString(), context, coordType, latitude, longitude, addrStr);
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    }
                });
                builder.show();
                break;

        }
        return intent;
    }

    private static Intent buildIntentForApp(String appName, Context context, String coordType, double latitude, double longitude, String addrStr) {
        Intent intent = null;
        if (appName.equals(mapApps[0][1])) {
            // StringUtils.toInt(coordType) decides the branch. With 1 the coordinates pass
            // unchanged; otherwise bdEncrypt converts them. The early return skips the conversion
            // below.
            if (1 != StringUtils.toInt(coordType)) {
                double[] baiduLatlng = MapUtils.bdEncrypt(latitude, longitude);
                intent = buildBaiduIntent(baiduLatlng[0], baiduLatlng[1], addrStr);
            } else {
                intent = buildBaiduIntent(latitude, longitude, addrStr);
            }
            return intent;
        } else {
            // The parameters are reassigned, so both the AMap and the Tencent branch below get the
            // bdDecrypt result.
            if (1 == StringUtils.toInt(coordType)) {
                double[] gaodeLatlng = MapUtils.bdDecrypt(latitude, longitude);
                latitude = gaodeLatlng[0];
                longitude = gaodeLatlng[1];
            }
        }

        if (appName.equals(mapApps[1][1])) {

            return buildGaodeIntent(context, latitude, longitude, addrStr);

        } else if (appName.equals(mapApps[2][1])) {

            return buildQqMapIntent(latitude, longitude, addrStr);

        } else {
            // A label not in mapApps gives null.
            return null;
        }
    }

    //返回的值结果不会为空
    private static List<String> getInstalledMapApps(Context context) {

        //新建列表保存符合的app
        List<String> availableApps = new ArrayList<String>();
        //1. 获取所有安装了的app包
        final List<PackageInfo> installedApps = context.getPackageManager().getInstalledPackages(0);

        //2. 循环判断包含了目标的app
        for (PackageInfo pi : installedApps) {
            PelvaraLog.debug("sop", pi.packageName);
            // The break adds at most one label per package, and the result follows the package
            // manager's order, not the order of mapApps.
            for (String[] app : mapApps) {
                if (pi.packageName.equals(app[0])) {
                    availableApps.add(app[1]);
                    break;
                }
            }
        }
        return availableApps;
    }


    @Nullable
    private static Intent buildAmapWebIntent(Context context, String coordType, double latitude, double longitude, String addrStr) {
        String amapApiKey = null;
        try {
            // Reads the key from the app's manifest meta-data. A missing package is swallowed and
            // leaves the key null.
            amapApiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("com.amap.api.v2.apikey");
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Without a key, shows a toast and returns null, so callers get null here too.
        if (amapApiKey == null) {
            App.showToast("无法获取高德地图权限");
            return null;
        }

        // Uses the same coordType 1 conversion as the app path, so the URL carries converted
        // coordinates.
        if (1 == StringUtils.toInt(coordType)) {
            double[] gaodeLatLng = MapUtils.bdDecrypt(latitude, longitude);
            latitude = gaodeLatLng[0];
            longitude = gaodeLatLng[1];
        }
        String urlStr = "http://m.amap.com/navi/?dest=" + latitude + "," + longitude + "&destName=" + Uri.encode(addrStr) + "&key=" + amapApiKey;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        PelvaraLog.debug("MapUrl", "WEB=" + urlStr);
        intent.setData(Uri.parse(urlStr));
        return intent;
    }

    @Nullable
    private static Intent buildBaiduWebIntent(Context context, String coordType, double latitude, double longitude, String content) {
        Intent intent = null;
        try {
            String baiduApiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("com.baidu.lbsapi.API_KEY");
            // A missing key shows a toast and returns null. Any exception in this block is printed
            // and also leaves the intent null.
            if (baiduApiKey == null) {
                App.showToast("无法获取百度地图权限");
                return null;
            }
            // Only types 2 and 4 are converted with bdEncrypt here; every other value, including
            // 1, goes into the URL unchanged.
            if (2 == StringUtils.toInt(coordType)
                    || 4 == StringUtils.toInt(coordType)) {
                double[] baiduLatlng = MapUtils.bdEncrypt(latitude, longitude);
                latitude = baiduLatlng[0];
                longitude = baiduLatlng[1];
            }
            StringBuilder webUrl = new StringBuilder();
            webUrl.append("http://api.map.baidu.com/marker?location=")
                    .append(latitude).append(",")
                    .append(longitude)
                    .append("&title=")
                    .append("选择的位置");
            // content is added only when non-empty; the title is fixed.
            if (!TextUtils.isEmpty(content)) {
                webUrl.append("&content=").append(Uri.encode(content));
            }
            webUrl.append("&output=html");
            intent = new Intent(Intent.ACTION_VIEW);
            PelvaraLog.debug("MapUrl", "WEB=" + webUrl.toString());
            intent.setData(Uri.parse(webUrl.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    private static Intent buildGaodeIntent(Context context, double latitude, double longitude, String addressName) {
        //androidamap://path?sourceApplication=softname&dlat=39.982261&dlon=116.482603&dname=北京大望路 --路径规划 dname为目的地名，dlat，dlon为目的地经纬度坐标(GPS精度)
        //androidamap://viewMap?sourceApplication=softname&lat=latitude[ dev=0][ zoom=zoom] --地图显示  lat:纬度;  lon:经度; poiname:地址精确显示（数据会以麻点提供）
        String gaodeUriStr = "androidamap://viewMap?" +
                "sourceApplication=" + context.getResources().getString(R.string.app_name) +
                "&poiname=" + Uri.encode(addressName) +
                "&lat=" + latitude +
                "&lon=" + longitude +
                "&dev=0";
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        PelvaraLog.debug("MapUrl", "GAODE=" + gaodeUriStr);
        intent.setData(Uri.parse(gaodeUriStr));

        return intent;
    }

    private static Intent buildBaiduIntent(double latitude, double longitude, String addrStr) {
        Intent intent = null;
        String uriString = "intent://map/marker?location=" + latitude + "," + longitude + "" +
                "&title=选择的位置" +
                "&content=" + Uri.encode(addrStr) +
                "&src=exampleapp" +
                "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
        try {
            // parseUri turns the intent: URI into an Intent with scheme bdapp, pinned to the
            // com.baidu.BaiduMap package. A URISyntaxException is swallowed and the method returns
            // null.
            intent = Intent.parseUri(uriString, 0);
        } catch (URISyntaxException e1) {
        }
        PelvaraLog.debug("MapUrl", "BAIDU=" + uriString);
        return intent;
    }

    private static Intent buildQqMapIntent(double latitude, double longitude, String address) {
        // The marker coordinate is lat,lng; only the address is URI-encoded.
        String urlQQ = "qqmap://map/marker?marker=coord:" + latitude + "," + longitude + ";title:选择的位置" + ";addr:" + Uri.encode(address) + "&referer=myapp";
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse(urlQQ));
        return intent;
    }


}
