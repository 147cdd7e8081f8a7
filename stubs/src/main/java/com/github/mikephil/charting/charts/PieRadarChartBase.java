// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Base of round charts: rotation angle, angle and distance of a point from the centre, a square
// content area, and touch (drag to rotate, tap to select) unless a touch listener is installed.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public abstract class PieRadarChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private float mRotationAngle = 270f;
    private float mRawRotationAngle = 270f;
    protected boolean mRotateEnabled = true;
    protected float mMinOffset = 0f;
    /** When set, touches go to this listener instead of the built-in handling. */
    protected View.OnTouchListener mChartTouchListener;
    private float mStartAngle;
    private float mTouchStartX;
    private float mTouchStartY;
    private boolean mMoved;

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
        mLegend.computeEntries(mData);
        // Only the legend's height is reserved here, added to the top or bottom whatever the
        // legend's orientation; MPAndroidChart also reserves the legend's width when a vertical
        // legend sits left or right of the chart.
        calculateOffsets();
        mOffsetsCalculated = true;
        invalidate();
    }

    @Override
    protected void calcMinMax() {
    }

    /** A square content area centred in the view, minus the legend and offsets. */
    @Override
    protected void calculateOffsets() {
        float legendHeight = mLegend.getNeededHeight(mLegendRenderer.getLabelPaint());
        float top = getExtraTopOffset();
        float bottom = getExtraBottomOffset();
        if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            top += legendHeight;
        } else {
            bottom += legendHeight;
        }
        float min = Utils.convertDpToPixel(mMinOffset);
        mViewPortHandler.restrainViewPort(Math.max(min, getExtraLeftOffset()), Math.max(min, top),
                Math.max(min, getExtraRightOffset()), Math.max(min, bottom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /** Angle (0 = right, clockwise, degrees) of the point around the centre. */
    public float getAngleForPoint(float x, float y) {
        MPPointF c = getCenterOffsets();
        double tx = x - c.x;
        double ty = y - c.y;
        double length = Math.sqrt(tx * tx + ty * ty);
        double r = Math.acos(ty / length);
        float angle = (float) Math.toDegrees(r);
        if (x > c.x) {
            angle = 360f - angle;
        }
        angle = angle + 90f;
        if (angle > 360f) {
            angle = angle - 360f;
        }
        return angle;
    }

    public float distanceToCenter(float x, float y) {
        MPPointF c = getCenterOffsets();
        return (float) Math.hypot(x - c.x, y - c.y);
    }

    public MPPointF getPosition(MPPointF center, float dist, float angle) {
        return Utils.getPosition(center, dist, angle);
    }

    /** Index of the entry drawn at the given angle, -1 when none. */
    public abstract int getIndexForAngle(float angle);

    public abstract float getRadius();

    /** Sets the rotation, in degrees clockwise from the right. */
    public void setRotationAngle(float angle) {
        mRawRotationAngle = angle;
        mRotationAngle = Utils.getNormalizedAngle(mRawRotationAngle);
        invalidate();
    }

    public float getRawRotationAngle() {
        return mRawRotationAngle;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotateEnabled;
    }

    public float getMinOffset() {
        return mMinOffset;
    }

    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    @Override
    public float getYChartMax() {
        return 0f;
    }

    @Override
    public float getYChartMin() {
        return 0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mChartTouchListener != null) {
            return mChartTouchListener.onTouch(this, event);
        }
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event); // a plain view's touch: its click listener runs
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = x;
                mTouchStartY = y;
                mMoved = false;
                mStartAngle = getAngleForPoint(x, y) - getRawRotationAngle();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved && Math.hypot(x - mTouchStartX, y - mTouchStartY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mMoved = true;
                }
                if (mMoved && mRotateEnabled) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setRotationAngle(getAngleForPoint(x, y) - mStartAngle);
                }
                return true;
            // Lifting the finger ends the rotation here; MPAndroidChart by default keeps the chart
            // spinning after a drag and slows it down gradually.
            case MotionEvent.ACTION_UP:
                if (!mMoved && mHighLightPerTapEnabled) {
                    Highlight h = getHighlightByTouchPoint(x, y);
                    if (h == null || (valuesToHighlight() && h.equalTo(mIndicesToHighlight[0]))) {
                        highlightValue(null, true);
                    } else {
                        highlightValue(h, true);
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The entry at the touched angle when the touch is inside the radius. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (distanceToCenter(x, y) > getRadius()) {
            return null;
        }
        int index = getIndexForAngle(getAngleForPoint(x, y));
        if (index < 0) {
            return null;
        }
        // Always data set 0, with no y value or on-screen position; MPAndroidChart's pie
        // highlighter fills in the entry's y value and its pixel position.
        return new Highlight(index, 0, -1);
    }
}
