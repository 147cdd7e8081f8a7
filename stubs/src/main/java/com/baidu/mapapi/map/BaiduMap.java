// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.BaiduMap (the SDK is native, not served): the map behind a MapView. It keeps
// the overlays added to it, the camera status and the listeners; its MapView draws them plainly and passes taps on.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_CHANGE = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status;
    private boolean myLocationEnabled;
    private boolean loaded;
    private InfoWindow infoWindow;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapTouchListener onMapTouchListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMapStatusChangeListener onMapStatusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
        this.status = statusFor(new LatLng(39.914935, 116.403119), 12f, 0, 0);
    }

    static MapStatus statusFor(LatLng target, float zoom, int width, int height) {
        float z = Math.max(MapStatus.MIN_ZOOM, Math.min(MapStatus.MAX_ZOOM, zoom));
        double perPixel = MapStatus.metersPerPixel(z);
        // The bound comes from a flat estimate (111320 m a degree, scaled by the cosine of the
        // latitude eastward) instead of the SDK's Mercator projection.
        double halfNorth = height / 2.0 * perPixel / 111320.0;
        double halfEast = width / 2.0 * perPixel / (111320.0 * Math.max(0.01, Math.cos(Math.toRadians(target.latitude))));
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(new LatLng(target.latitude + halfNorth, target.longitude + halfEast))
                .include(new LatLng(target.latitude - halfNorth, target.longitude - halfEast))
                .build();
        return new MapStatus(target, z, bound);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        changeStatus(update.apply(status, view.getWidth(), view.getHeight()), OnMapStatusChangeListener.REASON_DEVELOPER_CHANGE);
    }

    void changeStatus(MapStatus newStatus, int reason) {
        OnMapStatusChangeListener listener = onMapStatusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(status);
            listener.onMapStatusChangeStart(status, reason);
        }
        status = newStatus;
        view.invalidate();
        if (listener != null) {
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }

    /** The size of the view changed: the status keeps its centre and zoom, its bound follows the new size. */
    void resized() {
        status = statusFor(status.target, status.zoom, view.getWidth(), view.getHeight());
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    /** An overlay changed how it looks: the view draws again. */
    void changed() {
        view.invalidate();
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        view.invalidate();
    }

    /** The overlays on the map, in the order they were added. */
    List<Overlay> overlays() {
        return overlays;
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        view.invalidate();
    }

    /**
     * Only stored; this stub draws no location layer, unlike the SDK.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        view.showInfoWindow(infoWindow);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            infoWindow = null;
            view.showInfoWindow(null);
        }
    }

    InfoWindow infoWindow() {
        return infoWindow;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.onMapLoadedCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.onMapTouchListener = listener;
    }

    /**
     * Only stored: no marker drags in this stub, so this listener is never called, unlike the SDK.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.onMarkerDragListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.onMapStatusChangeListener = listener;
    }

    /** Draws the map as it stands into a bitmap and hands it over on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(view.drawToBitmap());
            }
        });
    }

    /** Called by the MapView when it is first laid out: the map is loaded. */
    void loaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        resized();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onMapLoadedCallback != null) {
                    onMapLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    void touched(MotionEvent event) {
        if (onMapTouchListener != null) {
            onMapTouchListener.onTouch(event);
        }
    }

    /** A tap at the view point (x, y): the top marker under it gets the click. */
    boolean tapped(float x, float y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && overlay.visible && view.hits((Marker) overlay, x, y)) {
                return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick((Marker) overlay);
            }
        }
        return false;
    }

    /** The view point of a position at the current status. */
    Point toScreenLocation(LatLng position) {
        double perPixel = MapStatus.metersPerPixel(status.zoom);
        double dx = (position.longitude - status.target.longitude) * 111320.0
                * Math.cos(Math.toRadians(status.target.latitude)) / perPixel;
        double dy = (position.latitude - status.target.latitude) * 111320.0 / perPixel;
        return new Point((int) Math.round(view.getWidth() / 2.0 + dx), (int) Math.round(view.getHeight() / 2.0 - dy));
    }

    /** The position under a view point at the current status. */
    LatLng fromScreenLocation(float x, float y) {
        double perPixel = MapStatus.metersPerPixel(status.zoom);
        double lat = status.target.latitude - (y - view.getHeight() / 2.0) * perPixel / 111320.0;
        double lng = status.target.longitude + (x - view.getWidth() / 2.0) * perPixel
                / (111320.0 * Math.max(0.01, Math.cos(Math.toRadians(status.target.latitude))));
        return new LatLng(lat, lng);
    }
}
