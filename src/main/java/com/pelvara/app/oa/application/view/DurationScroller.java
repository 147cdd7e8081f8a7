/*
 * Multiplies every duration passed to startScroll by a settable factor (default 1); a scale of 2
 * turns a 250 ms scroll into 500 ms, and the cast truncates fractional milliseconds.
 */
package com.pelvara.app.oa.application.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
    private double durationScale = 1;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }
}
