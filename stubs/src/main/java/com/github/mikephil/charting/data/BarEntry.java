// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// A bar: one value, or a stack of values whose sum is the bar's y.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private float[] mYVals;
    private float mPositiveSum;
    private float mNegativeSum;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        mYVals = vals;
        calcSums();
    }

    public BarEntry(float x, float[] vals, Object data) {
        super(x, sum(vals), data);
        mYVals = vals;
        calcSums();
    }

    private static float sum(float[] vals) {
        float s = 0f;
        if (vals != null) {
            for (float v : vals) {
                s += v;
            }
        }
        return s;
    }

    private void calcSums() {
        mPositiveSum = 0f;
        mNegativeSum = 0f;
        if (mYVals == null) {
            return;
        }
        for (float v : mYVals) {
            if (v <= 0f) {
                mNegativeSum += Math.abs(v);
            } else {
                mPositiveSum += v;
            }
        }
    }

    public float[] getYVals() {
        return mYVals;
    }

    public void setVals(float[] vals) {
        mYVals = vals;
        setY(sum(vals));
        calcSums();
    }

    public boolean isStacked() {
        return mYVals != null;
    }

    /** Sum of the positive stack values; for a plain bar its y when positive. */
    public float getPositiveSum() {
        return mYVals == null ? Math.max(getY(), 0f) : mPositiveSum;
    }

    public float getNegativeSum() {
        return mYVals == null ? Math.max(-getY(), 0f) : mNegativeSum;
    }

    @Override
    public BarEntry copy() {
        BarEntry e = mYVals == null ? new BarEntry(getX(), getY(), getData()) : new BarEntry(getX(), mYVals.clone(), getData());
        return e;
    }
}
