/*
 * On the first global layout, when the grid has measured heights, it unregisters itself from the
 * anchor's observer and starts the show animation once.
 */
package com.pelvara.app.oa.core.views;

import android.view.ViewTreeObserver;

class SelectCreatePopupWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    SelectCreatePopupWindow popupWindow;


    @Override
    public void onGlobalLayout() {
        popupWindow.anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        popupWindow.showWithAnimation();
    }
}
