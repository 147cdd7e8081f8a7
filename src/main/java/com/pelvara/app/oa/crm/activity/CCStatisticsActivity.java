/*
 * Shows a yearly line chart with two counts per time bucket, one for customers and one for
 * contacts, and lets the user filter it by year, by bucket size (month, week, day or quarter) and
 * by a set of department or person IDs. The filters come from per-user SharedPreferences, or from
 * string extras when the launch is a deep link. loadStatistics fetches both series, and
 * bindChartData builds the two lines and highlights one bucket. That highlight calls
 * onValueSelected, which turns the index back into selectedTime and fills the count and growth
 * labels. The axis formatter, label renderer, index mapping and time label all read resultType,
 * year and selectedTime, so each must keep the same codes: 1 month, 2 week, 3 day, 4 quarter.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.event.OnCcCurveChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.CrmResultTypePopupWindow;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmXAxisRenderer;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 客户与联系人录入量
 */
public class CCStatisticsActivity extends RootActivity implements OnChartValueSelectedListener {

    private IconCompoundText yearCondition;
    private IconCompoundText timeUnitCondition;
    private IconCompoundText departmentCondition;
    private TextView customerCountView;
    private TextView contactCountView;
    private TextView increaseRateView;
    private CrmLineChart lineChart;
    private View rankAnchor;
    private TextView monthView;
    /**
     * Preferences file named after the current user ID, so each account keeps its own saved bucket
     * type, selected time and scope IDs.
     */
    private SharedPreferences prefs;
    private OneLinkagePopupWindow yearPopup;
    private CrmResultTypePopupWindow resultTypePopup;
    private ContactScopeController scopeController;
    //选中的部门或联系人ID
    private ArrayList<Long> selectedScopeIds = new ArrayList<Long>();
    //客户曲线数据
    private List<CrmStatisticsModel> customerModels = new ArrayList<CrmStatisticsModel>();
    //联系人曲线数据
    private List<CrmStatisticsModel> contactModels = new ArrayList<CrmStatisticsModel>();
    /**
     * After a bind this holds exactly two sets: customers at position 0 and contacts at position
     * 1. onValueSelected reads them by those positions.
     */
    private ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
    /**
     * Bucket code: 1 month, 2 week, 3 day, 4 quarter. With any other value the x formatter returns
     * an empty string and the renderer draws no labels.
     */
    private int resultType;
    /**
     * Start time in millis of the selected bucket. bindChartData maps it to an index only by exact
     * equality with a TimeUtils result, so any other value falls back to index 0.
     */
    private long selectedTime;
    /**
     * Derived from selectedTime at startup, then changed only by the year popup. Every TimeUtils
     * index conversion uses it.
     */
    private int year;
    /**
     * Overlay shown while either popup is open and hidden again by each popup's dismiss listener.
     */
    private View coverLayout;
    private TopIndicatorDivider monthIndicator;
    //是否需要重置成默认选中时间
    private boolean pendingReset;

    /**
     * Builds a plain launch intent. A deep link sets "is_deep_link_flag" plus string extras
     * instead, which are read in readIntentExtras.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, CCStatisticsActivity.class);
    }

    /**
     * Order matters here. initViews must run first because it finds the chart and indicator
     * views and sets resultType, year and selectedTime. The axis formatters and the first load all
     * read those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_statistics);
        initToolbar();
        initViews();
        lineChart.setIndicator(monthIndicator);
        styleChart(lineChart);
        // The first fetch is asynchronous, and the chart stays empty (no-data text is blank) until
        // its callback binds data.
        loadStatistics();
    }


    /**
     * Sets up axes, legend and touch handling once. The formatter and renderer are anonymous
     * classes that read resultType and year each time they draw, so a filter change only needs new
     * data, not a new setup.
     */
    private void styleChart(CrmLineChart lineChart) {
        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setDrawGridLines(false);
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawLabels(false);

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        // Counts are never negative, so the left axis is pinned at zero instead of fitting the
        // data minimum.
        yAxis.setAxisMinValue(0);
        yAxis.setTextColor(Color.parseColor("#9B9B9B"));
        yAxis.setValueFormatter(new IntegerValueFormatter());

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));
        xAxis.setAvoidFirstLastClipping(false);
        // X values are zero-based bucket indices, so each label adds one. For example, x=0 in
        // month mode gives "1月" and x=9 in week mode gives "第10周". In day mode, x+1 is passed as
        // the day of the year.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String date = "";
                int intValue = (int) value;
                if (resultType == 1) {
                    date = (intValue + 1) + "月";
                } else if (resultType == 2) {
                    date = "第" + (intValue + 1) + "周";
                } else if (resultType == 3) {
                    date = TimeUtils.getMonthDayString(year, intValue + 1);
                } else if (resultType == 4) {
                    date = "第" + (intValue + 1) + "季度";
                }
                return date;
            }
        });
        // Thins the bottom labels by index: month mode shows every second month (1月, 3月, …), week
        // mode shows weeks 1, 11, 21 and so on, day mode shows only the first day of a month whose
        // getMonthOfYear value is even, and quarter mode shows all four.
        CrmXAxisRenderer renderer = new CrmXAxisRenderer(lineChart.getViewPortHandler(), xAxis,
                lineChart.getTransformer(YAxis.AxisDependency.LEFT)) {
            @Override
            public boolean shouldDrawLabel(int index) {
                if (resultType == 1) {
                    return index % 2 == 0;
                } else if (resultType == 2) {
                    return index % 10 == 0;
                } else if (resultType == 3) {
                    // In day mode the index is the day of the year minus one, which matches the
                    // formatter above.
                    long time = TimeUtils.getDayOfYearMillis(year, index + 1);
                    return TimeUtils.isFirstDayOfMonth(time) && TimeUtils.getMonthOfYear(time) % 2 == 0;
                } else if (resultType == 4) {
                    return true;
                }
                // An unknown bucket type draws no labels at all.
                return false;
            }

            @Override
            public String formatLabel(String s) {
                return s;
            }

            @Override
            public boolean drawAllLabels() {
                return false;
            }
        };
        lineChart.setXAxisRenderer(renderer);

        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(Color.argb(100, 0x99, 0x99, 0x99));
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(62f);

        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);
        lineChart.setNoDataText("");

        lineChart.setDrawGridBackground(true);
        // 0x70FFFFFF is white with alpha 0x70, so the grid area is a translucent wash over the
        // layout behind it.
        lineChart.setGridBackgroundColor(0x70FFFFFF);

        lineChart.setTouchEnabled(true);

        lineChart.setDragEnabled(true);
        // The user can drag the chart sideways but not zoom, so bucket spacing stays fixed.
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setHighlightEnabled(true);
        lineChart.animateX(1000);
        // Every highlight, from a tap or from bindChartData, goes to onValueSelected.
        lineChart.setOnChartValueSelectedListener(this);
    }

    /**
     * Binds the views, then picks the first filters. A deep link's extras win over saved
     * preferences, and year is then derived from whichever selectedTime was chosen. The two popups
     * are built last so they start with the final year and resultType.
     */
    private void initViews() {
        yearCondition = (IconCompoundText) findViewById(R.id.condition_year);
        timeUnitCondition = (IconCompoundText) findView(R.id.condition_time_unit);
        departmentCondition = (IconCompoundText) findViewById(R.id.condition_department);
        customerCountView = (TextView) findViewById(R.id.tv_customer_count);
        contactCountView = (TextView) findViewById(R.id.tv_contact_count);
        increaseRateView = (TextView) findViewById(R.id.tv_customer_increase_rate);
        lineChart = (CrmLineChart) findViewById(R.id.cc_line_chart);
        rankAnchor = findViewById(R.id.anchor_for_rank);
        monthView = (TextView) findViewById(R.id.tv_month);
        coverLayout = findViewById(R.id.cover_layout);
        monthIndicator = (TopIndicatorDivider) findViewById(R.id.month_indicator);
        monthIndicator.setOffset(Utils.dpToPx(16));
        setTitle("客户与联系人录入量");

        String userId = Account.getInstance().getUserId();
        prefs = getApplicationContext().getSharedPreferences("crm_statistic_" + userId,
                MODE_PRIVATE);
        // On a deep link the saved preferences are not read at all, and the extras are not written
        // back here.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            readIntentExtras();
        } else {
            // With no saved state, the defaults are month buckets and the current time.
            resultType = prefs.getInt("cc_result_type", 1);
            selectedTime = prefs.getLong("cc_selected_time", System.currentTimeMillis());
            String scopeStr = prefs.getString("ccDepContacts", "");
            if (!TextUtils.isEmpty(scopeStr)) {
                // Saved scope IDs are one string joined by "、". An empty or missing value leaves
                // the scope empty and the department label unchanged.
                String[] scopes = scopeStr.split("、");
                List<String> scopeList = Arrays.asList(scopes);
                selectedScopeIds.addAll(Contact.toLongIds(scopeList));
                ArrayList<Contact> contactList = ContactDoc.getInstance()
                        .getContactsByIds(selectedScopeIds);
                departmentCondition.setText(buildDepartmentLabel(contactList));
            }
        }
        // year must be set before the labels and popups below, since they all read it.
        year = TimeUtils.getYear(selectedTime);
        updateTimeUnitText();
        updateTimeLabel();
        yearCondition.setText(year + "年");
        yearCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable
                .icon_crm_arrow_down), null);
        yearCondition.setDrawableMode(1);
        yearCondition.setOnClickListener(clickListener);
        departmentCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable
                .icon_crm_arrow_down), null);
        departmentCondition.setOnClickListener(clickListener);
        timeUnitCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable
                .icon_crm_arrow_down), null);
        timeUnitCondition.setOnClickListener(clickListener);
        // Year choices run from the current calendar year down to 2000 inclusive, newest first.
        List<String> labels = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        while (currentYear >= 2000) {
            labels.add(currentYear + "年");
            currentYear--;
        }
        yearPopup = new OneLinkagePopupWindow(this, labels, year + "年",
                new OneLinkagePopupWindow.OnSelectListener() {
                    @Override
                    public void onSelect(int index, String label) {
                        yearPopup.dismiss();
                        yearCondition.setCompoundDrawables(null, null, getResources().getDrawable(R
                                        .drawable.icon_crm_arrow_down), null);
                        // The label is turned back into a number by stripping the "年" suffix that
                        // was added when the list was built.
                        int tempYear = StringUtils.toInt(label.replace("年", ""));
                        // Picking the year already shown does nothing, so no reload happens.
                        if (year != tempYear) {
                            year = tempYear;
                            // The selection moves to getMonthStartMillis(year, 0). bindChartData
                            // maps it to an index by exact match, or falls back to 0. The
                            // automatic highlight then saves the resulting time.
                            selectedTime = TimeUtils.getMonthStartMillis(year, 0);
                            yearCondition.setText(year + "年");
                            loadStatistics();
                        }
                    }
                });
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                yearCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable
                                .icon_crm_arrow_down), null);
                coverLayout.setVisibility(View.GONE);
            }
        });
        resultTypePopup = new CrmResultTypePopupWindow(this, resultType, new CrmResultTypePopupWindow
                .OnSelectCallback() {
            @Override
            public void onSelect(int type) {
                // The old selectedTime belongs to a different bucket size, so pendingReset makes
                // the next bind highlight index 0. That highlight rewrites selectedTime through
                // onValueSelected.
                resultType = type;
                pendingReset = true;
                // The bucket type is saved right away, unlike the year, which is saved only
                // through the selected time.
                prefs.edit().putInt("cc_result_type", resultType).apply();
                updateTimeUnitText();
                loadStatistics();
            }
        });
        resultTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                timeUnitCondition.setCompoundDrawables(null, null, getResources().getDrawable(R
                                .drawable
                                .icon_crm_arrow_down), null);
                coverLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the deep-link extras. resultType is a word ("week", "day", "quarter"), and a missing
     * or unrecognised value means month. time is millis as a decimal string, and an empty value
     * means now. scope is IDs separated by commas.
     */
    private void readIntentExtras() {
        String resultTypeStr = getIntent().getStringExtra("resultType") == null ? "month" :
                getIntent().getStringExtra("resultType");
        if (TextUtils.equals(resultTypeStr, "week")) {
            resultType = 2;
        } else if (TextUtils.equals(resultTypeStr, "day")) {
            resultType = 3;
        } else if (TextUtils.equals(resultTypeStr, "quarter")) {
            resultType = 4;
        } else {
            resultType = 1;
        }
        String timeStr = getIntent().getStringExtra("time");
        if (!TextUtils.isEmpty(timeStr)) {
            selectedTime = Long.parseLong(timeStr);
        } else {
            selectedTime = System.currentTimeMillis();
        }
        String scopeStr = getIntent().getStringExtra("scope");
        // Runs after initViews has found departmentCondition, so the label can be set here.
        if (!TextUtils.isEmpty(scopeStr)) {
            String[] scopes = scopeStr.split(",");
            List<String> scopeList = Arrays.asList(scopes);
            selectedScopeIds.addAll(Contact.toLongIds(scopeList));
            ArrayList<Contact> contactList = ContactDoc.getInstance()
                    .getContactsByIds(selectedScopeIds);
            departmentCondition.setText(buildDepartmentLabel(contactList));
        }
    }

    /**
     * Unknown codes leave the text as it was.
     */
    private void updateTimeUnitText() {
        if (resultType == 1) {
            timeUnitCondition.setText("按月");
        } else if (resultType == 2) {
            timeUnitCondition.setText("按周");
        } else if (resultType == 3) {
            timeUnitCondition.setText("按日");
        } else if (resultType == 4) {
            timeUnitCondition.setText("按季度");
        }
    }

    /**
     * Inverse of the matching in bindChartData. Month uses the zero-based index, while week, day
     * and quarter pass index+1. For example, index 2 in quarter mode gives
     * getQuarterStartMillis(year, 3).
     */
    private void updateTimeForIndex(int index) {
        if (resultType == 1) {
            selectedTime = TimeUtils.getMonthStartMillis(year, index);
        } else if (resultType == 2) {
            selectedTime = TimeUtils.getWeekStartMillis(year, index + 1);
        } else if (resultType == 3) {
            selectedTime = TimeUtils.getDayOfYearMillis(year, index + 1);
        } else if (resultType == 4) {
            selectedTime = TimeUtils.getQuarterStartMillis(year, index + 1);
        }
    }

    /**
     * Month and day labels format selectedTime itself. Week and quarter labels pair the year field
     * with a number computed from selectedTime.
     */
    private void updateTimeLabel() {
        if (resultType == 1) {
            monthView.setText(DateUtils.formatWithPattern(selectedTime, "yyyy年M月"));
        } else if (resultType == 2) {
            String weekStr = year + "年第" + TimeUtils.getWeekOfYear(selectedTime) + "周";
            monthView.setText(weekStr);
        } else if (resultType == 3) {
            monthView.setText(DateUtils.formatWithPattern(selectedTime, "yyyy年M月d日"));
        } else if (resultType == 4) {
            String quarterStr = year + "年第" + TimeUtils.getQuarter(selectedTime) + "季度";
            monthView.setText(quarterStr);
        }
    }

    /**
     * Fetches both series for the current year, bucket type and scope. The callback expects
     * args[0] to be the customer list and args[1] the contact list.
     */
    private void loadStatistics() {
        showLoading();
        CrmStatisticApiController.getCustomerUnionCurve(this, year, resultType, selectedScopeIds,
                new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... args) {
                        List<CrmStatisticsModel> customerList = (List<CrmStatisticsModel>)
                                args[0];
                        List<CrmStatisticsModel> contactList = (List<CrmStatisticsModel>) args[1];
                        // Binding first means the automatic highlight has already set
                        // selectedTime, so the event carries the bucket that is now shown.
                        bindChartData(customerList, contactList);
                        EventBus.getDefault().post(new OnCcCurveChangedEvent(selectedTime,
                                customerList, contactList));
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // On failure the chart keeps whatever data it last had, and only the
                        // message and loading state change.
                        Toast.makeText(CCStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT)
                                .show();
                        dismissLoading();
                    }
                });
    }

    /**
     * Copies both lists into the fields used by onValueSelected, finds the index whose bucket
     * start equals selectedTime, rebuilds both lines and highlights that index. The highlight then
     * fills the labels.
     */
    private void bindChartData(List<CrmStatisticsModel> customerList,
                               List<CrmStatisticsModel> contactList) {
        //数据清空
        dataSets.clear();
        customerModels.clear();
        customerModels.addAll(customerList);
        contactModels.clear();
        contactModels.addAll(contactList);

        // The search is limited to the shorter list, so the chosen index exists in both series.
        int count = Math.min(customerModels.size(), contactModels.size());
        int selectedIndex = 0;
        // If no bucket start equals selectedTime, selectedIndex stays 0.
        for (int i = 0; i < count; i++) {
            if (resultType == 1) {
                if (selectedTime == TimeUtils.getMonthStartMillis(year, i)) {
                    selectedIndex = i;
                }
            } else if (resultType == 2) {
                if (selectedTime == TimeUtils.getWeekStartMillis(year, i + 1)) {
                    selectedIndex = i;
                }
            } else if (resultType == 3) {
                if (selectedTime == TimeUtils.getDayOfYearMillis(year, i + 1)) {
                    selectedIndex = i;
                }
            } else if (resultType == 4) {
                if (selectedTime == TimeUtils.getQuarterStartMillis(year, i + 1)) {
                    selectedIndex = i;
                }
            }
        }
        // Consumed once: a bucket-type change forces the first bucket regardless of any match
        // found above.
        if (pendingReset) {
            pendingReset = false;
            selectedIndex = 0;
        }

        //客户曲线
        ArrayList<Entry> customerEntries = new ArrayList<Entry>();
        // Each entry's x is its list position, which is the zero-based bucket index used by the
        // formatter and renderer.
        for (int i = 0; i < customerList.size(); i++) {
            CrmStatisticsModel model = customerList.get(i);
            customerEntries.add(new Entry(i, model.statistics));
        }

        //联系人曲线
        ArrayList<Entry> contactEntries = new ArrayList<Entry>();
        for (int i = 0; i < contactList.size(); i++) {
            CrmStatisticsModel model = contactList.get(i);
            contactEntries.add(new Entry(i, model.statistics));
        }

        int lineWidth = Utils.pxToDp(6);
        int circleRadius = Utils.pxToDp(14);

        LineDataSet customerLine = new LineDataSet(customerEntries, "客户");
        LineDataSet contactLine = new LineDataSet(contactEntries, "联系人");

        customerLine.setColor(getResources().getColor(R.color.crm_color_green));
        customerLine.setCircleColor(getResources().getColor(R.color.crm_color_green));
        contactLine.setColor(getResources().getColor(R.color.crm_color_light_red));
        contactLine.setCircleColor(getResources().getColor(R.color.crm_color_light_red));

        customerLine.setLineWidth(lineWidth);
        customerLine.setHighLightColor(getResources().getColor(R.color.black_0_percent));
        customerLine.setCircleRadius(circleRadius);//达到圆点尺寸
        // Circles are off, so the radius set above has no visible effect unless drawing circles is
        // turned back on.
        customerLine.setDrawCircles(false);
        customerLine.setAxisDependency(YAxis.AxisDependency.LEFT);
        customerLine.setDrawValues(false);
        customerLine.setDrawHorizontalHighlightIndicator(false);

        contactLine.setLineWidth(lineWidth);
        contactLine.setHighLightColor(getResources().getColor(R.color.black_0_percent));
        contactLine.setCircleRadius(circleRadius);//达到圆点尺寸
        contactLine.setDrawCircles(false);
        contactLine.setAxisDependency(YAxis.AxisDependency.LEFT);
        contactLine.setDrawValues(false);
        contactLine.setDrawHorizontalHighlightIndicator(false);

        dataSets.add(customerLine);
        dataSets.add(contactLine);

        LineData lineData = new LineData(dataSets);
        lineChart.setData(lineData);
        lineChart.invalidate();
        // Highlight(x, dataSetIndex 0, stackIndex -1) selects the bucket on the customer line.
        // Passing true fires onValueSelected at once, which updates selectedTime, the labels and
        // the saved time.
        lineChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
        lineChart.animateX(1000);
    }

    /**
     * Builds the scope button text and, as a side effect, colours it. An empty list gives the grey
     * placeholder. Otherwise names are joined with "、", the trailing separator is dropped, and
     * anything over 8 characters is cut. For example, "AAA、BBB、CCC" (11 characters) becomes
     * "AAA、BBB、...".
     */
    private String buildDepartmentLabel(List<Contact> scopes) {
        if (scopes.isEmpty()) {
            departmentCondition.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        } else {
            departmentCondition.setTextColor(getResources().getColor(R.color.crm_color_orange));
        }
        StringBuilder builder = new StringBuilder();
        for (Contact contact : scopes) {
            builder.append(contact.getFullName());
            builder.append('、');
        }
        if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
            builder.deleteCharAt(builder.length() - 1);
        }
        if (builder.length() > 8) {
            return builder.subSequence(0, 8).toString() + "...";
        }
        return builder.toString();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        int index = (int) h.getX();
        updateTimeForIndex(index);
        updateTimeLabel();

        int customerCount = (int) dataSets.get(0).getEntryForIndex(index).getY();
        customerCountView.setText(String.valueOf(customerCount));
        int contactCount = (int) dataSets.get(1).getEntryForIndex(index).getY();
        contactCountView.setText(String.valueOf(contactCount));

        // The first bucket has no earlier bucket to compare with, so its growth is shown as 0%.
        if (index == 0) {
            increaseRateView.setTextColor(getResources().getColor(R.color.crm_color_green));
            increaseRateView.setText("0%");
        } else if (index > 0) {
            CrmStatisticsModel model = customerModels.get(index);
            CrmStatisticsModel lastModel = customerModels.get(index - 1);
            // Growth is (current − previous) / previous × 100, truncated toward zero. For example,
            // 8→10 gives +25% in red, 10→8 gives -20% in green, and 3→4 gives 33.3, shown as +33%.
            // A change that truncates to 0 shows 0% in green.
            if (lastModel.statistics > 0) {
                double dividend = (double) (model.statistics - lastModel.statistics);
                double rate = dividend / lastModel.statistics * 100;
                int result = (int) rate;
                if (result > 0) {
                    increaseRateView.setTextColor(getResources().getColor(R.color.crm_color_red));
                    increaseRateView.setText("+" + String.valueOf(result) + "%");
                } else {
                    increaseRateView.setTextColor(getResources().getColor(R.color.crm_color_green));
                    increaseRateView.setText(String.valueOf(result) + "%");
                }
            } else {
                if (model.statistics > 0) {
                    increaseRateView.setTextColor(getResources().getColor(R.color.crm_color_red));
                    increaseRateView.setText("100%+");
                } else {
                    increaseRateView.setTextColor(getResources().getColor(R.color.crm_color_green));
                    increaseRateView.setText("0%");
                }
            }
        }
        // Saved on every selection, including the automatic one after each load, so the next
        // launch reopens on the same bucket.
        prefs.edit().putLong("cc_selected_time", selectedTime).apply();
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The guide is requested each time the window gains focus.
        if (hasFocus) {
            showRankGuide();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem menuItem = menu.findItem(R.id.iv_right);
        menuItem.setTitle("排行榜");
        menuItem.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iv_right) {
            PelvaraAgent.trackTimedEvent("M10268");
            // The ranking screen opens with the current bucket type and selected time.
            startActivity(CrmRankActivity.buildIntent(this, selectedTime,
                    resultType, 1));
        }
        return super.onOptionsItemSelected(item);
    }

    private void showRankGuide() {
        new UserGuideWindow.Builder(this, "find_rank")
                .add(rankAnchor, 1, getString(R.string.guide_for_rank))
                .build()
                .show();
    }

    /**
     * Handles the three filter buttons. The year and bucket-type popups open below the top
     * divider, with the arrow flipped up and the cover shown, and their dismiss listeners undo
     * both. The scope button loads the contact scope and then opens a multi-select chooser.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.condition_year:
                    yearCondition.setCompoundDrawables(null, null, getResources().getDrawable(R
                            .drawable
                            .icon_crm_arrow_up), null);
                    coverLayout.setVisibility(View.VISIBLE);
                    yearPopup.showAsDropDown(findViewById(R.id.top_divider));
                    break;
                case R.id.condition_time_unit:
                    timeUnitCondition.setCompoundDrawables(null, null, getResources().getDrawable
                            (R.drawable
                            .icon_crm_arrow_up), null);
                    coverLayout.setVisibility(View.VISIBLE);
                    resultTypePopup.showAsDropDown(findView(R.id.top_divider));
                    break;
                case R.id.condition_department:
                    // The controller and its listener are created once and reused on later taps.
                    if (scopeController == null) {
                        scopeController = new ContactScopeController(CCStatisticsActivity.this);
                        scopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                            @Override
                            public void onScopeReady(List<Long> parentIds, List<Long> childrenIds) {
                                // The chooser opens with the current selectedScopeIds already
                                // chosen.
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                                        selectedScopeIds, new ContactBookParam.ISelect() {
                                            @Override
                                            public boolean onSelect(List<Long> chosenList, int selectSet) {
                                                // The chooser result fully replaces the selection.
                                                // It is saved in the same format that
                                                // initViews splits on, and then the chart is
                                                // reloaded.
                                                selectedScopeIds.clear();
                                                selectedScopeIds.addAll(chosenList);
                                                ArrayList<Contact> contacts = ContactDoc
                                                        .getInstance().getContactsByIds
                                                                (chosenList);
                                                departmentCondition.setText
                                                        (buildDepartmentLabel(contacts));
                                                prefs.edit().putString("ccDepContacts",
                                                        StringUtils.joinLongs(chosenList))
                                                        .apply();
                                                loadStatistics();
                                                return true;
                                            }
                                        });
                                ArrayList sectionList = new ArrayList();
                                ArrayList sectionGroup = new ArrayList();
                                // A collapsed "部门" section is added only when the scope has
                                // department IDs, and it comes before the member sections.
                                if (!parentIds.isEmpty()) {
                                    ContactSection section = new ContactSection();
                                    section.collapsed = true;
                                    section.title = "部门";
                                    section.contacts = ContactDoc.getInstance()
                                            .getContactsByIds(parentIds);
                                    sectionGroup.add(section);
                                }
                                ArrayList<ContactSection> memberGroup = new
                                        ArrayList<ContactSection>();
                                ArrayList<Contact> subContacts = ContactDoc.getInstance()
                                        .getContactsByIds(childrenIds);
                                // Member contacts are split into sections by ContactDoc and listed
                                // after the department section.
                                ContactDoc.groupIntoSections(subContacts,
                                        memberGroup);
                                sectionList.addAll(sectionGroup);
                                sectionList.addAll(memberGroup);
                                param.sourceSections = sectionList;
                                // Search is limited to the sections supplied here.
                                param.bGlobalSearch = false;
                                ContactBookActivity.runActivity(CCStatisticsActivity.this, param);
                            }
                        });
                    }
                    // The scope is loaded again on every tap, and onScopeReady opens the chooser
                    // once it arrives.
                    scopeController.loadScope();
                    break;
            }
        }
    };
}
