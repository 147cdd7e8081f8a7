/*
 * Shows one point of interest, passed in the intent, as a marker on a Baidu map, together with the
 * company name and address. A button re-centres the map, the navigation row hands the point to
 * CrmMapUtils, and a menu item opens nearby clues around the same coordinates. The map's lifecycle
 * is forwarded from the activity. Once the map reports it has loaded, the location permission
 * check decides whether the point is drawn now or after the permission result.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.utils.CrmMapUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;

public class ClueLocationActivity extends RootActivity {

    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;
    @BindView(R.id.progressBar_map_gaode)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_current_location)
    TextView tvLocation;
    @BindView(R.id.iv_location)
    ImageView btnLocation;
    @BindView(R.id.layout_navigation)
    View layoutNavigation;

    /**
     * Read from the "poidata" extra and may be null; drawing, re-centring and the menu action all
     * skip a null value.
     */
    private PoiData poiData;

    private MapView mapView;
    private BaiduMap baiduMap;

    /**
     * These extra keys must match the ones initViews reads; the point is read back with
     * getSerializableExtra.
     */
    public static Intent buildIntent(Context context, String companyName, PoiData poiData) {
        Intent intent = new Intent(context, ClueLocationActivity.class);
        intent.putExtra("company_name", companyName);
        intent.putExtra("poidata", poiData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue_location);
        ButterKnife.bind(this);
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        initToolbar();
        setTitle("地址");

        poiData = (PoiData) getIntent().getSerializableExtra("poidata");
        String companyName = getIntent().getStringExtra("company_name");
        tvCompanyName.setText(companyName);

        btnLocation.setOnClickListener(clickListener);
        layoutNavigation.setOnClickListener(clickListener);

        mapView = (MapView) findViewById(R.id.baidu_mapview);
        // Receives the saved state so the map can restore itself; onResume, onPause and onDestroy
        // forward the rest of the lifecycle.
        mapView.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `baiduMap` is assigned here and is used by `showPoiLocation` and the click listener.
        // Content is placed only after the map has loaded, and this is re-registered on every
        // resume.
        baiduMap = mapView.getMap();
        UiSettings settings = baiduMap.getUiSettings();
        // Turns off the own-location layer and the compass, since only the passed point is shown.
        baiduMap.setMyLocationEnabled(false);
        settings.setCompassEnabled(false);
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                checkLocationPermission();
            }
        });
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void checkLocationPermission() {
        // Asks only when neither fine nor coarse location is held, and then requests only fine.
        // Request code 45 is matched in onRequestPermissionsResult.
        if (!Utils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                !Utils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionHintDialog.getInstance().requestPermissionWithHint(this,
                    "此功能需要读取权限",
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    45);
        } else {
            showPoiLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 45:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before the first entry is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPoiLocation();
                } else {
                    Toast.makeText(this, "应用程序未授予工程通定位权限，无法定位", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the address into the label, centres on the point at zoom 16 and draws the marker.
     * Without a point the progress bar stays visible.
     */
    private void showPoiLocation() {
        if (poiData != null) {
            mProgressBar.setVisibility(View.GONE);
            tvLocation.setText(poiData.addressDetail);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(poiData.latitude, poiData.longitude), 16f));
            addLocationMarker();
        }
    }

    private void addLocationMarker() {
        // Clears earlier overlays, so each call leaves exactly one marker.
        baiduMap.clear();

        MarkerOptions options = new MarkerOptions();
        if (null != poiData) {
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_location_red));
            // Places the marker's bottom edge, at 30% of its width, on the point.
            options.anchor(0.3f, 1.0f);
            options.position(new LatLng(poiData.latitude, poiData.longitude));
            options.draggable(false);
            Marker locationMarker = (Marker) baiduMap.addOverlay(options);
            locationMarker.hideInfoWindow();
        }
    }

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Re-centres at the same zoom 16 used on first display.
            if (view == btnLocation && poiData != null) {
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                        new LatLng(poiData.latitude, poiData.longitude), 16f));
            } else if (view == layoutNavigation) {
                CrmMapUtils.navigateToPoi(ClueLocationActivity.this, poiData);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem menuItem = menu.findItem(R.id.tv_right);
        // Replaces the title of the shared right-hand menu item for this screen.
        menuItem.setTitle("附近线索");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right && poiData != null) {
            // Copies only the address and the coordinates into a new PoiData for the nearby-clue
            // screen.
            PoiData data = new PoiData();
            data.addressDetail = poiData.addressDetail;
            data.latitude = poiData.latitude;
            data.longitude = poiData.longitude;
            startActivity(NearbyClueListActivity.buildIntent(this, data));
        }
        return super.onOptionsItemSelected(item);
    }
}
