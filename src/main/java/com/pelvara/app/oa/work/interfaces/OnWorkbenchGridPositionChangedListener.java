/*
 * Callbacks for workbench grid items moved between positions, or changed, with a direction.
 */
package com.pelvara.app.oa.work.interfaces;

public interface OnWorkbenchGridPositionChangedListener {
    void onPositionChanged(int fromPos, int toPos, String direction);
    void onGridItemChanged(int pos, String direction);
}
