package com.pelvara.design.widget.wheel.adapters;

import android.content.Context;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item shows its element's toString(). Made with wheel true,
 * it marks the item at {@link #setCurrentIndex(int) the current index} in a stronger colour than
 * the others.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    public static final int CURRENT_TEXT_COLOR = 0xFF333333;
    public static final int OTHER_TEXT_COLOR = 0xFFAAAAAA;

    private T[] items;
    private final boolean wheel;
    private int currentIndex = -1;

    public ArrayWheelAdapter(Context context, T[] items) {
        this(context, items, false);
    }

    /**
     * @param wheel true to mark the current item
     */
    public ArrayWheelAdapter(Context context, T[] items, boolean wheel) {
        super(context);
        this.items = items;
        this.wheel = wheel;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (items != null && index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item == null ? "" : item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public T getItemAt(int index) {
        return items[index];
    }

    public void setItems(T[] items) {
        this.items = items;
        notifyDataInvalidatedEvent();
    }

    /**
     * @param currentIndex the index of the item marked as selected; -1 marks none
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        notifyDataChangedEvent();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected void configureCurrentItem(TextView view, int index) {
        if (wheel && currentIndex >= 0) {
            view.setTextColor(index == currentIndex ? CURRENT_TEXT_COLOR : OTHER_TEXT_COLOR);
        }
    }
}
