/*
 * Combined chart renderer that keeps a round-corner flag and x and y radii, set through
 * CrmCombinedChart; all drawing is inherited from the library renderer.
 */
package com.pelvara.design.widget.chart;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CrmCombinedRenderer extends CombinedChartRenderer implements CrmChartStyle {


    /**
     * Off by default, with both radii at 3.
     */
    private boolean roundCorners = false;
    private float cornerRadiusX = 3f;
    private float cornerRadiusY = 3f;

    public CrmCombinedRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void setRoundCorners(boolean roundCorners) {
        this.roundCorners = roundCorners;
    }

    /**
     * Both radii are replaced together.
     */
    public void setCornerRadius(float cornerRadiusX, float cornerRadiusY) {
        this.cornerRadiusX = cornerRadiusX;
        this.cornerRadiusY = cornerRadiusY;
    }
}
