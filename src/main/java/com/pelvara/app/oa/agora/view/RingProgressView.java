/*
 * Draws a circular progress ring: a full background circle in one color, with an arc in a second
 * color sweeping clockwise from the top in proportion to progress out of 100. Sizes come from
 * layout. onLayout records the measured size, derives the stroke width and builds the paint, and
 * onDraw uses all three, so drawing relies on a layout pass having run first. setProgress only
 * stores the value and schedules a redraw.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;

/**
 * 进度圈
 */
public class RingProgressView extends View {
    //画笔
    private Paint mPaint;
    private RectF mOval = new RectF();
    private int mWidth;
    private int mHeight;
    private float progress = 0;
    private float mStrokeWidth = 40;
    private static final float MAX_PROGRESS = 100;

    int roundColor;
    int roundProgressColor;

    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingProgressView);
        // Reads the first and second styleable entries by index as the ring color and the progress
        // color. They fall back to the platform dark gray and dark red.
        roundColor = a.getColor(0, getResources().getColor(android.R.color.darker_gray));
        roundProgressColor = a.getColor(1, getResources().getColor(android.R.color.holo_red_dark));
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // The stroke width must be computed before setupPaint copies it into the new paint.
        initValue();
        setupPaint();
    }

    private void initValue() {
        // The stroke scales with the width. For example, a view 200 px wide gets a 10 px stroke.
        mStrokeWidth = mWidth / 20f;
    }

    private void setupPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true); /*抗锯齿*/
        mPaint.setColor(roundColor); /*颜色*/
        mPaint.setStyle(Paint.Style.STROKE); /*设置空心*/
        mPaint.setStrokeWidth(mStrokeWidth); /*圆弧宽度*/
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width and color are reset on every frame because the progress pass below changes both on
        // the same paint.
        mPaint.setStrokeWidth(mStrokeWidth);
        // The circle's radius subtracts half the stroke so that the stroke stays inside the view.
        // With a width of 200 px and a 10 px stroke, the radius is 95 and the outer edge reaches
        // 100.
        mPaint.setColor(roundColor);
        //先画默认圆弧
        canvas.drawCircle((float) mWidth / 2, (float) mHeight / 2, (float) mWidth / 2 - mStrokeWidth / 2, mPaint);
        //画进度条
        mPaint.setDither(true);                //防抖动
        mPaint.setStrokeJoin(Paint.Join.BEVEL);  //圆弧的形状连接处理
        mPaint.setStrokeCap(Paint.Cap.ROUND); //设置末端为圆弧
        mPaint.setStrokeWidth(mStrokeWidth); //画笔粗细
        mPaint.setColor(roundProgressColor);
        //计算矩形
        mOval.set(mStrokeWidth / 2f + 0f, mStrokeWidth / 2f + 0f, mWidth - mStrokeWidth / 2f, mHeight - mStrokeWidth / 2f);
        // The oval is inset by half the stroke on each side to match the background circle. The
        // sweep is progress / 100 × 360 degrees starting at -90, which is twelve o'clock. For
        // example, progress 25 draws a quarter arc ending at three o'clock.
        canvas.drawArc(mOval, -90, (progress / MAX_PROGRESS) * 360f, false, mPaint);
    }

    /**
     * 设置进度，强制更新
     *
     * @param progress 进度
     */
    public void setProgress(float progress) {
        // postInvalidate allows this to be called from any thread. The new value appears on the
        // next draw.
        this.progress = progress;
        //UI线程需要更新
        postInvalidate();
    }
}
