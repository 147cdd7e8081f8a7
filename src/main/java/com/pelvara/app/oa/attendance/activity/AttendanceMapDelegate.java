/*
 * Places a Baidu MapView in a given container on first need and hands location, point-of-interest
 * and span work to AttendanceMapsUtils. startLocating asks for permission, sets mode 1 and posts a
 * delayed message. If no point of interest is selected after 15 seconds, the activity shows a
 * location-failed dialog. The utils get the MapView only once the map reports it has loaded, and
 * setSpan draws only after that. The activity must forward resume, pause and destroy.
 */
package com.pelvara.app.oa.attendance.activity;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.utils.AttendanceMapsUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.lang.ref.WeakReference;

public class AttendanceMapDelegate implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMarkerClickListener {

    private MapView mapView;
    private FrameLayout container;
    private AttendanceActivity activity;
    private AttendanceMapsUtils mapsUtils;

    /**
     * Set only by onMapLoaded; until then setSpan only stores the span.
     */
    private boolean mapLoaded;
    private AttendanceMapHandler handler;

    /**
     * A static handler with a weak reference, so a pending delayed message does not hold the
     * delegate; if the delegate is gone, the message is ignored.
     */
    private static class AttendanceMapHandler extends Handler {

        private WeakReference<AttendanceMapDelegate> delegateRef;

        AttendanceMapHandler(AttendanceMapDelegate delegate) {
            delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // location request timed out
                case 2:
                    if (delegateRef.get() != null) {
                        delegateRef.get().checkLocationTimeout();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public AttendanceMapDelegate(AttendanceActivity activity, FrameLayout container) {
        this.activity = activity;
        this.handler = new AttendanceMapHandler(this);
        this.container = container;
        this.mapsUtils = new AttendanceMapsUtils(activity);
    }

    public void startLocating() {
        mapsUtils.requestLocationPermission();
        mapsUtils.setLocationMode(1);
        // Message 2 fires 15000 ms later and leads to checkLocationTimeout.
        handler.sendEmptyMessageDelayed(2, 15000);
    }

    public void resumeMap() {
        if (mapView != null) {
            mapView.onResume();
        }
    }


    public void pauseMap() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void destroyMap() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Location is stopped even when the map was never created.
        mapsUtils.stopLocation();
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        // The utils get the MapView only here, after the map has loaded.
        mapsUtils.setMapView(mapView);
    }

    public void reset() {
        mapsUtils.refreshSpanView();
    }

    public void ensureMap() {
        // Creates the map at most once; later calls do nothing.
        if (mapView == null) initMap();
    }

    public void setLocateMode(int mode) {
        mapsUtils.selectPoiByMode(mode);
    }

    /**
     * Returns a copy that stays {0, 0} when the utils give null or an array that does not have
     * exactly two values; for example, {31.2, 121.4} is copied through as is.
     */
    public double[] getLocation() {
        double[] location = new double[]{0d, 0d};
        double[] latlng = mapsUtils.getLatLng();
        if (latlng != null && latlng.length == 2) {
            location[0] = latlng[0];
            location[1] = latlng[1];
        }
        return location;
    }

    public int getLocateMode() {
        return mapsUtils.getMode();
    }

    public PoiData getPoi() {
        return mapsUtils.getSelectedPoi();
    }

    public void setSpan(AttendanceSpan span) {
        mapsUtils.setSpan(span);
        if (mapLoaded) {
            mapsUtils.centerMapOnSpan(span);
            mapsUtils.drawSpanOverlays(span);
        }
    }

    private void initMap() {
        mapView = new MapView(activity);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(mapView, params);
        // Created and resumed at once so the map runs without waiting for the next resumeMap call.
        mapView.onCreate(activity, null);
        mapView.onResume();
        BaiduMap map = mapView.getMap();
        map.setMyLocationEnabled(true);
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(16.5f));
        map.getUiSettings().setCompassEnabled(false);
        map.setOnMapLoadedCallback(this);
        map.setOnMarkerClickListener(this);
    }

    private void checkLocationTimeout() {
        if (!mapsUtils.hasSelectedPoi()) {
            activity.showLocationFailedTipsDialog();
        }
    }

    /**
     * Returning false leaves marker clicks to the map's default handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
