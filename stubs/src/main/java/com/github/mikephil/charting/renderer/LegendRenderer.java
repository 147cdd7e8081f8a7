// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Draws the legend entries in a row (or column) at the legend's alignment.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LegendRenderer extends Renderer {
    protected Legend mLegend;
    protected Paint mLegendLabelPaint;
    protected Paint mLegendFormPaint;

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler);
        mLegend = legend;
        mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendLabelPaint.setTextAlign(Paint.Align.LEFT);
        mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendFormPaint.setStyle(Paint.Style.FILL);
    }

    public Paint getLabelPaint() {
        return mLegendLabelPaint;
    }

    private float entryWidth(int i) {
        String label = mLegend.getLabels()[i];
        boolean form = mLegend.getForm() != Legend.LegendForm.NONE;
        return (form ? mLegend.getFormSize() + mLegend.getFormToTextSpace() : 0f)
                + (label == null ? 0f : mLegendLabelPaint.measureText(label));
    }

    public void renderLegend(Canvas c) {
        if (!mLegend.isEnabled() || mLegend.getEntryCount() == 0) {
            return;
        }
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendLabelPaint.setTypeface(mLegend.getTypeface());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        float rowHeight = mLegend.getRowHeight(mLegendLabelPaint);
        int n = mLegend.getEntryCount();
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float total = 0f;
        float widest = 0f;
        for (int i = 0; i < n; i++) {
            float w = entryWidth(i);
            widest = Math.max(widest, w);
            total += w + (i < n - 1 ? mLegend.getXEntrySpace() : 0f);
        }
        // All entries go on one row or column and never wrap. The library breaks a horizontal
        // legend into lines when word wrap is on and honours the legend's direction.
        float blockWidth = vertical ? widest : total;
        float blockHeight = vertical ? n * rowHeight + (n - 1) * mLegend.getYEntrySpace() : rowHeight;
        float chartW = mViewPortHandler.getChartWidth();
        float chartH = mViewPortHandler.getChartHeight();
        float x;
        switch (mLegend.getHorizontalAlignment()) {
            case RIGHT:
                x = chartW - mLegend.getXOffset() - blockWidth;
                break;
            case CENTER:
                x = (chartW - blockWidth) / 2f;
                break;
            default:
                x = mLegend.getXOffset();
                break;
        }
        float y;
        switch (mLegend.getVerticalAlignment()) {
            case TOP:
                y = mLegend.getYOffset();
                break;
            case CENTER:
                y = (chartH - blockHeight) / 2f;
                break;
            default:
                y = chartH - mLegend.getYOffset() - blockHeight;
                break;
        }
        Paint.FontMetrics fm = mLegendLabelPaint.getFontMetrics();
        for (int i = 0; i < n; i++) {
            float cy = y + rowHeight / 2f;
            float cx = x;
            drawForm(c, cx, cy, mLegend.getColors()[i]);
            if (mLegend.getForm() != Legend.LegendForm.NONE) {
                cx += mLegend.getFormSize() + mLegend.getFormToTextSpace();
            }
            String label = mLegend.getLabels()[i];
            if (label != null) {
                c.drawText(label, cx, cy - (fm.ascent + fm.descent) / 2f, mLegendLabelPaint);
            }
            if (vertical) {
                y += rowHeight + mLegend.getYEntrySpace();
            } else {
                x += entryWidth(i) + mLegend.getXEntrySpace();
            }
        }
    }

    protected void drawForm(Canvas c, float x, float cy, int color) {
        float size = mLegend.getFormSize();
        mLegendFormPaint.setColor(color);
        switch (mLegend.getForm()) {
            case NONE:
            case EMPTY:
                break;
            case CIRCLE:
                mLegendFormPaint.setStyle(Paint.Style.FILL);
                c.drawCircle(x + size / 2f, cy, size / 2f, mLegendFormPaint);
                break;
            case LINE:
                mLegendFormPaint.setStyle(Paint.Style.STROKE);
                // The stroke is always 3 dp here. The library uses the legend's form line width,
                // which defaults to 3 dp.
                mLegendFormPaint.setStrokeWidth(Utils.convertDpToPixel(3f));
                c.drawLine(x, cy, x + size, cy, mLegendFormPaint);
                break;
            default:
                mLegendFormPaint.setStyle(Paint.Style.FILL);
                c.drawRect(x, cy - size / 2f, x + size, cy + size / 2f, mLegendFormPaint);
                break;
        }
    }
}
