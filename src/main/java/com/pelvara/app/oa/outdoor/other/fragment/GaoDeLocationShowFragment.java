/*
 * Hosts a map view that shows a single located address, with the change, help and locate buttons
 * hidden. Each lifecycle callback is forwarded to the MapView. The BaiduMap is obtained on the
 * first onResume, where the my-location layer and the compass are turned off. When the map
 * finishes loading, the progress bar is hidden and the registered callback gets the map, so
 * setCallback must run before loading completes to receive it. showLocation then centers the map
 * and marks the point with a pin and a text label.
 */
package com.pelvara.app.oa.outdoor.other.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseFragment;

/**
 * 作用：显示成功后的定位信息
 */
public class GaoDeLocationShowFragment extends  BaseFragment{

    /**
     * Only stored; it is read when the map-loaded callback fires.
     */
    public void setCallback(OnGaoDeMapLoadCompletedCallBack callback) {
        this.callback = callback;
    }

    public interface  OnGaoDeMapLoadCompletedCallBack{
        void onGaoDeMapLoadCompleted(BaiduMap baiduMap);
    }
    private OnGaoDeMapLoadCompletedCallBack callback;
    private MapView mapView;
    private BaiduMap baiduMap;
    private UiSettings uiSettings;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.layout_mapview_gaode, container, false);
        mapView = (MapView) parentView.findViewById(R.id.baidu_mapview);
        progressBar = (ProgressBar) parentView.findViewById(R.id.progressBar_map_gaode);
        parentView.findViewById(R.id.change_btn).setVisibility(View.GONE);
        parentView.findViewById(R.id.help_btn).setVisibility(View.GONE);
        parentView.findViewById(R.id.locate_btn).setVisibility(View.GONE);
        // The MapView must receive the saved state here for its later lifecycle calls to work.
        mapView.onCreate(getContext(), savedInstanceState);
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initMap runs before mapView.onResume, and its null check makes later resumes reuse the
        // same map and listener.
        initMap();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 进入显示的地图
     */
    private void initMap() {
        if(baiduMap == null) {
            // baiduMap is assigned only here, so methods that use it need the fragment to have
            // resumed at least once.
            baiduMap = mapView.getMap();
            uiSettings = baiduMap.getUiSettings();
            initMapListener();
        }

    }

    private void initMapListener() {
        //关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        //关闭指南针
        uiSettings.setCompassEnabled(false);
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The null check in setViewVisibility covers a layout that has no progress bar.
                setViewVisibility(progressBar, View.GONE);
                if(callback != null) {
                    callback.onGaoDeMapLoadCompleted(baiduMap);
                }
            }
        });
    }

    private void setViewVisibility(View v, int visibility) {
        if(v != null) {
            v.setVisibility(visibility);
        }
    }
    /**
     * 更新显示的位置
     */
    public void showLocation(double latitude, double longitude, String address, float mapLevel) {
        // Requires baiduMap to be set, so call this only after onResume. Each call adds a new
        // marker and info window and does not remove earlier ones.
        LatLng latLng = new LatLng(latitude,  longitude);
        // mapLevel is passed straight through as the zoom level.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, mapLevel);
        baiduMap.setMapStatus(mapStatusUpdate);
        OverlayOptions overlayOptions = new MarkerOptions().position(latLng).title(address)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red))
                .draggable(true);
        Marker marker = (Marker) baiduMap.addOverlay(overlayOptions);

        TextView textView = new TextView(getActivity());
        textView.setText(address);
        textView.setTextSize(12);
        // The TextView is rendered into a bitmap so it can serve as the info window's content.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(textView);

        // Anchored at the marker's position with a y offset of 10; the null listener means taps on
        // the window do nothing here.
        InfoWindow infoWindow = new InfoWindow(bitmapDescriptor, marker.getPosition(), 10, null);
        baiduMap.showInfoWindow(infoWindow);
    }
}
