// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Draws a combined chart with one sub-renderer per kind of data, in the chart's draw order.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class CombinedChartRenderer extends DataRenderer {
    protected List<DataRenderer> mRenderers = new ArrayList<>();
    protected CombinedChart mChart;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        createRenderers();
    }

    public void createRenderers() {
        mRenderers.clear();
        for (CombinedChart.DrawOrder order : mChart.getDrawOrder()) {
            switch (order) {
                // A renderer is added here even when the chart has no data of that kind, and other
                // draw orders get none. The library adds one only for data that exists and also
                // covers bubble, candle and scatter.
                case BAR:
                    mRenderers.add(new BarChartRenderer(mChart, mAnimator, mViewPortHandler));
                    break;
                case LINE:
                    mRenderers.add(new LineChartRenderer(mChart, mAnimator, mViewPortHandler));
                    break;
                default:
                    break;
            }
        }
    }

    public List<DataRenderer> getSubRenderers() {
        return mRenderers;
    }

    @Override
    public void initBuffers() {
        for (DataRenderer r : mRenderers) {
            r.initBuffers();
        }
    }

    @Override
    public void drawData(Canvas c) {
        for (DataRenderer r : mRenderers) {
            r.drawData(c);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        for (DataRenderer r : mRenderers) {
            r.drawValues(c);
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        for (DataRenderer r : mRenderers) {
            r.drawExtras(c);
        }
    }

    /** Each highlight goes to the renderer of the data its data index names (bars when none). */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        CombinedData data = mChart.getData();
        if (data == null) {
            return;
        }
        for (DataRenderer r : mRenderers) {
            Object sub = r instanceof BarChartRenderer ? data.getBarData()
                    : r instanceof LineChartRenderer ? data.getLineData() : null;
            if (sub == null) {
                continue;
            }
            int subIndex = data.getAllData().indexOf(sub);
            List<Highlight> mine = new ArrayList<>();
            for (Highlight h : indices) {
                boolean noIndex = h.getDataIndex() < 0;
                // A highlight with no data index goes to one renderer here, while the library
                // hands it to every sub-renderer.
                if (h.getDataIndex() == subIndex
                        || (noIndex && (r instanceof BarChartRenderer || data.getBarData() == null))) {
                    mine.add(h);
                }
            }
            r.drawHighlighted(c, mine.toArray(new Highlight[0]));
        }
    }
}
