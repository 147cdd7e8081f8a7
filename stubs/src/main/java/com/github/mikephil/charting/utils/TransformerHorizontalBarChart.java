// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Transformer for horizontal bar charts: x values run up the height, y values along the width.
// Points stay pairs (horizontal value, vertical value), i.e. (y, x).
package com.github.mikephil.charting.utils;

public class TransformerHorizontalBarChart extends Transformer {

    public TransformerHorizontalBarChart(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
    }

    @Override
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mHMin = yChartMin;
        mHRange = deltaY == 0f ? 1f : deltaY;
        mVMin = xChartMin;
        mVRange = deltaX == 0f ? 1f : deltaX;
    }

    @Override
    protected float toPixelV(float value) {
        // x grows upwards, never inverted here
        return mViewPortHandler.contentBottom() - (value - mVMin) / mVRange * mViewPortHandler.contentHeight();
    }

    @Override
    protected float toValueV(float py) {
        return mVMin + (mViewPortHandler.contentBottom() - py) / mViewPortHandler.contentHeight() * mVRange;
    }

    @Override
    protected float toPixelH(float value) {
        float f = (value - mHMin) / mHRange * mViewPortHandler.contentWidth();
        return mInverted ? mViewPortHandler.contentRight() - f : mViewPortHandler.contentLeft() + f;
    }

    @Override
    protected float toValueH(float px) {
        float f = mInverted ? mViewPortHandler.contentRight() - px : px - mViewPortHandler.contentLeft();
        return mHMin + f / mViewPortHandler.contentWidth() * mHRange;
    }
}
