/*
 * A flat, rounded progress bar drawn in code. The max and current values set from outside are used
 * in onDraw to fill a grey pill part-way with the progress colour, ending in a slanted white cut.
 * The setters only store values, so the caller has to request a redraw itself.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ProjectProgressView extends View {

    /**
     * Default grey track colour, used by onDraw instead of a real view background.
     */
    private int backgroundColor = Color.parseColor("#D8D8D8");
    private int progressColor = Color.parseColor("#48C2A9");
    private int maxProgress;
    private int progress;
    private Paint mPaint = new Paint();
    private int width;
    private int height;
    private RectF rectF = new RectF();
    private Path path = new Path();

    public ProjectProgressView(Context context) {
        super(context);
    }

    public ProjectProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProjectProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    /**
     * Overridden so this stores the track colour for onDraw instead of changing the view's own
     * background.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is cached here at layout time and used by every later draw.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);
        // A bar that is full and non-zero is painted entirely in the progress colour; in every
        // other case the whole pill starts grey.
        if (maxProgress == progress && progress != 0) {
            mPaint.setColor(progressColor);
        } else {
            mPaint.setColor(backgroundColor);
        }
        // Corner radius is half the height in integer division, so the ends are round; a height of
        // 20 gives a radius of 10.
        int rect = height / 2;
        rectF.set(0, 0, width, height);
        canvas.drawRoundRect(rectF, rect, rect, mPaint);
        // With no max, no progress or a full bar, the pill drawn above is the whole picture.
        if (maxProgress == 0 || progress == 0 || maxProgress == progress) return;
        mPaint.setColor(progressColor);
        rectF.set(0, 0, rect, height);
        // The left round cap of the filled part.
        canvas.drawCircle(rect, rect, rect, mPaint);
        float per = ((float) progress) / ((float) maxProgress);
        // The filled body runs from the cap to one radius short of the progress point; for a width
        // of 200, height 20 and progress 1 of 4 it spans x 10 to 40.
        rectF.set(rect, 0, (width * per) - rect, height);
        canvas.drawRect(rectF, mPaint);

        path.reset();
        // A parallelogram on the leading edge is clipped and painted white to make a slanted cut;
        // with the same numbers its corners are (40,0), (30,20), (40,20) and (50,0).
        path.moveTo((width * per) - rect, 0);
        path.lineTo((width * per) - rect * 2, height);
        path.lineTo((width * per) - rect, height);
        path.lineTo((width * per), 0);
        canvas.clipPath(path);
        canvas.drawColor(Color.WHITE);
        canvas.save();
    }
}
