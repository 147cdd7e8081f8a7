package com.pelvara.design.widget.wheel;

/**
 * Told when an item of a wheel is tapped.
 */
public interface OnWheelClickedListener {
    /**
     * @param wheel     the wheel tapped
     * @param itemIndex the index of the item tapped
     */
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
