package com.pelvara.design.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layer laid over a screen to show a view above it: it takes every touch that its view does not,
 * so nothing under it reacts, and it can dim what lies under it.
 */
public class CoverLayout extends RelativeLayout {

    private static final int DIM_COLOR = 0x80000000;

    private boolean dimBackground;

    public CoverLayout(Context context) {
        this(context, true);
    }

    public CoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        canCancle(true);
    }

    /**
     * @param dimBackground true to dim what lies under the layer
     */
    public CoverLayout(Context context, boolean dimBackground) {
        super(context);
        canCancle(dimBackground);
    }

    /**
     * @param dimBackground true to dim what lies under the layer, false to leave it clear
     */
    public void canCancle(boolean dimBackground) {
        this.dimBackground = dimBackground;
        setBackgroundColor(dimBackground ? DIM_COLOR : Color.TRANSPARENT);
    }

    public boolean isDimBackground() {
        return dimBackground;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // the screen under the layer gets no touch
        super.onTouchEvent(event);
        return true;
    }
}
