/*
 * Debounces clicks: onClick is final and forwards to onSingleClick only when more than 600 ms
 * separate this click from the last forwarded one.
 */
package com.pelvara.design;

import android.view.View;

/**
 * 防抖动点击事件
 *
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private long mClickTimeRecord;

    @Override
    public final void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - mClickTimeRecord) <= 600) {
            return;
        }
        mClickTimeRecord = currentTime;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View view);
}
