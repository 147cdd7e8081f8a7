// Stand-in for Baidu Map SDK's com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener: where GeoCoder answers.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
