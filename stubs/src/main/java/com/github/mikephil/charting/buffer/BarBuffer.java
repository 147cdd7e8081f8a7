// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Bar rectangles in value space, four floats each (left, top, right, bottom), one per bar or
// stack part, scaled by the animation phases; a transformer turns them into pixels in place.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {
    public float[] buffer;
    protected int index = 0;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int mDataSetIndex = 0;
    protected int mDataSetCount = 1;
    protected boolean mContainsStacks = false;
    protected boolean mInverted = false;
    protected float mBarWidth = 1f;

    public BarBuffer(int size, int dataSetCount, boolean containsStacks) {
        buffer = new float[size];
        mDataSetCount = dataSetCount;
        mContainsStacks = containsStacks;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void setDataSet(int index) {
        mDataSetIndex = index;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    /** Number of floats written by the last feed. */
    public int size() {
        // The library's size gives the whole array length instead, and its feed resets the write
        // index only after writing.
        return index;
    }

    public void reset() {
        index = 0;
    }

    protected void addBar(float left, float top, float right, float bottom) {
        // Grows the array when full, while the library's buffer writes into the fixed length given
        // to its constructor.
        if (index + 4 > buffer.length) {
            float[] grown = new float[Math.max(buffer.length * 2, index + 4)];
            System.arraycopy(buffer, 0, grown, 0, index);
            buffer = grown;
        }
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    /** Fills the buffer from the data set's first phaseX share of entries. */
    public void feed(IBarDataSet data) {
        // Resetting first leaves index at the float count after feed, which size reports; the
        // library resets at the end instead.
        reset();
        float size = data.getEntryCount() * phaseX;
        float half = mBarWidth / 2f;
        for (int i = 0; i < size; i++) {
            BarEntry e = data.getEntryForIndex(i);
            if (e == null) {
                continue;
            }
            float x = e.getX();
            float[] vals = e.getYVals();
            if (!mContainsStacks || vals == null) {
                float y = e.getY();
                float top = y >= 0 ? y : 0f;
                float bottom = y <= 0 ? y : 0f;
                if (mInverted) {
                    float t = top;
                    top = bottom;
                    bottom = t;
                }
                addBar(x - half, top * phaseY, x + half, bottom * phaseY);
            } else {
                float posY = 0f;
                float negY = -e.getNegativeSum();
                for (float value : vals) {
                    float from;
                    float to;
                    if (value == 0f && (posY == 0f || negY == 0f)) {
                        from = value;
                        to = value;
                    } else if (value >= 0f) {
                        from = posY;
                        to = posY + value;
                        posY = to;
                    } else {
                        from = negY;
                        to = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }
                    float top = Math.max(from, to);
                    float bottom = Math.min(from, to);
                    if (mInverted) {
                        float t = top;
                        top = bottom;
                        bottom = t;
                    }
                    addBar(x - half, top * phaseY, x + half, bottom * phaseY);
                }
            }
        }
    }
}
