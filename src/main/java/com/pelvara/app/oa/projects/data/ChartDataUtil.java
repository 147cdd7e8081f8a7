/*
 * Static helpers that turn project statistics, budget and expense models into MPAndroidChart data
 * objects, and apply a fixed look to pie, line, bar and combined charts. The setup methods style a
 * chart and the create methods build the data, so a caller normally runs a setup method, then
 * passes the created data to the chart's setData. populateLineChart does both steps at once and
 * also redraws. setupChart is shared by most of the setup methods: it restyles the paint used for
 * the no-data text. No state is kept between calls.
 */
package com.pelvara.app.oa.projects.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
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
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectExpenseModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseStaffModel;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChartDataUtil {

    /**
     * Builds one slice per value, labelled with the text at the same index, so texts must be at
     * least as long as datas or the loop throws. Colors are applied to slices in order. Values are
     * hidden because setupPieChart also hides slice text.
     */
    public static PieData createPieData(int[] datas, int[] colors, String[] texts) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        for (int i = 0; i < datas.length; i++) {
            entries.add(new PieEntry(datas[i], texts[i]));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(1f);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        return data;
    }


    /**
     * Same as createPieData, but each slice is labelled with its index as text, and the method
     * returns null when the values add up to zero. Then the chart shows its no-data text instead
     * of an empty ring. For example, {0,0,0} gives null, and so does {2,-2}, because only the sum
     * is checked.
     */
    public static PieData createPieDataIfNonZero(int[] datas, int[] colors) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        int sum=0;
        for (int i = 0; i < datas.length; i++) {
            entries.add(new PieEntry(datas[i], i + ""));
            sum+=datas[i];
        }
        if(sum==0) {
            return null;
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(1f);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        return data;
    }

    /**
     * The description is blanked before setupChart so that no default description text is drawn;
     * the chart is static, with touch, highlight and rotation turned off.
     */
    public static void setupPieChart(CrmPieChart pieChart) {
        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);

        setupChart(pieChart);

        pieChart.setNoDataText("暂无数据");
        pieChart.setDrawSliceText(false);
        pieChart.setTouchEnabled(false);
        pieChart.setHighlightEnabled(false);

        pieChart.setDrawCenterText(false);
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        // radius of the center hole in percent of maximum radius
        pieChart.setHoleRadius(45f);
        pieChart.setTransparentCircleColor(Color.WHITE);
        // A rotation of 270 degrees starts the first slice at the top of the ring rather than at
        // the right.
        pieChart.setRotationAngle(270);
        pieChart.setTransparentCircleRadius(45f);
        pieChart.setRotationEnabled(false);

        pieChart.getLegend().setEnabled(false);
    }

    /**
     * Gives a bare sparkline look: the axes, grid, labels and legend are hidden, and touch is off,
     * so the chart only shows the two lines from createLineData.
     */
    public static void setupLineChart(CrmLineChart lineChart ) {

        lineChart.getLegend().setEnabled(false);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        // The left axis is pinned at zero so the lowest count sits on the bottom edge rather than
        // being scaled up from the minimum.
        leftAxis.setStartAtZero(true);
        leftAxis.setAxisMinValue(0f);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));

        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(Color.argb(100, 153, 153, 153));
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);

        setupChart(lineChart);
        lineChart.setNoDataText("暂无数据");
        lineChart.setDrawGridBackground(true);
        lineChart.setGridBackgroundColor(0);

        lineChart.setTouchEnabled(false);

        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setHighlightEnabled(false);

        lineChart.animateX(1000);
    }

    /**
     * Returns null for a null or empty list. Otherwise it builds two series that share x positions
     * 0..n-1, created counts first and completed counts second, so the later set is drawn on top.
     */
    public static LineData createLineData(List<ProjectStatisticModel> statistics) {
        if (CollectionUtils.isNullOrEmptyList(statistics)) {
            return null;
        }
        ArrayList<Entry> zeroEntries = new ArrayList<>();
        ArrayList<Entry> oneEntries = new ArrayList<>();

        for (int i = 0; i < statistics.size(); i++) {
            zeroEntries.add(new Entry(i, statistics.get(i).created));
            oneEntries.add(new Entry(i, statistics.get(i).completed));
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        addLineDataSet(dataSets, zeroEntries, "", Color.parseColor("#EBEBEB"));
        addLineDataSet(dataSets, oneEntries, "", Color.parseColor("#1AB394"));
        LineData data = new LineData(dataSets);
        // Truncates to a whole number, e.g. 3.7 becomes "3", since the values are counts.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return ""+(int)value;
            }
        });
        data.setDrawValues(false);
        return data;
    }

    /**
     * Appends to the caller's list rather than returning a set, so the call order decides the draw
     * order. Each set is bound to the left axis, which the line setup methods configure.
     */
    public static void addLineDataSet(List<ILineDataSet> sets, List<Entry> entries, String
            label, int color) {
        LineDataSet set1 = new LineDataSet(entries, label);
        set1.setColor(color);
        set1.setLineWidth(2f);
        set1.setDrawCircles(false);

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawValues(false);
        set1.setDrawHorizontalHighlightIndicator(false);
        sets.add(set1);
    }

    /**
     * Hides both axes, the legend and interaction, leaving only the stacked bars from
     * createBarData.
     */
    public static void setupBarChart(BarChart chart) {
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        
        setupChart(chart);

        chart.setNoDataText("暂无数据");
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.setMaxVisibleValueCount(50);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);
        chart.getAxisLeft().setAxisMinValue(0);
        chart.getAxisLeft().setStartAtZero(true);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);

        // This only affects data already attached to the chart. Data set after this call keeps its
        // own highlight setting, which createBarData turns off anyway.
        if (chart.getData() != null) {
            BarData barData = (BarData) chart.getData();
            barData.setHighlightEnabled(false);
        }
        chart.setOnChartValueSelectedListener(null);

        chart.animateY(1000);
    }

    public static BarData createBarData(List<ProjectStatisticModel> statistics, String label) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        if (statistics.size() == 0) return null;
        Collections.reverse(statistics);

        for (int i = 0; i < statistics.size(); i++) {
            ProjectStatisticModel model = statistics.get(i);
            yVals1.add(new BarEntry(i, new float[]{model.done,model.todo}));
        }

        ArrayList<IBarDataSet> sets = new ArrayList<>();
        BarDataSet set1;
        set1 = new BarDataSet(yVals1, label);
        set1.setStackLabels(new String[]{"已完成","进行中"});
        set1.setDrawValues(false);
        set1.setColors(new int[]{Color.parseColor("#1AB394"),Color.parseColor("#d2f0ea")});
        set1.setHighLightColor(Color.parseColor("#aa1AB3aa"));
        set1.setHighlightEnabled(false);
        sets.add(set1);
        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                // The drawn value is used as an index into the reversed list, and anything out of
                // range gives an empty label.
                int index = (int)value;
                int size = statistics.size();
                if(index<0||index>=size) {
                    return "";
                }
                return statistics.get(index).taskBoardName;
            }
        });

        BarData data = new BarData(sets);

        return data;
    }

    /**
     * Changes the paint the chart uses for its info (no-data) text, then sets it back so the chart
     * picks up the new colour, centre alignment and 16dp size.
     */
    public static void setupChart(Chart chart) {
        Paint p = chart.getPaint(Chart.PAINT_INFO);
        p.setColor(Color.parseColor("#f2f2f2"));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(Utils.convertDpToPixel(16f));
        chart.setPaint(p, Chart.PAINT_INFO);
    }


    /**
     * Clears and refills the caller's dataSets list, so that list is owned by the chart
     * afterwards. It builds a created line and a completed line over indices 0..n-1, sets a date
     * formatter on the x axis, then sets data, redraws and animates, in that order.
     */
    public static void populateLineChart(Context mContext, CrmLineChart lineChart, ArrayList<ILineDataSet> dataSets, final List<ProjectStatisticModel> statistics) {
        dataSets.clear();
        ArrayList<Entry> values1 = new ArrayList<>();
        ArrayList<Entry> values2 = new ArrayList<>();

        for (int i = 0; i < statistics.size(); i++) {
            float dayCount = statistics.get(i).created;
            float weekCount = statistics.get(i).completed;
            values1.add(new Entry(i, dayCount));
            values2.add(new Entry(i, weekCount));
        }
        // Picks which dates get an MM/dd label based on the list size. With more than 7 points
        // only the ends are labelled, e.g. size 10 labels indices 0 and 9. With exactly 7 the ends
        // are left blank and indices 1 to 5 are labelled. With fewer than 7 every point is
        // labelled.
        lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                String result = "";
                int size = statistics.size();
                if (index < 0 || index >= size) {
                } else {
                    if (size > 7) {
                        if (index == 0 || index == size - 1) {
                            result = DateUtils.formatWithPattern(statistics.get(index).date, "MM/dd");
                        }
                    } else if (size == 7) {
                        if (index == 0 || index == size - 1) {
                        } else
                            result = DateUtils.formatWithPattern(statistics.get(index).date, "MM/dd");
                    } else {
                        result = DateUtils.formatWithPattern(statistics.get(index).date, "MM/dd");
                    }
                }
                return result;
            }
        });
        // Both sizes come from the app's own pxToDp conversion and are shared by the two sets, so
        // the lines look alike apart from colour.
        int lineWidth = com.pelvara.lib.sdk.utils.Utils.pxToDp(6);
        int circleSize = com.pelvara.lib.sdk.utils.Utils.pxToDp(14);
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(values1, "新建任务");
        LineDataSet set2 = new LineDataSet(values2, "完成任务");

        set2.setColor(mContext.getResources().getColor(R.color.project_statistic_green));
        set2.setCircleColor(mContext.getResources().getColor(R.color.project_statistic_green));
        set1.setColor(mContext.getResources().getColor(R.color.project_statistic_gray));
        set1.setCircleColor(mContext.getResources().getColor(R.color.project_statistic_gray));
        set1.setLineWidth(lineWidth);
        set1.setHighLightColor(Color.BLACK);
        set1.setCircleSize(circleSize);
        set1.setDrawCircles(false);


        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawValues(false);
        set1.setDrawHorizontalHighlightIndicator(false);

        set2.setLineWidth(lineWidth);
        set2.setHighLightColor(Color.WHITE);
        set2.setCircleSize(circleSize);
        set2.setDrawCircles(false);


        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setDrawValues(false);
        set2.setDrawHorizontalHighlightIndicator(false);

        dataSets.add(set1); // add the datasets
        dataSets.add(set2); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(dataSets);

        // set data
        lineChart.setData(data);
        lineChart.invalidate();
        lineChart.animateX(1000);
    }


    /**
     * Unlike setupLineChart, this leaves the chart interactive, with drag and highlight on and
     * scaling off. It shows left-axis grid lines with whole-number labels and shows the legend
     * only when showLegend is true.
     */
    public static void setupLineChartStyle(Context mContext, CrmLineChart chart, boolean showLegend) {
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.parseColor("#f8f8f8"));
        leftAxis.setGridLineWidth(1f);
        leftAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.parseColor("#999999"));
        // Counts are whole numbers, so the axis labels are formatted as integers.
        leftAxis.setValueFormatter(new IntegerValueFormatter());

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(12f);
        // Keeps the first and last date labels inside the chart bounds instead of clipping them at
        // the edges.
        xAxis.setAvoidFirstLastClipping(true);

        Legend l = chart.getLegend();
        l.setEnabled(showLegend);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(12f);
        l.setTextColor(mContext.getResources().getColor(R.color.task_home_txt_color_gray));
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(62f);

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);

        chart.setNoDataText("");
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(0x70ffffff);

        chart.setTouchEnabled(true);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightEnabled(true);

        chart.animateX(1000);
    }

    /**
     * Prepares a combined bar and line chart for the budget data. The x range of -0.25 to 5.5 fits
     * the five bars at 0..4 and the line points at 0.5..4.5 from createBudgetLineData. The right
     * axis, which that line uses, starts at zero with no bottom padding.
     */
    public static void setupCombinedChart(CombinedChart lineChart, boolean isSecond) {
        setupChart(lineChart);
        lineChart.setNoDataText("暂无数据");
        lineChart.setDrawBarShadow(false);
        lineChart.setDrawValueAboveBar(true);

        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);
        lineChart.setMaxVisibleValueCount(50);

        // scaling can now only be done on x- and y-axis separately
        lineChart.setPinchZoom(false);
        // When isSecond is set, the viewport is stretched 1.1 times along x only, and the y scale
        // stays at 1.
        if (isSecond) {
            Matrix matrix = new Matrix();
            // x轴缩放1.1倍
            matrix.postScale(1.1f, 1.0f);
            lineChart.getViewPortHandler().refresh(matrix, lineChart, false);
        }
        lineChart.getXAxis().setAxisMinimum(-0.25f);
        lineChart.getXAxis().setAxisMaximum(5.5f);
        lineChart.getLegend().setXEntrySpace(0.5f);

        lineChart.setDrawGridBackground(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setXOffset(10f);

        lineChart.getAxisLeft().setAxisMinimum(0);
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisRight().setSpaceBottom(0f);
        lineChart.getAxisRight().setAxisMinimum(0);

        Legend l = lineChart.getLegend();
        l.setEnabled(false);

        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);

        // As in setupBarChart, this only turns off highlight on data that is already set.
        if (lineChart.getData() != null) {
            CombinedData combinedData = (CombinedData) lineChart.getData();
            combinedData.setHighlightEnabled(false);
        }
        lineChart.setOnChartValueSelectedListener(null);

        lineChart.animateY(1000);
    }

    /**
     * Uses only the first five beans. amountUse becomes values1, and money becomes values2 only
     * when equal is set. A blank string counts as 0, and a non-numeric one makes parseFloat throw
     * NumberFormatException. Without equal, it returns one set of bars 0.5 wide, and the five
     * colours go to the bars in order.
     */
    public static BarData createBudgetBarData(List<ProjectExpenseModel.ProjectBudgetViewsBean> statistics, boolean equal, String label) {
        if (CollectionUtils.isNullOrEmptyList(statistics)) {
            return null;
        }
        ArrayList<BarEntry> values1 = new ArrayList<>();
        ArrayList<BarEntry> values2 = new ArrayList<>();

        for (int i = 0; i < statistics.size(); i++) {
            if (i < 5) {
                ProjectExpenseModel.ProjectBudgetViewsBean bean = statistics.get(i);
                float dayCount = 0f;
                if (!TextUtils.isEmpty(bean.getAmountUse())) {
                    dayCount = Float.parseFloat(bean.getAmountUse());
                }
                float weekCount = 0f;
                if (!TextUtils.isEmpty(bean.getMoney())) {
                    weekCount = Float.parseFloat(bean.getMoney());
                }
                values1.add(new BarEntry(i, dayCount));
                if (equal) {
                    values2.add(new BarEntry(i, weekCount));
                }
            }
        }

        ArrayList<IBarDataSet> sets = new ArrayList<>();
        BarDataSet set1;

        set1 = new BarDataSet(values1, label);
        set1.setDrawValues(false);
        set1.setColors(Color.parseColor("#55b8ff"), Color.parseColor("#48c2a9"), Color.parseColor("#ffa589"), Color.parseColor("#90a6b2"), Color.parseColor("#f8cc51"));
        set1.setHighLightColor(Color.parseColor("#aa1AB3aa"));
        set1.setHighlightEnabled(false);
        sets.add(set1);
        if (equal) {

            BarDataSet set00;
            set00 = new BarDataSet(values1, "");
            set00.setColor(Color.parseColor("#2DC4A9"));
            set00.setDrawValues(false);
            set00.setAxisDependency(YAxis.AxisDependency.LEFT);

            BarDataSet set0;
            set0 = new BarDataSet(values2, "");
            set0.setColors(new int[]{Color.parseColor("#96E1D4")});
            set0.setDrawValues(false);
            set0.setAxisDependency(YAxis.AxisDependency.LEFT);

            // With equal, the used amount and the money are drawn as side-by-side bars. Each group
            // is (0.3+0.05)*2+0.3 = 1.0 x units wide, so group i starts at x = i and the groups do
            // not overlap.
            BarData data = new BarData(set00, set0);
            data.setBarWidth(0.3f);
            data.groupBars(0f, 0.3f, 0.05f);
            return data;
        } else {
            BarData data = new BarData(sets);
            data.setBarWidth(0.5f);
            return data;
        }
    }

    /**
     * Same parsing rules as createBudgetBarData, but it keeps the first ten beans and draws them
     * as one single-colour set.
     */
    public static BarData createExpenseBarData(List<ProjectExpenseStaffModel.UserExpenseBean> statistics, String label) {
        if (CollectionUtils.isNullOrEmptyList(statistics)) {
            return null;
        }
        ArrayList<BarEntry> values = new ArrayList<>();

        for (int i = 0; i < statistics.size(); i++) {
            if (i < 10) {
                ProjectExpenseStaffModel.UserExpenseBean bean = statistics.get(i);
                float dayCount = 0f;
                if (!TextUtils.isEmpty(bean.getMoney())) {
                    dayCount = Float.parseFloat(bean.getMoney());
                }
                values.add(new BarEntry(i, dayCount));
            }
        }
        ArrayList<IBarDataSet> sets = new ArrayList<>();
        BarDataSet pay;

        pay = new BarDataSet(values, label);
        pay.setDrawValues(false);
        pay.setColors(new int[]{(Color.parseColor("#2DC4A9"))});
        pay.setHighLightColor(Color.parseColor("#aa1AB3aa"));
        pay.setHighlightEnabled(false);
        sets.add(pay);

        BarData data = new BarData(sets);
        data.setBarWidth(0.5f);

        return data;
    }

    /**
     * Plots each of the first five budget percentages at x = i + 0.5, which lines the points up
     * with the combined chart's x range. The percentage is scaled by 100, so 0.42 becomes 42. The
     * line is bound to the right axis so it is scaled apart from the money bars.
     */
    public static LineData createBudgetLineData(List<ProjectExpenseModel.ProjectBudgetViewsBean> statistics, String label) {
        if (CollectionUtils.isNullOrEmptyList(statistics)) {
            return null;
        }
        LineData lineData = new LineData();
        ArrayList<Entry> values3 = new ArrayList<>();

        for (int i = 0; i < statistics.size(); i++) {
            if (i < 5) {
                ProjectExpenseModel.ProjectBudgetViewsBean bean = statistics.get(i);
                float percent = (float) bean.getPercentage() * 100F;
                values3.add(new Entry(i+0.5f, percent));
            }
        }

        LineDataSet pay;
        pay = new LineDataSet(values3, label);
        pay.setColor(Color.parseColor("#F6CE6C"));
        pay.setLineWidth(1f);
        pay.setMode(LineDataSet.Mode.LINEAR);
        pay.setDrawCircles(false);
        pay.setDrawValues(false);
        pay.setAxisDependency(YAxis.AxisDependency.RIGHT);

        lineData.addDataSet(pay);

        return lineData;
    }
}
