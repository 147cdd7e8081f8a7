/*
 * Splits clicks by their gap to the previous click: a gap under 300 ms calls onDoubleClick,
 * otherwise onSingleClick runs, which does nothing unless overridden.
 */
package com.pelvara.design;

import android.view.View;

/**
 * 双击事件监听器
 *
 */
public abstract class OnDoubleClickListener implements View.OnClickListener {

    long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if(clickTime - lastClickTime < 300)
        {
            onDoubleClick(v);
        }
        else
        {
            onSingleClick(v);
        }
        // Updated on every click, so three quick clicks give single, double, double.
        lastClickTime = clickTime;
    }

    /**
     * 双击事件
     */
    public abstract void onDoubleClick(View view);

    /**
     * 单击事件
     */
    public void onSingleClick(View view){
    }
}
