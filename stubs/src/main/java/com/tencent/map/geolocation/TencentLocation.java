// Stand-in for Tencent location SDK's com.tencent.map.geolocation.TencentLocation (the SDK needs the device and
// Tencent's servers): one fix as TencentLocationManager reports it.
package com.tencent.map.geolocation;

import android.os.Bundle;

import java.util.List;

public interface TencentLocation {

    Integer getAreaStat();

    List<TencentPoi> getPoiList();

    Bundle getExtra();

    float getAccuracy();

    String getAddress();

    double getAltitude();

    float getBearing();

    String getCity();

    String getCityCode();

    String getCityPhoneCode();

    int getCoordinateType();

    double getDirection();

    String getDistrict();

    long getElapsedRealtime();

    int getGPSRssi();

    String getIndoorBuildingFloor();

    String getIndoorBuildingId();

    int getIndoorLocationType();

    double getLatitude();

    double getLongitude();

    String getName();

    String getNation();

    int getNationCode();

    String getProvider();

    String getProvince();

    float getSpeed();

    String getStreet();

    String getStreetNo();

    long getTime();

    String getTown();

    String getVillage();

    String getadCode();

    int isMockGps();
}
