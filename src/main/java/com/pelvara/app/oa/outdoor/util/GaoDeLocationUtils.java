/*
 * Wraps an AMap location client as its own listener and adds a static converter from BD-09 to
 * GCJ-02 coordinates. startLocation creates the client and option lazily, sets high accuracy and
 * one-shot or continuous mode, registers this object and starts. Calling start asks for continuous
 * updates. onLocationChanged passes a non-null fix to the callback only while firstFix is set or
 * continuous is false, so by default only the first delivered fix gets through. stop destroys the
 * client and drops both fields, so the next start builds them again.
 */
package com.pelvara.app.oa.outdoor.util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvara.lib.sdk.utils.App;

public class GaoDeLocationUtils implements AMapLocationListener {

    private OnGaoDeMapLocationInfoCallBack callback;
    private boolean firstFix = true;
    /**
     * When false, every non-null fix reaches the callback, not just the first.
     */
    private boolean continuous = true;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    public interface OnGaoDeMapLocationInfoCallBack {
        void onLocated(AMapLocation bdLocation);
    }

    public void setCallback(OnGaoDeMapLocationInfoCallBack callback) {
        this.callback = callback;
    }

    //将百度坐标(BD-09)转换成高德坐标(GCJ-02)，返回{纬度, 经度}
    public static double[] convertBd09ToGcj02(double latitude, double longitude) {

        double x_pi = 52.35987755982988;
        // Subtracts the BD-09 offsets, then corrects the polar radius z and angle theta with small
        // sine and cosine terms. For example, lat 0.006 and lng 0.0065 give x=y=0, so z=0 and the
        // result is {0, 0}.
        double x = longitude - 0.0065;
        double y = latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);

        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[] { gg_lat, gg_lng };
    }

    /**
     * 设置是否持续定位
     * @param continuous
     */
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    /**
     * 启动定位
     * @param isOnceLoc 是否只定位一次。
     */
    public void startLocation(boolean isOnceLoc){

        // An existing client is reused, so a repeat call only reapplies options. If construction
        // fails, the error is printed and nothing starts.
        if (locationClient == null) {
            try {
                // 初始化client
                locationClient = new AMapLocationClient(App.application);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (locationOption == null) {
             locationOption = new AMapLocationClientOption();
        }
        // 设置定位精度
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否只定位一次
        locationOption.setOnceLocation(isOnceLoc);
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();

    }

    public void start() {
        startLocation(false);
    }

    /**
     * 停止定位
     */
    public void stop(){
        if (locationClient != null) {
            // Nulling both fields after onDestroy makes a later startLocation build fresh ones;
            // firstFix is not reset.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        //只定位第一次
        if (firstFix || !continuous) {
            if (amapLocation == null) {
                return;
            }
            if (callback != null) {
                // Cleared before the callback runs. There is no catch here, so a callback
                // exception propagates out of this listener method.
                firstFix = false;
                callback.onLocated(amapLocation);
            }
        }
    }
}
