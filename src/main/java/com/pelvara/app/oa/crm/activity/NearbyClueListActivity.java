/*
 * Shows a paged list of clues near a chosen point, filtered by a distance scope and an industry.
 * onCreate binds views, asks for location permission and starts three independent server requests
 * (default industry, industry list, remaining contact count). The list is only fetched once both
 * industryLoaded and locationReady are true; the location comes from the launch intent, a one-shot
 * device fix, or a point picked on the map screen. Each refresh clears clueList and reloads from
 * offset 0, while load-more appends pages of 20 using the current list size as the offset.
 * EventBus events keep the contact count and each clue's called state in sync.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.OnContactClueEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ClueIndustryModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.RefreshRecyclerView.RefreshRecyclerView;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的线索
 */

public class NearbyClueListActivity extends RootActivity implements RecyclerViewOnItemClickListener, RefreshRecyclerView.RecyclerViewRefreshListener {
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location permission
     * request.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 45;

    @BindView(R.id.tv_current_location)
    TextView mTvLocation;
    @BindView(R.id.tv_scope)
    TextView mTvScope;
    @BindView(R.id.tv_industry)
    TextView mTvIndustry;
    @BindView(R.id.tv_contact_count)
    TextView mTvContactCount;
    @BindView(R.id.layout_location)
    View mLayoutLocation;
    @BindView(R.id.layout_scope)
    View mLayoutScope;
    @BindView(R.id.layout_industry)
    View mLayoutIndustry;
    @BindView(R.id.rv_list)
    RefreshRecyclerView mRecyclerView;
    /**
     * Shown while either pop-up is open and hidden again by each pop-up's dismiss listener.
     */
    @BindView(R.id.cover_layout)
    View mCoverLayout;

    /**
     * Built in initViews. industryPopup, by contrast, is only built after the industry list
     * arrives, so it stays null until then and taps on the industry row are ignored.
     */
    private OneLinkagePopupWindow scopePopup;
    private OneLinkagePopupWindow industryPopup;
    private Drawable upArrowDrawable;
    private Drawable downArrowDrawable;
    /**
     * Current search point passed to getNearbyClues; replaced by the intent extra, a location fix
     * or a map-screen result.
     */
    private PoiData poiData;
    private ClueIndustryModel selectedIndustry;

    private List<ClueIndustryModel> industryList = new ArrayList<>();
    /**
     * Search radius in meters sent with every clue request; starts at 200000 in initRecyclerView
     * and changes through parseScope.
     */
    private double scopeMeters;
    private List<ClueModel> clueList = new ArrayList<>();
    private ClueAdapter clueAdapter;
    private BaiDuLocationUtils locationUtils;
    /**
     * Together with locationReady, gates onRefresh so no request is sent without an industry id
     * and a point.
     */
    private boolean industryLoaded;
    private boolean locationReady;

    /**
     * poiData may be null; loadLocation then falls back to the device's own location.
     */
    public static Intent buildIntent(Context context, PoiData poiData) {
        Intent intent = new Intent(context, NearbyClueListActivity.class);
        intent.putExtra("poidata", poiData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_clue_list);
        ButterKnife.bind(this);
        // Unregistered in onDestroy; events arrive in onEvent.
        EventBus.getDefault().register(this);
        initViews();
        initRecyclerView();
        // Location and server data load in parallel and may arrive in either order; refreshes that
        // come before both flags are set do nothing.
        checkLocationPermission();
        loadData();
    }

    private void initViews() {
        initToolbar();
        setTitle("附近的线索");
        // setCompoundDrawables draws a drawable with its own bounds, so the 16dp bounds must be
        // set before the arrows are used.
        upArrowDrawable = getResources().getDrawable(R.drawable.icon_up_arrow);
        upArrowDrawable.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));
        downArrowDrawable = getResources().getDrawable(R.drawable.icon_down_arrow);
        downArrowDrawable.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));
        mLayoutScope.setOnClickListener(clickListener);
        mLayoutIndustry.setOnClickListener(clickListener);
        mLayoutLocation.setOnClickListener(clickListener);
        initScopePopup();
    }

    private void initScopePopup() {
        List<String> scopeList = new ArrayList<>();
        scopeList.add("智能范围");
        scopeList.add("10公里");
        scopeList.add("20公里");
        scopeList.add("50公里");
        mTvScope.setText("智能范围");
        // The initial selection matches the label set on mTvScope just above and the 200 km
        // default radius.
        scopePopup = new OneLinkagePopupWindow(this, scopeList, "智能范围", new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int postion, String name) {
                scopePopup.dismiss();
                mTvScope.setText(name);
                // For example "20公里" gives 20000 meters; the list is then reloaded with that
                // radius.
                scopeMeters = parseScope(name);
                mRecyclerView.refresh();
            }
        });
        mTvScope.setCompoundDrawables(null, null, downArrowDrawable, null);
        scopePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvScope.setCompoundDrawables(null, null, downArrowDrawable, null);
                mCoverLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initIndustryPopup() {
        List<String> industryNameList = new ArrayList<>();
        for (ClueIndustryModel industry : industryList) {
            industryNameList.add(industry.industryName);
        }
        // If the list arrives before the default industry, the initial selection is blank;
        // loadDefaultIndustry fixes it later with setCurrentSelection.
        industryPopup = new OneLinkagePopupWindow(this, industryNameList, selectedIndustry == null ? "" : selectedIndustry.industryName, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int postion, String name) {
                industryPopup.dismiss();
                // The position indexes industryList directly because the names were added in the
                // same order.
                selectedIndustry = industryList.get(postion);
                mTvIndustry.setText(selectedIndustry.industryName);
                mRecyclerView.refresh();
            }
        });
        industryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvIndustry.setCompoundDrawables(null, null, downArrowDrawable, null);
                mCoverLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps a scope label to meters; "智能范围" uses 200 km, the same as the starting radius, and any
     * other label gives 0.
     */
    private double parseScope(String name) {
        if (TextUtils.equals(name, "10公里")) {
            return 10 * 1000;
        } else if (TextUtils.equals(name, "20公里")) {
            return 20 * 1000;
        } else if (TextUtils.equals(name, "50公里")) {
            return 50 * 1000;
        } else if (TextUtils.equals(name, "智能范围")) {
            return 200 * 1000;
        }
        return 0L;
    }

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view == mLayoutLocation) {
                // Opens the map screen starting from the current point; request code 4146 is
                // checked in onActivityResult.
                startActivityForResult(CustomerLocationActivity.buildIntent(NearbyClueListActivity.this, "地图标记", "", poiData, true, true), 4146);
            } else if (view == mLayoutScope) {
                // The null check is defensive; the scope pop-up is created in initViews before any
                // click can arrive.
                if (scopePopup == null) {
                    return;
                }
                mCoverLayout.setVisibility(View.VISIBLE);
                mTvScope.setCompoundDrawables(null, null, upArrowDrawable, null);
                // Both pop-ups drop down below the same divider, under the filter row.
                scopePopup.showAsDropDown(findViewById(R.id.divider1));
            } else if (view == mLayoutIndustry) {
                // Still null while the industry list request is pending or after it failed.
                if (industryPopup == null) {
                    return;
                }
                mCoverLayout.setVisibility(View.VISIBLE);
                mTvIndustry.setCompoundDrawables(null, null, upArrowDrawable, null);
                industryPopup.showAsDropDown(findViewById(R.id.divider1));
            }
        }
    };

    private void initRecyclerView() {
        mRecyclerView.setCanRefresh();
        mRecyclerView.setCanLoad();
        mRecyclerView.setRefreshListener(this);
        clueAdapter = new ClueAdapter(this, clueList);
        clueAdapter.setViewType(10);
        // Distance is shown because the list is ordered around a point; the recommend reason is
        // hidden.
        clueAdapter.setShowDistance(true);
        clueAdapter.setShowRecommendReason(false);
        mRecyclerView.setAdapter(clueAdapter);
        mRecyclerView.setOnItemClickListener(this);
        // Default radius matching the "智能范围" label.
        scopeMeters = 200 * 1000;
    }

    private void checkLocationPermission() {
        // Either fine or coarse access is enough to locate, but only fine access is requested when
        // neither is held.
        if (Utils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) || Utils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            loadLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            // An empty result array, as when the request is cancelled, is handled as a denial.
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                loadLocation();
            } else {
                // On denial locationReady stays false, so no clues are loaded until a point is picked on the map.
                Toast.makeText(NearbyClueListActivity.this, "应用程序未授予工程通定位权限，无法定位", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadLocation() {
        // An intent point takes priority; when present no device location fix is started.
        poiData = (PoiData) getIntent().getSerializableExtra("poidata");
        if (poiData != null) {
            mTvLocation.setText(poiData.addressDetail);
            locationReady = true;
            mRecyclerView.refresh();
        } else {
            // The callback is created once and reused; start() runs on every call.
            if (locationUtils == null) {
                locationUtils = new BaiDuLocationUtils();
                locationUtils.setCallback(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
                    @Override
                    public void onLocated(BDLocation location) {
                        // Stopped on the first fix so only one location is used and the list is
                        // not refreshed repeatedly.
                        locationUtils.stop();
                        PelvaraLog.debug("devuser", location.getLatitude() + "," + location.getLongitude());
                        fillPoiFromLocation(location);
                        mTvLocation.setText(poiData.addressDetail);
                        locationReady = true;
                        mRecyclerView.refresh();
                    }
                });
            }
            locationUtils.start();
        }
    }

    private void fillPoiFromLocation(BDLocation location) {
        // Creates the PoiData object when no point was passed in, then overwrites its fields from
        // the fix.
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
        poiData.addressTitle = String.format(getString(R.string.location_poi_info_title), location.getAddress());
        poiData.accuracy = location.getGpsAccuracyStatus();
        poiData.addressDetail = location.getAddress().address;
    }

    /**
     * Three independent requests; each shows the loading indicator and dismisses it on success or
     * failure.
     */
    private void loadData() {
        loadDefaultIndustry();
        loadIndustryList();
        loadContactCount();
    }

    private void loadDefaultIndustry() {
        showLoading();
        TourcApiController.getCondition(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                dismissLoading();
                selectedIndustry = new ClueIndustryModel();
                // The default industry is read by position from the condition response: id from
                // index 3, name from index 1.
                selectedIndustry.industryId = (String) data[3];
                selectedIndustry.industryName = (String) data[1];
                mTvIndustry.setText(selectedIndustry.industryName);
                mTvIndustry.setCompoundDrawables(null, null, downArrowDrawable, null);
                if (industryPopup != null) {
                    industryPopup.setCurrentSelection(selectedIndustry.industryName);
                }
                // Only sets the flag and asks for a refresh; if no location is ready yet the
                // refresh does nothing.
                industryLoaded = true;
                mRecyclerView.refresh();
            }

            @Override
            public void onFailure(String messge) {
                Toast.makeText(NearbyClueListActivity.this, messge, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    private void loadIndustryList() {
        showLoading();
        TourcApiController.getIndustryList(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                dismissLoading();
                // This local list shadows the field; its items are copied into the field so that
                // pop-up positions always index the field.
                List<ClueIndustryModel> industryList = (List<ClueIndustryModel>) data[0];
                NearbyClueListActivity.this.industryList.clear();
                NearbyClueListActivity.this.industryList.addAll(industryList);
                // The pop-up is rebuilt from scratch on every successful load.
                initIndustryPopup();
            }

            @Override
            public void onFailure(String messge) {
                dismissLoading();
                Toast.makeText(NearbyClueListActivity.this, messge, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadContactCount() {
        showLoading();
        TourcApiController.getLeftTime(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                dismissLoading();
                // The first response element is unboxed to an int and shown as the remaining
                // contact count.
                int count = (int) data[0];
                mTvContactCount.setText(String.valueOf(count));
            }

            @Override
            public void onFailure(String messge) {
                // A failure leaves the previous count text in place without a message.
                dismissLoading();
            }
        });
    }

    private void loadClues() {
        // Offset is the number of clues already loaded, so after two full pages it is 40 and the
        // next 20 are requested; selectedIndustry must already be set, which onRefresh ensures
        // through industryLoaded.
        TourcApiController.getNearbyClues(this, selectedIndustry.industryId, poiData, scopeMeters, clueList.size(), 20, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                mRecyclerView.stopRefresh(true);
                List<ClueModel> list = (List<ClueModel>) data[0];
                // A non-empty page is appended and load-more stays enabled; an empty page after
                // earlier results disables load-more; an empty first page leaves load-more
                // untouched.
                if (ArrayUtils.isNotEmpty(list)) {
                    clueList.addAll(list);
                    mRecyclerView.stopLoadMore(true);
                } else if (!ArrayUtils.isNotEmpty(list) && !clueList.isEmpty()) {
                    mRecyclerView.stopLoadMore(false);
                }
                clueAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String messge) {
                Toast.makeText(NearbyClueListActivity.this, messge, Toast.LENGTH_SHORT).show();
                // On failure both the refresh and load-more indicators are stopped as
                // unsuccessful.
                mRecyclerView.stopRefresh(false);
                mRecyclerView.stopLoadMore(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only accepts a successful result from the map screen; a missing point is ignored and the
        // current one kept.
        if (resultCode == RESULT_OK && requestCode == 4146) {
            PoiData poiData = (PoiData) data.getSerializableExtra("poidata");
            if (poiData != null) {
                this.poiData = poiData;
                mTvLocation.setText(this.poiData.addressDetail);
                locationReady = true;
                mRecyclerView.refresh();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes clueList, the same list the adapter displays.
        startActivity(ClueDetailActivity.getIntent(NearbyClueListActivity.this, clueList.get(position).clueId, 0));
    }

    @Override
    public void onRefresh() {
        // Clearing before loadClues makes its offset 0, so a refresh always restarts from the
        // first page.
        if (industryLoaded && locationReady) {
            clueList.clear();
            clueAdapter.notifyDataSetChanged();
            loadClues();
        }
    }

    @Override
    public void onLoadMore() {
        // Appends the next page using the current list size as the offset.
        loadClues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates so the callback cannot fire after the activity is gone.
        if (locationUtils != null) {
            locationUtils.stop();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Invoked by EventBus; the contact count is always updated, and for flag 2 the matching clue
     * is marked as called and only that row is redrawn, stopping at the first match.
     */
    public void onEvent(OnContactClueEvent event) {
        mTvContactCount.setText(String.valueOf(event.contactCount));
        if (event.flag == 2) {
            int size = clueList.size();
            for (int i = 0; i < size; i++) {
                ClueModel clueModel = clueList.get(i);
                if (TextUtils.equals(event.mClueId, clueModel.clueId)) {
                    clueModel.called = 1;
                    clueAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }
}
