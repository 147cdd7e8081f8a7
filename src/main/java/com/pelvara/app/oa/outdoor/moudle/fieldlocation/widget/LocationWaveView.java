/*
 * Draws ripple circles that grow and fade around a centered icon, with a text label below the
 * icon. start sets the running flag and runs mCreateCircle, which adds a Circle through newCircle
 * and reposts itself every mSpeed ms. stop clears the flag and the list, which ends that chain. On
 * each onDraw, every circle's radius and alpha are taken from its elapsed time over mDuration,
 * passed through the interpolator. Circles older than mDuration are dropped, and another redraw is
 * scheduled in 10 ms while any circles remain.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationWaveView extends View {

    /**
     * 是否开始生成动画
     */
    private boolean mIsRunning;
    /**
     * 波纹集合
     */
    private List<Circle> mCircleList;
    /**
     * 初始化半径
     */
    private float mInitialRadius;
    /**
     * 最大半径
     */
    private float mMaxRadius;
    /**
     * 最大半径设置
     */
    private boolean mMaxRadiusSet;
    /**
     * 最大半径比率
     */
    private float mMaxRadiusRate = 0.9f;
    /**
     * 波纹渐变时间
     */
    private long mDuration = 2000;
    /**
     * 创建波纹的速度
     */
    private int mSpeed = 500;
    /**
     * 最后一次创建的时间
     */
    private long mLastCreateTime;
    /**
     * 渐变差值器
     */
    private Interpolator mInterpolator = new LinearInterpolator();

    private Paint mPaint;
    private Paint mCenterPaint;
    private Bitmap mCenterBitmap;
    private float mX;
    private float mY;
    private float mTextMargin;
    private String mText;
    private TextPaint mTextPaint;

    public LocationWaveView(Context context) {
        this(context, null);
    }

    public LocationWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCircleList = new ArrayList<>();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#E2B6B7"));

        setStyle(Paint.Style.FILL);

        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.od_ic_turn_off);
        // Ripples start at half the bitmap's width, which is the icon's edge. This is integer
        // division, so a width of 45 gives 22.
        mInitialRadius = mCenterBitmap.getWidth() / 2;

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(Utils.dpToPx(12f));
        mTextPaint.setColor(getResources().getColor(R.color.od_map_red_line));

        // mX and mY hold the bitmap's width and height, which are used to center the icon and to
        // place the text below it.
        mX = mCenterBitmap.getWidth();
        mY = mCenterBitmap.getHeight();
        mTextMargin = Utils.dpToPx(23f);
        mText = getResources().getString(R.string.od_field_location_end);
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Skipped once setMaxRadius has been called. For a 400x300 view at rate 0.9, this gives
        // 300 * 0.9 / 2 = 135. A rate set later only takes effect on the next size change.
        if (!mMaxRadiusSet) {
            mMaxRadius = Math.min(w, h) * mMaxRadiusRate / 2;
        }
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        mMaxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void start() {
        // The guard keeps repeated start calls from launching a second chain of posted runnables.
        if (!mIsRunning) {
            mIsRunning = true;

            mCreateCircle.run();
        }
    }

    public void stop() {
        mIsRunning = false;
        // Clearing the list means onDraw finds no circles and stops scheduling redraws.
        mCircleList.clear();
    }

    private Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            // Once stop has run, the already posted runnable runs one more time, does nothing and
            // does not repost.
            if (mIsRunning) {
                newCircle();
                postDelayed(mCreateCircle, mSpeed);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        //为波纹设置文字
        canvas.drawText(mText, getWidth() / 2 - mTextPaint.measureText(mText) / 2, getHeight() / 2 + mY / 2 + mTextMargin, mTextPaint);

        //绘制环形
        Iterator<Circle> iterator = mCircleList.iterator();
        while (iterator.hasNext()) {
            Circle circle = iterator.next();
            // Expired circles are removed through the iterator so the list can change during the
            // loop.
            if (System.currentTimeMillis() - circle.startTime < mDuration) {
                mPaint.setAlpha(circle.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, circle.getRadius(), mPaint);
            } else {
                iterator.remove();
            }
        }

        if (mCircleList.size() > 0) {
            // The animation keeps itself going only while circles exist, so it goes idle once all
            // of them expire.
            postInvalidateDelayed(10);
        }
        //绘制中心图片
        canvas.drawBitmap(mCenterBitmap, getWidth() / 2 - mX / 2, getHeight() / 2 - mY / 2, mCenterPaint);
    }

    public void setInitialRadius(float radius) {
        mInitialRadius = radius;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        mMaxRadius = maxRadius;
        // The flag stops onSizeChanged from overwriting the explicit radius.
        mMaxRadiusSet = true;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    // 距上次创建不足 mSpeed 时不创建新波纹
    private void newCircle() {
        long time = System.currentTimeMillis();
        // Throttles creation: with mSpeed 500 and the last circle created 300 ms ago, no circle is
        // added.
        if (time - mLastCreateTime < mSpeed) {
            return;
        }
        Circle circle = new Circle();
        mCircleList.add(circle);
        invalidate();
        mLastCreateTime = time;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        // A null interpolator falls back to linear, because Circle calls it on every frame.
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }
    }

    /**
     * 波纹
     */
    private class Circle {
        /**
         * 开始时间
         */
        private long startTime;

        public Circle() {
            startTime = System.currentTimeMillis();
        }

        /**
         * Alpha falls from 255 to 0 over mDuration. With the linear interpolator at half time,
         * this is (int) (255 * 0.5) = 127.
         */
        public int getAlpha() {
            //当前时间距离开始时间的进度（float值）
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / mDuration;

            //设置插值器：根据百分比得到一个alpha
            return (int) (255 * (1.0f - mInterpolator.getInterpolation(percent)));
        }

        /**
         * The radius grows from mInitialRadius to mMaxRadius. For example, with 20 and 135 at half
         * time under the linear interpolator, it is 20 + 0.5 * 115 = 77.5.
         */
        public float getRadius() {
            //当前时间距离开始时间的进度（float值）
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / mDuration;

            //设置插值器：根据百分比得到一个当前的半径
            return mInitialRadius + mInterpolator.getInterpolation(percent) * (mMaxRadius - mInitialRadius);
        }
    }
}
