/*
 * Draws two filled waves that scroll sideways across the lower part of the view, in opposite phase
 * and with different colours. onSizeChanged works out how many wave periods to draw and puts the
 * baseline at four fifths of the height. startWaveAnimation drives one horizontal offset from 0 to
 * one wavelength, and onDraw rebuilds both paths from that offset on every frame. The animator is
 * cancelled when the view is detached from its window.
 */
package com.pelvara.app.oa.agora.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelvara.app.oa.R;

public class WaveView extends View {

    private Path mPath2, mPath3;
    private Paint mPaint2, mPaint3;

    private int mScreenWidth, mScreenHeight;
    private int mCenterY;
    /**
     * The number of 1000px wave periods drawn per path: enough to cover the width plus the period
     * shifted in from the left.
     */
    private int mWaveCount;
    private int mOffset;
    private int mWaveLength = 1000;

    private ValueAnimator animator;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPath2 = new Path();
        mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint2.setColor(getResources().getColor(R.color.agora_wave2));
        mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);

        mPath3 = new Path();
        mPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint3.setColor(getResources().getColor(R.color.agora_wave3));
        mPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScreenHeight = h;
        mScreenWidth = w;
        // Integer division happens first, then rounding. For a 1080px width, 1080 / 1000 = 1; plus
        // 1.5 gives 2.5, which rounds to 3 periods. The drawn span then runs from -1000 + offset
        // to 2000 + offset, past the right edge even at offset 0.
        mWaveCount = (int) Math.round(mScreenWidth / mWaveLength + 1.5);
        mCenterY = mScreenHeight * 4 / 5;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPath2.reset();
        // Starting one wavelength left of the offset keeps the left edge covered for every offset
        // from 0 to 1000.
        mPath2.moveTo(-mWaveLength + mOffset, mCenterY);
        for (int i = 0; i < mWaveCount; i++) {
            // Each period is two quadratic halves: a trough 60px below the baseline, then a crest
            // 60px above it, ending back on the baseline one wavelength further on.
            mPath2.quadTo(-mWaveLength * 3 / 4 + i * mWaveLength + mOffset, mCenterY + 60, -mWaveLength / 2 + i * mWaveLength + mOffset, mCenterY);
            mPath2.quadTo(-mWaveLength / 4 + i * mWaveLength + mOffset, mCenterY - 60, i * mWaveLength + mOffset, mCenterY);
        }
        // Closing through the bottom corners turns the wave line into a filled area beneath it.
        mPath2.lineTo(mScreenWidth, mScreenHeight);
        mPath2.lineTo(0, mScreenHeight);
        mPath2.close();
        canvas.drawPath(mPath2, mPaint2);

        mPath3.reset();
        mPath3.moveTo(-mWaveLength + mOffset, mCenterY);
        for (int i = 0; i < mWaveCount; i++) {
            // Same shape with twice the amplitude and the trough and crest swapped, so the waves
            // cross. It is drawn second, so it paints over the first.
            mPath3.quadTo(-mWaveLength * 3 / 4 + i * mWaveLength + mOffset, mCenterY - 120, -mWaveLength / 2 + i * mWaveLength + mOffset, mCenterY);
            mPath3.quadTo(-mWaveLength / 4 + i * mWaveLength + mOffset, mCenterY + 120, i * mWaveLength + mOffset, mCenterY);
        }
        mPath3.lineTo(mScreenWidth, mScreenHeight);
        mPath3.lineTo(0, mScreenHeight);
        mPath3.close();
        canvas.drawPath(mPath3, mPaint3);
    }

    public void startWaveAnimation() {
        // Animating over exactly one wavelength makes each repeat seamless, because a 1000px shift
        // draws the same shape.
        animator = ValueAnimator.ofInt(0, mWaveLength);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
    }

}
