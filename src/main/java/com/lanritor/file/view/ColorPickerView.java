/*
 * Draws a vertical pill-shaped strip of seven color dots and lets the user pick one by touching or
 * dragging along it. onMeasure derives the dot radii and spacing from the measured size. onDraw
 * paints the background, then every dot, then an enlarged ringed dot for the current index.
 * onTouchEvent maps the finger's Y to an index and notifies the listener only when that index
 * changes.
 */
package com.lanritor.file.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ColorPickerView extends View {
    private int[] colors;
    private int unSelectedRadius;
    private int selectedRadius;
    private int currColorIndex;
    private Paint paint;
    /**
     * Field initializers run after the View super constructor, so getContext() is already
     * available to dip2px.
     */
    private int border = dip2px(2);
    private int bgBorder = dip2px(3);
    private int startCenter;
    private int divider;
    private int borderColor = Color.WHITE;
    private int bgColor = Color.parseColor("#4C17191A");
    private OnColorChangeListener onColorChangeListener;


    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setPadding(0, dip2px(2), 0, dip2px(2));
        colors = new int[]{
                Color.parseColor("#FF2600"),
                Color.parseColor("#FF931C"),
                Color.parseColor("#FFF500"),
                Color.parseColor("#00E700"),
                Color.parseColor("#198EFF"),
                Color.parseColor("#FA2D69"),
                Color.WHITE};
        currColorIndex = 0;

        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureLength();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBg(canvas);
        drawUnselected(canvas);
        drawSelected(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // DOWN, MOVE and UP all select, so dragging sweeps through the colors; returning
                // true below keeps this view receiving the rest of the gesture.
                int index = getIndex(event.getY());
                if (index != currColorIndex) {
                    currColorIndex = index;
                    if (onColorChangeListener != null) {
                        onColorChangeListener.onColorChange(colors[currColorIndex]);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    private int getIndex(float y) {
        // Splits the full measured height into equal bands: with height 300 and 7 colors, y 150
        // gives 150*7/300 = 3. A drag above or below the view is clamped to 0 or 6.
        int index = (int) (y * colors.length / getMeasuredHeight());
        if (index < 0) {
            return 0;
        }
        return index > colors.length - 1 ? colors.length - 1 : index;
    }

    private int dip2px(float dpValue) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        final float scale = dm.density;
        // Rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5 + 0.5 = 6.
        return (int) (dpValue * scale + 0.5);
    }

    private void measureLength() {
        // At density 2 (border 4, bgBorder 6), width 40 gives selectedRadius 16, unSelectedRadius
        // 10 and startCenter 16. Height 300 with 4 px padding top and bottom gives divider
        // (300-12-20-8)/6 = 43, the distance between dot centers.
        selectedRadius = (getMeasuredWidth() - border * 2) / 2;
        unSelectedRadius = (getMeasuredWidth() - border * 2 - bgBorder * 2) / 2;
        startCenter = bgBorder + unSelectedRadius;
        divider = (getMeasuredHeight() - bgBorder * 2 - unSelectedRadius * 2 - getPaddingTop() - getPaddingBottom()) / (colors.length - 1);
    }

    private void drawBg(Canvas canvas) {
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(selectedRadius);
        RectF rf = new RectF(border, getPaddingTop(), border + selectedRadius * 2,
                selectedRadius * 2 + getPaddingTop());
        // A filled top half-circle, a middle rectangle and a bottom half-circle together form the
        // rounded background.
        canvas.drawArc(rf, -180, 180, true, paint);
        rf.set(border, selectedRadius + getPaddingTop(), border + selectedRadius * 2, getHeight() - selectedRadius - getPaddingBottom());
        canvas.drawRect(rf, paint);
        rf.set(border, getHeight() - selectedRadius * 2 - getPaddingBottom(), border + selectedRadius * 2, getHeight() - getPaddingBottom());
        canvas.drawArc(rf, 0, 180, true, paint);
    }

    private void drawUnselected(Canvas canvas) {

        for (int i = 0; i < colors.length; i++) {
            int color = colors[i];
            paint.setColor(color);

            paint.setStyle(Paint.Style.FILL);
            // Dot i's center sits divider*i below the first dot's center, all on the same x.
            canvas.drawCircle(border + bgBorder + unSelectedRadius, startCenter + divider * i + getPaddingTop(), unSelectedRadius, paint);
        }
    }

    private void drawSelected(Canvas canvas) {
        // A white disc border px wider is drawn first, then the color on top, leaving a white
        // ring. It runs after drawUnselected so the larger selected dot covers its neighbors.
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(border + bgBorder + unSelectedRadius,
                startCenter + divider * currColorIndex + getPaddingTop(),
                selectedRadius + border, paint);

        paint.setColor(colors[currColorIndex]);
        canvas.drawCircle(border + bgBorder + unSelectedRadius,
                startCenter + divider * currColorIndex + getPaddingTop(),
                selectedRadius, paint);
    }

    public int getColorIndex() {
        return currColorIndex;
    }

    public int getColor(int index) {
        // An out-of-range index falls back to the first color instead of throwing.
        if (index >= 0 && index <= colors.length - 1) {
            return colors[index];
        } else {
            return colors[0];
        }
    }

    public void setColorIndex(int colorIndex) {
        // Unlike a touch, this neither range-checks the index nor calls the listener.
        currColorIndex = colorIndex;
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        onColorChangeListener = listener;
    }

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }

}
