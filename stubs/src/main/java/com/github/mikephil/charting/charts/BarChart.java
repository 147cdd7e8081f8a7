// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// A chart of vertical bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Draws bars through BarChartRenderer and finds touched bars by its own search; in this stub,
 * unlike the library, no BarHighlighter is installed, the fit-bars flag is stored but never read,
 * and the full-bar highlight flag does not stop a stack index from being chosen.
 */
public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {
    protected boolean mHighlightFullBarEnabled = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawBarShadow = false;
    private boolean mFitBars = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
        mXAxis.setSpaceMin(0.5f);
        mXAxis.setSpaceMax(0.5f);
    }

    /**
     * The x range takes in half a bar on each side so the outer bars show whole; the y ranges take
     * in 0, where bars start.
     */
    @Override
    protected void calcMinMax() {
        // The library pads the x range by half a bar only when fit-bars is on and leaves the y
        // ranges to the data; this always sets half a bar of space on each side, replacing any
        // space set on the x axis, and stretches each y range to take in 0.
        float half = mData.getBarWidth() / 2f;
        mXAxis.setSpaceMin(half);
        mXAxis.setSpaceMax(half);
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(Math.min(0f, mData.getYMin(YAxis.AxisDependency.LEFT)),
                Math.max(0f, mData.getYMax(YAxis.AxisDependency.LEFT)));
        mAxisRight.calculate(Math.min(0f, mData.getYMin(YAxis.AxisDependency.RIGHT)),
                Math.max(0f, mData.getYMax(YAxis.AxisDependency.RIGHT)));
    }

    /** Pixel rectangle of the bar of the given entry, or an empty one when it is not in the data. */
    public RectF getBarBounds(BarEntry e) {
        RectF bounds = new RectF();
        // With no data, or with an entry that is in no set, this gives an empty rectangle, while
        // the library fills it with Float.MIN_VALUE.
        if (mData == null) {
            return bounds;
        }
        IBarDataSet set = null;
        for (IBarDataSet s : mData.getDataSets()) {
            if (s.getEntryIndex(e) >= 0) {
                set = s;
                break;
            }
        }
        if (set == null) {
            return bounds;
        }
        float half = mData.getBarWidth() / 2f;
        float top = e.isStacked() ? e.getPositiveSum() : Math.max(e.getY(), 0f);
        float bottom = e.isStacked() ? -e.getNegativeSum() : Math.min(e.getY(), 0f);
        fillBarBounds(bounds, e.getX(), half, top, bottom, getTransformer(set.getAxisDependency()));
        return bounds;
    }

    protected void fillBarBounds(RectF bounds, float x, float half, float top, float bottom, Transformer trans) {
        bounds.set(x - half, top, x + half, bottom);
        trans.rectValueToPixel(bounds);
    }

    /** The bar under the touch, or the nearest one. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            MPPointF v = valueAtTouch(trans, x, y);
            BarEntry e = set.getEntryForXValue(v.x, v.y);
            if (e == null) {
                continue;
            }
            float dx = Math.abs(e.getX() - v.x);
            if (dx < bestDx) {
                bestDx = dx;
                MPPointF px = pixelOf(trans, e);
                int stack = -1;
                float[] vals = e.getYVals();
                if (vals != null) {
                    float acc = 0f;
                    for (int k = 0; k < vals.length; k++) {
                        acc += Math.max(vals[k], 0f);
                        if (v.y <= acc) {
                            stack = k;
                            break;
                        }
                    }
                    if (stack < 0) {
                        stack = vals.length - 1;
                    }
                }
                best = new Highlight(e.getX(), e.getY(), px.x, px.y, i, stack, set.getAxisDependency());
            }
        }
        if (best != null && bestDx > mData.getBarWidth() * 2f) {
            return null;
        }
        return best;
    }

    /** Groups the data's bar sets side by side starting at fromX (see BarData.groupBars). */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // Without data the library throws; this just returns.
        if (mData == null) {
            return;
        }
        mData.groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    public void highlightValue(float x, int dataSetIndex, int stackIndex) {
        highlightValue(new Highlight(x, dataSetIndex, stackIndex), false);
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBarEnabled = enabled;
    }

    @Override
    public boolean isHighlightFullBarEnabled() {
        return mHighlightFullBarEnabled;
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public YAxis getAxisFor(IBarDataSet set) {
        return getAxis(set.getAxisDependency());
    }

    protected Entry entryFor(Highlight h) {
        return mData == null ? null : mData.getEntryForHighlight(h);
    }
}
