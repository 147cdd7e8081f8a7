/*
 * Lets the user pick a place on a Baidu map and returns it, together with a saved snapshot of the
 * map, as the activity result. On start the saved vendor code picks a locator (1 Baidu, 4 Tencent,
 * 2 none). A fix fills a PoiData that becomes both `locatedPoi` and `selectedPoi`, recentres the
 * map, redraws the markers and starts a nearby POI search. Search results pass through
 * `onPoiResult` into `applyPoiResult`, which puts `selectedPoi` in row 0, appends the results and
 * copies the whole list into that vendor's cache. Dragging the map re-centres the search on the
 * pin through a reverse geocode, and a `PoiSelectedEvent` from EventBus re-centres it on a given
 * place. The OK menu item snapshots the map and finishes with the chosen place, while a 15-second
 * check opens a tips dialog if nothing has been selected by then.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.dialog.ChangeMapDialog;
import com.pelvara.app.oa.core.dialog.LocationFailedTipsDialog;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.adapter.PoiListAdapter;
import com.pelvara.app.oa.outdoor.other.event.PoiSelectedEvent;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.util.TencentLocationUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.map.geolocation.TencentLocation;
import com.lanritor.file.utils.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener interfaces connect this activity to the pull-to-refresh and load-more callbacks of
 * the list, to the three map buttons, and to the vendor picker dialog, whose item position is used
 * as the vendor code.
 */
public class SelectChatLocationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ChangeMapDialog.OnItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.change_btn)
    ImageView mChangeMapBtn;
    @BindView(R.id.help_btn)
    ImageView mHelpBtn;
    @BindView(R.id.locate_btn)
    ImageView mLocateBtn;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.poi_list)
    RecyclerView mPoiListView;

    /**
     * Shown when a live fix is started for vendor 1 or 4, and hidden by the first POI result or by
     * a restore from the cache.
     */
    private ProgressBar progressBar;

    private MapView mapView;
    private BaiduMap baiduMap;
    private AlertDialog gpsGuideDialog;

    /**
     * `poiList` is the list the adapter draws; once `applyPoiResult` has run, row 0 is the current
     * `selectedPoi`. The three vendor lists are copies of `poiList` taken after each result.
     * `startBaiduLocate` and `startTencentLocate` restore from these copies instead of locating
     * again.
     */
    private ArrayList<PoiData> poiList = new ArrayList<PoiData>();
    private ArrayList<PoiData> baiduPoiList = new ArrayList<PoiData>();
    private ArrayList<PoiData> gaodePoiList = new ArrayList<PoiData>();
    private ArrayList<PoiData> tencentPoiList = new ArrayList<PoiData>();

    private PoiListAdapter poiListAdapter;
    private BaiDuLocationUtils baiduLocator;
    private TencentLocationUtils tencentLocator;

    /**
     * These request codes are sent with the matching single-permission request in
     * `checkLocationPermission`.
     */
    public final static int ACCESS_FINE_LOCATION = 103;
    public final static int ACCESS_COARSE_LOCATION = 104;

    /**
     * Vendor code: 1 starts the Baidu locator, 4 the Tencent locator, and 2 starts none. The code
     * also picks the switch-button icon and the cache list that a result is written to. It is
     * replaced from ODPreferences in `initViews` and saved again whenever the user picks a
     * different vendor.
     */
    private int mapVendor = 1;

    /**
     * `locatedPoi` is the last device fix: the blue dot and the reference point passed to search.
     * `selectedPoi` is what OK returns. `baiduPoi` and `tencentPoi` keep each vendor's last fix so
     * that a cached restore can reuse it.
     */
    private PoiData locatedPoi, selectedPoi, baiduPoi, gaodePoi, tencentPoi;
    /**
     * The red pin held at the centre of the map view; `animateMarkerBounce` moves it after a drag.
     */
    private Marker centerMarker;

    /**
     * An activity result with this request code and result code 1001 closes this screen as well.
     */
    public static final int REQUEST_CODE_START = 10001;

    private ChangeMapDialog changeMapDialog;

    private LocationFailedTipsDialog locationFailedDialog;

    public static final int MSG_CHECK_RESPONSE_DATA = 0;

    private boolean hasSelectedPoi() {
        return selectedPoi != null;
    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the activity. The
     * timeout message opens the failure tips only when no place has been selected by the time it
     * fires.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CHECK_RESPONSE_DATA:
                    if (!hasSelectedPoi()) {
                        showLocationFailedTips();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted from `onResume`; it only sends the message, so the check itself runs in
     * `handleMessage` and can be cancelled with `removeCallbacks` in `onDestroy`.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_CHECK_RESPONSE_DATA);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.reInit();
        setContentView(R.layout.select_chat_location_layout);
        initToolbar();
        ButterKnife.bind(this);

        initViews(savedInstanceState);
        setListeners();

        // The GPS check runs only after both location permissions are already granted; otherwise
        // only the permission request is made.
        checkLocationPermission();

        // Registration lets `onEvent` receive `PoiSelectedEvent`; it is removed first thing in
        // `onDestroy`.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the chat list menu, hiding its chat item and showing the OK item this screen
        // needs.
        getMenuInflater().inflate(R.menu.menu_chat_list, menu);
        MenuItem item = menu.findItem(R.id.chat);
        item.setVisible(false);

        MenuItem menuItem = menu.findItem(R.id.ok);
        menuItem.setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.search: {
                // Search is allowed only after a fix, because the located place is passed on as
                // the search reference under "_current_poi".
                if (locatedPoi != null) {
                    Intent intent = new Intent(this, SelectChatPoiSearchActivity.class);
                    intent.putExtra("title", "搜索位置");
                    intent.putExtra("_current_poi", locatedPoi);
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.not_located));
                }
            }
            break;

            case R.id.ok: {
                if (selectedPoi != null) {
                    // With nothing selected, OK is ignored. The snapshot arrives in a callback, so
                    // the progress dialog covers the wait and `saveSnapshotAndFinish` completes
                    // the result.
                    showDialog();
                    baiduMap.snapshot(bitmap -> saveSnapshotAndFinish(bitmap));
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null path from `PhotoUtils.saveBitmap` means the image was not written: a toast is shown
     * and the activity stays open. On success the selected object itself is edited before it is
     * returned. A leading five-character "当前位置:" is cut from its title. Vendor 2 and 4 coordinates
     * go through `MapUtils.bdEncrypt`, while vendor 1 coordinates are returned unchanged.
     */
    private void saveSnapshotAndFinish(Bitmap bitmap) {
        String path = PhotoUtils.saveBitmap(bitmap);
        if (path != null) {
            if (selectedPoi == null)
                return;
            if (selectedPoi.addressTitle.startsWith("当前位置:")) {
                selectedPoi.addressTitle = selectedPoi.addressTitle.substring(5);
            }
            if (selectedPoi.mapVendor == 4 || selectedPoi.mapVendor == 2) {
                double[] loctions = MapUtils.bdEncrypt(selectedPoi.latitude, selectedPoi.longitude);
                selectedPoi.latitude = loctions[0];
                selectedPoi.longitude = loctions[1];
            }
            Intent intent = new Intent();
            intent.putExtra("position", selectedPoi);
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            dismissDialog();
            finish();
        } else {
            App.showToast("图片保存失败");
        }
    }

    private void initViews(Bundle savedInstanceState) {

        setTitle("选择位置");

        // The adapter is wrapped in a HeaderAndFooterRecyclerViewAdapter. Code that needs
        // PoiListAdapter unwraps it with `getInnerAdapter`, and refreshes go through the wrapper's
        // `notifyDataSetChanged`.
        mPoiListView.setLayoutManager(new LinearLayoutManager(this));
        poiListAdapter = new PoiListAdapter(this, poiList, 0);
        mPoiListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(poiListAdapter));
        poiListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the located or centre point, so tapping it returns the selection
                // to that point.
                if (position >= 0) {
                    // Picking a row only changes the selection and recentres the map; it does not
                    // start a new nearby search.
                    selectedPoi = poiList.get(position);
                    moveMapToPoi(selectedPoi);
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar_map_gaode);
        mapView = (MapView) findViewById(R.id.baidu_mapview);
        // The MapView must receive `onCreate` before `switchMapVendor` asks it for the map.
        mapView.onCreate(this, savedInstanceState);
        mapVendor = ODPreferences.getMapVendor();
        // `switchMapVendor` runs `ensureBaiduMap` first, so `baiduMap` exists before
        // `refreshMarkers` clears it and adds overlays.
        switchMapVendor(mapVendor);
        refreshMarkers();
    }

    private void setListeners() {
        mChangeMapBtn.setOnClickListener(this);
        mHelpBtn.setOnClickListener(this);
        mLocateBtn.setOnClickListener(this);

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    /**
     * The GPS guide appears only when the list of enabled providers lacks GPS. The shared
     * `WbgApplicationLike.hasRemindGps` flag is set before showing, so later checks skip the
     * dialog while that flag stays true.
     */
    private void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> list = locationManager.getProviders(true);
        if (list != null && !list.contains(LocationManager.GPS_PROVIDER)) {
            if (!WbgApplicationLike.hasRemindGps) {
                WbgApplicationLike.hasRemindGps = true;
                showGpsGuideDialog();
            }
        }
    }

    /**
     * The dialog is built once and reused, and is not shown on a finishing activity. The settings
     * button dismisses it whether or not the settings screen could be opened. That screen's
     * request code 0 is ignored by `onActivityResult`.
     */
    private void showGpsGuideDialog() {
        if (isFinishing()) {
            return;
        }

        if (gpsGuideDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_dialog_guide_open_gps, null);
            view.findViewById(R.id.img_cancle).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (null != gpsGuideDialog)
                        gpsGuideDialog.dismiss();
                }
            });

            view.findViewById(R.id.setting_btn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    try {
                        Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(gpsOptionsIntent, 0);
                    } catch (Exception e) {
                        App.showToast("跳转失败,请到 设置-位置 中手动打开位置功能");
                    }
                    if (null != gpsGuideDialog)
                        gpsGuideDialog.dismiss();
                }
            });

            gpsGuideDialog = new AlertDialog.Builder(this).setView(view).create();
        }

        if (!gpsGuideDialog.isShowing()) {
            gpsGuideDialog.show();
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map must exist, with its listeners attached, before the view resumes. Each resume
        // schedules the no-selection check 15 000 ms later.
        ensureBaiduMap();
        mapView.onResume();

        if (handler != null) {
            handler.postDelayed(timeoutTask, 15000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Locators are stopped and the map is destroyed before the dialogs are dismissed.
        // Dismissing before `super.onDestroy` keeps the dialogs from outliving the activity
        // window.
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (baiduLocator != null) {
            baiduLocator.stop();
        }
        if (tencentLocator != null) {
            tencentLocator.stopLocation();
        }

        if (mapView != null) {
            mapView.onDestroy();
        }

        if (changeMapDialog != null) {
            changeMapDialog.dismiss();
        }
        if (locationFailedDialog != null) {
            locationFailedDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The null guard attaches the map listeners only once, however often `onResume` or
     * `switchMapVendor` call this.
     */
    private void ensureBaiduMap() {
        if (baiduMap == null) {
            baiduMap = this.mapView.getMap();
            setupBaiduMapListeners();
        }
    }
    //设置百度地图监听
    private void setupBaiduMapListeners() {
        // The map's own location layer is turned off; the blue dot for the fix is drawn by
        // `refreshMarkers` instead.
        baiduMap.setMyLocationEnabled(false);
        baiduMap.getUiSettings().setCompassEnabled(false);
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                // When the map finishes loading, locating starts again for the current vendor.
                locateWithVendor(mapVendor);
            }
        });
        // 设置Marker覆盖物的单击事件监听者
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                // Returning false leaves marker taps to the map's default handling.
                return false;
            }
        });
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only the lift of a finger, at the end of a drag or a tap, starts a new search
                // around the map centre.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    reverseGeocodeCenter();
                }
            }
        });
    }

    /**
     * Each call makes a new PoiSearch and sends its result to `onPoiResult`, whatever the current
     * selection is. The search covers a 500 m radius with several category keywords joined by '$'.
     * Page 0 is the first page, and `onLoad` asks for the later ones.
     */
    private void searchNearbyPoi(double latitude, double longitude, int pageNum) {
        PelvaraLog.debug("mira-outdoor", "initPoiSearchParams " + pageNum);

        PoiSearch mPoiSearch = PoiSearch.newInstance();
        OnGetPoiSearchResultListener onPoiSearchResultListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                setViewVisibility(progressBar, View.GONE);
                onPoiResult(poiResult);
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };
        mPoiSearch.setOnGetPoiSearchResultListener(onPoiSearchResultListener);
        PoiNearbySearchOption mPoiNearbySearchOption = new PoiNearbySearchOption();
        mPoiNearbySearchOption.location(new LatLng(latitude, longitude));
        mPoiNearbySearchOption.radius(500);
        mPoiNearbySearchOption.keyword("购物服务$住宿服务$商务住宅$政府机构及社会团体$科教文化服务$公司企业$地名地址信息$这类相对会是地标性建筑");
        mPoiNearbySearchOption.pageNum(pageNum);
        mPoiNearbySearchOption.scope(2);
        mPoiSearch.searchNearby(mPoiNearbySearchOption);
    }

    /**
     * Any vendor code other than 1, 2 or 4 leaves the current icon in place.
     */
    private void updateMapIcon(int mapVendor) {
        if(mChangeMapBtn == null){
            return;
        }
        switch (mapVendor) {
            case 1:
                mChangeMapBtn.setImageResource(R.drawable.change_img_baidu_selector);
                break;

            case 2:
                mChangeMapBtn.setImageResource(R.drawable.change_img_gaode_selector);
                break;

            case 4:
                mChangeMapBtn.setImageResource(R.drawable.change_img_tencent_selector);
                break;
            default:
                break;
        }
    }

    /**
     * The map must exist because `locateWithVendor` may reach `refreshMarkers` or `moveMapToPoi`
     * right away. List state 1 is also what `applyPoiResult` sets after adding rows.
     */
    private void switchMapVendor(int mapVendor) {
        if (baiduMap == null) {
            ensureBaiduMap();
        }
        if (mSwipeRefreshView != null) {
            mSwipeRefreshView.setState(1);
        }
        updateMapIcon(mapVendor);
        locateWithVendor(mapVendor);
    }


    /**
     * `poiList` is emptied first, so both a cached restore and a fresh search start from an empty
     * list. Vendor 2 only clears the list and resets the state: there is no locator and no
     * progress bar.
     */
    private void locateWithVendor(int vendor) {
        poiList.clear();
        switch (vendor) {
            case 1:
                setViewVisibility(progressBar, View.VISIBLE);
                startBaiduLocate();
                break;

            case 2:
                break;

            case 4:
                setViewVisibility(progressBar, View.VISIBLE);
                startTencentLocate();
                break;

            default:
                break;
        }

        mSwipeRefreshView.setState(1);
    }

    /**
     * For locate_btn, `clearLocationState` drops the cached fix and lists. This forces
     * `locateWithVendor` past the cache branch into a fresh fix with new locator objects.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_btn:
                showLocationFailedTips();
                break;

            case R.id.change_btn:
                showChangeLocalDialog();
                PelvaraAgent.trackTimedEvent("M10129");
                break;

            case R.id.locate_btn:
                clearLocationState();
                locateWithVendor(mapVendor);
                break;
        }

    }

    /**
     * Locators are stopped and then discarded, so the next start builds new ones with new
     * callbacks. All four lists are emptied and the highlighted row returns to 0.
     */
    private void clearLocationState() {
        selectedPoi = null;
        baiduPoi = null;
        gaodePoi = null;
        tencentPoi = null;
        if (tencentLocator != null) {
            tencentLocator.stopLocation();
        }
        if (baiduLocator != null) {
            baiduLocator.stop();
        }
        tencentLocator = null;
        baiduLocator = null;

        poiList.clear();
        baiduPoiList.clear();
        gaodePoiList.clear();
        tencentPoiList.clear();
        PoiListAdapter adapter = (PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter()).getInnerAdapter();
        adapter.setSelectedPosition(0);
        mPoiListView.getAdapter().notifyDataSetChanged();
    }

    /**
     * The dialog is created once. `setMapType` marks the current vendor each time before it is
     * shown.
     */
    public void showChangeLocalDialog() {
        if (changeMapDialog == null) {
            changeMapDialog = new ChangeMapDialog(this, this, mapVendor);
        }

        changeMapDialog.setMapType(mapVendor);
        if (!isFinishing()) {
            changeMapDialog.show();
        }
    }

    private void showLocationFailedTips() {
        if (locationFailedDialog == null) {
            locationFailedDialog = new LocationFailedTipsDialog(this);
        }

        if (!isFinishing()) {
            locationFailedDialog.show();
        }
    }

    /**
     * The clicked position is taken as the vendor code. Picking the current vendor only closes the
     * dialog. Other picks are saved to ODPreferences and relocated. The per-vendor caches survive,
     * so switching back restores the earlier list without a new fix.
     */
    @Override
    public void onItemClick(View view, int position) {
        changeMapDialog.dismiss();
        if (this.mapVendor == position) {
            return;
        }
        this.mapVendor = position;
        ODPreferences.setMapVendor(this.mapVendor);
        switchMapVendor(mapVendor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code `REQUEST_CODE_START` with result code 1001 closes this screen; any
        // other result is ignored.
        if (requestCode == REQUEST_CODE_START) {
            if (resultCode == 1001) {
                finish();
            }
        }
    }

    /**
     * The given place replaces the whole state: caches and locators are cleared, it becomes
     * `selectedPoi`, and a first-page search runs around it. `locatedPoi` is left as it was, so
     * the blue dot stays at the device fix.
     */
    public void onEvent(PoiSelectedEvent event) {
        if (event != null) {
            clearLocationState();
            poiList.clear();
            poiListAdapter.setSelectedPosition(0);
            selectedPoi = event.poi;
            mSwipeRefreshView.setState(1);

            moveMapToPoi(selectedPoi);
            refreshMarkers();
            searchNearbyPoi(selectedPoi.latitude, selectedPoi.longitude, 0);
        }
    }

    /**
     * Picks the next page of 30 while allowing for the extra `selectedPoi` in row 0. For 31 rows:
     * 31/30 = 1 and 30 % 30 == 0 adds nothing, so page 1 is requested. For 61 rows it gives page
     * 2. For 20 rows: 0 plus 1, because 19 % 30 is not 0, so page 1. With only row 0 it gives page
     * 0 again.
     */
    @Override
    public void onLoad() {
        if (selectedPoi == null || poiList == null || poiList.isEmpty()) {
            return;
        }
        int pageSize = 30;
        int pageNum = poiList.size() / pageSize + (((poiList.size() - 1) % pageSize == 0) ? 0 : 1);
        if (selectedPoi != null) {
            searchNearbyPoi(selectedPoi.latitude, selectedPoi.longitude, pageNum);
        }
    }

    /**
     * Pull-to-refresh only stops the spinner; it never reloads the list.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshView.setRefreshing(false);
    }

    /**
     * Holds a POI result until a place is selected. After a drag, the nearby search and the
     * reverse geocode run at the same time with `selectedPoi` null. A result that arrives first
     * waits here until the geocode callback calls `applyPoiResult`. The field is cleared before
     * use, so each result is applied once.
     */
    private PoiResult pendingPoiResult;
    private void applyPoiResult() {
        if (selectedPoi == null || pendingPoiResult == null)
            return;
        PoiResult currentPoiResult = pendingPoiResult;
        pendingPoiResult = null;
        //添加当前的selectedPoi作为第一项
        if (poiList.size() == 0) {
            poiList.add(selectedPoi);
        }
        List<PoiInfo> items = currentPoiResult.getAllPoi();
        if (items == null || items.size() <= 0) {
            mSwipeRefreshView.setState(2);
        } else {
            // For vendor 4 the province, city and district of the selected place are replaced by
            // those of the first result.
            if (mapVendor == 4) {
                selectedPoi.province = items.get(0).getProvince();
                selectedPoi.city = items.get(0).getCity();
                selectedPoi.district = items.get(0).getArea();
            }
            // Every row is tagged with the current vendor code; `saveSnapshotAndFinish` uses that
            // code to decide whether to convert the coordinates.
            for (PoiInfo poiInfo : items) {
                PoiData poiData = new PoiData();
                poiData.mapVendor = mapVendor;
                poiData.latitude = poiInfo.getLocation().latitude;
                poiData.longitude = poiInfo.getLocation().longitude;
                poiData.addressTitle = poiInfo.getName();
                poiData.addressDetail = poiInfo.getAddress();
                poiData.cityCode = poiInfo.getPostCode();
                poiData.province = poiInfo.getProvince();
                poiData.city = poiInfo.getCity();
                poiData.district = poiInfo.getArea();
                poiList.add(poiData);
            }
            mSwipeRefreshView.setState(1);
        }

        //缓存结果
        switch (mapVendor) {
            case 1:
                baiduPoiList.clear();
                baiduPoiList.addAll(poiList);
                break;
            case 2:
                gaodePoiList.clear();
                gaodePoiList.addAll(poiList);
                break;
            case 4:
                tencentPoiList.clear();
                tencentPoiList.addAll(poiList);
                break;
        }

        mPoiListView.getAdapter().notifyDataSetChanged();
    }

    private void onPoiResult(PoiResult poiResult) {
        if (poiResult == null) {
            return;
        }
        pendingPoiResult = poiResult;
        applyPoiResult();
    }

    /**
     * All overlays are removed first, so each call leaves exactly the blue dot, when a fix exists,
     * and one red pin. The dot's anchor (0.5, 0.5) centres it on the fix. The pin's anchor (0.5,
     * 1.0) puts its tip on the point. Its fixed screen position holds it at the view centre, over
     * the target read by `reverseGeocodeCenter`.
     */
    private void refreshMarkers() {
        baiduMap.clear();

        MarkerOptions markerOptions;
        //刷新当前位置标志
        if (locatedPoi != null) {
            markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.attend_blue_dot));
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(new LatLng(locatedPoi.latitude, locatedPoi.longitude));
            markerOptions.draggable(false);
            Marker progressMarker = (Marker) baiduMap.addOverlay(markerOptions);
            progressMarker.hideInfoWindow();
        }

        markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red_mark));
        markerOptions.anchor(0.5f, 1.0f);

        markerOptions.position(new LatLng(0.0, 0.0));
        markerOptions.draggable(false);
        Marker marker = (Marker) baiduMap.addOverlay(markerOptions);
        marker.hideInfoWindow();

        marker.setFixedScreenPosition(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
        centerMarker = marker;
    }

    /**
     * Drops the pin from 90 px above centre back to centre over 1500 ms, in steps about 16 ms
     * apart. With y = v*startY + (1-v)*endY and a height of 1000, startY is 500 and endY is 410.
     * So v = 0 draws at 410 and v = 0.5 at 455. Once v reaches 1 the pin is set back to the centre
     * and no further step is posted.
     */
    private void animateMarkerBounce() {
        if (centerMarker == null) {
            refreshMarkers();
        }

        final int width = mapView.getWidth();
        final int height = mapView.getHeight();

        final float startY = height / 2;
        final float endY = height / 2 - 90;
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final long duration = 1500;
        final BounceInterpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = (float) elapsed / duration;
                float v = interpolator.getInterpolation(t);
                if (v < 1) {
                    float y = v * startY + (1 - v) * endY;
                    centerMarker.setFixedScreenPosition(new Point(width / 2, (int) y));
                    handler.postDelayed(this, 16);
                } else {
                    centerMarker.setFixedScreenPosition(new Point(width / 2, height / 2));
                }
            }
        });
    }

    /**
     * The same `baiduPoi` object is reused, and becomes both the selection and the located point.
     * The cache branch of `startBaiduLocate` later returns that object to row 0.
     */
    private void applyBaiduLocation(BDLocation bdLocation) {
        if (baiduPoi == null) {
            baiduPoi = new PoiData();
        }

        baiduPoi.mapVendor = 1;
        baiduPoi.latitude = bdLocation.getLatitude();
        baiduPoi.longitude = bdLocation.getLongitude();
        baiduPoi.province = bdLocation.getProvince();
        baiduPoi.cityCode = bdLocation.getCityCode();
        baiduPoi.city = bdLocation.getCity();
        baiduPoi.district = bdLocation.getDistrict();
        baiduPoi.addressTitle = String.format(getString(R.string.location_poi_info_title), bdLocation.getAddrStr());
        baiduPoi.accuracy = bdLocation.getRadius();
        baiduPoi.addressDetail = bdLocation.getAddrStr();

        selectedPoi = baiduPoi;
        locatedPoi = selectedPoi;

        moveMapToPoi(selectedPoi);
    }

    /**
     * The fix is converted with `MapUtils.bdEncrypt` before it is stored. It is marked as vendor 1
     * so that `saveSnapshotAndFinish` does not convert it again. The nearby search in the callback
     * is given the raw Tencent coordinates, not this converted pair.
     */
    private void applyTencentLocation(TencentLocation tencentLocation) {
        if (tencentPoi == null) {
            tencentPoi = new PoiData();
        }

        tencentPoi.mapVendor = 1;

        double[] dstLocation = MapUtils.bdEncrypt(tencentLocation.getLatitude(), tencentLocation.getLongitude());
        tencentPoi.latitude = dstLocation[0];
        tencentPoi.longitude = dstLocation[1];
        tencentPoi.province = tencentLocation.getProvince();
        tencentPoi.city = tencentLocation.getCity();
        tencentPoi.district = tencentLocation.getDistrict();
        tencentPoi.cityCode = tencentLocation.getCityCode();
        tencentPoi.addressTitle = String.format(getString(R.string.location_poi_info_title), tencentLocation.getAddress());
        tencentPoi.accuracy = tencentLocation.getAccuracy();
        tencentPoi.addressDetail = tencentLocation.getAddress();
        selectedPoi = tencentPoi;
        locatedPoi = selectedPoi;
        moveMapToPoi(selectedPoi);
    }

    /**
     * A null place leaves the map where it is; otherwise the map jumps straight to the place at
     * zoom level 16.
     */
    private void moveMapToPoi(PoiData poiData) {
        if (poiData == null) {
            return;
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(poiData.latitude, poiData.longitude), 16.0F);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * The cache is used only when both a Baidu fix and a non-empty Baidu list exist; the map and
     * list then return without locating. Otherwise one locator is created and started. Its
     * callback stops it after the first fix and ignores that fix if the vendor was switched in the
     * meantime.
     */
    private void startBaiduLocate() {
        PelvaraLog.debug("mira-outdoor", "locateWithBaidu");
        if (baiduPoi != null && baiduPoiList.size() != 0) {
            PelvaraLog.debug("mira-outdoor", "BaiduPoiList not null");
            //如果百度poi和百度poi列表都不为空
            setViewVisibility(progressBar, View.GONE);
            selectedPoi = baiduPoi;
            poiList.addAll(baiduPoiList);

            locatedPoi = selectedPoi;
            moveMapToPoi(selectedPoi);
            refreshMarkers();
            PoiListAdapter adapter = (PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter()).getInnerAdapter();
            adapter.setSelectedPosition(0);
            mPoiListView.getAdapter().notifyDataSetChanged();
        } else {
            if (baiduLocator == null) {
                baiduLocator = new BaiDuLocationUtils();
                baiduLocator.setCallback(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
                    @Override
                    public void onLocated(BDLocation mapLocation) {
                        baiduLocator.stop();
                        if (mapVendor != 1) {
                            return;
                        }
                        PelvaraLog.debug("mira-outside", "Baidu locate!---->baidu location:" + mapLocation.getLongitude() + "," + mapLocation.getLatitude());
                        applyBaiduLocation(mapLocation);
                        refreshMarkers();
                        // Baidu's nearby search takes BD-09, the fix's own system (as after a drag
                        // or a searched place).
                        searchNearbyPoi(mapLocation.getLatitude(), mapLocation.getLongitude(), 0);
                    }
                });
            }
            baiduLocator.start();
        }
    }

    private void startTencentLocate() {
        // Works the same way as the Baidu path, for vendor 4, with the Tencent fix object and
        // cache list.
        if (tencentPoi != null && tencentPoiList != null && tencentPoiList.size() != 0) {
            setViewVisibility(progressBar, View.GONE);
            selectedPoi = tencentPoi;
            poiList.addAll(tencentPoiList);

            locatedPoi = selectedPoi;
            moveMapToPoi(selectedPoi);
            refreshMarkers();
            PoiListAdapter adapter = (PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter()).getInnerAdapter();
            adapter.setSelectedPosition(0);
            mPoiListView.getAdapter().notifyDataSetChanged();
        } else {
            if (tencentLocator == null) {
                tencentLocator = new TencentLocationUtils();
                tencentLocator.setCallBack(new TencentLocationUtils.OnTencentMapLocationInfoCallBack() {
                    @Override
                    public void onLocationReceived(TencentLocation location) {
                        tencentLocator.stopLocation();
                        if (mapVendor != 4) {
                            return;
                        }
                        PelvaraLog.debug("mira-outside", "Tencent locate!---->tencent location:" + location.getLongitude() + "," + location.getLatitude());

                        applyTencentLocation(location);
                        refreshMarkers();
                        searchNearbyPoi(location.getLatitude(), location.getLongitude(), 0);
                    }
                });
            }
            tencentLocator.startLocation();
        }
    }

    /**
     * Fine location is requested first and coarse location after it, each with its own request
     * code. The GPS check is reached only when `checkPermission` reports both as granted.
     */
    private void checkLocationPermission() {
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionHintDialog.getInstance().requestPermissionWithHint(this, "此功能需要定位权限",
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    ACCESS_FINE_LOCATION);
        } else if (!checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionHintDialog.getInstance().requestPermissionWithHint(this, "此功能需要定位权限",
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_COARSE_LOCATION);
        } else {
            checkGpsEnabled();
        }
    }

    /**
     * The centre is read before the bounce starts. Selection and list are then cleared, and a
     * nearby search and a reverse geocode of the same centre run side by side. Either can finish
     * first: an early POI page waits in `pendingPoiResult`, and a late one is applied by
     * `onPoiResult`. If the geocode fails, only a toast appears. `selectedPoi` stays null, so no
     * rows are shown and OK does nothing until the next drag or locate.
     */
    private void reverseGeocodeCenter() {
        LatLng mapCenter = baiduMap.getMapStatus().target;
        final double latitude = mapCenter.latitude;
        final double longitude = mapCenter.longitude;
        animateMarkerBounce();
        selectedPoi = null;
        poiList.clear();
        poiListAdapter.setSelectedPosition(0);
        mSwipeRefreshView.setState(3);

        searchNearbyPoi(latitude, longitude, 0);

        GeoCoder geocoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    App.showToast("兴趣点列表获取失败");
                    return;
                }

                ReverseGeoCodeResult.AddressComponent component = result.getAddressDetail();
                PoiData poiData = new PoiData();
                poiData.mapVendor = 1;
                poiData.latitude = latitude;
                poiData.longitude = longitude;
                poiData.province = component.province;
                poiData.cityCode = result.getCityCode() + "";
                poiData.city = component.city;
                poiData.district = component.district;
                poiData.addressTitle = result.getAddress();
                poiData.accuracy = 0f;
                poiData.addressDetail = result.getAddress();
                // The geocoded centre becomes the selection and row 0; `applyPoiResult` then
                // releases any POI page already waiting.
                selectedPoi = poiData;

                applyPoiResult();
            }
        };

        geocoder.setOnGetGeoCodeResultListener(listener);
        // The geocode searches within 200 m of the same centre that was passed to the nearby
        // search.
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(mapCenter).newVersion(1).radius(200);
        geocoder.reverseGeoCode(option);
    }

}
