// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.UiSettings: which controls the map shows.
package com.baidu.mapapi.map;

public final class UiSettings {

    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
