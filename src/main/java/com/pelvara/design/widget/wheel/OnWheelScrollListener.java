package com.pelvara.design.widget.wheel;

/**
 * Told when a wheel starts and stops scrolling.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    /** The wheel has come to rest on its current item. */
    void onScrollingFinished(AbstractWheel wheel);
}
