// Stand-in for AMap map SDK's com.amap.api.maps.model.MyLocationStyle: whether and how the map shows the user's own position.
package com.amap.api.maps.model;

public class MyLocationStyle {

    private boolean showMyLocation = true;

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }
}
