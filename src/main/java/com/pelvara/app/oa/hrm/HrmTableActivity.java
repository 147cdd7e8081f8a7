/*
 * Shows an attendance table in a WebView for either the signed-in user or everyone, depending on
 * the page-type extra, with a year/month picker above it. onCreate reads the launch extras, sets
 * up the WebView and its HZUID cookie, and requests the date list. The success callback fills the
 * parallel years, months and dateRanges lists and calls loadWebPage, which builds the URL from
 * yearIndex and monthIndex. Picking a period in HrmTimeGapSelector writes both indices back
 * through onSelect and reloads the page.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.views.HrmTimeGapSelector;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrmTableActivity extends BaseActivity implements HrmTimeGapSelector.OnTimeSelect {

    /**
     * Values of the page-type extra; each is also the index into pageUrls, so SELF loads
     * mylist.html and ALL loads list.html.
     */
    public static final int PAGE_TYPE_SELF = 0;
    public static final int PAGE_TYPE_ALL = 1;

    private static String pageUrls[] = {"web-static/attendance/mylist.html", "web-static/attendance/list.html"};
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.time_select)
    TextView timeSelect;

    HrmTimeGapSelector timeGapSelector;

    /**
     * Parallel lists filled from the dateList response: entry i of months and dateRanges holds the
     * month strings and "start-end" labels for years[i], in server order.
     */
    List<String> years = new ArrayList<>();
    List<List<String>> months = new ArrayList<>();
    List<List<String>> dateRanges = new ArrayList<>();

    /**
     * Positions in years and in that year's months list, not calendar values; for SELF they come
     * from the launch extras, for ALL they are set while parsing.
     */
    int yearIndex = 0;
    int monthIndex = 0;
    long paramTime = 0;

    String baseUrl = Account.getInstance().getSslHttpUrl();

    /**
     * For PAGE_TYPE_SELF, onCreate stores year and month unchanged as yearIndex and monthIndex, so
     * callers pass list positions.
     */
    public static void navHrmTableActivity(Context context, int year, int month, int pageType) {
        Intent intent = new Intent(context, HrmTableActivity.class);
        intent.putExtra("_intent_page_type", pageType);
        intent.putExtra("_intent_params_year", year);
        intent.putExtra("_intent_params_month", month);
        context.startActivity(intent);
    }

    /**
     * onCreate reads the time only for a non-SELF page type; loadDateList then preselects the year
     * and month containing it.
     */
    public static void navHrmTableActivity(Context context, long time, int pageType) {
        Intent intent = new Intent(context, HrmTableActivity.class);
        intent.putExtra("_intent_page_type", pageType);
        intent.putExtra("_intent_params_time", time);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hrm_table_activity_layout);
        ButterKnife.bind(this);
        initToolbar();
        if (getActionBar() != null) {
            getActionBar().setDisplayShowTitleEnabled(false);
        }
        // A missing page-type extra counts as SELF; missing index extras default to 0, the first
        // year and month.
        if(getIntent().getIntExtra("_intent_page_type", PAGE_TYPE_SELF) == PAGE_TYPE_SELF){
            yearIndex = getIntent().getIntExtra("_intent_params_year", 0);
            monthIndex = getIntent().getIntExtra("_intent_params_month", 0);
        } else {
            paramTime = getIntent().getLongExtra("_intent_params_time", 0);
        }
        setupWebView();
        loadDateList();
        // Posted so the toolbar has been laid out and getHeight gives its real height as the
        // watermark offset.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermark(HrmTableActivity.this, toolbar.getHeight(), 0);
            }
        });
    }

    /**
     * Called by HrmTimeGapSelector with list positions, which replace the current indices before
     * the URL is rebuilt.
     */
    @Override
    public void onSelect(int yearIndex, int monthIndex) {
        this.yearIndex = yearIndex;
        this.monthIndex = monthIndex;
        loadWebPage();
    }

    private void setupWebView() {
        setTitle("人事管理");
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSetting = webView.getSettings();
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setLoadWithOverviewMode(true);
        // Sends the stored HZUID as a cookie for the base URL so page requests to that host carry
        // it, then syncs the cookie store.
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(Account.getInstance().getSslHttpUrl(), "HZUID=" + SecurePref.getInstance().getHzuid());
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        timeSelect.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Built on the first tap from the lists and indices as they stand then; later taps
                // reuse it and show it only when hidden.
                if (timeGapSelector == null) {
                    initTimeGapSelector();
                }
                if (!timeGapSelector.isShowing()) {
                    timeGapSelector.show();
                }
            }
        });
    }

    private void initTimeGapSelector() {
        timeGapSelector = new HrmTimeGapSelector(this, yearIndex, monthIndex);
        timeGapSelector.setPrimaryOptions(years);
        timeGapSelector.setSecondaryOptions(dateRanges);
        timeGapSelector.setOnTimeSelectListener(this);
    }

    /**
     * With years ["2022","2023"], months[1] ["1","2"], yearIndex 1 and monthIndex 0 the query is
     * at=<token>&year=2023&month=1. An out-of-range yearIndex leaves only the token; an
     * out-of-range monthIndex leaves the URL ending in "year=2023&" and the picker label
     * unchanged.
     */
    private void loadWebPage() {
        if (years == null || months == null) return;
        int pageType = getIntent().getIntExtra("_intent_page_type", PAGE_TYPE_SELF);
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl).append(pageUrls[pageType]).append("?");
        builder.append("at=").append(Account.getInstance().getAccessToken()).append("&");
        if (yearIndex < years.size()) {
            builder.append("year=").append(years.get(yearIndex)).append("&");
            List<String> items = months.get(yearIndex);
            List<String> ranges = dateRanges.get(yearIndex);
            if (monthIndex < items.size()) {
                builder.append("month=").append(items.get(monthIndex));
                if(monthIndex < ranges.size()) {
                    timeSelect.setText(ranges.get(monthIndex));
                }
            }
        }
        webView.loadUrl(builder.toString());
    }

    private void loadDateList() {
        final Calendar calendar = Calendar.getInstance();
        // The target date is the passed time when positive, otherwise now; it only drives
        // preselection for the ALL page type.
        if(paramTime > 0){
            calendar.setTimeInMillis(paramTime);
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        final int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so March gives 2 and is shifted to 3 to match the
        // server's month strings.
        final int month = calendar.get(Calendar.MONTH) + 1;
        PelvaraRestClient.get(this, "attendance/dateList", null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String tag, JSONObject jsonObject) {
                JSONArray jsonArray = JsonHelp.getJSONArray(jsonObject, "items");
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        List<String> tmpRanges = new ArrayList<>();
                        List<String> tmpMonths = new ArrayList<>();
                        JSONObject yearObject = jsonArray.getJSONObject(i);
                        // For ALL, yearIndex becomes the position of the entry whose year equals
                        // the target year; for SELF the intent's indices stay.
                        if (JsonHelp.getInt(yearObject, "year") == year && getIntent().getIntExtra("_intent_page_type", PAGE_TYPE_SELF) == PAGE_TYPE_ALL) {
                            yearIndex = i;
                        }
                        years.add(JsonHelp.getString(yearObject, "year"));
                        JSONArray dateArray = JsonHelp.getJSONArray(yearObject, "attendanceDates");
                        for (int j = 0; j < dateArray.length(); j++) {
                            JSONObject object = dateArray.getJSONObject(j);
                            // Each period becomes a label such as "2023年3月01日-2023年3月31日", shown
                            // in the picker and in timeSelect.
                            String start = DateUtils.formatWithPattern(object.getLong("startDate"), "yyyy年M月dd日");
                            String end = DateUtils.formatWithPattern(object.getLong("endDate"), "yyyy年M月dd日");
                            String monthString = object.getString("month");
                            int monthInt = StringUtils.toInt(monthString);
                            // Checked only in the matched year, so monthIndex belongs to the
                            // same year as yearIndex.
                            if (month == monthInt && JsonHelp.getInt(yearObject, "year") == year && getIntent().getIntExtra("_intent_page_type", PAGE_TYPE_SELF) == PAGE_TYPE_ALL) {
                                monthIndex = j;
                            }
                            tmpRanges.add(start + "-" + end);
                            tmpMonths.add(monthString);
                        }
                        dateRanges.add(tmpRanges);
                        months.add(tmpMonths);
                        // Runs after each year is appended, so the page is reloaded per year; the
                        // size checks in loadWebPage skip indices the lists have not reached yet.
                        loadWebPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int errorCode, String errMsg, String errorTip) {
                // On failure only the server's tip is shown; the lists stay empty and no page is
                // loaded.
                App.showToast(errorTip);
            }
        });
    }
}
