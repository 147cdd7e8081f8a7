/*
 * Shows one time slot's follow-up record counts for one year as a pie chart and a row of labels,
 * split across seven fixed categories. The seven public lists are parallel, and each is indexed by
 * time slot within the year. resultType picks the slot kind (month, week, day or quarter), and
 * onCreate builds only the matching picker. The lists start from the intent's event. Picking a
 * slot in the same year redraws from those lists, while a new year or a new contact scope goes
 * through loadCommentCurve, which replaces them. Every successful redraw posts a fresh
 * OnRecordCurveChangedEvent on EventBus.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.controller.TextThreeLinkageController;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.event.OnRecordCurveChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 跟进记录
 */
public class CrmRecordStatisticsPieActivity extends RootActivity implements OnChartValueSelectedListener {
    private PieChart pieChart;
    /**
     * Each label shows one category's value at selectedIndex, either as a count or as a share of
     * that slot's total, depending on percentMode.
     */
    private TextView normalCountText, outsideCountText, scheduleCountText, taskCountText;
    private TextView reportCountText, projectCountText, approvalCountText;
    private IconCompoundText displayTypeButton;
    private SharedPreferences prefs;

    /**
     * Zero-based index into each of the seven lists for the chosen slot. For weeks, days and
     * quarters it is the one-based ordinal minus one. For example, week 3 gives index 2.
     */
    private int selectedIndex;
    /**
     * 时间选择类型  1-年月  2-年周  3-年月日  4-年季度
     */
    private int resultType;
    /**
     * 选中时间
     */
    private long selectTime;
    /**
     * Year the user has currently chosen. It can run ahead of loadedYear while a request is
     * pending, and onFailure sets it back to loadedYear. updateTimeLabel uses it for the week and
     * quarter labels.
     */
    private int year;
    /**
     * Year of the data currently held in the cached lists.
     */
    private int loadedYear;
    private TextView yearText;
    private View coverLayout;
    private IconCompoundText departmentButton;

    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;

    private TextTwoLinkageController monthLinkageController;
    private TextThreeLinkageController weekLinkageController;
    private TextThreeLinkageController dayLinkageController;
    private TextThreeLinkageController quarterLinkageController;

    private ContactScopeController contactScopeController;

    /**
     * Department or person IDs whose statistics are requested. The list is sent with every
     * getCommentCurve call and carried in every posted event.
     */
    private ArrayList<Long> selectedContactIds = new ArrayList<>();

    /**
     * All seven lists are read at the same index. updatePieData checks bounds only against
     * mNormalItems, so the other six must be at least as long. Their order matches the entry order
     * and colour order in updatePieData.
     */
    public ArrayList<CrmStatisticsModel> mNormalItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mOutdoorItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mReportItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mTaskItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mScheduleItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mProjectItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mApprovalItems = new ArrayList<>();

    /**
     * Most recent chart data. It stays null until updatePieData passes its bounds check, which is
     * why applyDisplayMode checks it before setting a formatter.
     */
    private PieData pieData;

    /**
     * Stores the event as a serializable extra under "event", the same key onCreate reads back.
     * This static method overloads Activity.getIntent by parameter list, so the no-argument
     * getIntent() in onCreate still returns the launching intent.
     */
    public static Intent getIntent(Context context, OnRecordCurveChangedEvent event) {
        Intent intent = new Intent(context, CrmRecordStatisticsPieActivity.class);
        intent.putExtra("event", event);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_record_statistics_pie);
        initToolbar();
        setTitle("跟进记录");

        // The preferences file is per user because its name includes the account's user ID. The
        // contact picker writes the chosen IDs here under "commentDepContacts".
        prefs = getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(),
                MODE_PRIVATE);

        yearText = (TextView) findViewById(R.id.condition_year);
        yearText.setOnClickListener(clickListener);
        departmentButton = (IconCompoundText) findViewById(R.id.condition_department);
        departmentButton.setOnClickListener(clickListener);
        coverLayout = findViewById(R.id.cover_layout);

        TopIndicatorDivider indicator = (TopIndicatorDivider) findViewById(R.id.month_indicator);
        indicator.drawArrowFromCenter(true);
        indicator.setOffset(Utils.dpToPx(16));

        // 条件选择
        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        // setCompoundDrawables draws a drawable at its own bounds, so both arrows get an explicit
        // 6×4 dp size before use. The same instances are swapped in and out as the pickers open
        // and close.
        arrowDownDrawable.setBounds(0, 0, Utils.dpToPx(6), Utils.dpToPx(4));
        arrowUpDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        arrowUpDrawable.setBounds(0, 0, Utils.dpToPx(6), Utils.dpToPx(4));

        yearText.setCompoundDrawablePadding(Utils.dpToPx(5));
        yearText.setCompoundDrawables(null, null, arrowDownDrawable, null);

        departmentButton.setCompoundDrawablePadding(Utils.dpToPx(5));
        departmentButton.setCompoundDrawables(null, null, arrowDownDrawable, null);

        // If the extra is missing, every list stays empty and resultType stays 0. No picker is
        // then built, and updatePieData returns at its bounds check, leaving the chart empty.
        OnRecordCurveChangedEvent recordCurveChangedEvent = (OnRecordCurveChangedEvent) getIntent().getSerializableExtra("event");
        if (recordCurveChangedEvent != null) {
            mNormalItems.addAll(recordCurveChangedEvent.normalItems);
            mOutdoorItems.addAll(recordCurveChangedEvent.outdoorItems);
            mReportItems.addAll(recordCurveChangedEvent.reportItems);
            mTaskItems.addAll(recordCurveChangedEvent.taskItems);
            mScheduleItems.addAll(recordCurveChangedEvent.scheduleItems);
            mProjectItems.addAll(recordCurveChangedEvent.projectItems);
            mApprovalItems.addAll(recordCurveChangedEvent.approvalItems);
            selectedContactIds.addAll(recordCurveChangedEvent.contactsModels);

            resultType = recordCurveChangedEvent.resultType;
            selectTime = recordCurveChangedEvent.selectTime;
            year = TimeUtils.getYear(this.selectTime);
            // Both years start out equal, so a failed first reload can set year back to the year
            // the cached lists actually hold.
            loadedYear = year;
        }

        updateTimeLabel();
        // formatContactNames also sets the button's text colour: grey for an empty selection,
        // orange otherwise.
        departmentButton.setText(formatContactNames(ContactDoc.getInstance().getContactsByIds(selectedContactIds)));

        normalCountText = (TextView) findViewById(R.id.tv_normal_record_count);
        outsideCountText = (TextView) findViewById(R.id.tv_outside_report_count);
        reportCountText = (TextView) findViewById(R.id.tv_report_count);
        taskCountText = (TextView) findViewById(R.id.tv_task_record_count);
        scheduleCountText = (TextView) findViewById(R.id.tv_schedule_record_count);
        projectCountText = (TextView) findViewById(R.id.tv_project_record_count);
        approvalCountText = (TextView) findViewById(R.id.tv_approval_record_count);

        displayTypeButton = (IconCompoundText) findViewById(R.id.btn_display_type);
        displayTypeButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
        displayTypeButton.setOnClickListener(clickListener);
        Drawable pieIcon = getResources().getDrawable(R.drawable.icon_pie_display);
        // The pie icon gets the same fixed 6×4 dp bounds as the arrows because it is also set with
        // setCompoundDrawables.
        pieIcon.setBounds(0, 0, Utils.dpToPx(6), Utils.dpToPx(4));
        displayTypeButton.setCompoundDrawablePadding(Utils.dpToPx(5));
        displayTypeButton.setCompoundDrawables(pieIcon, null, null, null);


        // PIE
        pieChart = (PieChart) findViewById(R.id.pie_chart);
        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setRotationAngle(270);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        pieChart.setOnChartValueSelectedListener(this);

        // Turns selectTime into the list index for the current slot kind. Week, day and quarter
        // subtract one from a one-based value returned by TimeUtils, while the month case uses
        // getMonthOfYear's result as is.
        if (resultType == 1) {
            this.selectedIndex = TimeUtils.getMonthOfYear(selectTime);
        } else if (resultType == 2) {
            this.selectedIndex = TimeUtils.getWeekOfYear(selectTime) - 1;
        } else if (resultType == 3) {
            this.selectedIndex = TimeUtils.getDayOfYear(selectTime) - 1;
        } else if (resultType == 4) {
            this.selectedIndex = TimeUtils.getQuarter(selectTime) - 1;
        }

        // This first call also posts an event and sets the time label. With the initial data, it
        // posts the launching event's contents straight back.
        updatePieData(selectedIndex);

        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setXEntrySpace(32f);
        legend.setYEntrySpace(0f);
        legend.setTextSize(11f);
        legend.setTextColor(Color.argb(100, 0x99, 0x99, 0x99));
        legend.setYOffset(10f);


        // Shared data for the pickers: one list of month labels, and the years from the current
        // one back to 2000, newest first. Every year key maps to the same months list instance.
        List<String> years = new ArrayList<>();
        List<String> months = new ArrayList<>();
        Map<String, List<String>> yearMonthsMap = new HashMap<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }

        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = curYear; i >= 2000; i--) {
            years.add(i + "年");
            yearMonthsMap.put(i + "年", months);
        }

        if (resultType == 1) {
            // 月
            monthLinkageController = new TextTwoLinkageController(this, years, yearMonthsMap);
            monthLinkageController.setCallback(new TextTwoLinkageController.TwoLinkageCallback() {
                @Override
                public void onSelected(String one, int firstIndex, String two, int secondIndex) {
                    // Labels are parsed by cutting at the unit character, so "5月" gives 5. The
                    // month is then passed as zero-based (4) to getMonthStartMillis.
                    int year = StringUtils.toInt(one.split("年")[0]);
                    int month = StringUtils.toInt(two.split("月")[0]);
                    selectTime = TimeUtils.getMonthStartMillis(year, month-1);
                    // Picking the same year and month again changes nothing but selectTime, so no
                    // redraw and no event are posted.
                    if (CrmRecordStatisticsPieActivity.this.year == year && selectedIndex == month - 1) {
                        return;
                    }

                    selectedIndex = month - 1;
                    if (year == CrmRecordStatisticsPieActivity.this.year) {
                        updatePieData(selectedIndex);
                    } else {
                        // The year must be stored before loadCommentCurve, because the request
                        // reads this.year. Within the same year the cached lists are reused with
                        // no network call.
                        CrmRecordStatisticsPieActivity.this.year = year;
                        loadCommentCurve();
                    }
                }
            });

            monthLinkageController.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    yearText.setCompoundDrawables(null, null, arrowDownDrawable, null);

                    // When the popup closes, the wheels are reset to the stored year and
                    // selectTime, so a half-scrolled or failed choice is not shown the next time
                    // it opens.
                    monthLinkageController.select(year+"年", TimeUtils.getDateField(Calendar.MONTH, selectTime)+"月");
                }
            });
            monthLinkageController.select(year + "年", TimeUtils.getDateField(Calendar.MONTH, selectTime) + "月");

        } else if (resultType == 2) {
            // 周
            weekLinkageController = new TextThreeLinkageController(this, years, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> loadSecondLevel(String select1, int firstIndex) {
                    List<String> resultWeeks = new ArrayList<>();
                    int year = StringUtils.toInt(select1.split("年")[0]);
                    int lastWeek = TimeUtils.getLastWeekOfYear(year);
                    for (int i = 1; i <= lastWeek; i++) {
                        resultWeeks.add("第" + i + "周");
                    }
                    return resultWeeks;
                }

                @Override
                public List<String> loadThirdLevel(String select1, int firstIndex, String select2, int secondIndex) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);

            weekLinkageController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onSelected(String one, int firstIndex, String two, int secondIndex) {
                    int year = StringUtils.toInt(one.split("年")[0]);
                    // secondIndex is zero-based and the week ordinal is one-based. Choosing "第3周"
                    // gives secondIndex 2, week 3 and selectedIndex 2. Unlike the month picker,
                    // choosing the current week again still redraws and posts an event.
                    selectTime = TimeUtils.getWeekStartMillis(year, secondIndex+1);
                    selectedIndex = secondIndex;

                    if (CrmRecordStatisticsPieActivity.this.year == year) {
                        updatePieData(selectedIndex);
                    } else {
                        CrmRecordStatisticsPieActivity.this.year = year;
                        loadCommentCurve();
                    }
                }

                @Override
                public void onSelectedThree(String one, int firstIndex, String two, int secondIndex, String three, int thirdIndex) {

                }
            });
            weekLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    yearText.setCompoundDrawables(null, null, arrowDownDrawable, null);

                    weekLinkageController.setSelection(year+"年",  "第"+TimeUtils.getWeekOfYear(selectTime)+"周", "");
                }
            });
            weekLinkageController.setSelection(year + "年", "第" + TimeUtils.getWeekOfYear(selectTime) + "周", "");

        } else if (resultType == 3) {
            // 日
            dayLinkageController = new TextThreeLinkageController(this, years, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> loadSecondLevel(String select1, int firstIndex) {
                    // Every year reuses the same twelve month labels.
                    return months;
                }

                @Override
                public List<String> loadThirdLevel(String select1, int firstIndex, String select2, int secondIndex) {
                    int year = StringUtils.toInt(select1.split("年")[0]);
                    int month = secondIndex + 1;
                    int lastDay = TimeUtils.getMaxDayOfMonth(year, month - 1);
                    List<String> days = new ArrayList<>();
                    for (int i = 1; i <= lastDay; i++) {
                        days.add(i + "日");
                    }
                    return days;
                }
            });

            dayLinkageController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onSelected(String one, int firstIndex, String two, int secondIndex) {
                }

                @Override
                public void onSelectedThree(String one, int firstIndex, String two, int secondIndex, String three, int thirdIndex) {
                    int year = StringUtils.toInt(one.split("年")[0]);
                    // The month goes in zero-based and the day one-based. The index is the day of
                    // the year minus one, so the first day of the year maps to 0.
                    selectTime = TimeUtils.getDateMillis(year, secondIndex, thirdIndex + 1);

                    selectedIndex = TimeUtils.getDayOfYear(year, secondIndex , thirdIndex + 1) - 1;
                    if (CrmRecordStatisticsPieActivity.this.year == year) {
                        updatePieData(selectedIndex);
                    } else {
                        CrmRecordStatisticsPieActivity.this.year = year;
                        loadCommentCurve();
                    }
                }
            });
            dayLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    yearText.setCompoundDrawables(null, null, arrowDownDrawable, null);

                    dayLinkageController.setSelection(year+"年", TimeUtils.getDateField(Calendar.MONTH, selectTime)+"月", TimeUtils.getDayOfMonth(selectTime)+"日");
                }
            });

            dayLinkageController.setSelection(year + "年", TimeUtils.getDateField(Calendar.MONTH, selectTime) + "月", TimeUtils.getDayOfMonth(selectTime) + "日");
        } else if(resultType == 4){
            // 季度
            quarterLinkageController = new TextThreeLinkageController(this, years, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> loadSecondLevel(String select1, int firstIndex) {
                    List<String> quarters = new ArrayList<>();
                    // Always offers exactly four quarter labels, from 1 to 4.
                    for(int i = 1; i < 5; ++i){
                        quarters.add("第"+i+"季度");
                    }
                    return  quarters;
                }

                @Override
                public List<String> loadThirdLevel(String select1, int firstIndex, String select2, int secondIndex) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);

            quarterLinkageController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onSelected(String year, int y, String quarter, int q) {
                    int _year = StringUtils.toInt(year.split("年")[0]);
                    // q is the zero-based position in the wheel. Quarter q+1 sets selectTime, and
                    // q itself becomes the list index.
                    selectTime = TimeUtils.getQuarterStartMillis(_year, q+1);
                    selectedIndex = q;
                    if (CrmRecordStatisticsPieActivity.this.year == _year) {
                        updatePieData(selectedIndex);
                    } else {
                        CrmRecordStatisticsPieActivity.this.year = _year;
                        loadCommentCurve();
                    }
                }

                @Override
                public void onSelectedThree(String year, int y, String quarter, int q, String three, int z) {

                }
            });
            quarterLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    yearText.setCompoundDrawables(null, null, arrowDownDrawable, null);

                    // Unlike the other pickers, this one resyncs its year from selectTime rather
                    // than from the year field.
                    quarterLinkageController.setSelection(TimeUtils.getDateField(Calendar.YEAR, selectTime)+"年",  "第"+TimeUtils.getQuarter(selectTime)+"季度", "");
                }
            });
            quarterLinkageController.setSelection(TimeUtils.getDateField(Calendar.YEAR, selectTime)+"年",  "第"+TimeUtils.getQuarter(selectTime)+"季度", "");
        }
    }

    /**
     * Fetches all seven lists for the current year, slot kind and contact scope. The lists are
     * replaced only on success. requestYear is captured so loadedYear records the year this
     * response belongs to, even if the year field changes while the request is running.
     */
    private void loadCommentCurve() {
        showLoading();
        final int requestYear = year;
        CrmStatisticApiController.getCommentCurve(this, year, resultType, selectedContactIds, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... responses) {
                // The callback delivers the seven lists in a fixed order that matches the field
                // order. A different order would mix up the categories.
                List<CrmStatisticsModel> normalItems = (List<CrmStatisticsModel>) responses[0];
                List<CrmStatisticsModel> outdoorItems = (List<CrmStatisticsModel>) responses[1];
                List<CrmStatisticsModel> reportItems = (List<CrmStatisticsModel>) responses[2];
                List<CrmStatisticsModel> taskItems = (List<CrmStatisticsModel>) responses[3];
                List<CrmStatisticsModel> scheduleItems = (List<CrmStatisticsModel>) responses[4];
                List<CrmStatisticsModel> projectItems = (List<CrmStatisticsModel>) responses[5];
                List<CrmStatisticsModel> approvalItems = (List<CrmStatisticsModel>) responses[6];

                // The lists are cleared before refilling so that the cached data holds only the
                // newly fetched year. On failure nothing is cleared: the lists keep the previous
                // year's data, the stored year goes back to that year, and a toast is shown.
                loadedYear = requestYear;
                mNormalItems.clear();
                mOutdoorItems.clear();
                mReportItems.clear();
                mTaskItems.clear();
                mScheduleItems.clear();
                mProjectItems.clear();
                mApprovalItems.clear();

                mNormalItems.addAll(normalItems);
                mOutdoorItems.addAll(outdoorItems);
                mReportItems.addAll(reportItems);
                mTaskItems.addAll(taskItems);
                mScheduleItems.addAll(scheduleItems);
                mProjectItems.addAll(projectItems);
                mApprovalItems.addAll(approvalItems);

                // If the new lists are shorter than selectedIndex, updatePieData returns at its
                // bounds check and the chart keeps its old data.
                updatePieData(selectedIndex);
                dismissLoading();
            }

            @Override
            public void onFailure(String message) {
                year = loadedYear;
                Toast.makeText(CrmRecordStatisticsPieActivity.this, message, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * Month and day labels come from formatting selectTime, while week and quarter labels combine
     * the year field with the slot number taken from selectTime.
     */
    private void updateTimeLabel() {
        if (resultType == 1) {// 月
            yearText.setText(DateUtils.formatWithPattern(selectTime, "yyyy年M月"));
        } else if (resultType == 2) {// 周
            yearText.setText(year + "年第" + TimeUtils.getWeekOfYear(selectTime) + "周");
        } else if (resultType == 3) { // 日
            yearText.setText(DateUtils.formatYear(selectTime));
        } else if (resultType == 4) { // 季度
            yearText.setText(year + "年第" + TimeUtils.getQuarter(selectTime) + "季度");
        }
    }

    /**
     * Starts in percent mode. applyDisplayMode reads it for the chart's value formatter, and
     * updateCountTexts reads it for the labels.
     */
    private boolean percentMode = true;
    /**
     * One listener serves the time picker, the contact scope button and the display-type toggle,
     * and routes by view ID.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.condition_year: {
                    // Opens the picker built for resultType below the time label. The up arrow and
                    // dimming cover set here are undone by that picker's dismiss listener.
                    if (resultType == 1) {
                        monthLinkageController.show(yearText);
                    } else if (resultType == 2) {
                        weekLinkageController.show(yearText);
                    } else if(resultType == 3){
                        dayLinkageController.show(yearText);
                    }else if(resultType == 4){
                        quarterLinkageController.show(yearText);
                    }
                    yearText.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    coverLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.condition_department: {
                    // The scope controller is created once and reused. loadScope runs on every
                    // click, so each opening of the contact book uses a freshly loaded scope.
                    if (contactScopeController == null) {
                        contactScopeController = new ContactScopeController(CrmRecordStatisticsPieActivity.this);
                        contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                            @Override
                            public void onScopeReady(List<Long> seenScopeDeps, List<Long> seenScopeContacts) {
                                // The multi-select starts from the current selection. Confirming
                                // replaces the selection, updates the label, saves the IDs and
                                // reloads for the current year. Returning true reports the choice
                                // as accepted.
                                ContactBookParam contactBookParam = ContactBookParam.buildMultiSelectParam("选择部门或人员", selectedContactIds, new ContactBookParam.ISelect() {
                                    @Override
                                    public boolean onSelect(List<Long> contactIds, int flag) {
                                        selectedContactIds.clear();
                                        selectedContactIds.addAll(contactIds);

                                        List<Contact> selectContacts = ContactDoc.getInstance().getContactsByIds(contactIds);
                                        departmentButton.setText(formatContactNames(selectContacts));
                                        prefs.edit().putString("commentDepContacts", StringUtils.joinLongs(contactIds)).apply();

                                        loadCommentCurve();
                                        return true;
                                    }
                                });
                                ArrayList<ContactSection> sections = new ArrayList<ContactSection>();
                                ArrayList<ContactSection> staffSections = new ArrayList<ContactSection>();
                                // A collapsed department section is added first, and only when the
                                // scope has any departments. The staff sections grouped by
                                // groupIntoSections follow it.
                                if (!seenScopeDeps.isEmpty()) {
                                    ContactSection sectionDep = new ContactSection();
                                    sectionDep.collapsed = true;
                                    sectionDep.title = "部门";
                                    sectionDep.contacts = ContactDoc.getInstance().getContactsByIds(seenScopeDeps);
                                    sections.add(sectionDep);
                                }

                                ContactDoc.groupIntoSections(ContactDoc.getInstance().getContactsByIds(seenScopeContacts), staffSections);
                                sections.addAll(staffSections);
                                contactBookParam.sourceSections = sections;
                                contactBookParam.bGlobalSearch = false;

                                ContactBookActivity.runActivity(CrmRecordStatisticsPieActivity.this, contactBookParam);
                            }
                        });
                    }

                    contactScopeController.loadScope();
                    break;
                }
                case R.id.btn_display_type:
                    toggleDisplayType();
                    break;
            }
        }
    };


    /**
     * Precondition: selectedIndex is valid for all seven lists. Both callers check it only against
     * mNormalItems. In percent mode, counts of 3 and 1 with the rest 0 give a total of 4, so the
     * labels show 75 and 25 through PercentFormatter.
     */
    private void updateCountTexts() {
        // 更新跟进记录数量
        int normalCount = mNormalItems.get(selectedIndex).statistics;
        int outsideCount = mOutdoorItems.get(selectedIndex).statistics;
        int reportCount = mReportItems.get(selectedIndex).statistics;
        int taskCount = mTaskItems.get(selectedIndex).statistics;
        int scheduleCount = mScheduleItems.get(selectedIndex).statistics;
        int projectCount = mProjectItems.get(selectedIndex).statistics;
        int approvalCount = mApprovalItems.get(selectedIndex).statistics;

        if (percentMode) {
            int totalCount = normalCount + outsideCount + reportCount + taskCount + scheduleCount + projectCount + approvalCount;

            // A zero total is handled separately because the float division would give NaN rather
            // than zero.
            if (totalCount == 0) {
                normalCountText.setText("0%");
                outsideCountText.setText("0%");
                reportCountText.setText("0%");
                taskCountText.setText("0%");
                scheduleCountText.setText("0%");
                projectCountText.setText("0%");
                approvalCountText.setText("0%");
            } else {
                PercentFormatter percentFormatter = new PercentFormatter();
                normalCountText.setText(percentFormatter.getFormattedValue(100f * normalCount / totalCount, null));
                outsideCountText.setText(percentFormatter.getFormattedValue(100f * outsideCount / totalCount, null));
                reportCountText.setText(percentFormatter.getFormattedValue(100f * reportCount / totalCount, null));
                taskCountText.setText(percentFormatter.getFormattedValue(100f * taskCount / totalCount, null));
                scheduleCountText.setText(percentFormatter.getFormattedValue(100f * scheduleCount / totalCount, null));
                projectCountText.setText(percentFormatter.getFormattedValue(100f * projectCount / totalCount, null));
                approvalCountText.setText(percentFormatter.getFormattedValue(100f * approvalCount / totalCount, null));
            }
        } else {
            normalCountText.setText(String.valueOf(normalCount));
            outsideCountText.setText(String.valueOf(outsideCount));
            reportCountText.setText(String.valueOf(reportCount));
            taskCountText.setText(String.valueOf(taskCount));
            scheduleCountText.setText(String.valueOf(scheduleCount));
            projectCountText.setText(String.valueOf(projectCount));
            approvalCountText.setText(String.valueOf(approvalCount));
        }
    }

    /**
     * An out-of-range index, such as any index against the empty lists when no event was passed,
     * leaves the chart and labels untouched and posts nothing. After redrawing, it posts the full
     * cached lists on EventBus so the curve view can follow the selection, then refreshes the time
     * label.
     */
    private void updatePieData(int index) {
        if (index < 0 || index >= mNormalItems.size()) {
            return;
        }

        ArrayList<PieEntry> entries = new ArrayList<>();
        // Each slice gets a Chinese category label, and each label matches the colour comment at
        // the same position below.
        entries.add(new PieEntry(mNormalItems.get(index).statistics, "普通跟进"));
        entries.add(new PieEntry(mOutdoorItems.get(index).statistics, "外勤"));
        entries.add(new PieEntry(mReportItems.get(index).statistics, "汇报"));
        entries.add(new PieEntry(mTaskItems.get(index).statistics, "任务"));
        entries.add(new PieEntry(mScheduleItems.get(index).statistics, "日程"));
        entries.add(new PieEntry(mProjectItems.get(index).statistics, "项目"));
        entries.add(new PieEntry(mApprovalItems.get(index).statistics, "审批"));

        // The data set is created with a null label, since the legend uses the slice labels.
        PieDataSet dataSet = new PieDataSet(entries, null);

        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);

        // Colours are matched to slices by position, so this order must stay the same as the entry
        // order above.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.crm_color_orange)); // 普通跟进
        colors.add(getResources().getColor(R.color.color_57B7FC)); // 外勤
        colors.add(getResources().getColor(R.color.color_54C4E8)); // 汇报
        colors.add(getResources().getColor(R.color.color_40A276)); // 任务
        colors.add(getResources().getColor(R.color.color_6ECD84)); // 日程
        colors.add(getResources().getColor(R.color.color_FEC546)); // 项目
        colors.add(getResources().getColor(R.color.color_F6A93E)); // 审批

        dataSet.setColors(colors);

        pieData = new PieData(dataSet);
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);

        // undo all highlights
        pieChart.highlightValues(null);

        // Must run after the new pieData is assigned, so the formatter is set on the data now
        // shown rather than on the old object.
        applyDisplayMode();
        updateCountTexts();

        // 发送事件，更新曲线图
        EventBus.getDefault().post(new OnRecordCurveChangedEvent(selectTime, resultType, mNormalItems, mOutdoorItems, mReportItems, mTaskItems, mScheduleItems, mProjectItems, mApprovalItems,
                selectedContactIds));

        // 设置选中时间
        updateTimeLabel();
    }

    /**
     * Flips the mode and reapplies it to the current chart. The labels are refreshed only when
     * selectedIndex fits the cached lists.
     */
    private void toggleDisplayType() {
        percentMode = !percentMode;
        applyDisplayMode();
        if (selectedIndex >= 0 && selectedIndex < mNormalItems.size()) {
            updateCountTexts();
        }
    }

    private void applyDisplayMode() {
        if (percentMode) {
            // With percent values on, the chart turns each slice into its share of the total, and
            // PercentFormatter prints that share. In count mode the raw values are printed as
            // whole numbers.
            pieChart.setUsePercentValues(true);
            displayTypeButton.setText("百分比");
            if (pieData != null) {
                pieData.setValueFormatter(new PercentFormatter());
            }
        } else {
            pieChart.setUsePercentValues(false);
            displayTypeButton.setText("数值");
            if (pieData != null) {
                pieData.setValueFormatter(new IntegerValueFormatter());
            }
        }

        pieChart.invalidate();
        // Replays the 1500 ms entry animation, so every redraw or mode switch animates again.
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Joins names with the ideographic comma "、", drops the trailing separator and cuts anything
     * over 8 characters to 8 plus "...". For example, "Ann" and "Bob" give "Ann、Bob、", which
     * becomes "Ann、Bob" (7 characters) and is kept whole. contacts must not be null.
     */
    private String formatContactNames(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            departmentButton.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        }

        departmentButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
        StringBuilder nameBuilder = new StringBuilder();
        for (Contact contact : contacts) {
            nameBuilder.append(contact.getFullName()).append('\u3001');
        }

        if (nameBuilder.length() > 1 && nameBuilder.charAt(nameBuilder.length() - 1) == '\u3001') {
            nameBuilder.deleteCharAt(nameBuilder.length() - 1);
        }
        if (nameBuilder.length() > 8) {
            return nameBuilder.subSequence(0, 8).toString() + "...";
        }
        return nameBuilder.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses a shared menu with one right-side item, renamed here to a ranking entry with its
        // own icon.
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem menuItem = menu.findItem(R.id.iv_right);
        menuItem.setTitle("排行榜");
        menuItem.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.iv_right:{
                // Opens the ranking screen for the same time and slot kind. The third argument 2
                // is passed to CrmRankActivity as is.
                Intent intent = CrmRankActivity.buildIntent(this, selectTime, resultType, 2);
                startActivity(intent);
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }
}
