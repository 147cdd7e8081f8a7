/*
 * Provides two static, stateless checks for signs of a faked location. hasFakeLocationApp compares
 * installed package names against a fixed list of two names. isMockLocationEnabled reads the
 * global mock-location setting on API 22 and below. On newer versions it probes whether this app
 * can register a GPS test provider, and if that is refused it judges the real GPS provider by its
 * power and satellite properties.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class IntentUtil {
    /**
     * 判断是否安装伪装定位app 是否安装位置模拟应用
     */
    public static boolean hasFakeLocationApp(Context context) {
        // Matching is by exact package name against this list, which is rebuilt on every call.
        List<String> fakeLocationApp = new ArrayList<>();
        fakeLocationApp.add("io.xudwoftencentmm");
        fakeLocationApp.add("com.deniu.multi");

        boolean installed = false;
        // Flags of 0 ask only for basic package info. The loop stops at the first match, and a
        // null list yields false.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (fakeLocationApp.contains(packageInfos.get(i).packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * 是否设置位置模拟应用
     */
    public static boolean isMockLocationEnabled(Context context) {
        boolean isMockLocation = false;
        // Up to API 22 the device-wide ALLOW_MOCK_LOCATION secure setting decides; any non-zero
        // value counts as enabled.
        if (Build.VERSION.SDK_INT <= 22) {
            isMockLocation = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
        } else {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    // The test provider copies the real GPS provider's properties when one exists.
                    // Otherwise it uses a high-power, fine-accuracy profile under the GPS name.
                    LocationProvider provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
                    if (provider != null) {
                        locationManager.addTestProvider(provider.getName(), provider.requiresNetwork(), provider.requiresSatellite(),
                                provider.requiresCell(), provider.hasMonetaryCost(), provider.supportsAltitude(), provider.supportsSpeed(), provider.supportsBearing(),
                                provider.getPowerRequirement(), provider.getAccuracy());
                    } else {
                        locationManager.addTestProvider(LocationManager.GPS_PROVIDER, true, true, false, false,
                                true, true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
                    }
                    // If adding, enabling and setting status all succeed, this app is allowed to
                    // mock locations, so the result is true. The test provider is then removed so
                    // GPS goes back to the real source. If removal throws SecurityException, the
                    // catch below resets the result.
                    locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
                    locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
                    isMockLocation = true;
                    locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
                } catch (SecurityException e) {
                    // A SecurityException means this app may not add test providers, so the real
                    // GPS provider is inspected instead. It is taken as mocked when its power
                    // requirement is at most POWER_LOW or when it does not require satellites. For
                    // example, a provider reporting POWER_LOW gives true.
                    isMockLocation = false;
                    //mock location app does not exist or it's not the currently configured
                    //mock location app
                    try {
                        LocationProvider provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
                        if (provider != null) {
                            int powerRequirement = provider.getPowerRequirement();
                            boolean satelliteRequirement = provider.requiresSatellite();
                            if (powerRequirement <= Criteria.POWER_LOW || !satelliteRequirement) {
                                isMockLocation = true;
                            }
                        }
                    } catch (SecurityException ignored) {
                    }
                }
            }
        }
        // Holds false when the LocationManager is unavailable or when neither check found mocking.
        return isMockLocation;
    }
}
