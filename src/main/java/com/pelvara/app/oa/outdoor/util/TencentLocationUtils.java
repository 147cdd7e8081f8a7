/*
 * Wraps the Tencent location manager so that fixes arrive through one
 * OnTencentMapLocationInfoCallBack. Callers set the callback and, optionally, setContinuous, then
 * call startLocation, which fetches the manager and registers this object for repeating updates;
 * stopLocation unregisters it. The locationReceived flag starts true and goes false on the first
 * delivery. onLocationChanged combines that flag with continuous to decide whether later updates
 * still reach the callback. When the SDK reports a nonzero code, the callback gets an all-empty
 * placeholder fix instead of the SDK object.
 */
package com.pelvara.app.oa.outdoor.util;

import android.os.Bundle;

import com.pelvara.lib.sdk.utils.App;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;
import java.util.List;

public class TencentLocationUtils implements TencentLocationListener {

    private TencentLocationManager locationManager;
    /**
     * locationReceived is never set back to true, not even by startLocation. So with continuous
     * true, one instance delivers at most one fix over its whole lifetime.
     */
    private boolean locationReceived = true, continuous = true;
    private OnTencentMapLocationInfoCallBack callback;

    /**
     * 设置回调
     */
    public void setCallBack(OnTencentMapLocationInfoCallBack callBack) {
        callback = callBack;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        //初始化定位组件
        initManager();
        // initManager has to run first, because requestUpdates uses locationManager without a null
        // check.
        requestUpdates(1);
    }

    /**
     * 请求定位信息，配置不同的定位参数
     *
     * @param level 定位方式
     */
    private void requestUpdates(int level) {

        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(2000);//定位时间间隔
        request.setRequestLevel(level);
        locationManager.requestLocationUpdates(request, this);
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // The null check makes stopLocation a no-op when startLocation was never called.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    /**
     * 初始化定位管理器
     */
    private void initManager() {
        // 获取定位服务管理器
        locationManager = TencentLocationManager.getInstance(App.application);
        // 设置坐标系
        locationManager.setCoordinateType(1);
    }

    /**
     * Tencent SDK 定位
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
        // With continuous true, the default, only the first update passes, because the flag is
        // false afterwards; with continuous false, every update passes. Example: continuous true
        // and updates A then B arrive; A is delivered and clears the flag, and B is dropped.
        if (locationReceived || !continuous) {
            // A code of 0 is treated as a usable fix; any other code takes the placeholder branch
            // below.
            if (i == 0) {
                // Returning here leaves locationReceived true. A null fix or a missing callback
                // therefore does not use up the one delivery, and the next update gets another
                // chance.
                if (tencentLocation == null || callback == null) { return; }
                locationReceived = false;
                callback.onLocationReceived(tencentLocation);
            } else {
                if (callback == null) { return; }
                // An error still counts as the delivery. With continuous true, a failed first
                // attempt ends all further callbacks from this instance.
                locationReceived = false;
                // In the placeholder fix, coordinates, accuracy and the other numeric fields are 0
                // and most strings are empty. The city phone code, indoor building fields and
                // adCode are null, and the POI list is empty.
                callback.onLocationReceived(new TencentLocation() {
                    @Override
                    public Integer getAreaStat() {
                        return 0;
                    }

                    @Override
                    public List<TencentPoi> getPoiList() {
                        return new ArrayList<TencentPoi>();
                    }

                    @Override
                    public Bundle getExtra() {
                        return new Bundle();
                    }

                    @Override
                    public float getAccuracy() {
                        return 0;
                    }

                    @Override
                    public String getAddress() {
                        return "";
                    }

                    @Override
                    public double getAltitude() {
                        return 0;
                    }

                    @Override
                    public float getBearing() {
                        return 0;
                    }

                    @Override
                    public String getCity() {
                        return "";
                    }

                    @Override
                    public String getCityCode() {
                        return "";
                    }

                    @Override
                    public String getCityPhoneCode() {
                        return null;
                    }

                    @Override
                    public int getCoordinateType() {
                        return 0;
                    }

                    @Override
                    public double getDirection() {
                        return 0;
                    }

                    @Override
                    public String getDistrict() {
                        return "";
                    }

                    @Override
                    public long getElapsedRealtime() {
                        return 0;
                    }

                    @Override
                    public int getGPSRssi() {
                        return 0;
                    }

                    @Override
                    public String getIndoorBuildingFloor() {
                        return null;
                    }

                    @Override
                    public String getIndoorBuildingId() {
                        return null;
                    }

                    @Override
                    public int getIndoorLocationType() {
                        return 0;
                    }

                    @Override
                    public double getLatitude() {
                        return 0;
                    }

                    @Override
                    public double getLongitude() {
                        return 0;
                    }

                    @Override
                    public String getName() {
                        return "";
                    }

                    @Override
                    public String getNation() {
                        return "";
                    }

                    @Override
                    public int getNationCode() {
                        return 0;
                    }

                    @Override
                    public String getProvider() {
                        return "";
                    }

                    @Override
                    public String getProvince() {
                        return "";
                    }

                    @Override
                    public float getSpeed() {
                        return 0;
                    }

                    @Override
                    public String getStreet() {
                        return "";
                    }

                    @Override
                    public String getStreetNo() {
                        return "";
                    }

                    @Override
                    public long getTime() {
                        return 0;
                    }

                    @Override
                    public String getTown() {
                        return "";
                    }

                    @Override
                    public String getVillage() {
                        return "";
                    }

                    @Override
                    public String getadCode() {
                        return null;
                    }

                    @Override
                    public int isMockGps() {
                        return 0;
                    }
                });
            }
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    /**
     * 设置回调接口
     */
    public interface OnTencentMapLocationInfoCallBack {
        /**
         * 获得位置信息通过回调的方式传回来
         */
        void onLocationReceived(TencentLocation location);
    }

}
