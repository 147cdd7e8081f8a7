// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// The chart's drawing area: the content rectangle inside the offsets, plus the horizontal zoom and
// drag that the touch matrix holds.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;
    protected float mChartHeight = 0f;
    private float mScaleX = 1f;
    private float mTransX = 0f;
    private float mMinScaleX = 1f;
    private float mMaxScaleX = Float.MAX_VALUE;
    private final Matrix mMatrixTouch = new Matrix();

    public void setChartDimens(float width, float height) {
        float offL = offsetLeft(), offT = offsetTop(), offR = offsetRight(), offB = offsetBottom();
        mChartWidth = width;
        mChartHeight = height;
        restrainViewPort(offL, offT, offR, offB);
    }

    public boolean hasChartDimens() {
        return mChartWidth > 0 && mChartHeight > 0;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
        limitTransX();
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public MPPointF getContentCenter() {
        return new MPPointF(mContentRect.centerX(), mContentRect.centerY());
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public float getSmallestContentExtension() {
        return Math.min(mContentRect.width(), mContentRect.height());
    }

    // ---- bounds checks, with a pixel of tolerance for rounding ----

    public boolean isInBoundsX(float x) {
        return isInBoundsLeft(x) && isInBoundsRight(x);
    }

    public boolean isInBoundsY(float y) {
        return isInBoundsTop(y) && isInBoundsBottom(y);
    }

    public boolean isInBounds(float x, float y) {
        return isInBoundsX(x) && isInBoundsY(y);
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1;
    }

    public boolean isInBoundsRight(float x) {
        return mContentRect.right >= x - 1;
    }

    public boolean isInBoundsTop(float y) {
        return mContentRect.top <= y + 1;
    }

    public boolean isInBoundsBottom(float y) {
        return mContentRect.bottom >= y - 1;
    }

    // ---- horizontal zoom and drag ----

    /** Takes the scale and translation of the given matrix as the new zoom and drag. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        float[] v = new float[9];
        newMatrix.getValues(v);
        // Only the X scale and X translation of the given matrix are kept, and a scale of zero or
        // less becomes 1. MPAndroidChart copies the whole matrix into the touch matrix, vertical
        // zoom and drag included, and returns the matrix it was given rather than its own.
        mScaleX = Math.max(mMinScaleX, Math.min(mMaxScaleX, v[Matrix.MSCALE_X] <= 0 ? 1f : v[Matrix.MSCALE_X]));
        mTransX = v[Matrix.MTRANS_X];
        limitTransX();
        syncMatrix();
        if (invalidate && chart != null) {
            chart.invalidate();
        }
        return mMatrixTouch;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    public float getScaleX() {
        return mScaleX;
    }

    /**
     * Always 1 in this stub, while MPAndroidChart reports the vertical zoom of the touch matrix.
     */
    public float getScaleY() {
        return 1f;
    }

    public float getTransX() {
        return mTransX;
    }

    /**
     * Always 0 in this stub, while MPAndroidChart reports the vertical drag of the touch matrix.
     */
    public float getTransY() {
        return 0f;
    }

    public void setMinimumScaleX(float x) {
        mMinScaleX = Math.max(1f, x);
        if (mScaleX < mMinScaleX) {
            mScaleX = mMinScaleX;
        }
        limitTransX();
        syncMatrix();
    }

    public void setMinimumScaleY(float y) {
        // vertical zoom is not kept
    }

    public void setMaximumScaleX(float x) {
        mMaxScaleX = x <= 0 ? Float.MAX_VALUE : x;
        if (mScaleX > mMaxScaleX) {
            mScaleX = mMaxScaleX;
        }
        limitTransX();
        syncMatrix();
    }

    /** Drags the content by dx pixels, kept inside the zoomed content. */
    public void translateX(float dx) {
        mTransX += dx;
        limitTransX();
        syncMatrix();
    }

    public boolean canScrollX() {
        return mScaleX > 1f;
    }

    private void limitTransX() {
        float maxDrag = mContentRect.width() * (mScaleX - 1f);
        if (mTransX > 0f) {
            mTransX = 0f;
        }
        if (mTransX < -maxDrag) {
            mTransX = -maxDrag;
        }
    }

    private void syncMatrix() {
        mMatrixTouch.reset();
        mMatrixTouch.postScale(mScaleX, 1f);
        mMatrixTouch.postTranslate(mTransX, 0f);
    }

    /** Maps a pixel x of the unzoomed content to the zoomed and dragged screen. */
    float touchX(float x) {
        return mContentRect.left + (x - mContentRect.left) * mScaleX + mTransX;
    }

    float untouchX(float x) {
        return mContentRect.left + (x - mContentRect.left - mTransX) / mScaleX;
    }
}
