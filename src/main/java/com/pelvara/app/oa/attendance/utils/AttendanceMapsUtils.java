/*
 * Finds the device position with one of three location providers and draws it, along with the
 * allowed attendance sites, on a Baidu map. Mode 1 uses Baidu, mode 2 Gaode and mode 4 Tencent,
 * and each provider's latest fix is kept in its own PoiData. selectPoiByMode or setLocationMode
 * picks a provider and starts it for a single fix. The provider's callback drops results that
 * arrive after the mode has changed; otherwise it fills that provider's PoiData, makes it
 * selectedPoi and redraws the overlays. Fixes from modes 2 and 4 go through MapUtils.bdEncrypt
 * before being placed on the map, while mode 1 fixes are used as given. requestLocationPermission
 * walks through the fine and coarse location permissions and then a GPS check, which prompts at
 * most once while an app-wide flag stays set.
 */
package com.pelvara.app.oa.attendance.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.app.oa.outdoor.util.GaoDeLocationUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.util.TencentLocationUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.tencent.map.geolocation.TencentLocation;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Keeps map and location state for one screen. Dialogs only appear when the Context is an
 * Activity.
 */
public class AttendanceMapsUtils {
    private Context context;
    private BaiduMap baiduMap;
    private MapView mapView;
    private AttendanceSpan span;
    /**
     * Points at one of baiduPoi, gaodePoi or tencentPoi, whichever fix is currently shown. It
     * stays null until a provider reports, and drawing and centering do nothing until then.
     */
    private PoiData selectedPoi;

    private BaiDuLocationUtils baiduUtils;
    private GaoDeLocationUtils gaodeUtils;
    private TencentLocationUtils tencentUtils;

    /**
     * The latest fix from each provider. Each object is created once and then overwritten in
     * place, so selectedPoi sees later updates without being reassigned.
     */
    private PoiData baiduPoi;
    private PoiData gaodePoi;
    private PoiData tencentPoi;

    /**
     * The map coordinates last computed for selectedPoi, after conversion for modes 2 and 4.
     * drawSpanOverlays and getLatLng set them.
     */
    private double latitude;
    private double longitude;
    /**
     * 1 = Baidu, 2 = Gaode, 4 = Tencent. Provider callbacks compare against this value to discard
     * fixes that arrive after a switch.
     */
    private int mode = 1;
    /**
     * Set true only when the Baidu helper is first created, and cleared after any accepted fix.
     * While it is true, an update also re-centers the map.
     */
    private boolean locating;

    private AlertDialog gpsDialog;

    public AttendanceMapsUtils(Context context) {
        this.context = context;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
        baiduMap = mapView.getMap();
        // If setSpan ran before the map was attached, the sites are centered and drawn straight
        // away. If setSpan comes later, nothing is drawn until the next fix.
        if (span != null) {
            centerMapOnSpan(span);
            drawSpanOverlays(span);
        }
    }

    public void setSpan(AttendanceSpan span) {
        this.span = span;
    }

    public int getMode() {
        return mode;
    }

    public boolean hasSelectedPoi() {
        return selectedPoi != null;
    }

    public PoiData getSelectedPoi() {
        return selectedPoi;
    }

    /**
     * Fine location is requested first (code 10003), then coarse (code 10004). The GPS check runs
     * only once both are held. The codes let the Activity's permission result tell the two
     * requests apart. With a non-Activity Context no request is made.
     */
    public void requestLocationPermission() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (context instanceof Activity) {
                PermissionHintDialog.getInstance().requestPermissionWithHint((Activity) context, "此功能需要定位权限", new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10003);
            }
        } else if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (context instanceof Activity) {
                PermissionHintDialog.getInstance().requestPermissionWithHint((Activity) context, "此功能需要定位权限", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 10004);
            }
        } else {
            checkGpsEnabled();
        }
    }

    /**
     * Only re-centers. Overlays are redrawn by drawSpanOverlays, which runs on every fix.
     */
    public void refreshSpanView() {
        if (span != null) {
            centerMapOnSpan(span);
        }
    }

    /**
     * Does nothing until a fix exists. It clears every overlay first so that redraws don't stack,
     * then adds the site circles, and adds the blue position dot last.
     */
    public void drawSpanOverlays(AttendanceSpan spans) {
        if (selectedPoi == null || baiduMap == null) {
            return;
        }
        baiduMap.clear();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.attend_blue_dot));
        markerOptions.anchor(.5f, .5f);

        // Fixes from modes 2 and 4 are converted with bdEncrypt before being placed on the Baidu
        // map. Mode 1 fixes are placed as given.
        if (mode == 2 || mode == 4) {
            double[] location = MapUtils.bdEncrypt(selectedPoi.latitude, selectedPoi.longitude);
            markerOptions.position(new LatLng(location[0], location[1]));
            latitude = location[0];
            longitude = location[1];
        } else {
            markerOptions.position(new LatLng(selectedPoi.latitude, selectedPoi.longitude));
            latitude = selectedPoi.latitude;
            longitude = selectedPoi.longitude;
        }

        // Site coordinates are drawn unconverted. A site missing latitude, longitude or allowed
        // distance is skipped.
        if (spans != null && spans.site_list != null && spans.site_list.size() > 0) {
            for (int i = 0; i < spans.site_list.size(); i++) {
                if (spans.site_list.get(i).latitude != null && spans.site_list.get(i).longitude != null && spans.site_list.get(i).allow_distance != null) {
                    drawSiteCircle(spans.site_list.get(i).latitude, spans.site_list.get(i).longitude, spans.site_list.get(i).allow_distance);
                }
            }
        }
        baiduMap.addOverlay(markerOptions);
    }

    /**
     * Clears the map and switches to that provider's last fix, which may still be null, before
     * starting the provider. For any other mode value, selectedPoi and the map are left as they
     * are, but the mode is still stored and no provider starts.
     */
    public void selectPoiByMode(int selectedMode) {
        if (selectedMode == 1) {
            if (baiduMap != null) {
                baiduMap.clear();
            }
            selectedPoi = baiduPoi;
        } else if (selectedMode == 2) {
            if (baiduMap != null) {
                baiduMap.clear();
            }
            selectedPoi = gaodePoi;
        } else if (selectedMode == 4) {
            if (baiduMap != null) {
                baiduMap.clear();
            }
            selectedPoi = tencentPoi;
        }

        setLocationMode(selectedMode);
    }

    /**
     * Uses the same coordinate conversion as drawSpanOverlays, so the camera lands on the blue
     * dot. The zoom comes from getZoomLevel.
     */
    public void centerMapOnSpan(AttendanceSpan spans) {
        if (selectedPoi == null) {
            return;
        }
        if (spans == null) {
            return;
        }
        if (baiduMap != null && mapView != null) {
            if (mode != 2 && mode != 4) {
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(selectedPoi.latitude, selectedPoi.longitude), getZoomLevel(spans)));
            } else {
                double[] gaodeloc = MapUtils.bdEncrypt(selectedPoi.latitude, selectedPoi.longitude);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(gaodeloc[0], gaodeloc[1]), getZoomLevel(spans)));
            }
        }
    }

    /**
     * Each start call runs the helper again for a single fix. Modes other than 1, 2 and 4 are
     * stored without starting anything.
     */
    public void setLocationMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                startBaiduLocation();
                break;

            case 2:
                startGaodeLocation();
                break;

            case 4:
                startTencentLocation();
                break;

            default:
                break;
        }
    }

    /**
     * Stops every helper that has been created but keeps the objects, so a later start reuses the
     * same helper and callback.
     */
    public void stopLocation() {
        if (baiduUtils != null) {
            baiduUtils.stop();
        }
        if (gaodeUtils != null) {
            gaodeUtils.stop();
        }
        if (tencentUtils != null) {
            tencentUtils.stopLocation();
        }
    }

    /**
     * Returns null with no fix. Every mode other than 1 is converted with bdEncrypt, and the
     * result is cached in latitude and longitude.
     */
    public double[] getLatLng() {
        if (selectedPoi == null) {
            return null;
        }
        if (mode != 1) {
            double[] location = MapUtils.bdEncrypt(selectedPoi.latitude, selectedPoi.longitude);
            latitude = location[0];
            longitude = location[1];
        } else {
            latitude = selectedPoi.latitude;
            longitude = selectedPoi.longitude;
        }
        return new double[]{latitude, longitude};
    }

    /**
     * getProviders(true) lists only the enabled providers. The static hasRemindGps flag is set
     * before the dialog opens, so even if showGpsDialog returns early, later calls do not prompt
     * again while the flag stays true.
     */
    public void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers != null && !providers.contains(LocationManager.GPS_PROVIDER) && !WbgApplicationLike.hasRemindGps) {
            WbgApplicationLike.hasRemindGps = true;
            showGpsDialog();
        }
    }

    /**
     * The helper and its callback are built once and reused on every later start. The callback is
     * where the Baidu fix reaches updateFromBaidu.
     */
    private void startBaiduLocation() {
        if (baiduUtils == null) {
            locating = true;
            baiduUtils = new BaiDuLocationUtils();
            baiduUtils.setContinuous(false);
            baiduUtils.setCallback(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
                @Override
                public void onLocated(BDLocation bdLocation) {
                    // A fix that arrives after switching to another provider is ignored, so
                    // selectedPoi keeps following the chosen mode.
                    if (mode != 1) {
                        return;
                    }
                    PelvaraLog.debug("AttendanceMap", bdLocation.toString());
                    updateFromBaidu(bdLocation);
                    locating = false;
                }
            });
        }
        baiduUtils.start();
    }

    /**
     * Works the same way as startBaiduLocation but does not set locating. Centering after a Gaode
     * fix therefore depends on locating still being true from the Baidu setup.
     */
    private void startGaodeLocation() {
        if (gaodeUtils == null) {
            gaodeUtils = new GaoDeLocationUtils();
            gaodeUtils.setContinuous(false);
            gaodeUtils.setCallback(new GaoDeLocationUtils.OnGaoDeMapLocationInfoCallBack() {
                @Override
                public void onLocated(AMapLocation aMapLocation) {
                    if (mode != 2) {
                        return;
                    }
                    PelvaraLog.debug("AttendanceMap", aMapLocation.toString());
                    updateFromGaode(aMapLocation);
                    locating = false;
                }
            });
        }
        gaodeUtils.start();
    }

    /**
     * Tencent counterpart of the two start methods. Note that its helper is started with
     * startLocation and its callback is set with setCallBack.
     */
    private void startTencentLocation() {
        if (tencentUtils == null) {
            tencentUtils = new TencentLocationUtils();
            tencentUtils.setContinuous(false);
            tencentUtils.setCallBack(new TencentLocationUtils.OnTencentMapLocationInfoCallBack() {
                @Override
                public void onLocationReceived(TencentLocation location) {
                    if (mode != 4) {
                        return;
                    }
                    PelvaraLog.debug("AttendanceMap", location.toString());
                    updateFromTencent(location);
                    locating = false;
                }
            });
        }
        tencentUtils.startLocation();
    }

    /**
     * Copies the fix into baiduPoi and builds the title from the string resource plus the rounded
     * radius. It then selects this fix and redraws; centering happens only while locating is true.
     */
    private void updateFromBaidu(BDLocation location) {
        if (baiduPoi == null) {
            baiduPoi = new PoiData();
        }
        baiduPoi.longitude = location.getLongitude();
        baiduPoi.latitude = location.getLatitude();
        baiduPoi.province = location.getProvince();
        baiduPoi.city = location.getCity();
        baiduPoi.district = location.getDistrict();

        baiduPoi.addressTitle = String.format(context.getResources().getString(R.string.location_poi_info_title), formatAccuracy(location.getRadius()));
        baiduPoi.addressDetail = location.getAddrStr();

        selectedPoi = baiduPoi;
        drawSpanOverlays(span);
        if (locating) {
            centerMapOnSpan(span);
        }
    }

    /**
     * Gaode counterpart of updateFromBaidu. The float accuracy is widened to double for
     * formatAccuracy.
     */
    private void updateFromGaode(AMapLocation location) {
        if (gaodePoi == null) {
            gaodePoi = new PoiData();
        }
        gaodePoi.longitude = location.getLongitude();
        gaodePoi.latitude = location.getLatitude();
        gaodePoi.province = location.getProvince();
        gaodePoi.city = location.getCity();
        gaodePoi.district = location.getDistrict();
        gaodePoi.addressTitle = String.format(context.getResources().getString(R.string.location_poi_info_title), formatAccuracy((double) location.getAccuracy()));
        gaodePoi.addressDetail = location.getAddress();
        selectedPoi = gaodePoi;

        drawSpanOverlays(span);
        if (locating) {
            centerMapOnSpan(span);
        }
    }

    /**
     * Tencent counterpart of updateFromBaidu, with the same order of steps: select, draw, then
     * conditionally center.
     */
    private void updateFromTencent(TencentLocation location) {
        if (tencentPoi == null) {
            tencentPoi = new PoiData();
        }
        tencentPoi.longitude = location.getLongitude();
        tencentPoi.latitude = location.getLatitude();
        tencentPoi.province = location.getProvince();
        tencentPoi.city = location.getCity();
        tencentPoi.district = location.getDistrict();
        tencentPoi.addressTitle = String.format(context.getResources().getString(R.string.location_poi_info_title), formatAccuracy((double) location.getAccuracy()));
        tencentPoi.addressDetail = location.getAddress();
        selectedPoi = tencentPoi;

        drawSpanOverlays(span);
        if (locating) {
            centerMapOnSpan(span);
        }
    }


    /**
     * The pattern "###" prints a whole number, using DecimalFormat's default half-even rounding.
     * For example, 37.8 gives "38" and 12.5 gives "12".
     */
    private String formatAccuracy(double accuracy) {
        DecimalFormat format = new DecimalFormat("###");
        return format.format(accuracy);
    }

    /**
     * If any site allows 500 or more, the map zooms out to level 15, otherwise it uses 16. For
     * example, sites allowing 300 and 600 give 15, while a single site allowing 300 gives 16.
     */
    private float getZoomLevel(AttendanceSpan spans) {
        if (spans != null && spans.site_list != null && spans.site_list.size() > 0) {
            for (int i = 0; i < spans.site_list.size(); i++) {
                if (spans.site_list.get(i).allow_distance != null && spans.site_list.get(i).allow_distance >= 500) {
                    return 15f;
                }
            }
        }
        return 16f;
    }

    private void drawSiteCircle(double allowLat, double allowLng, double allowRadius) {
        if (baiduMap == null) {
            return;
        }
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(new LatLng(allowLat, allowLng));
        // The radius is truncated to an int, so an allowed distance of 150.9 draws a circle of
        // radius 150.
        circleOptions.radius((int) allowRadius);
        circleOptions.stroke(new Stroke(1, 0xfff44236));
        // The fill reuses the stroke's RGB with a low alpha of 0x1f, so the map stays visible
        // under the circle.
        circleOptions.fillColor(0x1ff44236);
        baiduMap.addOverlay(circleOptions);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.kaoqin_place_icon));
        markerOptions.anchor(.5f, .5f);
        markerOptions.position(new LatLng(allowLat, allowLng));
        baiduMap.addOverlay(markerOptions);
    }

    /**
     * Returns early unless the Context is an Activity that is not finishing, so no dialog is
     * attached to a closing window. The dialog is inflated once and reused.
     */
    private void showGpsDialog() {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        if (gpsDialog == null) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_guide_open_gps, null);

            View backView = dialogView.findViewById(R.id.img_cancle);
            backView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (gpsDialog != null) {
                        gpsDialog.dismiss();
                    }
                }
            });
            View settingButton = dialogView.findViewById(R.id.setting_btn);
            // Opens the system location settings with request code 0 and stops all providers. If
            // the launch throws, a toast explains the manual path instead. The dialog is dismissed
            // in either case.
            settingButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivityForResult(intent, 0);
                        stopLocation();
                    } catch (Exception e) {
                        App.showToast("跳转失败,请到 设置-位置 中手动打开GPS");
                    }
                    if (gpsDialog != null) {
                        gpsDialog.dismiss();
                    }
                }
            });
            gpsDialog = new AlertDialog.Builder(context).setView(dialogView).create();
        }
        gpsDialog.show();
    }

    private boolean hasPermission(@NonNull String permission) {
        return Utils.checkPermission(context, permission);
    }
}
