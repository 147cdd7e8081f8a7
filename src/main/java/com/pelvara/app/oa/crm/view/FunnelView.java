package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.app.oa.crm.model.FunnelModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A funnel of stacked trapezoid layers, one per FunnelModel, widest on top. Tapping a layer (or
 * highLightTouch) highlights it and tells the OnSelectListener its index.
 * In the opportunity mode (isStatus false) the last model is the blank tip of the funnel: it is
 * drawn but cannot be selected. In the status mode every model is a selectable layer and the
 * layers take the colours of mStatusColors.
 */
public class FunnelView extends View {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    /** Colours of the layers, by index modulo the size. */
    public final List<Integer> mStatusColors = new ArrayList<>(Arrays.asList(
            Color.parseColor("#3A8BFF"), Color.parseColor("#5CC2FF"), Color.parseColor("#45D0B9"),
            Color.parseColor("#8ED66B"), Color.parseColor("#FFC94D"), Color.parseColor("#FF9F4D"),
            Color.parseColor("#FF6450"), Color.parseColor("#B57BFF")));

    private final List<FunnelModel> funnelList = new ArrayList<>();
    private final Paint layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean isStatus;
    private int selectedIndex = -1;
    private OnSelectListener onSelectListener;

    public FunnelView(Context context) {
        this(context, null);
    }

    public FunnelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    /**
     * @param list     the layers, top first
     * @param isStatus true for customer statuses (all layers selectable), false for opportunity
     *                 stages (the last entry is the tip)
     */
    public void setFunnelList(List<FunnelModel> list, boolean isStatus) {
        funnelList.clear();
        if (list != null) {
            funnelList.addAll(list);
        }
        this.isStatus = isStatus;
        if (selectedIndex >= selectableCount()) {
            selectedIndex = -1;
        }
        invalidate();
    }

    public List<FunnelModel> getFunnelList() {
        return funnelList;
    }

    /**
     * Highlights the layer at index and tells the listener, as a tap on it would.
     */
    public void highLightTouch(int index) {
        if (index < 0 || index >= selectableCount()) {
            return;
        }
        selectedIndex = index;
        invalidate();
        if (onSelectListener != null) {
            onSelectListener.onSelect(index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private int selectableCount() {
        return isStatus ? funnelList.size() : Math.max(0, funnelList.size() - 1);
    }

    private float layerHeight() {
        return funnelList.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / funnelList.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = funnelList.size();
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float h = layerHeight();
        // Each layer narrows from width * (1 - i / (count + 1)) to the next one's width.
        float step = width / (count + 1) / 2;
        for (int i = 0; i < count; i++) {
            float y0 = top + i * h;
            float y1 = y0 + h;
            float inset0 = step * i;
            float inset1 = step * (i + 1);
            path.reset();
            path.moveTo(left + inset0, y0);
            path.lineTo(left + width - inset0, y0);
            path.lineTo(left + width - inset1, y1);
            path.lineTo(left + inset1, y1);
            path.close();
            int color = mStatusColors.get(i % mStatusColors.size());
            boolean selectable = i < selectableCount();
            if (!selectable) {
                color = Color.parseColor("#CCCCCC");
            }
            layerPaint.setColor(color);
            layerPaint.setAlpha(selectedIndex == -1 || selectedIndex == i || !selectable ? 255 : 128);
            canvas.drawPath(path, layerPaint);
            FunnelModel model = funnelList.get(i);
            if (selectable && model != null && model.name != null && !model.name.isEmpty()) {
                float baseline = (y0 + y1) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(model.name, left + width / 2, baseline, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (funnelList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float h = layerHeight();
            if (h > 0) {
                int index = (int) ((event.getY() - getPaddingTop()) / h);
                highLightTouch(index);
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
