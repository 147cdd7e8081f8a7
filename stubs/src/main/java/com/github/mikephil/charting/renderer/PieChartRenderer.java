// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Draws pie slices (a selected one moved outwards), the hole, centre text and slice values.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer extends DataRenderer {
    protected PieChart mChart;
    protected Paint mHolePaint;
    protected Paint mTransparentCirclePaint;
    protected Paint mCenterTextPaint;
    protected Paint mEntryLabelsPaint;

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mHolePaint.setStyle(Paint.Style.FILL);
        mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentCirclePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setStyle(Paint.Style.FILL);
        mTransparentCirclePaint.setAlpha(105);
        mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setTextSize(Utils.convertDpToPixel(12f));
        mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEntryLabelsPaint.setColor(Color.WHITE);
        mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelsPaint.setTextSize(Utils.convertDpToPixel(13f));
        mValuePaint.setColor(Color.WHITE);
        mValuePaint.setTextSize(Utils.convertDpToPixel(13f));
    }

    public Paint getPaintHole() {
        return mHolePaint;
    }

    public Paint getPaintTransparentCircle() {
        return mTransparentCirclePaint;
    }

    public Paint getPaintCenterText() {
        return mCenterTextPaint;
    }

    @Override
    public void initBuffers() {
    }

    private void drawSlice(Canvas c, IPieDataSet set, int i, float startAngle, float sweep, float shift) {
        RectF box = new RectF(mChart.getCircleBox());
        if (shift != 0f) {
            float mid = (float) Math.toRadians(startAngle + sweep / 2f);
            box.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
        }
        float space = set.getSliceSpace();
        float drawSweep = sweep - (space > 0f && sweep > 0f ? Math.min(sweep, space / mChart.getRadius() * 57.2958f) : 0f);
        mRenderPaint.setColor(set.getColor(i));
        mRenderPaint.setStyle(Paint.Style.FILL);
        // Slices are always wedges to the centre, with the hole painted over them in drawExtras.
        // The library cuts the hole out of each slice instead.
        c.drawArc(box, startAngle, drawSweep, true, mRenderPaint);
    }

    @Override
    public void drawData(Canvas c) {
        PieData data = mChart.getData();
        if (data == null || data.getDataSet() == null) {
            return;
        }
        IPieDataSet set = data.getDataSet();
        float[] drawAngles = mChart.getDrawAngles();
        float angle = mChart.getRotationAngle();
        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();
        for (int i = 0; i < set.getEntryCount() && i < drawAngles.length; i++) {
            float sweep = drawAngles[i] * phaseY;
            if (Math.abs(set.getEntryForIndex(i).getY()) > 0f) {
                drawSlice(c, set, i, angle, sweep * phaseX, 0f);
            }
            angle += sweep * phaseX;
        }
    }

    @Override
    public void drawValues(Canvas c) {
        PieData data = mChart.getData();
        if (data == null || data.getDataSet() == null) {
            return;
        }
        IPieDataSet set = data.getDataSet();
        boolean drawValues = set.isDrawValuesEnabled();
        boolean drawLabels = mChart.isDrawEntryLabelsEnabled();
        if (!drawValues && !drawLabels) {
            return;
        }
        applyValueTextStyle(set);
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float labelRadius = mChart.isDrawHoleEnabled()
                ? (radius + radius * mChart.getHoleRadius() / 100f) / 2f : radius * 0.7f;
        float[] drawAngles = mChart.getDrawAngles();
        float angle = mChart.getRotationAngle();
        float sum = data.getYValueSum();
        for (int i = 0; i < set.getEntryCount() && i < drawAngles.length; i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = drawAngles[i] * mAnimator.getPhaseY();
            float mid = (float) Math.toRadians(angle + sweep / 2f);
            // Values and labels always sit inside the slice here. The library can also place them
            // outside the slice with connecting lines.
            float x = center.x + labelRadius * (float) Math.cos(mid);
            float y = center.y + labelRadius * (float) Math.sin(mid);
            float value = mChart.isUsePercentValuesEnabled() && sum != 0f ? e.getY() / sum * 100f : e.getY();
            if (drawValues) {
                drawValue(c, set.getValueFormatter(), value, e, 0, x, y, set.getValueTextColor(i));
            }
            if (drawLabels && e.getLabel() != null) {
                c.drawText(e.getLabel(), x, y + (drawValues ? Utils.getLineHeight(mValuePaint) : 0f), mEntryLabelsPaint);
            }
            angle += sweep;
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        if (mChart.isDrawHoleEnabled()) {
            float transparent = radius * mChart.getTransparentCircleRadius() / 100f;
            float hole = radius * mChart.getHoleRadius() / 100f;
            if (transparent > hole && mTransparentCirclePaint.getAlpha() > 0) {
                c.drawCircle(center.x, center.y, transparent, mTransparentCirclePaint);
            }
            c.drawCircle(center.x, center.y, hole, mHolePaint);
        }
        CharSequence text = mChart.getCenterText();
        if (mChart.isDrawCenterTextEnabled() && text != null && text.length() > 0) {
            // The centre text is one unwrapped line here. The library lays it out over several
            // lines within the hole.
            c.drawText(text.toString(), center.x, center.y + Utils.calcTextHeight(mCenterTextPaint, text.toString()) / 2f,
                    mCenterTextPaint);
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        PieData data = mChart.getData();
        if (data == null || data.getDataSet() == null) {
            return;
        }
        IPieDataSet set = data.getDataSet();
        if (!set.isHighlightEnabled()) {
            return;
        }
        float[] drawAngles = mChart.getDrawAngles();
        float[] absolute = mChart.getAbsoluteAngles();
        for (Highlight h : indices) {
            int index = (int) h.getX();
            if (index < 0 || index >= drawAngles.length) {
                continue;
            }
            float sweep = drawAngles[index] * mAnimator.getPhaseY();
            float start = mChart.getRotationAngle() + (index == 0 ? 0f : absolute[index - 1] * mAnimator.getPhaseY());
            // Here the slice is moved outwards along its middle angle by the selection shift. The
            // library draws it in a box grown by the shift on every side instead.
            drawSlice(c, set, index, start, sweep, set.getSelectionShift());
            MPPointF center = mChart.getCenterCircleBox();
            float mid = (float) Math.toRadians(start + sweep / 2f);
            h.setDraw(center.x + mChart.getRadius() * (float) Math.cos(mid),
                    center.y + mChart.getRadius() * (float) Math.sin(mid));
        }
    }
}
