package com.pelvara.design.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a wheel the views of its items.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * @param index       the item's index
     * @param convertView an earlier view to reuse, or null
     * @param parent      the layout the view goes into
     * @return the view of the item
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * @return the view shown where a non-cyclic wheel has no item, or null for blank space
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
