/*
 * Scroller whose scrolls all run for one duration, 500 ms unless setDuration changes it, whatever
 * duration the caller asks for.
 */
package com.pelvara.app.oa.crm.animator;

import android.content.Context;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {
    private int duration = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped in favour of the field, so a request for 250 still runs
        // for 500 ms.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

}
