package com.pelvara.design.widget.wheel;

/**
 * Told each time a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue the index of the item that was current
     * @param newValue the index of the item now current
     */
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
