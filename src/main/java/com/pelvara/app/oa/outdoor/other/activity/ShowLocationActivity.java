/*
 * Shows one coordinate on a map with an optional place name, and offers a menu action that hands
 * the point to an external map app. onCreate reads the coordinates, place, vendor code and zoom
 * from the intent. Each onResumeFragments then swaps in a fresh GaoDeLocationShowFragment, and
 * when that fragment reports its map loaded, the activity asks it to show the stored point and
 * toasts the place name. Callers build the intent with getStartIntent or runActivity, which pass
 * coordinates as doubles, while deep links pass them as strings.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.other.fragment.GaoDeLocationShowFragment;
import com.pelvara.app.oa.outdoor.util.MapJumpIntentUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

public class ShowLocationActivity extends BaseActivity
        implements
        GaoDeLocationShowFragment.OnGaoDeMapLoadCompletedCallBack {

    private ImageView logoView;
    private String place;
    private String mapServiceVendor;
    private double latitude, longitude;
    private float zoomScale;
    /**
     * Copies of the coordinates taken when the intent is read; the external map jump uses them.
     */
    private double jumpLatitude,jumpLongitude;
    private GaoDeLocationShowFragment mapFragment;

    /**
     * Writes latitude and longitude as double extras, the form loadIntentData reads when
     * is_deep_link_flag is absent.
     */
    public static Intent getStartIntent(Context context, double latitude, double longitude, String place) {
        Intent intent = new Intent(context, ShowLocationActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("place", place);
        return intent;
    }

    public static void runActivity(Context context, double latitude, double longitude, String place) {
        context.startActivity(getStartIntent(context, latitude, longitude, place));
    }

    public static void runActivity(Context context, double latitude, double longitude, String place, float zoomScale) {
        Intent intent = getStartIntent(context, latitude, longitude, place);
        intent.putExtra("zoom_scale", zoomScale);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.reInit();
        setContentView(R.layout.location_show_layout);
        initToolbar();
        initViews();
        loadIntentData();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        showMapFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map_jump, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mapJump) {
            // The helper may return null, in which case nothing is started.
            Intent mapJump = MapJumpIntentUtils.buildMapIntentAmapFallback(this,mapServiceVendor,jumpLatitude,jumpLongitude,place);
            if (mapJump != null) {
                startActivity(mapJump);
            }
        }
        // Returns true for every item, so the base class never handles a menu click here.
        return true;
    }

    private void showMapFragment() {
        addMapFragment();
    }

    private void addMapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // An empty vendor code becomes "1" here. This runs after loadIntentData, so the logo stays
        // hidden for that default.
        if (TextUtils.isEmpty(mapServiceVendor)) {
            mapServiceVendor = String.valueOf(1);
        }

        // A new fragment replaces the old one in the container on every call and reports back
        // through onGaoDeMapLoadCompleted.
        mapFragment = new GaoDeLocationShowFragment();
        mapFragment.setCallback(this);
        transaction.replace(R.id.current_mapview, mapFragment);
        transaction.commit();
    }

    public void setLocationLogo(int vendor) {
        // Codes 2 and 3 share one drawable. Any other code sets no new image but still makes the
        // logo view visible.
        switch (vendor) {
            case 1:
                logoView.setImageResource(R.drawable.location_logo_baidu);
                break;
            case 2:
            case 3:
                logoView.setImageResource(R.drawable.location_logo_gaode);
                break;
            case 4:
                logoView.setImageResource(R.drawable.location_logo_tencent);
                break;
        }
        logoView.setVisibility(View.VISIBLE);
    }

    protected void initViews() {
        setTitle("地图位置");
        logoView = (ImageView) findViewById(R.id.imageview_location_logo);
    }

    //当前仅支持IntentData
    private void loadIntentData() {

        // Fallback coordinates, used for any coordinate the intent does not supply.
        double defaultLat = 39.904965, defaultLng = 116.327764;

        // Only warns when offline; loading continues.
        if (!com.pelvara.lib.sdk.utils.NetworkUtils.isNetworkConnected()) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
        }

        Intent intent = getIntent();
        boolean isDeepLinkFlag = getIntent().getBooleanExtra("is_deep_link_flag", false);
        // Deep links carry the coordinates as strings, each parsed separately, so a link that sets
        // only one of them gets the fallback for the other.
        if (isDeepLinkFlag) {
            String lat = intent.getStringExtra("latitude");
            if (!TextUtils.isEmpty(lat)) {
                latitude = StringUtils.toDouble(lat);
            }
            else latitude = defaultLat;

            String lng = intent.getStringExtra("longitude");
            if (!TextUtils.isEmpty(lng)) {
                longitude = StringUtils.toDouble(lng);
            }
            else longitude = defaultLng;
        } else {
            // Normal launches carry doubles, as getStartIntent writes them.
            latitude = intent.getDoubleExtra("latitude", defaultLat);
            longitude = intent.getDoubleExtra("longitude", defaultLng);
        }
        jumpLatitude = latitude;
        jumpLongitude = longitude;

        place = intent.getStringExtra("place");
        mapServiceVendor = intent.getStringExtra("mapServiceVendor");
        // Zoom defaults to 16 unless runActivity's zoomScale overload set "zoom_scale".
        zoomScale = intent.getFloatExtra("zoom_scale", 16);
        if (!TextUtils.isEmpty(mapServiceVendor)) {
            setLocationLogo(StringUtils.toInt(mapServiceVendor));
        }

    }


    @Override
    public void onGaoDeMapLoadCompleted(BaiduMap map) {
        // The point comes from fields set by loadIntentData in onCreate, which runs before the
        // first onResumeFragments adds the fragment.
        mapFragment.showLocation(latitude, longitude, place, zoomScale);
        if (!TextUtils.isEmpty(place)) {
            Toast.makeText(this, place, Toast.LENGTH_LONG).show();
        }
    }
}
