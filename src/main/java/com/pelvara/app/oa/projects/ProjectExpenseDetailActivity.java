/*
 * Shows a project's expense breakdown as a chart with a summary header, in one of two modes chosen
 * by the title string passed in: per-member spending as single bars, or actual versus budget
 * spending per expense category as grouped bars with a ratio line. actionStart stores the two
 * models in static fields and starts the activity. onCreate copies their lists into instance
 * lists, styles the chart, and then refreshChart builds the data for the active mode. Tapping a
 * bar sends the selected index to the same summary methods that show the first item when the
 * screen opens.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectExpenseModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseStaffModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectExpenseDetailActivity extends BaseActivity {
    @BindView(R.id.empty_image)
    ImageView emptyImage;
    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.tv_empty_hint)
    TextView tvEmptyHint;
    @BindView(R.id.empty_view)
    RelativeLayout emptyView;
    @BindView(R.id.content_title)
    TextView contentTitle;
    @BindView(R.id.record_count)
    TextView recordCount;
    @BindView(R.id.record_count_ratio)
    TextView recordCountRatio;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.tvTotalMoney)
    TextView tvTotalMoney;
    @BindView(R.id.layout)
    RelativeLayout layout;
    @BindView(R.id.month_indicator)
    TopIndicatorDivider mTopIndicator;
    @BindView(R.id.combindChart)
    CrmCombinedChart combindChart;

    /**
     * Held statically rather than carried in the Intent, so onCreate reads whatever the most
     * recent actionStart call stored; when either is null, loadExpenseData leaves its list empty
     * and that mode shows the empty view.
     */
    private static ProjectExpenseModel projectExpenseModel;
    private static ProjectExpenseStaffModel projectExpenseStaffModel;
    public static final String TITLE = "title";
    /**
     * Left-axis label format for values of 10000 and above: 25000 is divided to 2.5 and shown as
     * "2.5w".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##.#");
    private int selectedIndex;

    /**
     * Instance copies of the model lists, filled once in onCreate; list index i is the x position
     * of the i-th bar or bar group, which the selection listener and the x-axis formatter rely on.
     */
    private List<ProjectExpenseModel.ProjectBudgetViewsBean> budgetViews = new ArrayList<>();
    private List<ProjectExpenseStaffModel.UserExpenseBean> userExpenses = new ArrayList<>();
    private String chartTitle;
    private int[] barColors;
    private int[] chartColors;

    /**
     * Precondition: bundle must be non-null, since getSerializable is called on it directly; the
     * models are read under the keys "expenseModel" and "expenseStaffModel". The title travels in
     * the Intent under TITLE and later chooses the chart mode by matching string resources.
     */
    public static void actionStart(Context context, String title, Bundle bundle) {
        projectExpenseModel = (ProjectExpenseModel) bundle.getSerializable("expenseModel");
        projectExpenseStaffModel = (ProjectExpenseStaffModel) bundle.getSerializable("expenseStaffModel");
        Intent intent = new Intent(context, ProjectExpenseDetailActivity.class);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_expense_detail);
        ButterKnife.bind(this);
        initToolbar();
        barColors = new int[]{Color.parseColor("#55b8ff"),
                Color.parseColor("#48c2a9"),
                Color.parseColor("#ffa589"),
                Color.parseColor("#90a6b2"),
                Color.parseColor("#f8cc51")};
        // Index 0 colours the actual-spend bars and the highlighted summary text, index 1 the
        // budget bars, and index 2 the ratio line.
        chartColors = new int[]{Color.parseColor("#2DC4A9"),
                Color.parseColor("#96E1D4"),
                Color.parseColor("#F6CE6C")};
        chartTitle = getIntent().getStringExtra(TITLE);
        setTitle(chartTitle);
        mTopIndicator.drawArrowFromCenter(true);
        // Must run before setBoardBarChartStyle, which sizes the initial zoom from the list
        // lengths and then builds the chart data from those lists.
        loadExpenseData();
        setBoardBarChartStyle();
        combindChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // For grouped bars the highlight x is the bar's own shifted x; casting truncates
                // it back to the category index, while rounding the entry x below tells the two
                // bars of a group apart (see getGroupStatuses).
                int position = (int) h.getX();
                if (!(e instanceof BarEntry)) {
                    return;
                }
                BarEntry barEntry = (BarEntry) e;
                int xposition = Math.round(barEntry.getX());
                selectedIndex = position;
                // Any title other than the actual-vs-budget one is handled as member mode here.
                if (getString(R.string.project_actual_vs_budget).equals(chartTitle)) {
                    showBudgetExpense(position, xposition);
                    // showSummary sets no colour in budget mode, so the highlight colour is
                    // applied here instead.
                    setSummaryTextColor(chartColors[0]);
                } else {
                    showMemberExpense(position);
                }

            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    /**
     * Appends rather than replaces, so it relies on being called once per activity instance while
     * both lists are still empty.
     */
    private void loadExpenseData() {
        if (projectExpenseModel != null && !CollectionUtils.isNullOrEmptyList(projectExpenseModel.getProjectBudgetViews())) {
            for (ProjectExpenseModel.ProjectBudgetViewsBean item :
                    projectExpenseModel.getProjectBudgetViews()) {
                budgetViews.add(item);
            }
        }
        if (projectExpenseStaffModel != null && !CollectionUtils.isNullOrEmptyList(projectExpenseStaffModel.getUserExpense())) {
            for (ProjectExpenseStaffModel.UserExpenseBean item :
                    projectExpenseStaffModel.getUserExpense()) {
                userExpenses.add(item);
            }
        }
    }

    private void showMemberExpense(int position) {
        // Positions past the end of the list leave the header unchanged.
        if (userExpenses.size() > 0 && position < userExpenses.size()) {
            showSummary(userExpenses.get(position).getMemberName(), userExpenses.get(position).getMoney(), "");
        }
    }

    /**
     * position is the category index and xposition the rounded bar x; they are equal only for the
     * actual-spend bar, which selects amountUse and the actual label, otherwise money and the
     * budget label. The ratio text multiplies the fraction by 100, so 0.4567 is shown as 45.67%.
     */
    private void showBudgetExpense(int position, int xposition) {
        String label = position == xposition ? "-实际费用" : "-预算费用";
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        if (budgetViews.size() > 0 && position < budgetViews.size()) {
            showSummary(budgetViews.get(position).getExpenseName() + label,
                    position == xposition ? budgetViews.get(position).getAmountUse() : budgetViews.get(position).getMoney(),
                    "预算消耗比" + decimalFormat.format(budgetViews.get(position).getPercentage() * 100.0) + "%");
        }
    }

    public void setBoardBarChartStyle() {
        combindChart.setScaleXEnabled(false);
        combindChart.setScaleYEnabled(false);
        combindChart.setMaxVisibleValueCount(60);
        combindChart.setDrawBarShadow(false);
        combindChart.setDrawValueAboveBar(true);
        Description des = new Description();
        des.setText("");
        combindChart.setDescription(des);
        combindChart.setNoDataText("");
        combindChart.setPinchZoom(true);
        combindChart.setDrawGridBackground(false);
        combindChart.animateY(1000);
        combindChart.setExtraBottomOffset(25);
        combindChart.getAxisLeft().setEnabled(true);
        combindChart.getAxisRight().setEnabled(false);
        combindChart.setTouchEnabled(true);
        combindChart.setDragEnabled(true);
        combindChart.setScaleEnabled(false);
        Matrix matrix = new Matrix();
        // Zooms the x axis by calcBarWidth of the active mode's item count, so with many bars only
        // part of the chart is visible and the user drags sideways; scaling is turned off above,
        // so this zoom stays fixed.
        matrix.postScale(calcBarWidth(getString(R.string.project_staff_of_cost).equals(chartTitle) ?
                userExpenses.size() : budgetViews.size()), 1);
        // Applies the zoom matrix without redrawing; the redraw comes from invalidate in
        // refreshChart once data is set.
        combindChart.getViewPortHandler().refresh(matrix, combindChart, false);
        combindChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });
        combindChart.dispatchSetSelected(true);
        /**
         * 设置右轴样式
         */
        YAxis axisRight = combindChart.getAxisRight();
        axisRight.setEnabled(false);
        axisRight.setDrawAxisLine(false);
        axisRight.setAxisMinimum(0f);
        axisRight.setDrawGridLines(false);
        axisRight.setLabelCount(6);
        axisRight.setGridColor(Color.parseColor("#999999"));
        axisRight.setSpaceBottom(0f);
        /**
         * 设置左轴坐标数据
         */
        YAxis axisLeft = combindChart.getAxisLeft();
        axisLeft.setEnabled(true);
        axisLeft.setDrawGridLines(true);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setDrawZeroLine(false);
        axisLeft.setGridLineWidth(0.7f);
        axisLeft.setLabelCount(6);
        axisLeft.setGridColor(getResources().getColor(R.color.color_E6E6E6));
        axisLeft.setTextColor(getResources().getColor(R.color.color_999999));
        axisLeft.setSpaceBottom(0f);
        axisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels are rounded first, so 9999.6 becomes 10000 and takes the "w" branch,
                // 25000 shows as "2.5w", and smaller values print as whole numbers such as 850.
                float roundLabel = Math.round(value);
                String formatText = "";
                if (roundLabel >= 10000) {
                    formatText = roundLabel >= 10000 ? decimalFormat.format(roundLabel / 10000) + "w" : "";
                } else {
                    formatText = Math.round(value) + "";
                }
                return formatText;
            }
        });
        XAxis xAxis = combindChart.getXAxis();
        // The x axis and its labels are shown only in member mode, where each label is a member
        // name.
        xAxis.setEnabled(getString(R.string.project_staff_of_cost).equals(chartTitle));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-40f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setCenterAxisLabels(true);// 设置值居中显示
        // Replaced per mode by refreshChart.
        xAxis.setAxisMinimum(-0.25f);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResources().getColor(R.color.color_999999));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Member bars sit at integer x, so truncating the axis value gives the list index;
                // values outside the list and budget mode get no label.
                int index = (int) value;
                if (getString(R.string.project_staff_of_cost).equals(chartTitle)) {
                    if (index >= 0 && index < userExpenses.size()) {
                        ProjectExpenseStaffModel.UserExpenseBean expenseBean = userExpenses.get(index);
                        return expenseBean.getMemberName();
                    }
                }
                return null;
            }
        });
        Legend l = combindChart.getLegend();
        l.setEnabled(false);
        refreshChart();
    }

    private void refreshChart() {
        CombinedData data = new CombinedData();
        XAxis xAxis = this.combindChart.getXAxis();
        // Picks the data by matching the title to one of two string resources; any other title
        // leaves the chart without data.
        if (getString(R.string.project_staff_of_cost).equals(chartTitle)) {
            // Only fills the empty view's image and text; the view itself is made visible below
            // only when there is no data.
            showEmptyState();
            BarData combinedStatuses = getCombinedStatuses();
            if (combinedStatuses != null) {
                data.setData(combinedStatuses);
                // Pads half a unit on both sides so the 0.5-wide bars at x = 0 and x = n - 1 lie
                // fully inside the axis; with 3 members the range is -0.5 to 2.5.
                xAxis.setAxisMinimum(-.5f);
                xAxis.setAxisMaximum(data.getXMax() + 0.5f);
                combindChart.setData(data);
                combindChart.invalidate();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Shows the first member in the header right away, before any tap; does nothing when
            // the list is empty.
            showMemberExpense(0);
        } else if (getString(R.string.project_actual_vs_budget).equals(chartTitle)) {
            showEmptyState();
            combindChart.setVisibility(View.VISIBLE);
            combindChart.drawRoundCorner(false);
            BarData barData = getGroupStatuses();
            LineData lineData = buildRatioLineData("");
            if (barData != null) {
                data.setData(barData);
                // lineData is null only when budgetViews is empty, which barData != null already
                // rules out.
                data.setData(lineData);
                xAxis.setAxisMinimum(-0.25f);
                // The maximum follows the largest x across bars and line, which is the last
                // group's budget bar, plus half a unit of padding.
                xAxis.setAxisMaximum(data.getXMax() + 0.5f);
                combindChart.setData(data);
                ((LinearLayout) findViewById(R.id.llRoot)).setVisibility(View.VISIBLE);
                combindChart.invalidate();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // (0, 0) picks the first category's actual-spend bar for the initial header.
            showBudgetExpense(0, 0);
        }
    }

    /**
     * Returns null when there are no members, which refreshChart treats as the empty state.
     */
    public BarData getCombinedStatuses() {
        if (userExpenses.size() == 0) {
            return null;
        }
        // Turns centred labels off again, after setBoardBarChartStyle turned them on, so each name
        // sits under its bar at integer x.
        combindChart.getAxisRight().setEnabled(false);
        combindChart.getXAxis().setCenterAxisLabels(false);
        ArrayList<BarEntry> arrayLists = new ArrayList<>();
        for (int i = 0; i < userExpenses.size(); i++) {
            // Only the first 100 members get bars, matching the zoom cap in calcBarWidth; the
            // header can still show any member by index.
            if (i < 100) {
                ProjectExpenseStaffModel.UserExpenseBean userExpenseBean = userExpenses.get(i);
                // Blank money is drawn as 0; any other non-numeric text makes parseFloat throw.
                float money = TextUtils.isEmpty(userExpenseBean.getMoney()) ? 0 : Float.parseFloat(userExpenseBean.getMoney());
                arrayLists.add(new BarEntry(i, money));
            }
        }
        BarDataSet pinghui = new BarDataSet(arrayLists, "");
        pinghui.setColor(chartColors[0]);
        pinghui.setDrawValues(false);
        pinghui.setAxisDependency(YAxis.AxisDependency.LEFT);
        pinghui.setHighlightEnabled(true);
        pinghui.setHighLightColor(getResources().getColor(R.color.color_BBBBBB));
        ArrayList<IBarDataSet> bars = new ArrayList<>();
        // This set, with one fixed colour, is the only one added to the chart's bar data.
        BarDataSet barDataSet = new BarDataSet(arrayLists, "");
        barDataSet.setDrawValues(false);
        barDataSet.setColors(new int[]{Color.parseColor("#2DC4A9")});
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightColor(getResources().getColor(R.color.color_BBBBBB));
        bars.add(barDataSet);
        BarData data = new BarData(bars);
        data.setBarWidth(0.5f);
        return data;
    }


    /**
     * Returns null for an empty list; otherwise two data sets over the same categories, first
     * actual and then budget, which is the order groupBars lays them out in.
     */
    public BarData getGroupStatuses() {

        if (budgetViews.size() == 0) {
            return null;
        }
        ArrayList<BarEntry> priceValues = new ArrayList<>();//实际费用
        ArrayList<BarEntry> priceValues1 = new ArrayList<>();//预算费用
        for (int i = 0; i < budgetViews.size(); i++) {
            ProjectExpenseModel.ProjectBudgetViewsBean expenseBean = budgetViews.get(i);
            // Blank amounts count as 0; other non-numeric text makes parseFloat throw.
            float amountUse = TextUtils.isEmpty(expenseBean.getAmountUse()) ? 0 : Float.parseFloat(expenseBean.getAmountUse());
            float money = TextUtils.isEmpty(expenseBean.getMoney()) ? 0 : Float.parseFloat(expenseBean.getMoney());
            priceValues.add(new BarEntry(i, amountUse));
            priceValues1.add(new BarEntry(i, money));
        }
        BarDataSet pinghui = new BarDataSet(priceValues, "");
        pinghui.setColor(chartColors[0]);
        pinghui.setDrawValues(false);
        pinghui.setAxisDependency(YAxis.AxisDependency.LEFT);
        pinghui.setHighlightEnabled(true);
        pinghui.setHighLightColor(getResources().getColor(R.color.color_BBBBBB));

        BarDataSet pinghuiHuikuan = new BarDataSet(priceValues1, "");
        pinghuiHuikuan.setColors(new int[]{chartColors[1]});
        pinghuiHuikuan.setDrawValues(false);
        pinghuiHuikuan.setAxisDependency(YAxis.AxisDependency.LEFT);
        pinghuiHuikuan.setHighlightEnabled(true);
        pinghuiHuikuan.setHighLightColor(getResources().getColor(R.color.color_BBBBBB));

        BarData data = new BarData(pinghui, pinghuiHuikuan);

        data.setBarWidth(0.3f);
        // Each group spans 2 × (0.3 + 0.05) + 0.3 = 1.0, so group i covers i to i + 1, with the
        // actual bar at i + 0.325 and the budget bar at i + 0.675. Rounding gives i and i + 1
        // while truncation gives i for both, which is how the selection listener tells them apart.
        data.groupBars(0f, 0.3f, 0.05f);
        return data;
    }

    /**
     * Returns null for an empty list; the label argument becomes the data set label.
     */
    private LineData buildRatioLineData(String label) {
        if (budgetViews.size() == 0) {
            return null;
        }
        LineData lineData = new LineData();
        ArrayList<Entry> lineEntries = new ArrayList<>();
        for (int i = 0; i < budgetViews.size(); i++) {
            // i + 0.5 is the centre of group i, so each ratio point sits between that group's two
            // bars.
            lineEntries.add(new Entry(i + 0.5f, (float) budgetViews.get(i).getPercentage()));
        }
        LineDataSet xiaoshouLineSet = new LineDataSet(lineEntries, label);
        xiaoshouLineSet.setColor(chartColors[2]);
        xiaoshouLineSet.setLineWidth(1.0f);
        xiaoshouLineSet.setMode(LineDataSet.Mode.LINEAR);
        xiaoshouLineSet.setDrawCircles(false);
        xiaoshouLineSet.setDrawValues(false);
        xiaoshouLineSet.setDrawHighlightIndicators(false);
        // The ratio values are fractions such as 0.45; putting them on the hidden right axis,
        // which has its own range from 0, keeps them from being flattened against the money scale
        // of the left axis.
        xiaoshouLineSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        lineData.addDataSet(xiaoshouLineSet);
        return lineData;
    }

    protected void showEmptyState() {
        emptyImage.setImageResource(R.drawable.empty_no_content);
        tvEmptyTitle.setText("暂无数据");
        tvEmptyHint.setVisibility(View.GONE);
    }

    /**
     * alias is shown only in budget mode; member mode hides the ratio view and uses the fixed
     * member colour.
     */
    private void showSummary(String title, String total, String alias) {
        contentTitle.setText(title);
        if (getString(R.string.project_staff_of_cost).equals(chartTitle)) {
            setSummaryTextColor(Color.parseColor("#2DC4A9"));
            recordCountRatio.setVisibility(View.GONE);
            tvTotal.setVisibility(View.GONE);
            tvTotalMoney.setVisibility(View.GONE);
        } else {
            tvTotal.setVisibility(View.GONE);
            tvTotalMoney.setVisibility(View.GONE);
            recordCountRatio.setVisibility(View.VISIBLE);
            recordCountRatio.setText(alias);
        }
        // Blank text or the literal text "null" shows as 0; other non-numeric text makes
        // BigDecimal throw.
        BigDecimal amount = new BigDecimal(TextUtils.isEmpty(total) || "null".equals(total) ? "0" : total);
        recordCount.setText(StringUtils.formatMoney(amount, false));
    }

    private void setSummaryTextColor(int color) {
        recordCount.setTextColor(color);
        recordCountRatio.setTextColor(color);
    }


    @Override
    protected void onDestroy() {
        // The chart is cleared after super.onDestroy; any exception from either step is printed
        // and swallowed instead of propagating.
        try {
            super.onDestroy();
            combindChart.destroyDrawingCache();
            combindChart.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Up to 10 bars: 1.25. For 11 to 100 bars: cnt / 10 * 1.2, so 20 gives 2.4. Above 100: the
     * same zoom as for 100.
     */
    private float calcBarWidth(int cnt) {
        if (cnt <= 10) {
            return 1.25f;
        } else if (cnt <= 100) {
            return cnt / 10f * 1.2f;
        }
        return 100 / 10f * 1.2f;
    }
}
