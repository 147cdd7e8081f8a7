// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Drives the x and y phases (0..1) of a chart's entry animation; renderers scale by them.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

public class ChartAnimator {
    private ValueAnimator.AnimatorUpdateListener mListener;
    protected float mPhaseY = 1f;
    protected float mPhaseX = 1f;

    public ChartAnimator() {
    }

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    private ValueAnimator start(int durationMillis, EasingFunction easing, final boolean x, final boolean y) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        // An easing passed as null leaves ValueAnimator's default accelerate-decelerate curve in
        // place, while the library's easing overloads hand null to setInterpolator, which gives
        // linear timing.
        if (easing != null) {
            animator.setInterpolator(easing);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float phase = (Float) animation.getAnimatedValue();
                if (x) {
                    mPhaseX = phase;
                }
                if (y) {
                    mPhaseY = phase;
                }
                if (mListener != null) {
                    mListener.onAnimationUpdate(animation);
                }
            }
        });
        if (x) {
            mPhaseX = 0f;
        }
        if (y) {
            mPhaseY = 0f;
        }
        animator.start();
        return animator;
    }

    public void animateX(int durationMillis) {
        animateX(durationMillis, (EasingFunction) null);
    }

    public void animateX(int durationMillis, EasingFunction easing) {
        start(durationMillis, easing, true, false);
    }

    public void animateX(int durationMillis, Easing.EasingOption easing) {
        animateX(durationMillis, Easing.getEasingFunctionFromOption(easing));
    }

    public void animateY(int durationMillis) {
        animateY(durationMillis, (EasingFunction) null);
    }

    public void animateY(int durationMillis, EasingFunction easing) {
        start(durationMillis, easing, false, true);
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animateY(durationMillis, Easing.getEasingFunctionFromOption(easing));
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animateXY(durationMillisX, durationMillisY, (EasingFunction) null, (EasingFunction) null);
    }

    public void animateXY(int durationMillisX, int durationMillisY, EasingFunction easingX, EasingFunction easingY) {
        // Both animators call the listener, so it fires twice a frame while both run; the
        // library's animateXY adds the listener only to the longer-running animator.
        start(durationMillisX, easingX, true, false);
        start(durationMillisY, easingY, false, true);
    }

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        animateXY(durationMillisX, durationMillisY, Easing.getEasingFunctionFromOption(easingX),
                Easing.getEasingFunctionFromOption(easingY));
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseY(float phase) {
        mPhaseY = phase;
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phase) {
        mPhaseX = phase;
    }
}
