/*
 * Shows one of three lists, picked by an int extra: the admin's Wi-Fi list, the Wi-Fi list that
 * applies to the employee, or the attendance sites. onCreate reads the type and takes the login
 * from the cache key "cachekey_login", or fetches it through loadLogin, before initData sends
 * control to one loader. Each loader checks the connection and the login, shows a dialog and sends
 * company_id and access_token. It stores the result in a field and calls its matching show method,
 * which builds a fresh AttendanceManagerAdapter and switches the list, the empty view and the two
 * Wi-Fi status banners. The adapter calls back onChange to reload after a change.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.adapter.AttendanceManagerAdapter;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSiteModel;
import com.pelvara.app.oa.attendance.model.AttendanceWIFIModel;
import com.pelvara.app.oa.attendance.model.WifiListModel;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.attendance.utils.AttendanceSignInUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceManagerActivity extends BaseActivity implements AttendanceManagerAdapter.onDataChange{

    /**
     * Intent extra key whose value should be one of the three constants below; a missing extra
     * reads as 0, which matches none of them.
     */
    public static final String SHOW_WIFI_TYPE = "show_type";
    public static final int ADMIN_WIFI_TYPE = 1; //管理员wifi
    public static final int WORKER_WIFI_TYPE = 2; //员工wifi
    public static final int SHOW_LOCATION = 3; //考勤地点

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.tv_break_wifi)
    View mViewWifiBreake;

    @BindView(R.id.tv_connect_wifi)
    View mWifiConnectView;

    @BindView(R.id.mEmpty_view)
    EmptyView mEmptyView;

    /**
     * Both lists are swapped for an empty list when the server sends none, so the show methods can
     * call size() without a null check.
     */
    private List<AttendanceWIFIModel> workerWifiList;
    private List<AttendanceWIFIModel> wifiList;

    /**
     * The login session, taken from the cache or from loadLogin; every loader stops with a toast
     * while it is null.
     */
    private AttendanceLogin login;
    private int showType;

    /**
     * Starts this screen in one mode; type should be ADMIN_WIFI_TYPE, WORKER_WIFI_TYPE or
     * SHOW_LOCATION.
     */
    public static void startAction(Context context, int type){
        Intent intent = new Intent(context, AttendanceManagerActivity.class);
        intent.putExtra(SHOW_WIFI_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqin_wifi_layout);
        initToolbar();
        ButterKnife.bind(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Defaults to 0, so an unknown mode gets the Wi-Fi title and initData loads nothing.
        showType = getIntent().getIntExtra(SHOW_WIFI_TYPE, 0);

        if(showType == SHOW_LOCATION){
            setTitle("考勤地点");
        }else {
            setTitle("考勤WiFi");
        }

        // The key is the same one loadLogin passes to setCacheKey, so a login saved by an earlier
        // request is reused without a network call.
        login = (AttendanceLogin)CacheManager.getInstance().getData("cachekey_login");
        if(login == null){
            loadLogin();
        }else {
            initData();
        }

    }

    private void loadLogin(){
        showDialog();
        // The response is cached under the key that onCreate reads, so later visits can skip this
        // request.
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinHost() + "api/portal/wbg_app")
                .addParam("access_token", Account.getInstance().getAccessToken())
                .setCacheKey("cachekey_login")
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        dismissDialog();
                        super.onSuccess(response);
                        // login is set before initData because each loader returns early when it
                        // is null.
                        login = response.data;
                        initData();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // On failure no list is requested, and the screen keeps the views as the
                        // layout defines them.
                        super.onError(errorCode, errorMessage);
                        dismissDialog();
                        App.showToast(errorMessage);
                    }
                });
    }

    /**
     * Sends control to one loader by showType; any other value does nothing.
     */
    public void initData() {
        if(showType == ADMIN_WIFI_TYPE){
            loadWifiList();
        }else if(showType == WORKER_WIFI_TYPE){
            loadWorkerWifiList();
        } else if (showType == SHOW_LOCATION) {
            loadSiteList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        // The employee mode returns early and keeps the add item as inflated; the other modes
        // force it visible.
        if(showType == WORKER_WIFI_TYPE){
            return true;
        }
        menu.findItem(R.id.add).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add) {
            // In the Wi-Fi modes the add screen opens and the event is consumed; in location mode
            // the site editor opens in create mode and the result still comes from the superclass.
            if (showType != SHOW_LOCATION) {
                AddKaoQinWifiActivity.startActivityAction(AttendanceManagerActivity.this);
                return true;
            } else {
                AttendanceSiteCreateOrEditActivity
                        .startAction(AttendanceManagerActivity.this, AttendanceSiteCreateOrEditActivity.KAOQIN_SITE_TYPE_CREATE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //员工所属wifi
    private void loadWorkerWifiList(){
        // When offline, the list and both banners are hidden and the empty view shows a network
        // error, with no request sent.
        if(!NetworkUtils.isNetworkConnected()){
            showToast(getString(R.string.errcode_network_response_timeout));
            mRecyclerView.setVisibility(View.GONE);
            mWifiConnectView.setVisibility(View.GONE);
            mViewWifiBreake.setVisibility(View.GONE);
            AttendanceSignInUtils.showNetworkError(mEmptyView);
            return;
        }
        if(login == null){
            showToast("token为空");
            return;
        }
        showDialog();

        Map<String, String> params = new HashMap<>();
        params.put("company_id", login.getCompany_id());
        params.put("access_token", login.getAccess_token());
        PelvaraRestClient.<WbgResponse<WifiListModel>>getRequest(AttendanceNetUtils.getKaoqinUrl("api/wifi/get_wifi"))
                .setTag(this)
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<WifiListModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<WifiListModel> response) {
                        WifiListModel listmodel = response.data;
                        // A null list from the server becomes an empty list.
                        workerWifiList = listmodel.wifi_list;
                        if(workerWifiList == null){
                            workerWifiList = new ArrayList<>();
                        }
                        showWorkerWifiList();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        dismissDialog();
                        showToast(errorMessage);
                    }
                });
    }

    /**
     * Builds a new adapter on every load. An empty list hides the list and shows the network-error
     * empty view. Otherwise a banner tells whether the device is on one of the listed networks.
     * For example, on mobile data, or on Wi-Fi whose BSSID is not among the list's MAC addresses,
     * the disconnected banner shows and the connected one hides.
     */
    private void showWorkerWifiList(){
        dismissDialog();
        hideView(mEmptyView);
        mRecyclerView.setVisibility(View.VISIBLE);
        adapter = new AttendanceManagerAdapter(this, this, showType);
        adapter.setWifiList(workerWifiList);
        mRecyclerView.setAdapter(adapter);
        if(workerWifiList.size() <= 0){
            mRecyclerView.setVisibility(View.GONE);
            AttendanceSignInUtils.showNetworkError(mEmptyView);
        }else {
            int networkType = NetworkUtils.getNetworkType(AttendanceManagerActivity.this);
            // Both checks must pass for "connected": the network type must be TYPE_WIFI and the
            // current BSSID must be in the list.
            if(networkType != ConnectivityManager.TYPE_WIFI
                    || !AttendanceManagerAdapter.containsMacAddress(workerWifiList, AttendanceSignInUtils.getWifiBssid())) {
                mViewWifiBreake.setVisibility(View.VISIBLE);
                mWifiConnectView.setVisibility(View.GONE);
            }else {
                mWifiConnectView.setVisibility(View.VISIBLE);
                mViewWifiBreake.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shared by all three show methods; each load replaces it with a new instance.
     */
    private AttendanceManagerAdapter adapter;
    private void loadWifiList(){
        if(!NetworkUtils.isNetworkConnected()){
            showToast(getString(R.string.errcode_network_response_timeout));
            mRecyclerView.setVisibility(View.GONE);
            AttendanceSignInUtils.showNetworkError(mEmptyView);
            return;
        }
        if(login == null){
            showToast("token为空");
            return;
        }
        showDialog();

        Map<String, String> params = new HashMap<>();
        params.put("company_id", login.getCompany_id());
        params.put("access_token", login.getAccess_token());
        // Asks for page 0 with up to 1000 entries, so the whole list comes back in one request.
        params.put("limit", "1000");
        params.put("page", "0");
        PelvaraRestClient.<WbgResponse<WifiListModel>>getRequest(AttendanceNetUtils.getKaoqinUrl("api/wifi/list"))
                .setTag(this)
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<WifiListModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<WifiListModel> response) {
                        WifiListModel listmodel = response.data;
                        wifiList = listmodel.wifi_list;
                        if(wifiList == null){
                            wifiList = new ArrayList<>();
                        }
                        showWifiList();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        dismissDialog();
                        showToast(errorMessage);
                    }
                });
    }

    /**
     * An empty admin list shows an empty-state picture with a prompt to add Wi-Fi. A non-empty
     * list hides both banners, because this mode does not report the device's connection.
     */
    private void showWifiList(){
        dismissDialog();
        hideView(mEmptyView);
        adapter = new AttendanceManagerAdapter(this, this, showType);
        adapter.setWifiList(wifiList);
        mRecyclerView.setAdapter(adapter);
        if(wifiList.size() <= 0){
            mRecyclerView.setVisibility(View.GONE);
            AttendanceSignInUtils.showEmptyView(mEmptyView, R.drawable.empty_kaoqin_wifi, getString(R.string.add_kaoqin_wifi_meg3));
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
            hideView(mEmptyView);
            mWifiConnectView.setVisibility(View.GONE);
            mViewWifiBreake.setVisibility(View.GONE);
        }
    }

    /**
     * Latest site response, read by showSiteList.
     */
    private AttendanceSiteModel siteModel;
    private void loadSiteList() {
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.errcode_network_response_timeout));
            mRecyclerView.setVisibility(View.GONE);
            AttendanceSignInUtils.showNetworkError(mEmptyView);
            return;
        }

        if (login == null) {
            showToast("token为空");
            return;
        }
        showDialog();

        Map<String, String> params = new HashMap<>();
        params.put("access_token", login.getAccess_token());
        params.put("company_id", login.getCompany_id());
        params.put("page", "0");
        params.put("limit", "1000");
        PelvaraRestClient
                .<WbgResponse<AttendanceSiteModel>>getRequest(AttendanceNetUtils.getKaoqinUrl("api/admin/site"))
                .setTag(this)
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceSiteModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceSiteModel> response) {
                        super.onSuccess(response);
                        siteModel = response.data;
                        dismissDialog();
                        showSiteList();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        dismissDialog();
                        showToast(errorMessage);
                    }
                });
    }

    /**
     * Unlike the Wi-Fi show methods, the adapter is replaced only when sites exist. After a reload
     * that returns none, the earlier adapter stays attached behind the hidden list.
     */
    private void showSiteList() {
        hideView(mEmptyView);
        if (siteModel.site_list.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            AttendanceSignInUtils.showEmptyView(mEmptyView, R.drawable.empty_outdoor, getString(R.string.not_add_kaoqin_location));
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);

            adapter = new AttendanceManagerAdapter(this, this, showType);
            adapter.setSiteList(siteModel.site_list);
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Called back by the adapter. Type 1 reloads the admin Wi-Fi list in any mode. Type 2 and
     * every other value reload the sites only in location mode, and otherwise do nothing.
     */
    @Override
    public void onChange(int type) {
        switch (type) {
            case 1:
                loadWifiList();
                break;
            case 2:
            default:
                if(showType == SHOW_LOCATION){
                    loadSiteList();
                }
        }
    }
}
