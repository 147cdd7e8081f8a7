package com.pelvara.app.oa.networkdisk.view.widget;

/**
 * Handles the toolbar menu of a disk screen; returns true when the item was handled.
 */
public interface OnMenuItemSelectedListener {
    boolean onMenuItemSelected(int itemId);
}
