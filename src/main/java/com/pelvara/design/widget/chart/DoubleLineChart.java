/*
 * Adds marks to the library's LineChart drawing. init prepares two fill paints and a 4 dp radius.
 * onDraw then calls drawHighlightDots once the chart itself is drawn. Only the first highlight
 * counts, and each data set with an entry at exactly that x gets a dot in the set's colour with a
 * white centre of half the radius.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;

/**
 * Line chart for two series compared month by month. When a point is highlighted, every series
 * gets a dot at the highlighted x, so both values of that month are marked together.
 */
public class DoubleLineChart extends LineChart {

    /**
     * These fields have no initializers, so the values init gives them while the superclass
     * constructor runs are not reset afterwards.
     */
    private Paint dotPaint;
    private Paint dotInnerPaint;
    private float dotRadius;

    public DoubleLineChart(Context context) {
        super(context);
    }

    public DoubleLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotInnerPaint.setStyle(Paint.Style.FILL);
        dotInnerPaint.setColor(Color.WHITE);
        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHighlightDots(canvas);
    }

    private void drawHighlightDots(Canvas canvas) {
        if (mData == null || !valuesToHighlight()) {
            return;
        }
        Highlight highlight = mIndicesToHighlight[0];
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            // The lookup can return the nearest entry rather than an exact one, which is why its x
            // is compared next.
            Entry e = set.getEntryForXValue(highlight.getX(), Float.NaN);
            // only a series that has a point at exactly this x gets a dot
            if (e == null || e.getX() != highlight.getX()) {
                continue;
            }
            // The y is scaled by the animator's phase so the dot rides the line while it animates
            // in. At phase 0.5, a value of 80 is placed at 40.
            MPPointD p = getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            float px = (float) p.x;
            float py = (float) p.y;
            // Points scrolled or zoomed out of the content area are skipped, so no dot is drawn
            // over the axes or margins.
            if (!mViewPortHandler.isInBounds(px, py)) {
                continue;
            }
            dotPaint.setColor(set.getColor());
            canvas.drawCircle(px, py, dotRadius, dotPaint);
            canvas.drawCircle(px, py, dotRadius / 2f, dotInnerPaint);
        }
    }
}
