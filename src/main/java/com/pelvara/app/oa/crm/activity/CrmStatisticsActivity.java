/*
 * Shows a CRM statistics dashboard with two line charts of curves, a horizontal bar chart of
 * customer statuses, and two stacked bar charts for contract amount and paid amount. onCreate
 * finds the views, then reads each chart's year, result type, scope and contact filter from a
 * per-user SharedPreferences file, then sends one request per chart. Each request sets a bit in
 * loadingFlags and starts a spinner before the call. Both its success and failure callbacks clear
 * that bit and stop the spinner. Tapping a chart opens its detail screen only while its bit is
 * clear, and EventBus events from those screens redraw the charts with new data.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.event.OnCcCurveChangedEvent;
import com.pelvara.app.oa.crm.event.OnContractStaticsChangedEvent;
import com.pelvara.app.oa.crm.event.OnCustomerStatusStatisticsEvent;
import com.pelvara.app.oa.crm.event.OnRecordCurveChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.app.oa.crm.model.SearchCustomerCondition;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class CrmStatisticsActivity extends RootActivity {

    /**
     * Keys of boolean flags in the preferences file, read by loadContactIds. While a flag is
     * absent it reads as true, so the first load seeds that chart's contact filter with the
     * current user's id and then stores false.
     */
    public static final String IS_FIRST_CC = "isFirst_cc";
    public static final String IS_FIRST_RECORD = "isFirst_record";
    public static final String IS_FIRST_STATUS = "isFirst_status";
    public static final String IS_FIRST_FUNNEL = "isFirst_funnel";
    public static final String IS_FIRST_CONTRACT = "isFirst_contract";
    public static final String IS_FIRST_CONTRACT_PLAN = "isFirst_contract_plan";
    /**
     * Last comment-curve models per category. showCommentCurves replaces their contents wholesale
     * and then builds one line data set from each.
     */
    private ArrayList<CrmStatisticsModel> normalItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> outdoorItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> reportItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> taskItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> scheduleItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> projectItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> approvalItems = new ArrayList<>();
    private CrmLineChart ccLineChart;
    private CrmLineChart commentLineChart;
    private HorizontalBarChart customerStatusChart;
    private BarChart contractAmountChart;
    private BarChart contractPaidChart;
    /**
     * Kept after each customer status load or event, so a tap can pass the current models to the
     * detail screen.
     */
    private ArrayList<CustomerStatusModel> customerStatusModels = new ArrayList<>();
    private ArrayList<ContractStatisticModel> contractAmountModels = new ArrayList<>();
    private ArrayList<ContractStatisticModel> contractPaidModels = new ArrayList<>();
    /**
     * Data set lists reused across redraws. Each show method clears its list before adding new
     * sets, so a chart never shows sets from two loads.
     */
    private ArrayList<ILineDataSet> ccLineDataSets = new ArrayList<>();
    private ArrayList<ILineDataSet> commentLineDataSets = new ArrayList<>();
    private ArrayList<IBarDataSet> customerStatusBarDataSets = new ArrayList<>();
    private ArrayList<IBarDataSet> contractAmountBarDataSets = new ArrayList<>();
    private ArrayList<IBarDataSet> contractPaidBarDataSets = new ArrayList<>();

    /**
     * Year, result type and contact filter used for each chart's request. They are filled from
     * preferences in loadPreferences, which must run before any request.
     */
    private int ccYear;
    /**
     * Selected timestamp for the curve chart. ccYear is derived from it with TimeUtils.getYear,
     * both on load and when an OnCcCurveChangedEvent arrives.
     */
    private long ccSelectedTime;
    private int ccResultType;
    private ArrayList<Long> ccDepContactIds = new ArrayList<>();

    private int recordYear;
    private long recordSelectedTime;
    private int recordResultType;
    private ArrayList<Long> commentDepContactIds = new ArrayList<>();

    private ArrayList<Long> customerStatusContactIds = new ArrayList<>();

    private int contractYear;
    private int contractResultType;
    private int contractScopeType;
    private ArrayList<Long> contractDepContactIds = new ArrayList<>();

    private int contractPlanYear;
    private int contractPlanResultType;
    private int contractPlanScopeType;
    private ArrayList<Long> contractPlanDepContactIds = new ArrayList<>();

    /**
     * Stays null until the background lookup in initViews finishes on the UI thread, so a quick
     * tap may pass null to the status detail screen.
     */
    private String customerStatusName;
    private TextView customerStatusLabel;

    /**
     * loading flag for current request. bit:0 cc
     * bit:1 comment bit:2 customer status bit:3 funnel bit:4 contract amount
     * bit:5 contract paid
     */
    private int loadingFlags;
    /**
     * Spinner views, one per loading bit. startLoading shows them and stopLoading hides them with
     * GONE.
     */
    private ImageView ccLoadingView;
    private ImageView commentLoadingView;
    private ImageView statusLoadingView;
    private ImageView funnelLoadingView;
    private ImageView contractAmountLoadingView;
    private ImageView contractPaidLoadingView;

    /**
     * These AnimationDrawables come from the loading ImageViews' drawables. The casts in
     * initViews fail if a layout drawable is not an animation list.
     */
    AnimationDrawable commentLoadingAnimation;
    AnimationDrawable ccLoadingAnimation;
    AnimationDrawable statusLoadingAnimation;
    AnimationDrawable funnelLoadingAnimation;
    AnimationDrawable contractAmountLoadingAnimation;
    AnimationDrawable contractPaidLoadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_statistics);

        // Registered before any request so that events posted by detail screens reach the onEvent
        // methods. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Order matters. initViews finds the charts and loading views, loadPreferences
        // loads years, types and contact ids, and only then can styling and the requests run. The
        // requests call startLoading and read those fields.
        initToolbar();
        initViews();
        loadPreferences();

        styleLineChart(ccLineChart);
        styleLineChart(commentLineChart);

        // Each request sets its own loading bit first, so its chart's tap is ignored until the
        // callback runs.
        requestCcStatistics();
        requestCommentStatistics();

        requestCustomerStatus();
        // 预留
        reserved();

        requestContractAmount();
        requestContractPaid();

    }

    /**
     * Draws a static line chart: no legend, no axis labels or grid lines, a faint bottom x axis,
     * and no touch, drag, scale or highlight.
     */
    private void styleLineChart(CrmLineChart chart) {
        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setDrawGridLines(false);
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawLabels(false);

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(false);
        // Pins the y axis at zero, so a curve of small counts starts from a zero baseline rather
        // than from its own minimum.
        axisLeft.setAxisMinValue(0f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        // ARGB with alpha 0x21 out of 0xFF, which gives black at about 13% opacity as a light axis
        // line.
        xAxis.setAxisLineColor(Color.argb(0x21, 0, 0, 0));

        legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.argb(0x64, 0x99, 0x99, 0x99));
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        Description description = new Description();
        description.setText("");

        chart.setDescription(description);
        chart.setNoDataText("");
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(Color.TRANSPARENT);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightEnabled(false);
        // Sets a one-second (1000 ms) animation along the x axis.
        chart.animateX(1000);
    }

    /**
     * Shared styling for all three bar charts. Value labels, the left and right y axes, the legend
     * and touch are turned off, and bars start from a zero minimum.
     */
    private void styleBarChart(BarChart chart) {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);

        Description description = new Description();
        description.setText("");

        chart.setDescription(description);
        chart.setNoDataText("");
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.animateY(1000);
        chart.getAxisLeft().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        // A horizontal chart hides its x axis entirely. Vertical charts keep only a faint bottom
        // axis line without labels.
        if (chart instanceof HorizontalBarChart) {
            xAxis.setEnabled(false);
            chart.getAxisLeft().setAxisMinValue(0f);
        } else {
            xAxis.setEnabled(true);

            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawLabels(false);
            xAxis.setAxisLineColor(Color.argb(0x21, 0, 0, 0));

            chart.getAxisLeft().setAxisMinValue(0f);
        }

        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);

    }

    /**
     * Binds the views, starts the status-name lookup, wires the tap targets and styles the bar
     * charts. It must run before loadPreferences and the requests, because those use the loading
     * views and animations set here.
     */
    private void initViews() {

        setTitle("数据分析");

        customerStatusLabel = (TextView) findView(R.id.tv_customer_status);
        // Reads the configurable status label off the UI thread. The SyncVersionManager value is
        // used when present, otherwise the given default text.
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                return getCustomerStatusName();
            }

            String getCustomerStatusName() {
                return SyncVersionManager.getInstance()
                        .getVersionOrDefault("customer_status_name", "客户状态");
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                return applyStatusName(task);
            }

            Void applyStatusName(Task<String> task) {
                // Result is applied on the UI thread executor. The name is stored only when the
                // label view exists, and the same name is later passed to the status detail
                // screen.
                if (customerStatusLabel != null) {
                    customerStatusName = task.getResult();
                    customerStatusLabel.setText(customerStatusName);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        // All eight tap targets share one OnSingleClickListener that dispatches on the view id.
        findViewById(R.id.line_chart_btn).setOnClickListener(clickListener);
        findViewById(R.id.comment_chart_btn).setOnClickListener(clickListener);
        findViewById(R.id.ll_customer_status).setOnClickListener(clickListener);
        findViewById(R.id.ll_opportunity).setOnClickListener(clickListener);

        findView(R.id.ll_contract_amount).setOnClickListener(clickListener);
        findView(R.id.ll_contract_paid).setOnClickListener(clickListener);
        findView(R.id.ll_customer_amount).setOnClickListener(clickListener);
        findView(R.id.ll_customer_distribution).setOnClickListener(clickListener);

        ccLineChart = (CrmLineChart) findViewById(R.id.cc_line_chart);
        commentLineChart = (CrmLineChart) findViewById(R.id.comment_line_chart);
        customerStatusChart = (HorizontalBarChart) findViewById(R.id.chart_customer_status);
        contractAmountChart = (BarChart) findView(R.id.chart_contract_amount);
        contractPaidChart = (BarChart) findView(R.id.chart_contract_paid);

        ccLoadingView = (ImageView) findViewById(R.id.iv_cc_loading);
        commentLoadingView = (ImageView) findViewById(R.id.iv_comment_loading);
        statusLoadingView = (ImageView) findViewById(R.id.iv_status_loading);
        funnelLoadingView = (ImageView) findViewById(R.id.iv_funnel_loading);
        contractAmountLoadingView = (ImageView) findView(R.id.iv_contract_amount_loading);
        contractPaidLoadingView = (ImageView) findView(R.id.iv_contract_paid_loading);

        // Each loading view must hold an AnimationDrawable, because startLoading and stopLoading
        // call start and stop on these without checks.
        ccLoadingAnimation = (AnimationDrawable) ccLoadingView.getDrawable();
        commentLoadingAnimation = (AnimationDrawable) commentLoadingView.getDrawable();
        statusLoadingAnimation = (AnimationDrawable) statusLoadingView.getDrawable();
        funnelLoadingAnimation = (AnimationDrawable) funnelLoadingView.getDrawable();
        contractAmountLoadingAnimation = (AnimationDrawable) contractAmountLoadingView
                .getDrawable();
        contractPaidLoadingAnimation = (AnimationDrawable) contractPaidLoadingView.getDrawable();

        // Bar charts are styled here, after findView, and get data only later in the show methods.
        styleBarChart(customerStatusChart);

        styleBarChart(contractAmountChart);
        styleBarChart(contractPaidChart);

    }

    /**
     * Routes taps to detail screens. Chart targets check their loading bit so that a detail screen
     * never opens while its data is still being fetched. Customer count and distribution open
     * without a check.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.line_chart_btn:
                    // Bit 0x01 belongs to the curve chart. It is set in startLoading(1) and
                    // cleared in stopLoading(1).
                    if ((loadingFlags & 0x01) == 0x00) {
                        Intent intent = CCStatisticsActivity.buildIntent(CrmStatisticsActivity.this);
                        startActivity(intent);
                    }
                    break;
                case R.id.comment_chart_btn:
                    if ((loadingFlags & 0x02) == 0x00) {
                        Intent intent = CrmRecordStatisticsActivity
                                .buildIntent(CrmStatisticsActivity.this);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_customer_status:
                    // Passes the models and name as they stand at tap time, which may be empty if
                    // the last request failed.
                    if ((loadingFlags & 0x04) == 0x00) {
                        Intent intent = CrmCustomerStatusStatisticsActivity
                                .getIntent(CrmStatisticsActivity.this, customerStatusModels,
                                        customerStatusName);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_opportunity:
                    // Bit 0x08 is set only by startLoading(4).
                    if ((loadingFlags & 0x08) == 0x00) {
                        PelvaraAgent.trackEvent("M10273");
                        Intent intent = FunnelStatisticsActivity.getIntent(CrmStatisticsActivity.this);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_contract_amount:
                    if ((loadingFlags & 0x10) == 0x00) {
                        // The 1 here and the 2 below match event.type in
                        // onEvent(OnContractStaticsChangedEvent): 1 is amount, 2 is paid.
                        Intent intent = CrmContractStatisticsActivity
                                .buildIntent(CrmStatisticsActivity.this, 1);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_contract_paid:
                    if ((loadingFlags & 0x20) == 0x00) {
                        Intent intent = CrmContractStatisticsActivity
                                .buildIntent(CrmStatisticsActivity.this, 2);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_customer_amount: {
                    Intent intent = CustomerCountStatisticActivity.buildIntent(CrmStatisticsActivity.this);
                    startActivity(intent);
                    break;
                }
                case R.id.ll_customer_distribution: {
                    PelvaraAgent.trackEvent("M10584");
                    Intent intent = CustomerDistributionActivity.getIntent(CrmStatisticsActivity.this);
                    startActivity(intent);
                    break;
                }
                case R.id.nav_button_left:
                    // Skips finish when the activity is already finishing, so a second tap has no
                    // effect.
                    if (!isFinishing()) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Preferences live in a file named with the current user id, so each account keeps its own
     * filters. Must run once, before the first request, because the list fields are appended to
     * rather than replaced.
     */
    private void loadPreferences() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("crm_statistic_" +
                Account.getInstance().getUserId(), MODE_PRIVATE);
        // Defaults to the current calendar year when nothing is stored.
        contractYear = preferences.getInt("contract_year", Calendar.getInstance().get(Calendar.YEAR));
        contractPlanYear = preferences.getInt("contract_plan_year", Calendar.getInstance().get(Calendar.YEAR));

        ccSelectedTime = preferences.getLong("cc_selected_time", System.currentTimeMillis());
        recordSelectedTime = preferences.getLong("record_selected_time", System.currentTimeMillis());
        long contractAmountSelectTime = preferences.getLong("contract_amount_selected_time",
                System.currentTimeMillis());
        long contractPaidSelectTime = preferences.getLong("contract_plan_selected_time", System.currentTimeMillis());

        // Years come from the stored selected times, which default to now. The contract years read
        // above are replaced here by the years of the contract selected times.
        ccYear = TimeUtils.getYear(ccSelectedTime);
        recordYear = TimeUtils.getYear(recordSelectedTime);
        contractYear = TimeUtils.getYear(contractAmountSelectTime);
        contractPlanYear = TimeUtils.getYear(contractPaidSelectTime);

        // Result and scope types default to 1 when no value has been stored.
        ccResultType = preferences.getInt("cc_result_type", 1);
        recordResultType = preferences.getInt("record_result_type", 1);
        contractResultType = preferences.getInt("contract_result_type", 1);
        contractScopeType = preferences.getInt("contract_scope_type", 1);
        contractPlanResultType = preferences.getInt("contract_plan_result_type", 1);
        contractPlanScopeType = preferences.getInt("contract_plan_scope_type", 1);

        // Appends to the field lists, so calling loadPreferences twice would duplicate ids.
        ccDepContactIds.addAll(loadContactIds(preferences, IS_FIRST_CC, "ccDepContacts"));
        commentDepContactIds
                .addAll(loadContactIds(preferences, IS_FIRST_RECORD, "commentDepContacts"));
        customerStatusContactIds
                .addAll(loadContactIds(preferences, IS_FIRST_STATUS, "csDepContacts"));
        contractDepContactIds
                .addAll(loadContactIds(preferences, IS_FIRST_CONTRACT, "contractDepContacts"));
        contractPlanDepContactIds
                .addAll(loadContactIds(preferences, IS_FIRST_CONTRACT_PLAN, "contractPlanDepContacts"));

    }

    /**
     * Returns the contact ids stored under prefsKey, where idsKey names the first-run flag. The
     * stored string is ids joined by the separator used in joinIds. Example: on first run with
     * user id 42 it writes "42", sets the flag to false and returns [42].
     */
    private ArrayList<Long> loadContactIds(SharedPreferences perferences, String idsKey, String prefsKey) {

        boolean isFirst = perferences.getBoolean(idsKey, true);
        long userId;
        String joinedIds = perferences.getString(prefsKey, "");
        // On first run the stored string is ignored and replaced by the current user's id alone.
        if (isFirst) {
            userId = StringUtils.toLong(Account.getInstance().getUserId());
            ArrayList<Long> contactIds = new ArrayList<>();
            contactIds.add(userId);
            joinedIds = joinIds(contactIds);
            perferences.edit().putBoolean(idsKey, false).putString(prefsKey, joinedIds).apply();
        }
        ArrayList<Long> result = new ArrayList<>();
        // An empty string gives an empty list, so the request then carries no contact filter ids.
        if (!TextUtils.isEmpty(joinedIds)) {
            List<String> idStrs = Arrays.asList(joinedIds.split("、"));
            if (!idStrs.isEmpty()) {
                result.addAll(Contact.toLongIds(idStrs));
            }
        }
        return result;
    }

    /**
     * Joins ids with the separator character, placed only between items. For example, [1, 2, 3]
     * gives "1、2、3" and an empty list gives "".
     */
    private String joinIds(List<Long> idList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < idList.size(); i++) {
            if (builder.length() > 0) {
                builder.append('、');
            }
            builder.append(String.valueOf(idList.get(i)));
        }
        return builder.toString();
    }

    /**
     * Plain intent with no extras. All filters come from preferences in loadPreferences.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmStatisticsActivity.class);
    }

    /**
     * Types 1 to 6 map to bits 0x01 to 0x20 and to the matching spinner. Other types change
     * nothing.
     */
    private void startLoading(int type) {
        switch (type) {
            case 1:
                loadingFlags |= 0x01;
                ccLoadingView.setVisibility(View.VISIBLE);
                ccLoadingAnimation.start();
                break;
            case 2:
                loadingFlags |= 0x02;
                commentLoadingView.setVisibility(View.VISIBLE);
                commentLoadingAnimation.start();
                break;
            case 3:
                loadingFlags |= 0x04;
                statusLoadingView.setVisibility(View.VISIBLE);
                statusLoadingAnimation.start();
                break;
            case 4:
                loadingFlags |= 0x08;
                funnelLoadingView.setVisibility(View.VISIBLE);
                funnelLoadingAnimation.start();
                break;
            case 5:
                loadingFlags |= 0x10;
                contractAmountLoadingView.setVisibility(View.VISIBLE);
                contractAmountLoadingAnimation.start();
                break;
            case 6:
                loadingFlags |= 0x20;
                contractPaidLoadingView.setVisibility(View.VISIBLE);
                contractPaidLoadingAnimation.start();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the bit for the type and hides its spinner. It is the exact counterpart of
     * startLoading, and each request's callbacks call it once.
     */
    private void stopLoading(int type) {
        switch (type) {
            case 1:
                loadingFlags &= ~0x01;
                ccLoadingAnimation.stop();
                ccLoadingView.setVisibility(View.GONE);
                break;
            case 2:
                loadingFlags &= ~0x02;
                commentLoadingAnimation.stop();
                commentLoadingView.setVisibility(View.GONE);
                break;
            case 3:
                loadingFlags &= ~0x04;
                statusLoadingAnimation.stop();
                statusLoadingView.setVisibility(View.GONE);
                break;
            case 4:
                loadingFlags &= ~0x08;
                funnelLoadingAnimation.stop();
                funnelLoadingView.setVisibility(View.GONE);
                break;
            case 5:
                loadingFlags &= ~0x10;
                contractAmountLoadingAnimation.stop();
                contractAmountLoadingView.setVisibility(View.GONE);
                break;
            case 6:
                loadingFlags &= ~0x20;
                contractPaidLoadingAnimation.stop();
                contractPaidLoadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches two curves for ccYear, ccResultType and ccDepContactIds. data[0] becomes the first
     * line set and data[1] the second.
     */
    private void requestCcStatistics() {
        startLoading(1);
        CrmStatisticApiController.getCustomerUnionCurve(this, ccYear, ccResultType, ccDepContactIds, new CrmApiCallback() {

            @Override
            public void onSuccess(Object... data) {
                List<CrmStatisticsModel> crmCurves = (List<CrmStatisticsModel>) data[0];
                List<CrmStatisticsModel> crmCustomerCurves = (List<CrmStatisticsModel>) data[1];
                // Chart is redrawn before the loading bit is cleared, so a tap after loading
                // always sees the new data.
                showCcCurves(crmCurves, crmCustomerCurves);
                stopLoading(1);
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(CrmStatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                stopLoading(1);
            }
        });
    }

    private void requestCommentStatistics() {
        startLoading(2);
        // The callback's data array holds seven lists in a fixed order: normal, outdoor, report,
        // task, schedule, project, approval. showCommentCurves draws them in that same order.
        CrmStatisticApiController.getCommentCurve(this, recordYear, recordResultType, commentDepContactIds, new CrmApiCallback() {

            @Override
            public void onSuccess(Object... data) {

                List<CrmStatisticsModel> normalItems = (List<CrmStatisticsModel>) data[0];
                List<CrmStatisticsModel> outdoorItems = (List<CrmStatisticsModel>) data[1];
                List<CrmStatisticsModel> reportItems = (List<CrmStatisticsModel>) data[2];
                List<CrmStatisticsModel> taskItems = (List<CrmStatisticsModel>) data[3];
                List<CrmStatisticsModel> scheduleItems = (List<CrmStatisticsModel>) data[4];
                List<CrmStatisticsModel> projectItems = (List<CrmStatisticsModel>) data[5];
                List<CrmStatisticsModel> approvalItems = (List<CrmStatisticsModel>) data[6];
                showCommentCurves(normalItems, outdoorItems, reportItems, taskItems, scheduleItems, projectItems,
                        approvalItems);
                stopLoading(2);

            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(CrmStatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                stopLoading(2);
            }

        });
    }

    /**
     * Builds a SearchCustomerCondition from the stored contact ids and shows the returned status
     * counts. It uses bit 0x04 and the onSuccess/onError callback pair of CustomerApiController.
     */
    private void requestCustomerStatus() {

        startLoading(3);

        SearchCustomerCondition condition = new SearchCustomerCondition();

        // Ids are turned into contact objects through ContactDoc. The condition carries contacts
        // rather than raw ids.
        condition.setContacts(ContactDoc.getInstance().getContactsByIds(customerStatusContactIds));


        CustomerApiController.getCustomerStatusStatistics(this, condition, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                List<CustomerStatusModel> statusModels = (List<CustomerStatusModel>) data[0];
                showCustomerStatus(statusModels);
                stopLoading(3);

            }

            @Override
            public void onError(String msg) {
                Toast.makeText(CrmStatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                stopLoading(3);
            }
        });

    }

    private void requestContractAmount() {
        startLoading(5);
        // Contract amount for contractYear, result type and scope. Unlike the curve requests, the
        // loading bit is cleared before the chart is filled.
        CrmStatisticApiController.getContractAmountCurve(this, contractYear, contractResultType, contractScopeType,
                contractDepContactIds, new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        stopLoading(5);
                        List<ContractStatisticModel> contractAmount = (List<ContractStatisticModel>) data[0];
                        showContractAmount(contractAmount);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Toast.makeText(CrmStatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        stopLoading(5);
                    }

                });

    }

    private void requestContractPaid() {
        startLoading(6);
        // Same flow as the amount request, using the contract plan year, types and contacts, bit
        // 0x20 and the paid chart.
        CrmStatisticApiController.getPaidAmountCurve(this, contractPlanYear, contractPlanResultType, contractPlanScopeType,
                contractPlanDepContactIds, new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        stopLoading(6);
                        List<ContractStatisticModel> contractPaid = (List<ContractStatisticModel>) data[0];
                        showContractPaid(contractPaid);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Toast.makeText(CrmStatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        stopLoading(6);
                    }
                });
    }

    /**
     * Copies the models into customerStatusModels, builds one green bar per status with its count
     * as height, and redraws the chart.
     */
    private void showCustomerStatus(List<CustomerStatusModel> statusModels) {
        customerStatusModels.clear();
        customerStatusModels.addAll(statusModels);

        ArrayList<BarEntry> values = new ArrayList<>();

        int count = customerStatusModels.size();

        for (int i = 0; i < count; i++) {
            CustomerStatusModel item = customerStatusModels.get(i);
            // X values run in reverse, so the first model gets the highest x. With three models,
            // items 0, 1 and 2 get x values 2, 1 and 0.
            BarEntry entry = new BarEntry(count - 1 - i, item.count);
            values.add(entry);
        }
        BarDataSet set1 = new BarDataSet(values, "DataSet 1");
        set1.setDrawValues(false);
        set1.setColor(Color.parseColor("#81CF6e"));
        customerStatusBarDataSets.clear();
        customerStatusBarDataSets.add(set1);
        BarData data = new BarData(customerStatusBarDataSets);
        data.setValueTextSize(10f);
        customerStatusChart.setData(data);
        customerStatusChart.invalidate();

    }

    /**
     * Fills the amount chart with one stacked bar per model, at x equal to its index, and keeps
     * the models for later redraws.
     */
    private void showContractAmount(List<ContractStatisticModel> contractAmount) {

        contractAmountModels.clear();
        contractAmountModels.addAll(contractAmount);

        ArrayList<BarEntry> values = new ArrayList<>();

        int count = contractAmountModels.size();

        for (int i = 0; i < count; i++) {
            ContractStatisticModel item = contractAmountModels.get(i);

            // Two stacked segments, count1 and count2 minus count1, so the bar's top is count2.
            // Example: count1 = 30 and count2 = 100 give segments 30 and 70, stacked to 100, in
            // the two colours set below.
            BarEntry entry = new BarEntry(i, new float[]{
                    (float) (item.count1), (float) (item.count2 - (float) item.count1)
            });

            values.add(entry);
        }
        BarDataSet set1 = new BarDataSet(values, "");

        set1.setDrawValues(false);
        set1.setColors(new int[]{
                Color.parseColor("#72AFD9"), Color.parseColor("#E3EFF8")
        });
        contractAmountBarDataSets.clear();
        contractAmountBarDataSets.add(set1);
        BarData data = new BarData(contractAmountBarDataSets);
        contractAmountChart.setData(data);
        contractAmountChart.invalidate();

    }

    /**
     * Same stacked layout as showContractAmount, but in the paid chart's two orange tones.
     */
    private void showContractPaid(List<ContractStatisticModel> contractPaid) {
        contractPaidModels.clear();
        contractPaidModels.addAll(contractPaid);

        ArrayList<BarEntry> values = new ArrayList<>();

        int count = contractPaidModels.size();

        for (int i = 0; i < count; i++) {
            ContractStatisticModel item = contractPaidModels.get(i);

            BarEntry entry = new BarEntry(i, new float[]{
                    (float) (item.count1), (float) (item.count2 - (float) item.count1)
            });

            values.add(entry);
        }

        BarDataSet set1 = new BarDataSet(values, "");

        set1.setDrawValues(false);
        set1.setColors(new int[]{
                Color.parseColor("#FF855A"), Color.parseColor("#FFE7DE")
        });
        contractPaidBarDataSets.clear();
        contractPaidBarDataSets.add(set1);
        BarData data = new BarData(contractPaidBarDataSets);

        contractPaidChart.setData(data);
        contractPaidChart.invalidate();

    }

    /**
     * Rebuilds both curve data sets, green first and light red second, and replaces the line chart
     * data.
     */
    private void showCcCurves(List<CrmStatisticsModel> crmCurves, List<CrmStatisticsModel> crmCustomerCurves) {
        ccLineDataSets.clear();

        addCurveDataSet(ccLineDataSets, crmCurves, "客户", getResources().getColor(R.color.crm_color_green));
        addCurveDataSet(ccLineDataSets, crmCustomerCurves, "联系人", getResources().getColor(R.color.crm_color_light_red));

        LineData data = new LineData(ccLineDataSets);

        // set data
        ccLineChart.setData(data);
        ccLineChart.invalidate();
    }

    /**
     * Appends one line data set to lineDataSets. The x value is the list index and the y value is
     * the model's statistics field. Circles, values and the horizontal highlight line are off.
     */
    private void addCurveDataSet(List<ILineDataSet> lineDataSets, List<CrmStatisticsModel> models, String label,
                                 int color) {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            // X is the position in the list. An empty list gives a data set with no entries.
            values.add(new Entry(i, models.get(i).statistics));
        }
        LineDataSet set1 = new LineDataSet(values, label);
        set1.setColor(color);
        set1.setLineWidth(Utils.pxToDp(6f));
        set1.setDrawCircles(false);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        // not show data text value
        set1.setDrawValues(false);
        // highlight
        set1.setDrawHorizontalHighlightIndicator(false);
        lineDataSets.add(set1);
    }

    /**
     * Replaces the seven field lists with the given lists. It then adds one coloured line data set
     * per category in a fixed order and redraws the chart.
     */
    private void showCommentCurves(List<CrmStatisticsModel> normalItems, List<CrmStatisticsModel> outdoorItems,
                                   List<CrmStatisticsModel> reportItems, List<CrmStatisticsModel> taskItems,
                                   List<CrmStatisticsModel> scheduleItems, List<CrmStatisticsModel> projectItems,
                                   List<CrmStatisticsModel> approvalItems) {

        this.normalItems.clear();
        this.outdoorItems.clear();
        this.reportItems.clear();
        this.taskItems.clear();
        this.scheduleItems.clear();
        this.projectItems.clear();
        this.approvalItems.clear();

        // Cleared before adding, so each call gives exactly seven data sets.
        this.commentLineDataSets.clear();

        this.normalItems.addAll(normalItems);
        this.taskItems.addAll(taskItems);
        this.reportItems.addAll(reportItems);
        this.outdoorItems.addAll(outdoorItems);
        this.scheduleItems.addAll(scheduleItems);
        this.projectItems.addAll(projectItems);
        this.approvalItems.addAll(approvalItems);

        // Data sets are built from the field copies, not the parameters, so the chart and the
        // stored lists always match.
        addCurveDataSet(commentLineDataSets, this.normalItems, "普通跟进", getResources().getColor(R.color.crm_color_orange));
        addCurveDataSet(commentLineDataSets, this.outdoorItems, "外勤", getResources().getColor(R.color.color_57B7FC));
        addCurveDataSet(commentLineDataSets, this.reportItems, "汇报", getResources().getColor(R.color.color_54C4E8));
        addCurveDataSet(commentLineDataSets, this.taskItems, "任务", getResources().getColor(R.color.color_40A276));

        addCurveDataSet(commentLineDataSets, this.scheduleItems, "日程", getResources().getColor(R.color.color_6ECD84));
        addCurveDataSet(commentLineDataSets, this.projectItems, "项目", getResources().getColor(R.color.color_FEC546));
        addCurveDataSet(commentLineDataSets, this.approvalItems, "审批", getResources().getColor(R.color.color_F6A93E));


        LineData data = new LineData(commentLineDataSets);

        // set data
        commentLineChart.setData(data);
        commentLineChart.invalidate();
    }

    /**
     * Sent when the curve detail screen changes its selection. It updates the stored time and year
     * and redraws from the event's lists without a new request.
     */
    public void onEvent(OnCcCurveChangedEvent event) {
        ccSelectedTime = event.selectTime;
        ccYear = TimeUtils.getYear(ccSelectedTime);
        showCcCurves(event.customerCurves, event.contactCurves);
    }

    /**
     * Same as the curve event, for the comment chart: stores the new time and year, then redraws
     * all seven curves.
     */
    public void onEvent(OnRecordCurveChangedEvent event) {
        recordSelectedTime = event.selectTime;
        recordYear = TimeUtils.getYear(recordSelectedTime);
        showCommentCurves(event.normalItems, event.outdoorItems, event.reportItems, event.taskItems,
                event.scheduleItems, event.projectItems, event.approvalItems);
    }

    /**
     * Replaces the status data, which also changes the models passed on the next status tap.
     */
    public void onEvent(OnCustomerStatusStatisticsEvent event) {
        showCustomerStatus(event.models);
    }

    /**
     * Type 1 redraws the amount chart and type 2 the paid chart. Any other type is ignored.
     */
    public void onEvent(OnContractStaticsChangedEvent event) {
        if (event.type == 1) {
            showContractAmount(event.list);
        } else if (event.type == 2) {
            showContractPaid(event.list);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches the destroyed views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 预留
     */
    private void reserved() {

    }
}
