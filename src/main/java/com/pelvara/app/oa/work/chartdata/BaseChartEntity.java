/*
 * Sets up a bar- or line-type chart from an array of entry lists. The constructor stores the
 * chart, the data lists and the colors, then runs initChart. initChart applies the general touch
 * and drawing settings, has the subclass load data through fillData, and then styles the legend
 * and both axes. The axis steps read chart.getData(), so fillData must have put data on the chart
 * first. Public setters later install a marker, axis formatters or a value formatter on the same
 * chart.
 */
package com.pelvara.app.oa.work.chartdata;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/**
 * @param <T> have Entry or BarEntry or .....
 */
public abstract class BaseChartEntity<T extends Entry> {
    /**
     * Chart shared by every setup step and setter; subclasses cast it to their own chart type.
     */
    protected BarLineChartBase chart;
    /**
     * One entry list per data set; in subclasses, index i is paired with colors[i].
     */
    protected List<T>[] dataSets;
    protected int textColor;
    /**
     * Always 11 after construction, and used for legend, axis and value text alike.
     */
    protected float textSize;
    protected int[] colors;

    protected BaseChartEntity(BarLineChartBase chart, List<T>[] dataSets, int[] colors, int textColor, float textSize) {
        this.chart = chart;
        this.dataSets = dataSets;
        this.textColor = textColor;
        this.colors = colors;
        // the textSize argument is not used; a fixed size applies
        this.textSize = 11;
        // Runs the full setup here, so the chart is configured and filled by the time construction
        // returns.
        initChart();

    }

    /**
     * The order matters: fillData runs before the axis steps because both of them size the axes
     * from chart.getData().
     */
    protected void initChart() {
        configureChart();
        fillData();
        setLegendStyle(Legend.LegendForm.LINE, textSize, textColor);
        configureXAxis(textColor, textSize);
        configureYAxis(textColor, textSize);

    }

    private void configureYAxis(int axisTextColor, float axisTextSize) {
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setTextColor(axisTextColor);
        yAxis.setTextSize(axisTextSize);
        // Falls back to 100 when the data maximum is 0, then adds 0.7% headroom: a maximum of 200
        // gives an axis top of 201.4, and all-zero data gives 100.7.
        float maximumValue = chart.getData().getYMax() == 0 ? 100 : chart.getData().getYMax();
        float maximumR = 0.007f;
        yAxis.setAxisMaximum(maximumValue + (maximumValue * maximumR));

        yAxis.setDrawGridLines(false);
        yAxis.setGranularityEnabled(false);

        yAxis.setDrawZeroLine(false);
        // Six labels go on the left axis; the right axis is switched off entirely below.
        yAxis.setLabelCount(6);
        yAxis.setAxisLineWidth(1f);
        yAxis.setAxisLineColor(textColor);
        chart.getAxisRight().setEnabled(false);
    }

    private void configureXAxis(int axisTextColor, float axisTextSize) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(axisTextSize);
        xAxis.setAxisMinimum(0);
        xAxis.setTextColor(axisTextColor);
        xAxis.setDrawGridLines(false);
        //设置是否绘制轴线
        xAxis.setDrawAxisLine(true);
        //设置是否绘制X轴延伸线
        xAxis.setDrawAxisLine(true);
        //设置是否绘制X轴上的对应值
        xAxis.setDrawLabels(true);
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setLabelCount(6);
        // Labels are at least 2 x-units apart, with at most six of them shown.
        xAxis.setGranularity(2f);
        xAxis.setDrawLimitLinesBehindData(true);
        xAxis.setAxisLineColor(axisTextColor);
        xAxis.setCenterAxisLabels(false);
        // Replaces the minimum of 0 set above, so the axis starts at the smallest x value in the
        // data.
        xAxis.setAxisMinimum(chart.getData().getXMin());
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    /**
     * Allows horizontal dragging only: scaling on both axes and pinch zoom are off, and at most 6
     * x-units are visible at once, so wider data scrolls.
     */
    private void configureChart() {
        chart.setNoDataText("");
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        // enable dragging
        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleXEnabled(false);
        chart.setPinchZoom(false);
        chart.setVisibleXRangeMaximum(6);
        chart.setScaleYEnabled(false);
        chart.setDrawGridBackground(false);
        // Dragging scrolls the chart and does not move the highlight.
        chart.setHighlightPerDragEnabled(false);
        chart.setPinchZoom(false);
    }

    /**
     * 设置图例样式
     */
    public void setLegendStyle(Legend.LegendForm legendForm, float legendTextSize, int legendTextColor) {
        Legend legend = chart.getLegend();
        //设置数据列表形状
        legend.setForm(legendForm);
        legend.setTextSize(legendTextSize);
        legend.setTextColor(legendTextColor);

        // Always ends by placing the legend at the bottom right in a horizontal row, whatever form
        // and text values were passed.
        setLegendLayout(Legend.LegendVerticalAlignment.BOTTOM,
                Legend.LegendHorizontalAlignment.RIGHT,
                Legend.LegendOrientation.HORIZONTAL);
    }

    /**
     * 设置图例的布局
     */
    public void setLegendLayout(Legend.LegendVerticalAlignment alignment, Legend.LegendHorizontalAlignment horizontalAlignment, Legend.LegendOrientation orientation) {
        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(alignment);
        legend.setHorizontalAlignment(horizontalAlignment);
        legend.setOrientation(orientation);
        // Keeps the legend outside the drawing area, so it takes its own space below the plot.
        legend.setDrawInside(false);
    }

    /**
     * Binds the marker to this chart before installing it, then redraws so the marker can appear.
     */
    public void setMarkerView(MarkerView markerView) {
        markerView.setChartView(chart);
        chart.setMarker(markerView);
        chart.invalidate();
    }

    /**
     * Replaces both formatters and redraws; the x formatter goes to the bottom axis and the y
     * formatter to the left axis.
     */
    public void setAxisFormatters(IAxisValueFormatter xAxisFormatter, IAxisValueFormatter yAxisFormatter) {
        chart.getXAxis().setValueFormatter(xAxisFormatter);
        chart.getAxisLeft().setValueFormatter(yAxisFormatter);
        chart.invalidate();
    }

    /**
     * Needs data already on the chart, and unlike the other setters it does not redraw, so the
     * change shows at the next invalidate.
     */
    public void setValueFormatter(IValueFormatter valueFormatter) {
        chart.getData().setValueFormatter(valueFormatter);
    }

    /**
     * Must set or update the chart's data, since the axis setup that follows reads
     * chart.getData().
     */
    protected abstract void fillData();
}
