/*
 * Drives a line chart. The base setup runs first, and then this initChart hides the legend,
 * removes the left axis line and the zero lines, and pads the x range. fillData refreshes the
 * chart's existing line sets in place when their count equals the number of entry lists; otherwise
 * it builds new styled sets and animates them in. setFillStyle and setMode later restyle every set
 * on the chart and redraw.
 */
package com.pelvara.app.oa.work.chartdata;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChartEntity extends BaseChartEntity<Entry> {
    public LineChartEntity(LineChart lineChart, List<Entry>[] dataSets, int[] colors, int textColor, float textSize) {
        super(lineChart, dataSets, colors, textColor, textSize);
    }


    @Override
    protected void initChart() {
        // Runs after the base setup, so the settings below override it.
        super.initChart();
        LineChart lineChart = (LineChart) chart;
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisLeft().setDrawZeroLine(false);
        lineChart.getAxisRight().setDrawZeroLine(false);
        lineChart.getAxisRight().setZeroLineWidth(0);
        lineChart.getAxisLeft().setZeroLineWidth(0);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getXAxis().setDrawAxisLine(true);
        // The lower bound is fixed at 0.7 and the upper bound sits 0.7 past the largest x: with x
        // values from 1 to 6 the axis spans 0.7 to 6.7. This replaces the base's data-minimum
        // lower bound.
        lineChart.getXAxis().setAxisMinimum(0.7f);
        lineChart.getXAxis().setAxisMaximum(lineChart.getData().getXMax() + 0.7f);
        lineChart.getXAxis().setAxisLineColor(Color.parseColor("#F5F5F5"));
    }

    @Override
    protected void fillData() {
        LineDataSet[] lineDataSets = new LineDataSet[dataSets.length];
        // reuse the existing data sets when the count matches, otherwise build new ones
        if (chart.getData() != null && chart.getData().getDataSetCount() == dataSets.length) {
            for (int i = 0, length = dataSets.length; i < length; i++) {
                List<Entry> dataSet = dataSets[i];
                // The reuse path keeps each set's existing style and swaps only its values,
                // matching sets to entry lists by index; no animation runs.
                lineDataSets[i] = (LineDataSet) chart.getData().getDataSetByIndex(i);
                lineDataSets[i].setValues(dataSet);
            }
            // The data recomputes its bounds first, then the chart recomputes its layout from
            // them.
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            for (int i = 0, length = dataSets.length; i < length; i++) {
                // The label is empty; the legend is disabled in initChart anyway.
                lineDataSets[i] = new LineDataSet(dataSets[i], "");
                lineDataSets[i].setLineWidth(2.5f);
                lineDataSets[i].setCircleRadius(5f);
                // colors needs at least one entry per entry list, or this index fails.
                lineDataSets[i].setColor(colors[i]);
                lineDataSets[i].setCircleColor(colors[i]);
                lineDataSets[i].setHighLightColor(Color.parseColor("#F8AA2E"));

                // Draws lines only, with no point circles, no value labels and no horizontal
                // highlight line, though highlighting itself stays on.
                lineDataSets[i].setDrawCircles(false);
                lineDataSets[i].setAxisDependency(YAxis.AxisDependency.LEFT);
                lineDataSets[i].setDrawValues(false);
                lineDataSets[i].setDrawHorizontalHighlightIndicator(false);
            }
            LineData lineData = new LineData(lineDataSets);
            lineData.setHighlightEnabled(true);
            // textSize is always 11 here, as fixed in the base constructor.
            lineData.setValueTextSize(textSize);
            chart.setData(lineData);
            chart.invalidate();
            // Animates x over 900 ms and y over 1000 ms, and only when new sets are built.
            chart.animateXY(900, 1000, Easing.EasingOption.Linear, Easing.EasingOption.EaseInOutQuad);
        }
    }

    /**
     * For each set a drawable takes priority over a color, and with both arrays null only the
     * filled flag changes. Each non-null array needs an entry for every set on the chart.
     */
    public void setFillStyle(Drawable[] fillDrawables, int[] colors, boolean drawFilled) {
        LineData data = ((LineChart) chart).getData();

        List<ILineDataSet> sets = data.getDataSets();

        for (int i = 0, length = sets.size(); i < length; i++) {

            LineDataSet set = (LineDataSet) sets.get(i);

            if (fillDrawables != null) {
                set.setFillDrawable(fillDrawables[i]);

            } else if (colors != null) {
                set.setFillColor(colors[i]);
            }

            set.setDrawFilled(drawFilled);
        }
        chart.invalidate();
    }

    /**
     * Applies one drawing mode to every set and redraws; every set must be a LineDataSet for the
     * cast to succeed.
     */
    public void setMode(LineDataSet.Mode mode) {
        LineData data = ((LineChart) chart).getData();

        List<ILineDataSet> sets = data.getDataSets();

        for (ILineDataSet set : sets) {

            ((LineDataSet) set).setMode(mode);


        }

        chart.invalidate();
    }

}
