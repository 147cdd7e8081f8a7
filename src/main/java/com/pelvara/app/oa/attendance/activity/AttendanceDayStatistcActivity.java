/*
 * Offers two entries, abnormal records and daily statistics, that each open a web page in
 * AttendanceWebActivity. Both pages need an AttendanceLogin. onCreate takes it from the cache
 * under "cachekey_login", and if none is found, loadLogin requests it from the attendance host and
 * stores it in login. A tap made while login is still null starts another load instead of opening
 * a page. spliceH5Url turns the login and a page path into the full address.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

public class AttendanceDayStatistcActivity extends BaseActivity implements View.OnClickListener {
    public static final String TIME_STAMP = "time_stamp";
    @BindView(R.id.exception)
    View mExceptionView;

    @BindView(R.id.day_statistic)
    View mDayStatistic;

    /**
     * Null until the cache read or loadLogin's success callback fills it; onClick checks it before
     * any use.
     */
    private AttendanceLogin login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_kaoqin_day_statistic);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("统计");
        mExceptionView.setOnClickListener(this);
        mDayStatistic.setOnClickListener(this);
        // The key matches the one that loadLogin passes to setCacheKey.
        login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        if (login == null) {
            loadLogin();
        }
    }

    @Override
    public void onClick(View v) {
        // The tap is dropped, not queued, so after the load succeeds the user has to tap again.
        if (login == null) {
            loadLogin();
            return;
        }
        switch (v.getId()) {
            case R.id.exception:
                AttendanceWebActivity.loadUrl(this, spliceH5Url(login, "/summary.html?currentTab=abnormal"));
                break;
            case R.id.day_statistic:
                AttendanceWebActivity.loadUrl(this, spliceH5Url(login, "/summary_day.html?"));
                break;
        }
    }

    public static void startAction(Context context, Long timeStamp) {
        Intent intent = new Intent(context, AttendanceDayStatistcActivity.class);
        intent.putExtra(TIME_STAMP, timeStamp);
        context.startActivity(intent);
    }

    /**
     * Builds the H5 address by appending query parameters with "&". The prefix must therefore
     * already end its path with "?" or "?key=value". For example, "/summary_day.html?" becomes
     * host +
     * "/summary_day.html?&access_token=..&company_id=..&timestamp=..&is_only_for_kaoqin=..&app_version=..".
     */
    public static String spliceH5Url(AttendanceLogin login, String prefix) {
        // True only when the profile's plan equals "35" exactly; the result is sent as the
        // is_only_for_kaoqin flag.
        boolean isForOA = "35".equals(Account.getInstance().getProfile().plan);
        String token = login.getAccess_token();
        String companyId = login.getCompany_id();
        String timeStamp = String.valueOf(login.getTimestamp());

        // Each parameter starts with "&", so "/summary.html?currentTab=abnormal" becomes
        // "/summary.html?currentTab=abnormal&access_token=..." with the existing parameter kept
        // first.
        String url = (prefix + "&access_token=" + token + "&company_id=" + companyId + "&timestamp=" + timeStamp + "&is_only_for_kaoqin=" + isForOA + "&app_version=4.6.4");

        return AttendanceNetUtils.getKaoqinH5Host() + url;
    }

    private void loadLogin() {
        // showDialog is paired with dismissDialog in both callbacks, so the progress dialog closes
        // on success and on error.
        showDialog();
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinHost() + "api/portal/wbg_app")
                .addParam("access_token", Account.getInstance().getAccessToken())
                .setCacheKey("cachekey_login")
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> wbgResponse) {
                        super.onSuccess(wbgResponse);
                        dismissDialog();
                        // Only stores the login; opening a page waits for the next tap.
                        AttendanceDayStatistcActivity.this.login = wbgResponse.data;
                    }

                    @Override
                    public void onError(String errorCode, String desc) {
                        super.onError(errorCode, desc);
                        dismissDialog();
                        // On error, login stays null, so the next tap retries the request.
                        App.showToast(desc);
                    }
                });
    }
}
