/*
 * Callback for location fixes in the Baidu, AMap or Tencent SDK types, plus start and error
 * notices.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.tencent.map.geolocation.TencentLocation;

public interface OnMapLocationListener {

    /**
     *
     * @param amapLocation 高德定位坐标
     * @param qqLocation 腾讯定位坐标
     * @param baiduLocation 百度定位坐标
     */
    void onLocationChanged(BDLocation baiduLocation, AMapLocation amapLocation, TencentLocation qqLocation);

    /**
     * The vendor int comes from the reporting provider; LocationChange uses it to pick a
     * replacement provider.
     */
    void onErrorLocation(int vendor, int errCode, String errInfo);

    void onLocationStart();
}
