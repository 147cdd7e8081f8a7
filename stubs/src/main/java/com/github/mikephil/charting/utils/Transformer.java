// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Maps chart values to pixels inside the content rectangle (and back), following the viewport's
// zoom and drag. Points are pairs (horizontal value, vertical value).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    protected ViewPortHandler mViewPortHandler;
    protected float mHMin = 0f;
    protected float mHRange = 1f;
    protected float mVMin = 0f;
    protected float mVRange = 1f;
    protected boolean mInverted = false;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** x range along the width, y range along the height. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mHMin = xChartMin;
        mHRange = deltaX == 0f ? 1f : deltaX;
        mVMin = yChartMin;
        mVRange = deltaY == 0f ? 1f : deltaY;
    }

    public void prepareMatrixOffset(boolean inverted) {
        mInverted = inverted;
    }

    protected float toPixelH(float value) {
        float px = mViewPortHandler.contentLeft() + (value - mHMin) / mHRange * mViewPortHandler.contentWidth();
        return mViewPortHandler.touchX(px);
    }

    protected float toPixelV(float value) {
        float f = (value - mVMin) / mVRange * mViewPortHandler.contentHeight();
        return mInverted ? mViewPortHandler.contentTop() + f : mViewPortHandler.contentBottom() - f;
    }

    protected float toValueH(float px) {
        float p = mViewPortHandler.untouchX(px);
        return mHMin + (p - mViewPortHandler.contentLeft()) / mViewPortHandler.contentWidth() * mHRange;
    }

    protected float toValueV(float py) {
        float f = mInverted ? py - mViewPortHandler.contentTop() : mViewPortHandler.contentBottom() - py;
        return mVMin + f / mViewPortHandler.contentHeight() * mVRange;
    }

    /** Converts pairs (x, y) in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = toPixelH(pts[i]);
            pts[i + 1] = toPixelV(pts[i + 1]);
        }
    }

    public void rectValueToPixel(RectF r) {
        float l = toPixelH(r.left), rt = toPixelH(r.right);
        float t = toPixelV(r.top), b = toPixelV(r.bottom);
        r.set(Math.min(l, rt), Math.min(t, b), Math.max(l, rt), Math.max(t, b));
    }

    /** Pixel position of the value pair (x, y). */
    public MPPointD getPixelForValues(float x, float y) {
        float[] p = new float[]{x, y};
        pointValuesToPixel(p);
        return new MPPointD(p[0], p[1]);
    }

    /** Value pair (x, y) under the pixel position. */
    public MPPointF getValuesByTouchPoint(float x, float y) {
        return new MPPointF(toValueH(x), toValueV(y));
    }
}
