/*
 * Gets a single location fix for the page with the AMap location client. The first call builds the
 * client and its listener, and later calls reuse them. Each request stores its params in mParams,
 * pushes its callback and starts location; the listener then pops a callback and answers with an
 * error or with latitude and longitude. Without coarse location permission, the handler asks the
 * fragment for it and replies with an error at once, so the page has to call again.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class LocationGetHandler extends BaseHandler<LocationGetHandler.Params> {

    public static class Params {
        public String type;
    }

    /**
     * Null until the first call and again after onDestroy, and the next handle call then builds a
     * new client.
     */
    public AMapLocationClient mLocationClient = null;

    /**
     * Each request overwrites this, and the listener reads it when a fix arrives.
     */
    private Params mParams;

    public LocationGetHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, final Params params, JSCallback callback, String api) {
        if (mLocationClient == null) {
            try {
                // If construction throws, the error goes back to the page and mLocationClient
                // stays null, so the next call tries again.
                mLocationClient = new AMapLocationClient(mActivity);
            } catch (Exception e) {
                e.printStackTrace();
                callback.respond(NativeResponse.error("error: " + e.getMessage()));
                return;
            }
            //初始化定位参数
            final AMapLocationClientOption option = new AMapLocationClientOption();
            // The client is set to deliver one fix per startLocation call, in high-accuracy mode.
            option.setOnceLocation(true);//定位一次
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // A null location is ignored without popping, so the pushed callback stays
                    // queued.
                    if (aMapLocation == null) return;
                    // The listener is created once and would only capture the first request's
                    // callback. Each request's callback therefore goes through the base class's
                    // pushCallback and popCallback.
                    JSCallback _callback = popCallback();
                    if (aMapLocation.getErrorCode() != 0) {
                        _callback.respond(NativeResponse.error("error: " + aMapLocation.getErrorInfo()));
                        return;
                    }
                    JSONObject data = new JSONObject();
                    // Only a type of wgs84, in any letter case, sends the coordinates through
                    // MapUtils.gcj02ToBd09. A missing or different type returns the client's
                    // values as they are.
                    if (mParams != null && "wgs84".equalsIgnoreCase(mParams.type)) {
                        LatLng latLng = MapUtils.gcj02ToBd09(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        JsonHelp.putDouble(data, "latitude", latLng.latitude);
                        JsonHelp.putDouble(data, "longitude", latLng.longitude);
                    } else {
                        JsonHelp.putDouble(data, "latitude", aMapLocation.getLatitude());
                        JsonHelp.putDouble(data, "longitude", aMapLocation.getLongitude());
                    }
                    _callback.respond(NativeResponse.successWithData(data));
                }
            });
        }
        // Permission is checked on every call after setup, so the client exists even when
        // permission is missing.
        if (!Utils.checkPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mFragment.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RC_PERMISSION_LOCATION);
            callback.respond(NativeResponse.error("no coarse location permission"));
            return;
        }
        // Params and callback are stored only after the permission check passes, so a refused
        // request leaves nothing queued.
        mParams = params;
        pushCallback(callback);
        mLocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            // The client is released here; since the field is nulled, a later handle call rebuilds
            // it.
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

}
