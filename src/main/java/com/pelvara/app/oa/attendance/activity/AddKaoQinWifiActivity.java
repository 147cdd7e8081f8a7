/*
 * Shows the WiFi network the device is connected to and registers it as an attendance WiFi for the
 * user's company. On creation and on each refresh tap, initData reads the SSID and BSSID when the
 * connection is WiFi, fills the labels, and switches between the details view and the empty view.
 * The company id and access token come from an AttendanceLogin in the login field. That login is
 * read first from the cache and fetched by loadLogin when it is absent. The add button sends the
 * stored name and formatted MAC with those credentials, and closes the screen once the server
 * accepts them.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.attendance.utils.AttendanceSignInUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.util.HashMap;

public class AddKaoQinWifiActivity extends BaseActivity {
    @BindView(R.id.show_wifi_view)
    View mShowWifiView;
    @BindView(R.id.ll_empty_view)
    View mEmptyView;
    @BindView(R.id.tv_wifi_name)
    TextView mTvWifiName;
    @BindView(R.id.tv_mac_adress)
    TextView mTvMacAddress;
    @BindView(R.id.tv_wifi_name2)
    TextView mTvWifiName2;

    /**
     * Supplies the company id and access token for the create request. It stays null until the
     * cache or loadLogin provides it, and addKaoQinWifi refuses to send while it is null.
     */
    private AttendanceLogin login;
    /**
     * Set only by initData while on WiFi, so these fields keep the last captured values when a
     * later refresh finds no WiFi connection.
     */
    private String macAddress;
    private String wifiName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqin_addwifi);
        // Binding must happen before initData below, which writes to these views.
        ButterKnife.bind(this);

        initToolbar();

        setTitle("添加考勤WiFi");
        // Read before initData so that its null check decides whether loadLogin has to fetch the
        // login.
        login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");

        initData();
    }

    public static void startActivityAction(@NonNull Context context) {
        Intent intent = new Intent(context, AddKaoQinWifiActivity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.ll_refresh)
    public void initData() {
        int network = NetworkUtils.getNetworkType(this);
        // 1 means the device is connected over WiFi
        if (network == 1) {
            macAddress = AttendanceSignInUtils.getWifiBssid();
            wifiName = AttendanceSignInUtils.getWifiSsid();
            mTvMacAddress.setText(AttendanceSignInUtils.formatMacAddress(macAddress));
            mTvWifiName.setText(wifiName);
            StringBuilder builder = new StringBuilder();
            builder.append("已连接WiFi ");
            // Names of eight or more characters are cut to seven plus an ellipsis; for example
            // "OfficeWiFi5" (11 characters) shows as "OfficeW...".
            if (wifiName.length() >= 8) {
                builder.append(wifiName.substring(0, 7)).append("...");
            } else {
                builder.append(wifiName);
            }
            int colorStart = builder.length();
            builder.append(getString(R.string.add_kaoqin_wifi_meg6));
            SpannableString spannableString = new SpannableString(builder);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.kaoqin_green));
            // The prefix 已连接WiFi with its trailing space is eight characters, so the span from
            // index 7 to colorStart colours that space and the shown name green, and leaves the
            // appended resource text uncoloured.
            spannableString.setSpan(foregroundColorSpan, 7, colorStart, Spanned.SPAN_COMPOSING);

            mTvWifiName2.setText(spannableString);
        }

        // A null or empty MAC, as on a first open without WiFi, shows the empty view. INVISIBLE
        // keeps the empty view's layout space, while GONE removes the details view from layout.
        if (!TextUtils.isEmpty(macAddress)) {
            mEmptyView.setVisibility(View.INVISIBLE);
            mShowWifiView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mShowWifiView.setVisibility(View.GONE);
        }

        if (login == null) {
            loadLogin();
        }
    }

    @OnClick(R.id.ll_btn_add)
    public void addKaoQinWifi() {
        if (login == null) {
            showToast("token为空");
            return;
        }

        HashMap params = new HashMap<>();
        params.put("company_id", login.getCompany_id());
        params.put("wifi_name", wifiName);
        // Formatted the same way as the MAC shown in mTvMacAddress.
        params.put("mac_address", AttendanceSignInUtils.formatMacAddress(macAddress));
        params.put("access_token", login.getAccess_token());

        GetRequest request = (GetRequest) PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinUrl("api/wifi/create")).setTag(this);
        request.addParams(params).enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                AddKaoQinWifiActivity.this.showToast("操作成功");
                // The screen closes only on success; an error leaves it open and shows the
                // server's description.
                AddKaoQinWifiActivity.this.finish();
            }

            @Override
            public void onError(String code, String description) {
                AddKaoQinWifiActivity.this.showToast(description);
            }
        });
    }

    private void loadLogin() {
        showDialog();
        String url = AttendanceNetUtils.getKaoqinHost() + "api/portal/wbg_app";
        // Uses the same cache key that onCreate reads, with the token from the user's account. The
        // dialog shown above is dismissed in both callbacks.
        PelvaraRestClient.getRequest(url)
                .addParam("access_token", Account.getInstance().getAccessToken())
                .setCacheKey("cachekey_login")
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);
                        AddKaoQinWifiActivity.this.dismissDialog();
                        // Only after this assignment can addKaoQinWifi send its request.
                        login = response.data;
                    }

                    @Override
                    public void onError(String code, String description) {
                        super.onError(code, description);
                        AddKaoQinWifiActivity.this.dismissDialog();
                        App.showToast(description);
                    }
                });
    }


}
