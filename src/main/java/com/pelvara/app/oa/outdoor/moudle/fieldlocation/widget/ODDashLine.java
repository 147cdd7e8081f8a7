/*
 * Draws a dashed vertical line the full height of the view at its left edge. The constructor reads
 * the color, stroke width and dash margin from the ODDashLine styled attributes, then init builds
 * a stroke paint with a dash effect. onLayout resets the x position, and onDraw rebuilds the path
 * on every frame.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

public class ODDashLine extends View {

    public static final int VERTICAL = 0x01;
    public static final int HORIZONTAL = 0x02;

    private Context mContext;
    private int mColor = Color.parseColor("#FF948C");
    private Path mPath;
    private Paint mPaint;
    private int mDashMargin = 50;
    private float mPaintWidth = 50f;

    private int mLeft;

    public ODDashLine(Context context) {
        this(context, null);
    }

    public ODDashLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ODDashLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPath = new Path();
        mContext = context;
        final TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ODDashLine);
        // Attributes are read by their raw index in R.styleable.ODDashLine. The defaults are the
        // resource red color, a width of 50 and a margin of 50. recycle returns the TypedArray
        // once the values are read.
        mColor = typedArray.getColor(2, mContext.getResources().getColor(R.color.od_map_red_line));
        mPaintWidth = typedArray.getFloat(5, mPaintWidth);
        mDashMargin = typedArray.getInt(4, mDashMargin);
        typedArray.recycle();
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
        // mPaintWidth is treated as dp and converted to pixels.
        mPaint.setStrokeWidth(Utils.dpToPx(mPaintWidth));
        // Repeats 8 px dashes and 8 px gaps, with the pattern shifted by a phase of 1 px.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);
        mPaint.setPathEffect(dashPathEffect);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Holds the left edge in the view's own coordinates. onDraw uses it as the x in the view's
        // own canvas.
        mLeft = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制虚线
        mPath.reset();
        // The stroke is centered on x = mLeft, so at 0 only its right half lies within the view's
        // bounds.
        mPath.moveTo(mLeft, 0);
        mPath.lineTo(mLeft, getHeight());
        canvas.drawPath(mPath, mPaint);
    }
}
