/*
 * Shows a stacked bar chart of contract amounts (statisticType 1) or of receivable records against
 * receivable plans (statisticType 2) for one year, filtered by time unit, scope type and selected
 * departments or people. restoreFilters fills the filter fields from deep-link extras or from
 * per-user SharedPreferences. initViews builds the filter popups from those fields, refreshUi
 * configures the chart, and loadData fetches the series. renderChart then draws the bars and
 * highlights one bar, and that highlight calls onValueSelected, which writes selectedTime, the
 * date label and the summary texts. Filter changes write the new choice to preferences and reload;
 * EventBus events from other screens also reload.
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
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.event.OnContractStaticsChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmXAxisRenderer;
import com.pelvara.design.widget.chart.LongValueFormatter;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * 合同金额、合同回款图表页面
 */

public class CrmContractStatisticsActivity extends RootActivity implements OnChartValueSelectedListener {
    /**
     * Intent extra key for the statistic type; 1 selects contract amount and 2 selects
     * receivables, and any other value leaves the screen showing the receivable title and colours.
     */
    public static final String ACTIVITY_TYPE = "activityType";
    /**
     * Intent extra key; when true, restoreFilters takes the contact selection from the dashboard's
     * "crm_platform_" preferences instead of this screen's own key.
     */
    public static final String FROM_DASHBOARD = "fromDashboard";

    private IconCompoundText yearView, timeUnitView, departmentView, scopeTypeView;
    private TextView monthView, countView, tvContract1, tvContract2;
    private CrmBarChart barChart;
    private TopIndicatorDivider topIndicatorDivider;

    /**
     * Drop-down pickers for year, time unit and scope type; each picker takes its initial choice
     * from the fields as they stand when initViews runs.
     */
    private OneLinkagePopupWindow yearPopup, timeUnitPopup, scopePopup;
    /**
     * Created on the first tap of the department filter and reused for later taps.
     */
    private ContactScopeController scopeController;
    // timeUnit: 1 按月, 2 按周, 3 按日, 4 按季度
    private int year, statisticType, timeUnit, scopeType;
    /**
     * Start instant of the selected period in epoch millis; renderChart matches it against period
     * starts to choose the bar to highlight, and onValueSelected rewrites and persists it.
     */
    private long selectedTime;
    /**
     * Last series returned by the server, indexed by bar x value, so onValueSelected can look up
     * the model behind a tapped bar.
     */
    private List<ContractStatisticModel> statistics = new ArrayList<>();
    /**
     * Set when the user switches time unit so the next renderChart highlights the first bar, since
     * the old selectedTime belongs to a different kind of period.
     */
    private boolean resultTypeChanged;
    /**
     * Per-user preferences file named "crm_statistic_" plus the user id; the amount and receivable
     * screens each use their own keys in it.
     */
    private SharedPreferences sp;
    /**
     * Department and person ids that filter the query; they are sent with every load and saved
     * after each selection.
     */
    private List<Long> selectedIds = new ArrayList<>();

    /**
     * Convenience overload that marks the launch as not coming from the dashboard.
     */
    public static Intent buildIntent(Context activity, int type) {
        return buildIntent(activity, type, false);
    }

    /**
     * @param fromDashboard 是否从crm首页过来
     */
    public static Intent buildIntent(Context activity, int type, boolean fromDashboard) {
        Intent intent = new Intent(activity, CrmContractStatisticsActivity.class);
        intent.putExtra(ACTIVITY_TYPE, type);
        intent.putExtra(FROM_DASHBOARD, fromDashboard);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are set before restoreFilters because the deep link path never sets scopeType
        // or timeUnit.
        // It leaves statisticType unchanged when type is neither amount nor plan.
        statisticType = 1;
        scopeType = 1;
        timeUnit = 1;
        setContentView(R.layout.activity_contract_statistic);
        EventBus.getDefault().register(this);
        // restoreFilters must run first, because the popups built in initViews take their
        // initial choices from year, timeUnit and scopeType.
        restoreFilters();
        // initViews must run before refreshUi, which writes texts into the views it finds, and the
        // chart is configured before loadData so the first data set is drawn with the final axes
        // and formatters.
        initViews();
        refreshUi();
        loadData();
    }

    private void restoreFilters() {
        // The preference file name includes the user id, so each signed-in account keeps separate
        // filters on the same device.
        sp = getApplicationContext().getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);
        Intent intent = getIntent();
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            if ("amount".equals(getIntent().getStringExtra("type"))) {
                statisticType = 1;
            } else if ("plan".equals(getIntent().getSerializableExtra("type"))) {
                statisticType = 2;
            }
            String time = intent.getStringExtra("time");
            String scopeString = intent.getStringExtra("scope");
            //接收intent参数
            selectedTime = TextUtils.isEmpty(time) ? System.currentTimeMillis() : Long.parseLong(time);
            year = TimeUtils.getDateField(Calendar.YEAR, selectedTime);

            if (!TextUtils.isEmpty(scopeString)) {
                // Deep-link scope ids are comma separated, while saved selections below are split
                // on '、'.
                List<String> scope = Arrays.asList(scopeString.split(","));
                selectedIds.addAll(Contact.toLongIds(scope));
            }
        } else {
            // Without a deep link each statistic type restores its own saved time, scope type,
            // time unit and contact selection; each falls back to now, 1, 1 or empty when nothing
            // was saved.
            statisticType = getIntent().getIntExtra(ACTIVITY_TYPE, 1);
            String selectedString = "";
            if (statisticType == 1) {
                // 合同金额
                selectedTime = sp.getLong("contract_amount_selected_time",
                        System.currentTimeMillis());
                year = TimeUtils.getYear(selectedTime);
                scopeType = sp.getInt("contract_scope_type", 1);
                timeUnit = sp.getInt("contract_result_type", 1);
                selectedString = sp.getString("contractDepContacts", "");
            } else if (statisticType == 2) {
                //合同回款金额
                selectedTime = sp.getLong("contract_plan_selected_time",
                        System.currentTimeMillis());
                year = TimeUtils.getYear(selectedTime);
                scopeType = sp.getInt("contract_plan_scope_type", 1);
                timeUnit = sp.getInt("contract_plan_result_type", 1);
                selectedString = sp.getString("contractPlanDepContacts", "");
            }

            // A dashboard launch keeps the restored time and units but replaces the contact
            // selection with the one chosen on the dashboard.
            if (getIntent().getBooleanExtra(FROM_DASHBOARD, false)) {
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("crm_platform_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);
                selectedString = sharedPreferences.getString("selected_contacts", "");
            }

            if (!TextUtils.isEmpty(selectedString)) {
                List<String> ids = Arrays.asList(selectedString.split("、"));
                selectedIds.addAll(Contact.toLongIds(ids));
            }

        }

    }

    private void initViews() {
        initToolbar();
        yearView = (IconCompoundText) findView(R.id.condition_year);
        timeUnitView = (IconCompoundText) findView(R.id.condition_time_unit);
        departmentView = (IconCompoundText) findView(R.id.condition_department);
        scopeTypeView = (IconCompoundText) findView(R.id.condition_scope_type);
        monthView = (TextView) findView(R.id.tv_contract_month);
        countView = (TextView) findView(R.id.tv_contract_count);
        tvContract1 = (TextView) findView(R.id.tv_contract_text1);
        tvContract2 = (TextView) findView(R.id.tv_contract_text2);
        barChart = (CrmBarChart) findView(R.id.contract_chart);
        topIndicatorDivider = (TopIndicatorDivider) findView(R.id.month_indicator);
        // The detail arrow is shown only for the amount screen, matching the click handling of
        // top_layout.
        if (statisticType == 1) {
            findView(R.id.img_detail).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.img_detail).setVisibility(View.INVISIBLE);
        }
        List<String> yearStrings = new ArrayList<>();

        // Year choices run from thirty years past the current year down to 2000, newest first.
        int tempYear = Calendar.getInstance().get(Calendar.YEAR) + 30;
        while (tempYear >= 2000) {
            yearStrings.add(tempYear + "年");
            tempYear--;
        }
        yearPopup = new OneLinkagePopupWindow(this, yearStrings, year + "年", new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                yearPopup.dismiss();
                // Strips the "年" suffix to get the numeric year; picking the year already shown
                // does nothing.
                int yearText = StringUtils.toInt(text.replace("年", ""));
                if (year != yearText) {
                    year = yearText;
                    // A new year resets the selection to the period that starts with month index
                    // 0, so renderChart can match it and highlight the first bar.
                    selectedTime = TimeUtils.getMonthStartMillis(year, 0);
                    yearView.setText(year + "年");
                    loadData();
                }
            }
        });
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                yearView.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                findView(R.id.view_shadow).setVisibility(View.GONE);
            }
        });

        // Only quarter and month are offered; popup index 0 maps to timeUnit 4 and index 1 to
        // timeUnit 1. A restored week or day unit still shows "月" as the popup's initial choice.
        List<String> timeUnits = new ArrayList<>();
        timeUnits.add("季度");
        timeUnits.add("月");
        String defaultTimeUint = "月";
        if (timeUnit == 4) {
            defaultTimeUint = "季度";
        }
        timeUnitPopup = new OneLinkagePopupWindow(this, timeUnits, defaultTimeUint, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                timeUnitPopup.dismiss();
                int tempTimeUnit = index == 0 ? 4 : 1;
                if (tempTimeUnit != timeUnit) {
                    resultTypeChanged = true;
                    timeUnit = tempTimeUnit;
                    updateTimeUnitText();

                    String pref = statisticType == 1 ? "contract_result_type" : "contract_plan_result_type";
                    // The time unit is saved under the key of the current statistic type, so the
                    // amount and receivable screens remember their units independently.
                    sp.edit().putInt(pref, timeUnit).apply();
                    loadData();
                }
            }
        });
        timeUnitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                timeUnitView.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                findView(R.id.view_shadow).setVisibility(View.GONE);
            }
        });

        // Index 0 maps to scopeType 1 and index 1 to scopeType 2; any restored value other than 1
        // starts the popup on "签约人".
        List<String> scopeTypes = new ArrayList<>();
        scopeTypes.add("负责人");
        scopeTypes.add("签约人");
        String defaultScopeType = "负责人";
        if (scopeType != 1) {
            defaultScopeType = "签约人";
        }
        scopePopup = new OneLinkagePopupWindow(this, scopeTypes, defaultScopeType, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                scopePopup.dismiss();
                int tempScopeType = index == 0 ? 1 : 2;
                if (scopeType != tempScopeType) {
                    scopeType = tempScopeType;
                    updateScopeText();

                    String pref = statisticType == 1 ? "contract_scope_type" : "contract_plan_scope_type";
                    sp.edit().putInt(pref, scopeType).apply();
                    loadData();
                }
            }
        });
        scopePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                scopeTypeView.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                findView(R.id.view_shadow).setVisibility(View.GONE);
            }
        });

        setTitle(statisticType == 1 ? "合同金额" : "合同回款");
        yearView.setCompoundDrawables(null, null,
                getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        timeUnitView.setCompoundDrawables(null, null,
                getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        departmentView.setCompoundDrawables(null, null,
                getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        scopeTypeView.setCompoundDrawables(null, null,
                getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);

        yearView.setOnClickListener(clickListener);
        timeUnitView.setOnClickListener(clickListener);
        departmentView.setOnClickListener(clickListener);
        scopeTypeView.setOnClickListener(clickListener);
        findView(R.id.top_layout).setOnClickListener(clickListener);
    }

    /**
     * Writes the restored filter values into the filter views and prepares the chart before any
     * data arrives.
     */
    private void refreshUi() {
        yearView.setText(year + "年");
        updateTimeUnitText();
        updateScopeText();
        updateDepartmentText();

        configureChart();
        barChart.setOnChartValueSelectedListener(this);
        // The indicator is attached to the chart so it can mark the highlighted bar, offset by 16
        // dp.
        topIndicatorDivider.setOffset(Utils.dpToPx(16.0F));
        barChart.setIndicator(topIndicatorDivider);
        barChart.drawRoundCorner(true);
        barChart.setRoundCornerRadius(5.0F, 5.0F);
    }

    /**
     * Sets up axes, label formatting, legend and touch behaviour once; renderChart later changes
     * only the left axis maximum and the data.
     */
    private void configureChart() {
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinValue(6);
        leftAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
        leftAxis.setValueFormatter(new LongValueFormatter());

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));
        // X values are 0-based bar indexes, so each label adds 1, e.g. x 0 becomes "1月" monthly,
        // "第1周" weekly, "第1季度" quarterly, and day-of-year 1 of the selected year when daily.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String valueString = "";
                int xValue = (int) value;
                if (timeUnit == 1) {
                    valueString = (xValue + 1) + "月";
                } else if (timeUnit == 2) {
                    valueString = "第" + (xValue + 1) + "周";
                } else if (timeUnit == 3) {
                    valueString = TimeUtils.getMonthDayString(year, (xValue + 1));
                } else if (timeUnit == 4) {
                    valueString = "第" + (xValue + 1) + "季度";
                }
                return valueString;
            }
        });
        // The renderer draws only the labels that shouldDrawLabel accepts, thinning crowded axes:
        // monthly shows indexes 0, 2, 4 (1月, 3月, 5月 …), weekly every tenth week, daily only first
        // days of months that pass the even-month test, and quarterly every label.
        barChart.setXAxisRenderer(new CrmXAxisRenderer(barChart.getViewPortHandler(), xAxis,
                barChart.getTransformer(YAxis.AxisDependency.LEFT)) {
            @Override
            public boolean drawAllLabels() {
                return false;
            }

            @Override
            public String formatLabel(String label) {
                return label;
            }

            @Override
            public boolean shouldDrawLabel(int index) {
                if (timeUnit == 1) {
                    return index % 2 == 0;
                } else if (timeUnit == 2) {
                    return index % 10 == 0;
                } else if (timeUnit == 3) {
                    // Index 0 is day 1 of the year, so the day-of-year passed on is index plus 1.
                    long millis = TimeUtils.getDayOfYearMillis(year, index + 1);
                    return TimeUtils.isFirstDayOfMonth(millis)
                            && TimeUtils.getMonthOfYear(millis) % 2 == 0;
                } else if (timeUnit == 4) {
                    return true;
                }
                return false;
            }
        });

        Legend legend = barChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.argb(100, 153, 153, 153));
        legend.setXEntrySpace(62f);

        barChart.setMaxVisibleValueCount(60);
        barChart.setAutoScaleMinMaxEnabled(true);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);
        barChart.setNoDataText("");
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.animateY(1000);
        barChart.getAxisLeft().setEnabled(true);
        barChart.getAxisRight().setEnabled(false);

        // If disabled, scaling can be done on x- and y-axis separately
        // 禁止两个轴上的双指缩放
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        // At first configuration no data is set yet, so this guard skips the call then.
        if (barChart.getData() != null) {
            barChart.getData().setHighlightEnabled(true);
        }

    }

    /**
     * Labels any of the four units, including week and day, which can only arrive from saved
     * preferences or the field defaults since the popup offers just month and quarter.
     */
    private void updateTimeUnitText() {
        if (timeUnit == 1) {
            timeUnitView.setText("按月");
        } else if (timeUnit == 2) {
            timeUnitView.setText("按周");
        } else if (timeUnit == 3) {
            timeUnitView.setText("按日");
        } else if (timeUnit == 4) {
            timeUnitView.setText("按季度");
        }
    }

    private void updateScopeText() {
        if (scopeType == 1) {
            scopeTypeView.setText("按负责人");
        } else if (scopeType == 2) {
            scopeTypeView.setText("按签约人");
        }
    }

    /**
     * Resolves selectedIds to contacts; ids that resolve to no contact are left out, and an empty
     * result shows the placeholder in the default colour.
     */
    private void updateDepartmentText() {
        List<Contact> selectedContacts = ContactDoc.getInstance().getContactsByIds(selectedIds);
        if (selectedContacts.isEmpty()) {
            departmentView.setTextColor(getResources().getColor(R.color.color_333333));
            departmentView.setText("选择部门或人员");
        } else {
            departmentView.setTextColor(getResources().getColor(R.color.crm_color_orange));
            // Names are joined with '、' and the trailing separator removed; text longer than 8
            // characters is cut to 8 plus "...", so "销售部、市场部、研发部" (11 characters) shows as
            // "销售部、市场部、...".
            StringBuilder departEms = new StringBuilder();
            for (Contact contactDetail : selectedContacts) {
                departEms.append(contactDetail.getFullName()).append('、');
            }
            if (departEms.length() > 1 && departEms.charAt(departEms.length() - 1) == '、') {
                departEms.deleteCharAt(departEms.length() - 1);
            }
            if (departEms.length() > 8) {
                departmentView.setText(departEms.subSequence(0, 8).toString() + "...");
            } else {
                departmentView.setText(departEms.toString());
            }
        }
    }

    /**
     * Converts a 0-based bar index to the start of its period: months pass the index unchanged,
     * while weeks, days and quarters are counted from 1 and so get index plus 1, e.g. quarterly
     * index 2 becomes the start of quarter 3.
     */
    private void updateSelectedTime(int timeUnitOfYear) {
        if (timeUnit == 1) {
            selectedTime = TimeUtils.getMonthStartMillis(year, timeUnitOfYear);
        } else if (timeUnit == 2) {
            // X轴下标从0开始，按周从1开始计数，所以这里要加1
            selectedTime = TimeUtils.getWeekStartMillis(year, timeUnitOfYear + 1);
        } else if (timeUnit == 3) {
            selectedTime = TimeUtils.getDayOfYearMillis(year, timeUnitOfYear + 1);
        } else if (timeUnit == 4) {
            selectedTime = TimeUtils.getQuarterStartMillis(year, timeUnitOfYear + 1);
        }
    }

    /**
     * Formats the selected period for the header, e.g. "2000年3月" monthly or "2000年第2季度" quarterly,
     * with week and quarter numbers derived from selectedTime.
     */
    private void updateDateText() {
        if (timeUnit == 1) {
            monthView.setText(DateUtils.formatWithPattern(selectedTime, "yyyy年M月"));
        } else if (timeUnit == 2) {
            String text = year + "年第" + TimeUtils.getWeekOfYear(selectedTime) + "周";
            monthView.setText(text);
        } else if (timeUnit == 3) {
            monthView.setText(DateUtils.formatWithPattern(selectedTime, "yyyy年M月d日"));
        } else if (timeUnit == 4) {
            String text = year + "年第" + TimeUtils.getQuarter(selectedTime) + "季度";
            monthView.setText(text);
        }
    }

    /**
     * Both branches send the same filters to different endpoints; on success the first callback
     * argument is taken as the list of per-period models, and on failure the returned message is
     * shown as a toast. The loading indicator is dismissed in both callbacks.
     */
    private void loadData() {
        showLoading();
        if (statisticType == 1) {
            CrmStatisticApiController.getContractAmountCurve(this, year, timeUnit, scopeType, selectedIds, new CrmApiCallback() {
                @Override
                public void onSuccess(Object... args) {
                    List<ContractStatisticModel> statistics = (List<ContractStatisticModel>) args[0];
                    renderChart(statistics);
                    dismissLoading();
                }

                @Override
                public void onFailure(String json) {
                    Toast.makeText(CrmContractStatisticsActivity.this, json, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            });
        } else if (statisticType == 2) {
            CrmStatisticApiController.getPaidAmountCurve(this, year, timeUnit, scopeType, selectedIds, new CrmApiCallback() {
                @Override
                public void onSuccess(Object... args) {
                    List<ContractStatisticModel> statistics = (List<ContractStatisticModel>) args[0];
                    renderChart(statistics);
                    dismissLoading();
                }

                @Override
                public void onFailure(String json) {
                    Toast.makeText(CrmContractStatisticsActivity.this, json, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Replaces the cached series and builds one stacked bar per period, then highlights the bar
     * whose period start equals selectedTime, or bar 0 when none matches.
     */
    private void renderChart(List<ContractStatisticModel> result) {
        List<BarEntry> entries = new ArrayList<>();
        statistics.clear();
        statistics.addAll(result);
        int selectedIndex = 0;
        int size = statistics.size();
        float mMaxYValue = 0.0f;
        float minYValue = 0.0f;
        String[] stackLabels;
        // Each bar's period start is recomputed with the same index rules as updateSelectedTime,
        // so a selection restored from preferences lands on the same bar after a reload.
        for (int i = 0; i < size; i++) {
            if (timeUnit == 1) {
                if (selectedTime == TimeUtils.getMonthStartMillis(year, i)) {
                    selectedIndex = i;
                }
            } else if (timeUnit == 2) {
                // X轴的值是按照从0开始算的，前端传给后台的时候是从1开始算的
                if (selectedTime == TimeUtils.getWeekStartMillis(year, i + 1)) {
                    selectedIndex = i;
                }
            } else if (timeUnit == 3) {
                if (selectedTime == TimeUtils.getDayOfYearMillis(year, i + 1)) {
                    selectedIndex = i;
                }
            } else if (timeUnit == 4) {
                if (selectedTime == TimeUtils.getQuarterStartMillis(year, i + 1)) {
                    selectedIndex = i;
                }
            }
            // The bar is stacked as count1 plus the remainder count2 − count1, so the stack's
            // total height equals count2; for count1 30 and count2 100 the segments are 30 and 70.
            float[] floatVar = {0.0f, 0.0f};
            if (statisticType == 1) {
                ContractStatisticModel statisticModel = statistics.get(i);
                floatVar[0] = (float) statisticModel.count1;
                floatVar[1] = (float) (statisticModel.count2 - floatVar[0]);
            } else if (statisticType == 2) {
                ContractStatisticModel statisticModel = statistics.get(i);
                floatVar[0] = (float) statisticModel.count1;
                floatVar[1] = (float) (statisticModel.count2 - floatVar[0]);
            }
            // Tracks the tallest value of count1 or count2 across all bars, which computeAxisMax
            // turns into the left axis ceiling.
            if (Math.max(floatVar[0], floatVar[0] + floatVar[1]) > mMaxYValue) {
                mMaxYValue = Math.max(floatVar[0], floatVar[0] + floatVar[1]);
            }
            if (Math.min(floatVar[0], floatVar[0] + floatVar[1]) < minYValue) {
                minYValue = Math.min(floatVar[0], floatVar[0] + floatVar[1]);
            }
            entries.add(new BarEntry(i, floatVar));
        }
        // A time-unit switch overrides any match found above, because selectedTime still refers to
        // a period of the previous unit.
        if (resultTypeChanged) {
            resultTypeChanged = false;
            //时间单位切换时，重置选中项
            selectedIndex = 0;
        }
        BarDataSet set1;

        set1 = new BarDataSet(entries, "");
        int[] colors;
        // The first colour fills the count1 segment and the second, lighter colour fills the
        // remainder up to count2, in the same order as the stack labels.
        if (statisticType == 1) {
            stackLabels = new String[]{"合同回款金额", "合同金额"};
            set1.setHighLightColor(Color.parseColor("#FC8D20"));
            colors = new int[]{
                    Color.parseColor("#FEA956"),
                    Color.parseColor("#33FEA956")};
        } else {
            stackLabels = new String[]{"合同回款记录", "合同回款计划"};
            set1.setHighLightColor(Color.parseColor("#FFB487"));
            colors = new int[]{
                    Color.parseColor("#FF855A"),
                    Color.parseColor("#FFE7DE")};
        }
        set1.setStackLabels(stackLabels);
        set1.setDrawValues(false);
        set1.setHighLightAlpha(255);
        set1.setColors(colors);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        // The axis maximum is set before setData so the chart is drawn with the rounded ceiling
        // rather than the raw maximum.
        barChart.getAxisLeft().setAxisMaxValue(computeAxisMax(mMaxYValue));
        BarData data = new BarData(dataSets);
        barChart.setData(data);
        barChart.invalidate();

        // Passing true makes the chart call onValueSelected, which updates selectedTime, the date
        // header and the summary; these texts are filled only through this path after each load.
        barChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
        barChart.animateY(1000);

        // Announces the freshly loaded series with its statistic type so other subscribers can
        // update from the same data.
        EventBus.getDefault().post(new OnContractStaticsChangedEvent(statisticType, result));
    }

    /**
     * Handles the filter bar; each popup tap flips its arrow up and shows the shadow, and the
     * popup's dismiss listener restores both.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.condition_year://筛选年
                    yearView.setCompoundDrawables(null, null,
                            getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                    findView(R.id.view_shadow).setVisibility(View.VISIBLE);
                    yearPopup.showAsDropDown(findView(R.id.top_divider));
                    break;
                case R.id.condition_time_unit://筛选时间单位
                    timeUnitView.setCompoundDrawables(null, null,
                            getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                    findView(R.id.view_shadow).setVisibility(View.VISIBLE);
                    timeUnitPopup.showAsDropDown(findView(R.id.top_divider));
                    break;
                case R.id.condition_department://筛选部门
                    // The controller is created once, but loadScope runs on every tap, so the
                    // picker always opens with the scope as it is loaded now.
                    if (scopeController == null) {
                        scopeController = new ContactScopeController(CrmContractStatisticsActivity.this);
                        scopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                            @Override
                            public void onScopeReady(List<Long> depIds, List<Long> empIds) {
                                // The contact picker opens with the current selection checked;
                                // confirming replaces selectedIds, refreshes the label, saves the
                                // ids under the current statistic type's key and reloads.
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                                        selectedIds, new ContactBookParam.ISelect() {
                                            @Override
                                            public boolean onSelect(List<Long> ids, int action) {
                                                selectedIds.clear();
                                                selectedIds.addAll(ids);
                                                updateDepartmentText();
                                                String pref = statisticType == 1 ?
                                                        "contractDepContacts" :
                                                        "contractPlanDepContacts";
                                                sp.edit().putString(pref, StringUtils.joinLongs(ids)).apply();
                                                loadData();
                                                return true;
                                            }
                                        });
                                // The picker lists a collapsed "部门" section first, only when
                                // department ids exist, followed by the employee sections grouped
                                // by ContactDoc.
                                ArrayList<ContactSection> sectionList = new ArrayList<>();
                                ArrayList<ContactSection> depSection = new ArrayList<>();
                                if (!depIds.isEmpty()) {
                                    ContactSection section = new ContactSection();
                                    section.collapsed = true;
                                    section.title = "部门";
                                    section.contacts = ContactDoc.getInstance().getContactsByIds((Collection) depIds);
                                    depSection.add(section);
                                }
                                ArrayList<ContactSection> empSections = new ArrayList<>();
                                ContactDoc.groupIntoSections(ContactDoc.getInstance().getContactsByIds((Collection) empIds), empSections);
                                sectionList.addAll(depSection);
                                sectionList.addAll(empSections);
                                param.sourceSections = sectionList;
                                param.bGlobalSearch = false;
                                ContactBookActivity.runActivity(CrmContractStatisticsActivity.this, param);
                            }
                        });
                    }
                    scopeController.loadScope();
                    break;
                case R.id.condition_scope_type://范围：负责人、签约人
                    scopeTypeView.setCompoundDrawables(null, null,
                            getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                    findView(R.id.view_shadow).setVisibility(View.VISIBLE);
                    scopePopup.showAsDropDown(findView(R.id.top_divider));
                    break;
                case R.id.top_layout:
                    // Only the amount screen opens the detail list, matching the detail icon shown
                    // in initViews.
                    if (statisticType == 1) {
                        startActivity(ContractStatisticListActivity.buildIntent(CrmContractStatisticsActivity.this));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        int selectedIndex = (int) h.getX();
        updateSelectedTime(selectedIndex);
        updateDateText();
        ContractStatisticModel model = statistics.get(selectedIndex);
        if (model != null) {
            showSummary(model);
        }
        // Persisting the selection lets the next launch reopen on the same period for this
        // statistic type.
        String pref = statisticType == 1 ? "contract_amount_selected_time" :
                "contract_plan_selected_time";
        sp.edit().putLong(pref, selectedTime).apply();
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Shows count1 as a whole-number percentage of count2, cut toward zero (30 of 120 gives 25%),
     * and anything above 100 as "超100%", along with both amounts.
     */
    private void showSummary(ContractStatisticModel model) {
        if (statisticType == 1) {
            int amountPercent = (int) ((model.count1 / model.count2) * 100);
            countView.setTextColor(Color.parseColor("#ff855a"));
            countView.setText(amountPercent <= 100 ? amountPercent + "%" : "超100%");
            tvContract1.setText("合同回款金额:" + formatAmount(model.count1));
            tvContract2.setText("合同金额:" + formatAmount(model.count2));
        } else if (statisticType == 2) {
            int amountPercent = (int) ((model.count1 / model.count2) * 100);
            countView.setTextColor(Color.parseColor("#ff855a"));
            countView.setText(amountPercent <= 100 ? amountPercent + "%" : "超100%");
            tvContract1.setText("合同回款记录:" + formatAmount(model.count1));
            tvContract2.setText("合同回款计划:" + formatAmount(model.count2));
        }
    }

    /**
     * Divides by 10000 while the value is at least 10000, moving through 万, 亿 and 万亿 and stopping
     * after 万亿; e.g. 123456789 becomes 1.23456789 with 亿 and prints "1.23亿", while 9999 prints
     * "9999.00".
     */
    private String formatAmount(double amount) {
        String unit = "";
        //转化成万
        DecimalFormat df = new DecimalFormat("#0.00");
        df.setMinimumFractionDigits(2);
        int i = 0;
        while (amount >= 10000) {
            amount /= 10000;
            switch (i) {
                case 0:
                    unit = "万";
                    break;
                case 1:
                    unit = "亿";
                    break;
                case 2:
                    unit = "万亿";
                    break;
            }
            if (i == 2) {//不在要求此数量级
                break;
            }
            i++;
        }
        return df.format(amount) + unit;
    }

    /**
     * Adds a single toolbar item titled "排行榜" that opens the ranking screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setTitle("排行榜");
        item.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.iv_right) {
            // Passes the current selectedTime and timeUnit to the ranking screen, with 4 for the
            // amount screen and 5 otherwise.
            startActivity(statisticType == 1 ?
                    CrmRankActivity.buildIntent(this, selectedTime, timeUnit, 4) :
                    CrmRankActivity.buildIntent(this, selectedTime, timeUnit, 5));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads when the receivable record list changes elsewhere; this needs the EventBus
     * registration made in onCreate.
     */
    public void onEvent(OnReceivableRecordListChangedEvent event) {
        loadData();
    }

    /**
     * Reloads when a contract model is reported as updated.
     */
    public void onEvent(OnUpdateEvent<ContractModel> event) {
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate, so a destroyed screen no longer
        // reacts to reload events.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Rounds the maximum up to a readable ceiling: the value is divided by 10 until below 1, then
     * two digits are kept and scaled back, plus 1. For 1234 this gives 0.1234 with a factor of
     * 10000, (int)(13.34) = 13, so 1300 + 1 = 1301.
     */
    private float computeAxisMax(float maxY) {
        float eMulti = 1;
        while (maxY >= 1) {
            maxY /= 10;
            eMulti *= 10;
        }
        float rangeMax = ((int) ((maxY + 0.01) * 100) * eMulti / 100) + 1;
        // Small maxima, including an all-zero series, produce a ceiling below 6, so the axis top
        // never falls under 6.
        return rangeMax >= 6 ? rangeMax : 6;
    }

}
