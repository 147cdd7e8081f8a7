/*
 * Builds its layout in code inside the custom_layout of app_toolbar: a fixed-height map, a tab
 * strip and a pager of place lists. The map's location listener stores the first usable fix in
 * located and centres the list adapter on it, while EventBus delivers taps from the lists into
 * selected. The confirm menu item reads these two fields, preferring selected. The activity
 * registers on EventBus and starts locating in onCreate, forwards onResume and onPause to the map,
 * and in onDestroy unregisters before stopping location and destroying the map.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.activity.AttendanceSiteCreateOrEditActivity;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODPoiInfo;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.adapter.PoiAdapter;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.app.oa.outdoor.other.event.ODSelectLatLngEvent;
import com.pelvara.app.oa.outdoor.util.PoiUtils;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 选择位置 (opened through MapActivity, page_type 1): locates the device on a map, lists the places
 * around it in tabs (one ODSelectLocationFragment each) and returns the chosen place as the
 * PoiData extra "_current_location". Until a place is tapped the located position itself is
 * returned. Opened for an attendance site (location_from 103) it answers with
 * KAOQIN_SITE_SELECTED_CODE, otherwise with RESULT_OK.
 */
public class ODSelectLocationActivity extends BaseOrientationActivity {

    /**
     * Key under which callers read the chosen PoiData from the result Intent.
     */
    public static final String EXTRA_RESULT = "_current_location";
    private static final int MENU_CONFIRM = 1;
    /**
     * The location_from value that switches the result code to the attendance-site one.
     */
    private static final int FROM_ATTENDANCE_SITE = 103;

    private ODMapView mapView;
    private PoiAdapter poiAdapter;
    private PoiData located;
    private PoiData selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_toolbar);
        initToolbar();
        setTitle("选择位置");

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        mapView = new ODMapView(this);
        // The map keeps a fixed 240dp height; the pager below takes weight 1 and fills the rest.
        content.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPx(240)));
        TabLayout tabLayout = new TabLayout(this);
        content.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewPager viewPager = new ViewPager(this);
        // The pager is built in code and has no id from a layout, and the adapter's fragments are
        // attached into it by id, so one is generated.
        viewPager.setId(View.generateViewId());
        content.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        ((FrameLayout) findViewById(R.id.custom_layout)).addView(content,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // One tab searching the default keywords around the centre.
        List<ODPoiInfo> tabs = new ArrayList<>();
        // With its id left at 0 this tab searches the default keywords around the centre.
        ODPoiInfo all = new ODPoiInfo();
        all.tab = "全部";
        tabs.add(all);
        poiAdapter = new PoiAdapter(getSupportFragmentManager(), tabs, null, null);
        viewPager.setAdapter(poiAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // A single tab needs no strip, so with only the one tab built here the strip is always
        // hidden.
        if (tabs.size() < 2) {
            tabLayout.setVisibility(View.GONE);
        }

        // Registered before locating starts, so taps from the tab fragments reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mapView.onCreate(savedInstanceState);
        mapView.setLocationListener(new OnMapLocationListener() {
            @Override
            public void onLocationChanged(BDLocation baiduLocation, AMapLocation amapLocation, TencentLocation qqLocation) {
                // The first non-null fix is used, checked Baidu, then AMap, then Tencent; a fix
                // that converts to null is ignored and locating goes on.
                PoiData poi = baiduLocation != null ? PoiUtils.fromBaiduLocation(baiduLocation)
                        : amapLocation != null ? PoiUtils.fromAMapLocation(amapLocation)
                        : PoiUtils.fromTencentLocation(qqLocation);
                if (poi == null) {
                    return;
                }
                located = poi;
                poiAdapter.setCenterData(poi);
                // Locating is stopped once a fix converts, so located keeps that first position.
                mapView.stopLocation();
            }

            @Override
            public void onErrorLocation(int vendor, int errCode, String errInfo) {
                // Only a toast: located stays null, so confirming keeps showing 定位中 until a later
                // fix arrives.
                App.showToast("定位失败，请检查定位权限");
            }

            @Override
            public void onLocationStart() {
            }
        });
        mapView.startLocation();
    }

    /** A place tapped in any tab becomes the selection. */
    public void onEventMainThread(ODSelectLatLngEvent event) {
        // Null events or places are ignored, and each new tap replaces the earlier selection.
        if (event != null && event.getPoi() != null) {
            selected = event.getPoi();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_CONFIRM, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CONFIRM) {
            // For example, with a fix located but nothing tapped, the located position is
            // returned; after a tap, the tapped place wins.
            PoiData result = selected != null ? selected : located;
            if (result == null) {
                App.showToast("定位中，请稍后");
                return true;
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, result);
            // A missing extra reads as 0, so the activity answers RESULT_OK unless it was opened
            // with 103.
            boolean forSite = getIntent().getIntExtra("location_from", 0) == FROM_ATTENDANCE_SITE;
            setResult(forSite ? AttendanceSiteCreateOrEditActivity.KAOQIN_SITE_SELECTED_CODE : RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity, the reverse of onResume's order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events arriving while the map is being torn down.
        EventBus.getDefault().unregister(this);
        mapView.stopLocation();
        mapView.onDestory();
        super.onDestroy();
    }
}
