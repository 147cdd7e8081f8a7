/*
 * Shows a yearly line chart of follow-up record counts in seven categories. The chart can be
 * filtered by year, by time unit (month, week, day or quarter) and by a set of departments or
 * people, and the counts for one selected period are shown above it. Each filter change calls
 * loadStatistics, whose success callback draws nothing itself but posts an
 * OnRecordCurveChangedEvent on the default EventBus; onEvent receives it, refills the seven item
 * lists and calls renderChart. renderChart highlights one point with the listener enabled, so
 * onValueSelected then moves selectedTime to that period, updates the date and count texts and
 * saves the time. Filters and the selected time live in a per-user SharedPreferences file and are
 * restored in initViews, unless the screen was opened through a deep link, in which case only the
 * intent extras are used.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.pelvara.app.oa.crm.event.OnRecordCurveChangedEvent;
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

public class CrmRecordStatisticsActivity extends RootActivity implements OnChartValueSelectedListener {
    /**
     * Opened in initViews on a file whose name ends with the current user id, so each account
     * keeps its own result type, selected time and contact scope.
     */
    private SharedPreferences prefs;
    private CrmLineChart chart;
    private IconCompoundText yearCondition;
    private IconCompoundText timeUnitCondition;
    private IconCompoundText departmentCondition;
    private TextView normalRecordCountText;
    private TextView outsideReportCountText; // 外勤
    private TextView reportCountText;    // 汇报
    private TextView taskRecordCountText;
    private TextView scheduleRecordCountText; // 日程
    private TextView projectRecordCountText;  // 项目
    private TextView approvalRecordCountText; // 审批
    private TextView monthText;
    private TopIndicatorDivider monthIndicator;
    private OneLinkagePopupWindow yearPopup;
    private CrmResultTypePopupWindow resultTypePopup;
    /**
     * Set by the time unit popup and cleared by the next renderChart, which then highlights the
     * first period instead of searching for selectedTime.
     */
    private boolean typeChanged;           // 切换过结果类型
    private View rankAnchor;               // 排行榜icon锚点
    private View coverLayout;

    /**
     * Every switch on this field in the class handles 1 to 4 only; any other value leaves the
     * texts unchanged, keeps selectedTime and draws no x-axis labels.
     */
    private int resultType;                // 统计的结果类型（1：月； 2：周； 3：日；4季）
    /**
     * Millisecond start of the selected period. renderChart compares it for exact equality with
     * the period starts TimeUtils computes, and a value that matches none of them leaves the
     * highlight on index 0.
     */
    private long selectedTime;
    /**
     * Year whose curve is loaded; every conversion between a chart index and a time in this class
     * is relative to it.
     */
    private int year;
    private ContactScopeController contactScopeController;
    /**
     * Ids of the chosen departments or people, sent with each request and shown as names on the
     * scope button; when empty, the button shows its placeholder.
     */
    private ArrayList<Long> selectedContactIds = new ArrayList<>();
    /**
     * Each of these seven lists holds one model per period of the loaded year, and list position
     * equals the chart x value, which lets onValueSelected read the counts by the highlighted
     * index.
     */
    private ArrayList<CrmStatisticsModel> normalItems = new ArrayList<>();     // 普通记录
    private ArrayList<CrmStatisticsModel> outdoorItems = new ArrayList<>();    // 外勤记录
    private ArrayList<CrmStatisticsModel> reportItems = new ArrayList<>();     // 汇报记录
    private ArrayList<CrmStatisticsModel> taskItems = new ArrayList<>();        // 任务
    private ArrayList<CrmStatisticsModel> scheduleItems = new ArrayList<>();   // 日程记录
    private ArrayList<CrmStatisticsModel> projectItems = new ArrayList<>();   // 项目记录
    private ArrayList<CrmStatisticsModel> approvalItems = new ArrayList<>();   // 审批记录
    /**
     * Rebuilt from the seven lists on every renderChart, so it must be emptied first, as onEvent
     * and the year popup do; otherwise the previous lines would be added to the chart again.
     */
    private ArrayList<ILineDataSet> chartDataSets = new ArrayList<>();
    /**
     * Loaded once with explicit bounds, because setCompoundDrawables draws a drawable at its own
     * bounds; the down arrow is shared by the year and scope buttons.
     */
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_record_statistics);
        // Registration comes before the first loadStatistics so the event posted on success
        // reaches onEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initToolbar();
        initViews();
        // initViews has to run first because it assigns both chart and monthIndicator.
        chart.setIndicator(monthIndicator);
        setupChart(chart);
        // The listener must be set before data arrives: renderChart highlights a point with the
        // callback enabled, and that callback fills the count texts and the date text.
        chart.setOnChartValueSelectedListener(this);
        loadStatistics();
    }


    /**
     * Binds views, sets the query parameters from the intent or from preferences, and builds both
     * filter popups. It must run before setupChart and loadStatistics, which read chart, year and
     * resultType.
     */
    private void initViews() {
        setTitle("跟进记录");
        yearCondition = (IconCompoundText) findViewById(R.id.condition_year);
        timeUnitCondition = (IconCompoundText) findView(R.id.condition_time_unit);
        departmentCondition = (IconCompoundText) findViewById(R.id.condition_department);
        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        arrowDownDrawable.setBounds(0, 0, Utils.dpToPx(6), Utils.dpToPx(4));
        arrowUpDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        arrowUpDrawable.setBounds(0, 0, Utils.dpToPx(6), Utils.dpToPx(4));
        yearCondition.setCompoundDrawablePadding(Utils.dpToPx(5));
        yearCondition.setCompoundDrawables(null, null, arrowDownDrawable, null);
        departmentCondition.setCompoundDrawablePadding(Utils.dpToPx(5));
        departmentCondition.setCompoundDrawables(null, null, arrowDownDrawable, null);
        rankAnchor = findViewById(R.id.anchor_for_rank);
        normalRecordCountText = (TextView) findViewById(R.id.tv_normal_record_count);
        outsideReportCountText = (TextView) findViewById(R.id.tv_outside_report_count);
        reportCountText = (TextView) findViewById(R.id.tv_report_count);
        taskRecordCountText = (TextView) findViewById(R.id.tv_task_record_count);
        scheduleRecordCountText = (TextView) findViewById(R.id.tv_schedule_record_count);
        projectRecordCountText = (TextView) findViewById(R.id.tv_project_record_count);
        approvalRecordCountText = (TextView) findViewById(R.id.tv_approval_record_count);
        // 设置跳转到饼图点击监听
        findViewById(R.id.layout_top).setOnClickListener(clickListener);
        findViewById(R.id.horizontalScrollView).setOnClickListener(clickListener);
        monthText = (TextView) findViewById(R.id.tv_month);
        monthIndicator = (TopIndicatorDivider) findViewById(R.id.month_indicator);
        monthIndicator.setOffset(Utils.dpToPx(16));
        // 遮罩层
        coverLayout = findViewById(R.id.cover_layout);
        chart = (CrmLineChart) findViewById(R.id.record_line_chart);
        // 恢复默认查询参数
        String userId = Account.getInstance().getUserId();
        prefs = getApplicationContext().getSharedPreferences("crm_statistic_" + userId, MODE_PRIVATE);
        // 深层次链接过来
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            readIntentExtras();
        } else {
            // Without saved values, month mode (1) and the current time are used.
            resultType = prefs.getInt("record_result_type", 1);
            selectedTime = prefs.getLong("record_selected_time", System.currentTimeMillis());
            String lastScopeStr = prefs.getString("commentDepContacts", "");
            if (!TextUtils.isEmpty(lastScopeStr)) {
                // The saved scope is one string of ids joined by '、'; it is split back into id
                // strings and converted to longs before the contacts are looked up for the button
                // label.
                List<String> commentDepIds = Arrays.asList(lastScopeStr.split("、"));
                selectedContactIds.addAll(Contact.toLongIds(commentDepIds));
                List<Contact> contacts = ContactDoc.getInstance().getContactsByIds(selectedContactIds);
                departmentCondition.setText(formatContactNames(contacts));
            }
        }
        // year is derived from selectedTime rather than stored, so the restored or deep-linked
        // time decides which year is loaded.
        year = TimeUtils.getDateField(1, selectedTime);
        updateTimeUnitText();
        updateDateText();
        yearCondition.setText(year + "年");

        // The choices run from the current year down to 2000, newest first; for a current year N
        // there are N - 1999 entries.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> yearList = new ArrayList<>();
        int startYear = 2000;
        while (currentYear >= startYear) {
            yearList.add(currentYear + "年");
            currentYear--;
        }

        // The popup opens on the loaded year's label, and a choice is turned back into a number by
        // stripping '年' from its label.
        yearPopup = new OneLinkagePopupWindow(this, yearList, year + "年", new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String selectedName) {
                yearPopup.dismiss();
                int yearValue = StringUtils.toInt(selectedName.replace("年", ""));
                // Picking the year already shown only closes the popup. A new year resets
                // selectedTime to month offset 0 of that year, the same start that renderChart
                // tests at index 0, then empties every cached list and reloads.
                if (year != yearValue) {
                    year = yearValue;
                    selectedTime = TimeUtils.getMonthStartMillis(year, 0);
                    yearCondition.setText(year + "年");
                    chartDataSets.clear();
                    normalItems.clear();
                    reportItems.clear();
                    taskItems.clear();
                    outdoorItems.clear();
                    scheduleItems.clear();
                    projectItems.clear();
                    approvalItems.clear();
                    loadStatistics();
                }
            }
        });

        // However the popup closes, the cover is hidden and the down arrow that the click handler
        // swapped out is restored.
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverLayout.setVisibility(View.GONE);
                yearCondition.setCompoundDrawables(null, null, arrowDownDrawable, null);
            }
        });

        yearCondition.setOnClickListener(clickListener);
        departmentCondition.setOnClickListener(clickListener);

        timeUnitCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        timeUnitCondition.setOnClickListener(clickListener);
        // A new time unit keeps year and selectedTime but sets typeChanged, so after the reload
        // the first period is highlighted and onValueSelected moves selectedTime there. The type
        // is saved at once; the time is saved only when a point is selected.
        resultTypePopup = new CrmResultTypePopupWindow(this, resultType, new CrmResultTypePopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int type) {
                resultType = type;
                typeChanged = true;
                prefs.edit().putInt("record_result_type", resultType).apply();
                updateTimeUnitText();
                loadStatistics();
            }
        });
        resultTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                timeUnitCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                coverLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps the resultType extra to the numeric type: "week" to 2, "day" to 3, "quarter" to 4, and
     * anything else, including a missing extra, to 1 (month).
     */
    private void readIntentExtras() {
        String type = getIntent().getStringExtra("resultType") == null ? "month" : getIntent().getStringExtra("resultType");
        if (TextUtils.equals(type, "week")) {
            resultType = 2;
        } else if (TextUtils.equals(type, "day")) {
            resultType = 3;
        } else if (TextUtils.equals(type, "quarter")) {
            resultType = 4;
        } else {
            resultType = 1;
        }
        // time is a decimal millisecond string parsed with Long.parseLong, which throws
        // NumberFormatException on non-numeric text; when it is empty or missing, selectedTime
        // keeps its field default of 0.
        String time = getIntent().getStringExtra("time");
        if (!TextUtils.isEmpty(time)) {
            selectedTime = Long.parseLong(time);
        }
        // Deep-link scope ids are separated by commas, unlike the '、' used for the saved scope.
        String contacts = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(contacts)) {
            List<String> rawIds = Arrays.asList(contacts.split(","));
            selectedContactIds.addAll(Contact.toLongIds(rawIds));
            List<Contact> contactList = ContactDoc.getInstance().getContactsByIds(selectedContactIds);
            // formatContactNames also recolours departmentCondition, which initViews assigns
            // before calling this method.
            departmentCondition.setText(formatContactNames(contactList));
        }
    }

    /**
     * Labels the time unit button for the four known types; any other value leaves the previous
     * text.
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
     * Converts a chart x index into the start time of that period in the current year. Months are
     * passed as 0-based offsets, while weeks, days of the year and quarters are passed as 1-based
     * numbers, hence offset + 1. The x-axis formatter and renderChart use the same mapping, so
     * index 2 is labelled 3月, 第3周 or 第3季度.
     */
    private void shiftSelectedTime(int offset) {
        if (resultType == 1) {
            selectedTime = TimeUtils.getMonthStartMillis(year, offset);
        } else if (resultType == 2) {
            selectedTime = TimeUtils.getWeekStartMillis(year, offset + 1);
        } else if (resultType == 3) {
            selectedTime = TimeUtils.getDayOfYearMillis(year, offset + 1);
        } else if (resultType == 4) {
            selectedTime = TimeUtils.getQuarterStartMillis(year, offset + 1);
        }
    }

    /**
     * Month and day texts format selectedTime with DateUtils patterns; week and quarter texts join
     * year with the number TimeUtils returns, so week 5 of year Y reads 'Y年第5周'.
     */
    private void updateDateText() {
        if (resultType == 1) {
            monthText.setText(DateUtils.formatWithPattern(selectedTime, "yyyy年M月"));
        } else if (resultType == 2) {
            String date = year + "年第" + TimeUtils.getWeekOfYear(selectedTime) + "周";
            monthText.setText(date);
        } else if (resultType == 3) {
            monthText.setText(DateUtils.formatWithPattern(selectedTime, "yyyy年M月d日"));
        } else if (resultType == 4) {
            String date = year + "年第" + TimeUtils.getQuarter(selectedTime) + "季度";
            monthText.setText(date);
        }
    }

    /**
     * Configures the axes, label rules, legend and styling once. The formatter and renderer read
     * resultType and year each time they draw, so they follow later filter changes without being
     * rebuilt.
     */
    private void setupChart(CrmLineChart chart) {
        // disable the right axis
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        // setup the left axis
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        // The left axis starts at zero and shows whole numbers, matching the integer-formatted
        // statistics values plotted on it.
        leftAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
        leftAxis.setValueFormatter(new IntegerValueFormatter());
        // setup x axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        // The axis line is black at 13% opacity; 255 * 0.13 is 33.15, which the cast truncates to
        // an alpha of 33.
        xAxis.setAxisLineColor(Color.argb((int) (255 * 0.13), 0, 0, 0));
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));
        // format x-axis labels by result type
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            // x values are 0-based indexes and labels add one, so 4 becomes '5月' in month mode,
            // '第5周' in week mode and '第5季度' in quarter mode, while day mode asks TimeUtils for the
            // month-day text of day 5 of year.
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                String str = "";
                int value = (int) v;
                if (resultType == 1) {
                    str = (value + 1) + "月";
                } else if (resultType == 2) {
                    str = "第" + (value + 1) + "周";
                } else if (resultType == 3) {
                    str = TimeUtils.getMonthDayString(year, value + 1);
                } else if (resultType == 4) {
                    str = "第" + (value + 1) + "季度";
                }
                return str;
            }
        });
        // decide which x-axis labels are drawn
        chart.setXAxisRenderer(new CrmXAxisRenderer(chart.getViewPortHandler(), xAxis, chart.getTransformer(YAxis.AxisDependency.LEFT)) {
            // Labels are thinned by index: months at 0, 2, 4 and so on (1月, 3月, 5月), weeks at
            // every tenth index (第1周, 第11周), days only when the day starts a month whose TimeUtils
            // month number is even, and quarters always.
            @Override
            public boolean shouldDrawLabel(int index) {
                if (resultType == 1) {
                    return index % 2 == 0;
                } else if (resultType == 2) {
                    return index % 10 == 0;
                } else if (resultType == 3) {
                    long dateTime = TimeUtils.getDayOfYearMillis(year, index + 1);
                    return TimeUtils.isFirstDayOfMonth(dateTime) && TimeUtils.getMonthOfYear(dateTime) % 2 == 0;
                } else if (resultType == 4) {
                    return true;
                }
                return false;
            }

            @Override
            public String formatLabel(String str) {
                return str;
            }

            @Override
            public boolean drawAllLabels() {
                return false;
            }
        });
        // setup the legend
        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.argb(100, 153, 153, 153));
        legend.setXEntrySpace(32f);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        // remove the description label on the lower left corner of charting
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        // just some styles
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(0x70ffffff);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setNoDataText("");
        // disable scale
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightEnabled(true);
        // This first animation runs on an empty chart; renderChart animates again once data is
        // set.
        chart.animateX(1000);
    }

    /**
     * Builds an intent without the deep-link flag, so initViews restores the saved filters.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmRecordStatisticsActivity.class);
    }

    /**
     * Requests the curve for year, resultType and the chosen contacts. Nothing is drawn here: the
     * result is wrapped in an event carrying the current selectedTime and posted, and drawing
     * happens in onEvent.
     */
    private void loadStatistics() {
        showLoading();
        CrmStatisticApiController.getCommentCurve(this, year, resultType, selectedContactIds, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The callback's seven lists are read in a fixed order: normal, outdoor, report,
                // task, schedule, project, approval; the event constructor takes them in that same
                // order.
                List<CrmStatisticsModel> normalModels = (List<CrmStatisticsModel>) objects[0];
                List<CrmStatisticsModel> outsideModels = (List<CrmStatisticsModel>) objects[1];
                List<CrmStatisticsModel> reportModels = (List<CrmStatisticsModel>) objects[2];
                List<CrmStatisticsModel> taskModels = (List<CrmStatisticsModel>) objects[3];
                List<CrmStatisticsModel> scheduleModels = (List<CrmStatisticsModel>) objects[4];
                List<CrmStatisticsModel> projectModels = (List<CrmStatisticsModel>) objects[5];
                List<CrmStatisticsModel> approvalModels = (List<CrmStatisticsModel>) objects[6];

                // 绘制曲线
                OnRecordCurveChangedEvent event = new OnRecordCurveChangedEvent(selectedTime, resultType,
                        normalModels, outsideModels, reportModels,
                        taskModels, scheduleModels, projectModels, approvalModels, selectedContactIds);
                EventBus.getDefault().post(event);
                dismissLoading();
            }

            @Override
            public void onFailure(String errorMsg) {
                // The loading indicator is dismissed on both the success and the failure path.
                Toast.makeText(CrmRecordStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * Appends the given lists to the cached ones, so callers must empty the lists first. It then
     * picks the index to highlight, rebuilds the seven data sets and highlights that index.
     */
    private void renderChart(List<CrmStatisticsModel> normalData,
                             List<CrmStatisticsModel> outsideData,
                             List<CrmStatisticsModel> reportData,
                             List<CrmStatisticsModel> taskData,
                             List<CrmStatisticsModel> scheduleData,
                             List<CrmStatisticsModel> projectData,
                             List<CrmStatisticsModel> approvalData) {
        normalItems.addAll(normalData);
        taskItems.addAll(taskData);
        reportItems.addAll(reportData);
        outdoorItems.addAll(outsideData);
        scheduleItems.addAll(scheduleData);
        projectItems.addAll(projectData);
        approvalItems.addAll(approvalData);
        // maxIndex becomes the index whose period start equals selectedTime, searched only up to
        // the shortest of the normal, outdoor, report and task lists; with no match it stays 0.
        // For example, in month mode with selectedTime at getMonthStartMillis(year, 3), the loop
        // sets maxIndex to 3.
        int maxIndex = 0;
        int minLength = Math.min(outsideData.size(), reportData.size());
        minLength = Math.min(minLength, normalData.size());
        minLength = Math.min(minLength, taskData.size());
        for (int i = 0; i < minLength; i++) {
            if (resultType == 1) {
                if (selectedTime == TimeUtils.getMonthStartMillis(year, i)) {
                    maxIndex = i;
                }
            } else if (resultType == 2) {
                if (selectedTime == TimeUtils.getWeekStartMillis(year, i + 1)) {
                    maxIndex = i;
                }
            } else if (resultType == 3) {
                if (selectedTime == TimeUtils.getDayOfYearMillis(year, i + 1)) {
                    maxIndex = i;
                }
            } else if (resultType == 4) {
                if (selectedTime == TimeUtils.getQuarterStartMillis(year, i + 1)) {
                    maxIndex = i;
                }
            }
        }
        // After a time unit change the search result is ignored and the first period is
        // highlighted.
        if (typeChanged) {
            typeChanged = false;
            maxIndex = 0;
        }


        // The order of the data sets sets the legend order and the data set indexes; index 0 is
        // the normal line, which the highlight below targets.
        chartDataSets.add(createDataSet(normalItems, "普通跟进", getResources().getColor(R.color.crm_color_orange)));
        chartDataSets.add(createDataSet(outdoorItems, "外勤", getResources().getColor(R.color.color_57B7FC)));
        chartDataSets.add(createDataSet(reportItems, "汇报", getResources().getColor(R.color.color_54C4E8)));
        chartDataSets.add(createDataSet(taskItems, "任务", getResources().getColor(R.color.color_40A276)));
        chartDataSets.add(createDataSet(scheduleItems, "日程", getResources().getColor(R.color.color_6ECD84)));
        chartDataSets.add(createDataSet(projectItems, "项目", getResources().getColor(R.color.color_FEC546)));
        chartDataSets.add(createDataSet(approvalItems, "审批", getResources().getColor(R.color.color_F6A93E)));
        LineData data = new LineData(chartDataSets);
        chart.setData(data);
        chart.invalidate();
        // Highlight(x, dataSetIndex 0, stackIndex -1) with callListener true calls
        // onValueSelected, which fills the count texts and moves selectedTime to the highlighted
        // period.
        chart.highlightValue(new Highlight(maxIndex, 0, -1), true);
        chart.animateX(1000);
    }

    /**
     * Maps list position to x and each model's statistics to y, so all seven lines share the same
     * x scale.
     */
    private LineDataSet createDataSet(List<CrmStatisticsModel> models, String label, int color) {
        ArrayList<Entry> data = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            data.add(new Entry(i, models.get(i).statistics));
        }
        // Both sizes are converted with Utils.pxToDp; circles are switched off below, so the
        // circle size has no visible effect.
        float lineWidth = Utils.pxToDp(6);
        float circleWidth = Utils.pxToDp(14);
        LineDataSet ds = new LineDataSet(data, label);
        ds.setColor(color);
        ds.setCircleColor(color);
        ds.setLineWidth(lineWidth);
        ds.setCircleSize(circleWidth);
        ds.setDrawCircles(false);
        ds.setHighLightColor(getResources().getColor(R.color.black_0_percent));
        ds.setAxisDependency(YAxis.AxisDependency.LEFT);
        ds.setDrawValues(false);
        // Only the vertical highlight line is drawn, in the colour resource set above.
        ds.setDrawHorizontalHighlightIndicator(false);
        return ds;
    }

    /**
     * One listener serves the year, time unit and scope buttons as well as the two areas that open
     * the pie chart screen, switching on the view id.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.condition_year:
                    // The cover is shown with each popup and hidden again by that popup's dismiss
                    // listener.
                    coverLayout.setVisibility(View.VISIBLE);
                    yearPopup.showAsDropDown(findViewById(R.id.top_divider));
                    yearCondition.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    break;
                case R.id.condition_time_unit:
                    timeUnitCondition.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                    coverLayout.setVisibility(View.VISIBLE);
                    resultTypePopup.showAsDropDown(findView(R.id.top_divider));
                    break;
                case R.id.condition_department:
                    // The scope controller is created and given its listener on the first click
                    // only; every click calls loadScope, which answers through onScopeReady.
                    if (contactScopeController == null) {
                        contactScopeController = new ContactScopeController(CrmRecordStatisticsActivity.this);
                        contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                            @Override
                            public void onScopeReady(List<Long> contactsModelIds, List<Long> departmentModelIds) {
                                // The contact book opens with the current ids preselected, and its
                                // selection callback replaces them.
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", selectedContactIds,
                                        new ContactBookParam.ISelect() {
                                            @Override
                                            public boolean onSelect(List<Long> ids, int count) {
                                                // The new selection replaces the old one. It is
                                                // saved with StringUtils.join and read back in
                                                // initViews by splitting on "、".
                                                selectedContactIds.clear();
                                                selectedContactIds.addAll(ids);
                                                List<Contact> contacts = ContactDoc.getInstance().getContactsByIds(ids);
                                                departmentCondition.setText(formatContactNames(contacts));
                                                prefs.edit().putString("commentDepContacts", StringUtils.joinLongs(ids)).apply();
                                                loadStatistics();
                                                return true;
                                            }
                                        });
                                // A collapsed '部门' section built from the first id list comes
                                // first, and only when that list is not empty; ContactDoc then
                                // groups the contacts of the second list into further sections.
                                ArrayList<ContactSection> contactSections = new ArrayList<>();
                                ArrayList<ContactSection> mineSection = new ArrayList<>();
                                if (!contactsModelIds.isEmpty()) {
                                    ContactSection contactSection = new ContactSection();
                                    contactSection.collapsed = true;
                                    contactSection.title = "部门";
                                    contactSection.contacts = ContactDoc.getInstance().getContactsByIds(contactsModelIds);
                                    mineSection.add(contactSection);
                                }
                                ContactDoc.groupIntoSections(ContactDoc.getInstance().getContactsByIds(departmentModelIds), contactSections);
                                mineSection.addAll(contactSections);
                                param.sourceSections = mineSection;
                                param.bGlobalSearch = false;
                                ContactBookActivity.runActivity(
                                        CrmRecordStatisticsActivity.this, param);
                            }
                        });
                    }
                    contactScopeController.loadScope();
                    break;
                // Opens the pie chart screen with the cached lists and the current selection,
                // without reloading.
                case R.id.layout_top:
                case R.id.horizontalScrollView:
                    PelvaraAgent.trackEvent("M10270");
                    OnRecordCurveChangedEvent event = new OnRecordCurveChangedEvent(selectedTime, resultType,
                            normalItems, outdoorItems, reportItems,
                            taskItems, scheduleItems, projectItems, approvalItems, selectedContactIds);
                    startActivity(CrmRecordStatisticsPieActivity.getIntent(CrmRecordStatisticsActivity.this, event));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Takes the highlighted x as the index and reads every one of the seven lists at it, so each
     * must have at least index + 1 elements or get throws IndexOutOfBoundsException. selectedTime
     * is saved so the next normal launch reopens on this period.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        int index = (int) highlight.getX();
        shiftSelectedTime(index);
        updateDateText();
        normalRecordCountText.setText(String.valueOf(normalItems.get(index).statistics));
        outsideReportCountText.setText(String.valueOf(outdoorItems.get(index).statistics));
        reportCountText.setText(String.valueOf(reportItems.get(index).statistics));
        taskRecordCountText.setText(String.valueOf(taskItems.get(index).statistics));
        scheduleRecordCountText.setText(String.valueOf(scheduleItems.get(index).statistics));
        projectRecordCountText.setText(String.valueOf(projectItems.get(index).statistics));
        approvalRecordCountText.setText(String.valueOf(approvalItems.get(index).statistics));
        prefs.edit().putLong("record_selected_time", selectedTime).apply();
    }

    /**
     * Clearing the selection leaves the last date and counts on screen.
     */
    @Override
    public void onNothingSelected() {

    }

    /**
     * Also sets the button colour: grey with the placeholder for an empty list, orange otherwise.
     * Names are joined with '、', the trailing separator is removed, and anything longer than 8
     * characters is cut to 8 plus '...'; two five-letter names make 11 characters, shown as the
     * first name, '、', two letters and '...'.
     */
    private String formatContactNames(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            departmentCondition.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        } else {
            departmentCondition.setTextColor(getResources().getColor(R.color.crm_color_orange));
        }
        StringBuilder builder = new StringBuilder();
        for (Contact contact : contacts) {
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

    /**
     * Receives each posted OnRecordCurveChangedEvent, including the one loadStatistics posts. It
     * takes the event's time as selectedTime, saves it, derives year from it, and replaces the
     * cached lists, chart, year label and contact scope with the event's values. The lists are
     * emptied before renderChart because renderChart only appends.
     */
    public void onEvent(OnRecordCurveChangedEvent event) {
        selectedTime = event.selectTime;
        prefs.edit().putLong("record_selected_time", selectedTime).apply();
        year = TimeUtils.getYear(selectedTime);
        // The popup's selection follows the event, so the year list opens on the loaded year.
        yearPopup.setCurrentSelection(year + "年");
        normalItems.clear();
        taskItems.clear();
        reportItems.clear();
        outdoorItems.clear();
        scheduleItems.clear();
        projectItems.clear();
        approvalItems.clear();
        chartDataSets.clear();
        renderChart(event.normalItems,
                event.outdoorItems, event.reportItems,
                event.taskItems, event.scheduleItems,
                event.projectItems, event.approvalItems);
        yearCondition.setText(year + "年");
        selectedContactIds.clear();
        selectedContactIds.addAll(event.contactsModels);
        List<Contact> contacts = ContactDoc.getInstance().getContactsByIds(selectedContactIds);
        departmentCondition.setText(formatContactNames(contacts));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared right-icon menu is reused and retitled as the ranking entry.
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem menuItem = menu.findItem(R.id.iv_right);
        menuItem.setTitle("排行榜");
        menuItem.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.iv_right) {
            PelvaraAgent.trackEvent("M10269");
            // The ranking screen opens on the currently selected period and time unit.
            startActivity(CrmRankActivity.buildIntent(this, selectedTime, resultType, 2));
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        // Unregistering balances the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Window焦点改变
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window gains focus, so the guide is requested only once the window is
        // on screen and rankAnchor can be pointed at.
        if (hasFocus) {
            showRankGuide();
        }
    }

    /**
     * 显示排行榜入口引导文案
     */
    private void showRankGuide() {
        // The key 'guide_for_rank' identifies this guide to UserGuideWindow, which anchors the
        // text from guide_for_rank at rankAnchor.
        new UserGuideWindow.Builder(this, "guide_for_rank")
                .add(rankAnchor, 1, getString(R.string.guide_for_rank))
                .build().show();
    }
}
