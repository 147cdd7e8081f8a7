/*
 * Wraps the Baidu location client as its own listener. Calling start builds a high-accuracy client
 * that asks for bd09ll coordinates and address details, registers this object, and sends a handler
 * message that requests a new fix every 3 seconds until stop removes it. Each fix goes to
 * onReceiveLocation, which passes it to the callback only while firstFix is set or continuous is
 * false. With the default continuous=true, only the first non-null fix reaches a non-null
 * callback, so set the callback before start.
 */
package com.pelvara.app.oa.outdoor.util;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

public class BaiDuLocationUtils extends BDAbstractLocationListener {

    private LocationClient locationClient;
    private OnBaiDuMapLocationInfoCallBack callback;
    /**
     * Cleared when a fix is first handed to a non-null callback; nothing in this class sets it
     * back to true.
     */
    private boolean firstFix = true;
    private boolean continuous = true;

    //每3秒请求一次定位，直到调用stop()
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each message 1 requests a fix and posts the next one, so polling continues until
            // stop removes pending messages.
            if (msg.what == 1) {
                locationClient.requestLocation();
                handler.sendEmptyMessageDelayed(1, 3000l);
            }
        }
    };


    public interface OnBaiDuMapLocationInfoCallBack {
        void onLocated(BDLocation bdLocation);
    }

    public void setCallback(OnBaiDuMapLocationInfoCallBack callback) {
        this.callback = callback;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public void start() {
        startLocation();
    }

    public void stop() {
        // If start never created a client, there is nothing to undo.
        if (locationClient != null) {

            // Removing the queued poll first keeps handleMessage from calling requestLocation on
            // the client being stopped.
            handler.removeMessages(1);
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
    }

    private void startLocation() {
        // Gives the SDK privacy consent before the client is constructed.
        LocationClient.setAgreePrivacy(true);
        try {

            // Every start builds a new client and overwrites the field.
            locationClient = new LocationClient(App.application);
            LocationClientOption option = new LocationClientOption();

            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //打开GPS
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            //设置需要详细地址信息
            option.setIsNeedLocationDescribe(true); //获取位置描述信息
            option.setIsNeedAddress(true); //获取地址信息

            locationClient.setLocOption(option);

            //开启定位
            locationClient.start();
            registerListener();
            // Starts polling at once; handleMessage reposts every 3000 ms.
            handler.sendEmptyMessage(1);

        } catch (Exception e) {
            // A setup failure is only logged, so start returns normally and no fixes arrive.
            PelvaraLog.trace(e.getMessage());
        }

    }

    private void registerListener() {

        //注册监听函数
        locationClient.registerLocationListener(this);
    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        PelvaraLog.debug("outdoor", "baidu onReceiveLocation");
        //只定位第一次
        if (firstFix || !continuous) {
            // Null fixes are dropped without clearing firstFix.
            if (location == null) {
                return;
            }
            try {
                if (callback != null) {
                    // Cleared before the callback runs, so a callback exception is logged but the
                    // fix still counts as delivered.
                    firstFix = false;
                    callback.onLocated(location);
                }
            } catch (Exception e) {
                PelvaraLog.error("outdoor", "error", e);
            }

        }
    }



}
