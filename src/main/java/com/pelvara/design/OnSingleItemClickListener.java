/*
 * Debounces list item clicks: onSingleItemClick receives the click only when more than 600 ms have
 * passed since the last forwarded item click.
 */
package com.pelvara.design;

import android.view.View;
import android.widget.AdapterView;

/**
 * 防抖动ItemClick事件
 */
public abstract class OnSingleItemClickListener implements AdapterView.OnItemClickListener {

    private long lastClickTime;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentClickTime = System.currentTimeMillis();
        // Rejected clicks leave lastClickTime unchanged, so the window counts from the last
        // forwarded click.
        if (Math.abs(currentClickTime - lastClickTime) > 600) {
            lastClickTime = currentClickTime;
            onSingleItemClick(parent, view, position, id);
        }
    }

    public abstract void onSingleItemClick(AdapterView<?> parent, View view
            , int position, long id);
}
