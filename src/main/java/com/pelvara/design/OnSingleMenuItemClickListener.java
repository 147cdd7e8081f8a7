/*
 * Debounces menu item clicks, forwarding to onSingleMenuItemClick only after more than 600 ms
 * since the last forwarded click.
 */
package com.pelvara.design;

import android.view.MenuItem;

public abstract class OnSingleMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    private long lastClickTime;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        long currentClickTime = System.currentTimeMillis();
        if (Math.abs(currentClickTime - lastClickTime) > 600) {
            lastClickTime = currentClickTime;
            return onSingleMenuItemClick(item);
        }
        // A suppressed click still reports the event as handled.
        return true;
    }

    public abstract boolean onSingleMenuItemClick(MenuItem item);
}
