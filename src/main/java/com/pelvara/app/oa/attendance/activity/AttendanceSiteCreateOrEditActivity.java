/*
 * Lets a user add a new attendance site or edit an existing one, chosen by the type extra (0
 * create, 1 edit) that startAction passes. onCreate reads the type, the optional site and the
 * cached login, fetching the login when it is absent. It then starts locating and fills the title,
 * button and texts. The location comes from the located POI in create mode, from the passed site
 * in edit mode, and from the map picker in either mode. Submitting posts a new site or puts the
 * edited one, with coordinates converted by toLatLng.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSiteModel;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.widget.LocationTextView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AttendanceSiteCreateOrEditActivity extends BaseActivity {

    /**
     * Codes 3 and 5 are passed as request codes, but onActivityResult branches on the result codes
     * 4 and 6, not on the request code.
     */
    public static int KAOQIN_DISTANCE_SELECT_CODE_ = 3;
    public static int KAOQIN_DISTANCE_SELECTED_CODE = 4;
    public static int KAOQIN_SITE_SELECT_CODE = 5;
    public static int KAOQIN_SITE_SELECTED_CODE = 6;

    public static String KAOQIN_SITE_TYPE = "kaoqin_site_type";
    public static final String KAOQIN_SITE_SELECTED_POSTION = "position";
    /**
     * Type values stored under KAOQIN_SITE_TYPE. A missing extra reads as 0, so the screen
     * defaults to create.
     */
    public static int KAOQIN_SITE_TYPE_CREATE = 0;
    public static int KAOQIN_SITE_TYPE_EDITE = 1;

    @BindView(R.id.tv_site)
    LocationTextView mLocationText;
    @BindView(R.id.tv_add_site)
    TextView mTextView;

    @BindView(R.id.rl_distance)
    RelativeLayout mDistanceView;
    @BindView(R.id.tv_distance)
    TextView mTextViewDistence;

    @BindView(R.id.tv_location)
    RelativeLayout mLocationView;

    private int siteType;

    private AttendanceLogin login;

    /**
     * Point that the request coordinates come from. It is null until a location arrives, and
     * submitting is blocked while it is null.
     */
    private PoiData location;

    /**
     * Site passed in for editing; its id identifies the record in the edit request.
     */
    private AttendanceSiteModel.SiteModel site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqinsite_layout);
        ButterKnife.bind(this);
        initToolbar();
        // readIntentData must run before setupLocation and refreshViews, because both branch on
        // siteType and site.
        readIntentData();
        setupLocation();
        refreshViews();
    }

    private void refreshViews() {
        if (siteType == KAOQIN_SITE_TYPE_CREATE) {
            setTitle("添加考勤地点");
            mTextView.setText("立即添加");
        } else {
            setTitle("编辑考勤地点");
            mTextView.setText("立即保存");
        }

        // Distance text is stored as meters plus "米", e.g. "300米". getDistanceIndex and both
        // requests parse this form back.
        if (site != null) {
            mLocationText.setText(site.site);
            mTextViewDistence.setText(site.allow_distance + "米");
        }
    }

    private void readIntentData() {
        login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        siteType = getIntent().getIntExtra(KAOQIN_SITE_TYPE, 0);
        if (getIntent().hasExtra("site_data")) {
            site = (AttendanceSiteModel.SiteModel) getIntent().getSerializableExtra("site_data");
            if (site != null) {
                location = toPoiData(site);
            }
        }
        // A missing login triggers fetchLogin. The result arrives later, so a submit before then
        // shows "token为空".
        if (login == null) {
            fetchLogin();
        }
    }

    /**
     * Builds the starting location for edit mode from the stored site, so an edit can be saved
     * without locating again.
     */
    private PoiData toPoiData(AttendanceSiteModel.SiteModel site) {
        PoiData data = new PoiData();
        data.longitude = site.longitude;
        data.latitude = site.latitude;
        data.addressTitle = site.site;
        // Stored coordinates were already converted when saved, so mark them as Baidu coordinates.
        data.mapVendor = 1;
        return data;
    }

    private void setupLocation() {
        // In edit mode the flag is set before locating starts. onPoiReceived also ignores results
        // in edit mode, so the stored site keeps its place until the user picks on the map.
        if (siteType == KAOQIN_SITE_TYPE_EDITE) {
            mLocationText.setIfNotUpdateSite(true);
        }
        mLocationText.setClickable(true);
        mLocationText.startLocation();
        mLocationText.setLocationCallBack(new LocationTextView.LocationCallBack() {
            @Override
            public void onPoiReceived(PoiData detailInfo) {
                if (siteType == KAOQIN_SITE_TYPE_CREATE) {
                    setLocation(detailInfo);
                }
            }

            @Override
            public void onLocationStart() {
                showDialog();
            }

            @Override
            public void onLocationFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * A null location shows the fallback string. A location with an empty title replaces the field
     * but leaves the old text on screen.
     */
    private void setLocation(PoiData location) {
        this.location = location;
        if (this.location != null) {
            if (!TextUtils.isEmpty(this.location.addressTitle)) {
                mLocationText.setText(this.location.addressTitle);
            }
        } else {
            mLocationText.setText(R.string.outside_root_text);
        }
    }

    public static void startAction(Context context, int siteType) {
        Intent intent = new Intent(context, AttendanceSiteCreateOrEditActivity.class);
        intent.putExtra(KAOQIN_SITE_TYPE, siteType);
        context.startActivity(intent);
    }

    /**
     * Adds the site as a Serializable extra under "site_data", which readIntentData reads back.
     */
    public static void startAction(Context context, int siteType, AttendanceSiteModel.SiteModel site) {
        Intent intent = new Intent(context, AttendanceSiteCreateOrEditActivity.class);
        intent.putExtra(KAOQIN_SITE_TYPE, siteType);
        intent.putExtra("site_data", site);
        context.startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        return true;
    }


    /**
     * The location row, the site text and the menu item all clear the edit-mode flag and open the
     * map picker with source 103. The chosen PoiData comes back under "_current_location".
     */
    @OnClick({R.id.tv_location, R.id.tv_site, R.id.tv_right})
    public void onClickLocation() {
        mLocationText.setIfNotUpdateSite(false);
        Bundle bundle = new Bundle();
        bundle.putInt("location_from", 103);
        MapActivity.runSelectLocationActivityForResult(this, bundle, KAOQIN_SITE_SELECT_CODE);
    }

    @OnClick(R.id.rl_distance)
    public void onClickDistance() {
        Intent intent = new Intent(this, AttendanceDistanceSelectActivity.class);
        intent.putExtra(KAOQIN_SITE_SELECTED_POSTION, getDistanceIndex());
        startActivityForResult(intent, KAOQIN_DISTANCE_SELECT_CODE_);
    }

    /**
     * Converts the distance text into the picker position. Example: "300米" loses "00米", parses to
     * 3, and minus 1 gives position 2. If parsing gives 0, the value falls back to 3, so the
     * position is again 2.
     */
    private int getDistanceIndex() {
        int index = StringUtils.toInt(mTextViewDistence.getText().toString().replace("00米", ""));
        if (index == 0) {
            index = 3;
        }
        --index;
        return index;
    }

    /**
     * Loads the login into the field and caches it under "cachekey_login", the same key the
     * settings screen reads.
     */
    private void fetchLogin() {
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinUrl("api/portal/wbg_app"))
                .addParam("access_token", Account.getInstance().getAccessToken())
                .setCacheKey("cachekey_login")
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);
                        login = response.data;
                    }

                    @Override
                    public void onError(String code, String desc) {
                        super.onError(code, desc);
                        App.showToast(desc);
                    }
                });
    }

    /**
     * One button serves both modes; siteType decides between the POST and the PUT request.
     */
    @OnClick(R.id.tv_add_site)
    public void addLocation() {
        if (siteType == KAOQIN_SITE_TYPE_CREATE) {
            addLocationAction();
        } else {
            submitEditedSite();
        }
    }

    //请求编辑地点
    private void submitEditedSite() {
        // Both checks return before the button is disabled, so a failed check leaves the button
        // usable.
        if (location == null) {
            showToast("定位中，请稍后");
            return;
        }
        if (login == null) {
            showToast("token为空");
            return;
        }
        // Disables the button and shows the dialog to block repeat submits. Both callbacks restore
        // the button, and success also closes the screen.
        mTextView.setEnabled(false);
        mTextView.setBackgroundResource(R.drawable.add_kaoqin_wifi_disable_bg);
        showDialog();

        Map<String, String> params = new HashMap<>();
        params.put("access_token", login.getAccess_token());
        params.put("company_id", login.getCompany_id());
        // Edit mode needs a site passed in, because its id identifies the record being changed.
        params.put("id", site.id);
        // toLatLng returns {latitude, longitude}, so index 1 is the longitude and index 0 the
        // latitude. Each call runs the conversion again.
        params.put("longitude", String.valueOf(toLatLng(location)[1]));
        params.put("latitude", String.valueOf(toLatLng(location)[0]));
        // Strips the unit, so "300米" becomes "300". The site name is whatever the location text
        // shows, including a name set from a map pick.
        params.put("allow_distance", mTextViewDistence.getText().toString().replace("米", ""));
        params.put("site", mLocationText.getText().toString());
        PelvaraRestClient.putRequest(AttendanceNetUtils.getKaoqinUrl("api/admin/site")).setTag(this)
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作成功");
                        finish();
                    }

                    @Override
                    public void onError(String code, String desc) {
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作失败");
                    }
                });
    }

    /**
     * Branches only on resultCode and reads extras from data directly, so both pickers must return
     * an intent with these codes. The distance text is shown as returned, e.g. "300米", and is
     * parsed later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == KAOQIN_DISTANCE_SELECTED_CODE) {
            String s = data.getStringExtra("data");
            mTextViewDistence.setText(s);
        } else if (resultCode == KAOQIN_SITE_SELECTED_CODE) {
            // The map result replaces location entirely, so its mapVendor decides whether toLatLng
            // converts it.
            location = (PoiData) data.getSerializableExtra("_current_location");
            mLocationText.setText(location.addressTitle);
        }
    }

    //请求创建地点
    public void addLocationAction() {
        // Create also checks connectivity before the location and login checks.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.network_error_hint));
            return;
        }
        if (location == null) {
            showToast("定位中，请稍后");
            return;
        }
        if (login == null) {
            showToast("token为空");
            return;
        }
        mTextView.setEnabled(false);
        mTextView.setBackgroundResource(R.drawable.add_kaoqin_wifi_disable_bg);
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", login.getAccess_token());
        params.put("company_id", login.getCompany_id());
        params.put("longitude", String.valueOf(toLatLng(location)[1]));
        params.put("latitude", String.valueOf(toLatLng(location)[0]));
        params.put("allow_distance", mTextViewDistence.getText().toString().replace("米", ""));
        params.put("site", mLocationText.getText().toString());
        PelvaraRestClient.postRequest(AttendanceNetUtils.getKaoqinUrl("api/admin/site")).setTag(this)
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作成功");
                        finish();
                    }

                    @Override
                    public void onError(String code, String desc) {
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作失败");
                    }
                });
    }

    // 非百度坐标先转换，返回 {纬度, 经度}
    private double[] toLatLng(PoiData poi) {
        return poi.mapVendor != 1 ? MapUtils.bdEncrypt(poi.latitude, poi.longitude) : new double[]{poi.latitude, poi.longitude};
    }

    /**
     * Releases the location view after super; the null check covers a view that was never bound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationText != null) {
            mLocationText.onDestory();
        }
    }
}
