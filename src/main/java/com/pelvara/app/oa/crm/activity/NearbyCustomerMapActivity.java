/*
 * Shows the customers around one point on a Baidu map and lets the user pick one to open its
 * details or start navigation. onCreate reads the mode, count, radius, start point and an optional
 * preselected customer from the intent, sets up the map, then checks location permission. Once
 * permission is held, locateAndLoadCustomers takes the passed point or a one-shot location fix,
 * draws the blue position marker, and requests customers with a query chosen by mode. Results go
 * into customerList and are drawn as numbered markers. Tapping a marker turns it orange and shows
 * the info panel. The fields customer and selectedMarker carry the current selection between these
 * steps.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.CrmMapUtils;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NearbyCustomerMapActivity extends RootActivity {
    @BindView(R.id.iv_location)
    ImageView ivLocation;
    @BindView(R.id.rl_customer_info)
    RelativeLayout layoutCustomerInfo;
    @BindView(R.id.layout_detail)
    LinearLayout layoutDetail;
    @BindView(R.id.layout_navigation)
    LinearLayout layoutNavigation;
    @BindView(R.id.progressBar_map_gaode)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_customer_location)
    TextView tvCustomerLocation;
    @BindView(R.id.tv_customer_name)
    TextView tvCustomerName;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_owner_name)
    TextView tvOwnerName;
    @BindView(R.id.tv_status)
    TextView tvStatus;

    private MapView mapView;
    private BaiduMap baiduMap;
    private BaiDuLocationUtils locationUtils;
    /**
     * Current selection: it starts as the intent's customer and is swapped for the matching list
     * element in drawCustomerMarkers. A marker tap switches it and the locate button clears it.
     * The detail and navigation buttons act on it.
     */
    private CustomerModel customer;
    /**
     * Centre of the search, either passed in or filled by the first location fix;
     * showLocationMarker and both API calls read it, so it must be set before they run.
     */
    private PoiData poiData;
    /**
     * The orange marker of the current selection; the click listener hides it and draws a normal
     * one in its place when another customer is tapped.
     */
    private Marker selectedMarker;

    /**
     * List order sets the number drawn on each marker and shown in the info panel, as index plus
     * one.
     */
    private List<CustomerModel> customerList = new ArrayList<>();
    private double searchRadius = 5;
    private int mode;
    private int customerCount;

    /**
     * Packs the extras that onCreate reads back; the radius travels under the key "double", and a
     * null customer means nothing is preselected.
     */
    public static Intent buildIntent(Context context, int mode, int count, double radius, PoiData poiData, @Nullable CustomerModel customer) {
        Intent intent = new Intent(context, NearbyCustomerMapActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("customer_count", count);
        intent.putExtra("selected_customer", customer);
        intent.putExtra("double", radius);
        intent.putExtra("poi_data", poiData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_customer_map);
        ButterKnife.bind(this);
        initToolbar();

        // Missing extras fall back to count 0, mode 1 (the "ALL" filter in loadCustomers) and a
        // radius of 5 km.
        customerCount = getIntent().getIntExtra("customer_count", 0);
        mode = getIntent().getIntExtra("mode", 1);
        searchRadius = getIntent().getDoubleExtra("double", 5.0);
        customer = (CustomerModel) getIntent().getSerializableExtra("selected_customer");
        poiData = (PoiData) getIntent().getSerializableExtra("poi_data");

        // The radius is cast to int for the title, so 2.5 km is shown as 2.
        setTitle("附近" + (int) searchRadius + "公里的客户");

        // For a preselected customer the panel becomes visible at once, but its texts stay empty
        // until drawCustomerMarkers finds the same id in the loaded list.
        if (customer != null) {
            findViewById(R.id.rl_customer_info).setVisibility(View.VISIBLE);
        }

        initMap(savedInstanceState);
        initViews();
        checkLocationPermission();
    }

    /**
     * Must run before initViews, which registers the marker listener on baiduMap. The built-in
     * location layer is turned off because the user's position is drawn as a plain marker by
     * showLocationMarker.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.baidu_mapview);
        mapView.onCreate(this, savedInstanceState);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.getUiSettings().setCompassEnabled(false);
    }

    private void initViews() {
        layoutDetail.setOnClickListener(onClickListener);
        layoutNavigation.setOnClickListener(onClickListener);
        ivLocation.setOnClickListener(onClickListener);
        // Each customer marker carries its CustomerModel in its extra-info bundle under "marker".
        // The blue position marker has no bundle, so tapping it does nothing. Markers are never
        // restyled in place: the old one is hidden and a new overlay is added with the other icon.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                CustomerModel selectedCustomer = marker.getExtraInfo() == null ? null : (CustomerModel) marker.getExtraInfo().getSerializable("marker");
                if (selectedCustomer != null) {
                    // Tapping the customer that is already selected leaves everything as it is.
                    if (customer != null && selectedCustomer.getId() == customer.getId()) {
                        return false;
                    }
                    showCustomerInfo(selectedCustomer);
                    MarkerOptions options = new MarkerOptions();
                    // At this point customer still holds the previous selection, because it is
                    // only reassigned at the end; the restored marker is numbered by that
                    // customer's list position.
                    if (selectedMarker != null) {
                        // restore the previously selected customer's marker to the normal icon
                        selectedMarker.setVisible(false);
                        View view = View.inflate(NearbyCustomerMapActivity.this, R.layout.marker_customer_map, null);
                        ((TextView) view.findViewById(R.id.tv_customer_order)).setText(String.valueOf(customerList.indexOf(customer) + 1));
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(CrmUtils.viewToBitmap(view));

                        options.icon(icon);
                        options.anchor(0.5f, 1);
                        options.position(new LatLng(customer.getPoiData().latitude, customer.getPoiData().longitude));
                        options.draggable(false);
                        Marker restoredMarker = (Marker) baiduMap.addOverlay(options);
                        restoredMarker.hideInfoWindow();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("marker", customer);
                        restoredMarker.setExtraInfo(bundle);
                    }

                    // The tapped marker is hidden and replaced below by an orange copy at the same
                    // position, numbered by the tapped customer's index plus one.
                    marker.setVisible(false);
                    View view = View.inflate(NearbyCustomerMapActivity.this, R.layout.marker_customer_map, null);
                    ((TextView) view.findViewById(R.id.tv_customer_order)).setText(String.valueOf(customerList.indexOf(selectedCustomer) + 1));
                    ((ImageView) view.findViewById(R.id.iv_customer_marker)).setImageResource(R.drawable.marker_customer_orange);
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(CrmUtils.viewToBitmap(view));

                    options.icon(icon);
                    options.anchor(0.5f, 1);
                    options.position(new LatLng(selectedCustomer.getPoiData().latitude, selectedCustomer.getPoiData().longitude));
                    options.draggable(false);
                    selectedMarker = (Marker) baiduMap.addOverlay(options);
                    selectedMarker.hideInfoWindow();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("marker", selectedCustomer);
                    selectedMarker.setExtraInfo(bundle);

                    // Assigned only after both redraws, so the restore step above could still
                    // reach the previous customer.
                    customer = selectedCustomer;
                }
                return false;
            }
        });
    }

    /**
     * If poiData is already set, whether passed in or filled by an earlier fix, it is used
     * directly. Otherwise the location helper is created once, started, and does the same steps in
     * its callback. Either path draws the position marker before loading customers, because
     * showLocationMarker clears every overlay.
     */
    private void locateAndLoadCustomers() {
        if (poiData == null) {
            if (locationUtils == null) {
                locationUtils = new BaiDuLocationUtils();
                locationUtils.setCallback(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
                    @Override
                    public void onLocated(BDLocation location) {
                        // The helper is stopped on the first fix, so a single location drives one
                        // marker and one load.
                        locationUtils.stop();
                        mProgressBar.setVisibility(View.GONE);
                        PelvaraLog.debug("janedoe", location.getLatitude() + "," + location.getLongitude());
                        fillPoiDataFromLocation(location);
                        showLocationMarker();
                        loadCustomers();
                    }
                });
            }
            locationUtils.start();
        } else {
            mProgressBar.setVisibility(View.GONE);
            tvLocation.setText(poiData.addressDetail);
            showLocationMarker();
            loadCustomers();
        }
    }

    /**
     * Copies the fix into poiData, creating it if needed and marking the vendor as 1. The address
     * is substituted into the title format resource. The method then updates the location label
     * and centres the map on the point.
     */
    private void fillPoiDataFromLocation(BDLocation location) {
        if (poiData == null) {
            poiData = new PoiData();
        }
        poiData.mapVendor = 1;
        poiData.longitude = location.getLongitude();
        poiData.latitude = location.getLatitude();
        poiData.province = location.getProvince();
        poiData.cityCode = location.getCityCode();
        poiData.city = location.getCity();
        poiData.district = location.getDistrict();

        String title = getString(R.string.location_poi_info_title);
        title = String.format(title, location.getAddress().address);
        poiData.addressTitle = title;

        poiData.accuracy = location.getGpsAccuracyStatus();
        poiData.addressDetail = location.getAddress().address;
        tvLocation.setText(poiData.addressDetail);
        moveMapToPoi(poiData);
    }

    /**
     * A null point is ignored. Zoom is 13 only when the radius is exactly 5 and 12 for any other
     * radius, so both 3 and 10 give 12.
     */
    private void moveMapToPoi(PoiData poiData) {
        if (poiData == null) return;
        LatLng target = new LatLng(poiData.latitude, poiData.longitude);
        BaiduMap mapStatusUpdate = baiduMap;
        MapStatusUpdate cameraUpdate = MapStatusUpdateFactory.newLatLngZoom(target, searchRadius == 5 ? 13 : 12);
        mapStatusUpdate.setMapStatus(cameraUpdate);
    }

    /**
     * A request goes out only when neither fine nor coarse location is granted; either one alone
     * is enough to go ahead. The request code 45 is matched in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (!Utils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && !Utils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(NearbyCustomerMapActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 45);
        } else {
            locateAndLoadCustomers();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 45: location permission request
        if (requestCode == 45) {
            // Only the first result is checked, since only fine location is requested; a denial
            // shows a toast, and no location or customers are loaded.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locateAndLoadCustomers();
            } else {
                Toast.makeText(this, "应用程序未授予示例应用定位权限，无法定位", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Modes 1, 2 and 3 pick the ALL, OWNED and JOINT filters; any other value uses the
     * subordinate-customers call instead.
     */
    private void loadCustomers() {
        if (mode == 1) {
            loadCustomersByFilter("ALL");
        } else if (mode == 2) {
            loadCustomersByFilter("OWNED");
        } else if (mode == 3) {
            loadCustomersByFilter("JOINT");
        } else {
            loadAllCustomers();
        }
    }

    private void loadCustomersByFilter(String filter) {
        // The request passes the point, the radius, an empty string, the filter, 0 and
        // customerCount.
        CustomerApiController.getNearbyCustomers(NearbyCustomerMapActivity.this,
                poiData, searchRadius, "", filter, 0, customerCount, new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        // Only the list at index 1 of the callback results is used here.
                        List<CustomerModel> customers = (List<CustomerModel>) objects[1];
                        showCustomers(customers);
                    }

                    @Override
                    public void onError(String reason) {
                        Toast.makeText(NearbyCustomerMapActivity.this, reason, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                    }
                });
    }

    private void loadAllCustomers() {
        CustomerApiController.getNearbySubordinateCustomers(NearbyCustomerMapActivity.this, poiData,
                searchRadius, "", 0, customerCount, new CustomerApiController.CustomerApiCallback() {

                    @Override
                    public void onSuccess(Object... objects) {
                        List<CustomerModel> customers = (List<CustomerModel>) objects[1];
                        showCustomers(customers);
                    }

                    @Override
                    public void onError(String reason) {
                        Toast.makeText(NearbyCustomerMapActivity.this, reason, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A null or empty result clears customerList but leaves whatever markers are already on the
     * map. Otherwise the batch is appended and the whole list is drawn, so a reload relies on its
     * caller clearing the list first, as the locate button does.
     */
    private void showCustomers(List<CustomerModel> customers) {
        if (customers == null || customers.isEmpty()) {
            customerList.clear();
            return;
        }
        customerList.addAll(customers);
        drawCustomerMarkers();
    }

    private View.OnClickListener onClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            int i = view.getId();
            // The locate button drops the selection and the helper, then runs locateAndLoadCustomers
            // again. showLocationMarker in that path removes every overlay on the map.
            if (i == R.id.iv_location) {
                customerList.clear();
                customer = null;
                selectedMarker = null;
                locationUtils = null;
                clearCustomerInfo();
                locateAndLoadCustomers();
            } else if (i == R.id.layout_detail) {
                // The detail and navigation buttons do nothing until a customer is selected.
                if (customer == null) return;
                CustomerDetailActivity.navToCustomerDetail(NearbyCustomerMapActivity.this, customer.getId());
            } else if (i == R.id.layout_navigation) {
                if (customer == null) return;
                CrmMapUtils.navigateToPoi(NearbyCustomerMapActivity.this, customer.getPoiData());
            }
        }
    };

    /**
     * Calls baiduMap.clear(), which removes customer markers as well, so this must run before
     * drawCustomerMarkers. The icon is centred on the point (anchor 0.5, 0.5), while customer pins
     * are anchored at their bottom centre (0.5, 1).
     */
    private void showLocationMarker() {
        baiduMap.clear();

        MarkerOptions options = new MarkerOptions();
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_location_blue);

        options.icon(icon);
        options.anchor(0.5f, 0.5f);
        options.position(new LatLng(poiData.latitude, poiData.longitude));
        options.draggable(false);
        Marker marker = (Marker) baiduMap.addOverlay(options);
        marker.hideInfoWindow();
    }

    /**
     * A single MarkerOptions is reused and updated before each addOverlay call. The marker whose
     * id matches the preselected customer gets the orange icon, centres the map, fills the panel
     * and becomes selectedMarker. Every marker stores its customer in the bundle that the click
     * listener reads.
     */
    private void drawCustomerMarkers() {
        MarkerOptions options = new MarkerOptions();
        for (int i = 0, size = customerList.size(); i < size; i++) {
            CustomerModel item = customerList.get(i);
            View view = View.inflate(NearbyCustomerMapActivity.this, R.layout.marker_customer_map, null);

            ((TextView) view.findViewById(R.id.tv_customer_order)).setText(String.valueOf(i + 1));

            if (customer != null && customer.getId() == item.getId()) {
                // Replacing customer with the list element makes later indexOf lookups on
                // customerList find this exact object.
                customer = item;
                moveMapToPoi(item.getPoiData());
                ((ImageView) view.findViewById(R.id.iv_customer_marker)).setImageResource(R.drawable.marker_customer_orange);
                showCustomerInfo(item);
            }

            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(CrmUtils.viewToBitmap(view));

            options.icon(icon);
            options.anchor(0.5f, 1);
            options.position(new LatLng(item.getPoiData().latitude, item.getPoiData().longitude));
            options.draggable(false);
            Marker marker = (Marker) baiduMap.addOverlay(options);

            if (customer != null && customer.getId() == item.getId()) {
                selectedMarker = marker;
            }

            marker.hideInfoWindow();
            Bundle bundle = new Bundle();
            bundle.putSerializable("marker", item);
            marker.setExtraInfo(bundle);
        }
    }

    /**
     * The name is prefixed with the 1-based list position. The status name comes from
     * CustomerDictsManager by status id. A missing owner shows an empty string.
     */
    private void showCustomerInfo(CustomerModel customer) {
        layoutCustomerInfo.setVisibility(View.VISIBLE);
        tvCustomerName.setText(customerList.indexOf(customer) + 1 + "." + customer.getName());
        tvStatus.setText(CustomerDictsManager.getInstance().getStatusItemById(customer.getStatus()).getName());
        tvOwnerName.setText(customer.getOwnerInfo() == null ? "" : customer.getOwnerInfo().fullname);
        tvCustomerLocation.setText(customer.getPoiData().addressDetail);

        // The distance string is read as kilometres: 0.05 gives "100m以内", 0.1234 gives 123 m
        // (truncated), and 2.5 gives "2.50km" because the #.00 pattern keeps two decimals.
        double distanceD = StringUtils.toDouble(customer.getDistance());
        String address;
        if (distanceD < 0.1) {
            address = "100m以内";
        } else if (distanceD >= 0.1 && distanceD < 1) {
            address = ((int) (distanceD * 1000)) + "m";
        } else {
            address = new DecimalFormat("#.00").format(distanceD) + "km";
        }
        tvDistance.setText("距你" + address);

    }

    /**
     * Empties the panel texts but leaves the panel visibility unchanged.
     */
    private void clearCustomerInfo() {
        tvCustomerName.setText("");
        tvStatus.setText("");
        tvOwnerName.setText("");
        tvCustomerLocation.setText("");
        tvDistance.setText("");
    }

    /**
     * MapView needs the activity lifecycle forwarded to it in onResume, onPause and onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
        // The helper exists only if a location fix was requested; it is stopped before the map
        // view is destroyed.
        if (locationUtils != null) {
            locationUtils.stop();
        }
        mapView.onDestroy();
    }
}
