/*
 * A transparent PopupWindow whose content sits inside a BubbleRelativeLayout and is placed next to
 * an anchor view, with the bubble's leg pointing back at it. Callers inflate their layout into the
 * bubble with inflateContent and then call showAtAnchor. That method sets the leg side and
 * alignment on the layout. It then computes a screen position from the anchor's on-screen
 * location, the anchor's size and, for left and top placement, the measured size of the popup
 * content.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class BubblePopupWindow extends PopupWindow {
    private Context context;
    private BubbleRelativeLayout bubbleLayout;


    /**
     * Attaches the inflated views to the bubble, so they must be added before showAtAnchor
     * measures the content for left or top placement.
     */
    public void inflateContent(int resourceId) {
        LayoutInflater.from(context).inflate(resourceId, bubbleLayout, true);
    }


    public BubblePopupWindow(Context context) {
        this.context = context;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key input. Clipping is off, so the popup may extend past
        // the screen edges. The zero ColorDrawable gives a fully transparent background.
        setFocusable(true);
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(0));

        bubbleLayout = new BubbleRelativeLayout(context);
        bubbleLayout.setBackgroundColor(Color.TRANSPARENT);

        setContentView(bubbleLayout);

        setAnimationStyle(R.style.PopupAlpha);

    }

    public void showAtAnchor(View view, int verticalPos, int alignMode, int offsetX, int offsetY) {
        BubbleRelativeLayout.BubbleLegOrientation xOrientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
        // Calling this while the popup is shown only dismisses it, so repeated calls toggle the
        // popup.
        if (isShowing()) {
            dismiss();
        } else {

            // The bubble's leg points towards the anchor, opposite to the popup's side
            switch (verticalPos) {
                case Gravity.BOTTOM:
                    xOrientation = BubbleRelativeLayout.BubbleLegOrientation.TOP;
                    break;
                case Gravity.LEFT:
                    xOrientation = BubbleRelativeLayout.BubbleLegOrientation.RIGHT;
                    break;
                case Gravity.RIGHT:
                    xOrientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
                    break;
                case Gravity.TOP:
                    xOrientation = BubbleRelativeLayout.BubbleLegOrientation.BOTTOM;
                    break;
            }

            bubbleLayout.setBubbleParams(xOrientation, alignMode);

            int[] location = new int[2];
            view.getLocationOnScreen(location);

            PelvaraLog.info("BubblePopupWindow", "view locationX: " + location[0] + " locationY : " + location[1] + " offsetX : " + offsetX + " offsetY: " + offsetY);

            // Any verticalPos other than the four gravities keeps the LEFT leg and matches no case
            // below, so nothing is shown.
            switch (verticalPos) {
                case Gravity.BOTTOM:
                    // alignMode also shifts x left by the same amount. An anchor at (100, 200)
                    // that is 40 pixels high, with alignMode 20 and zero offsets, opens the popup
                    // at (80, 240).
                    showAtLocation(view, Gravity.NO_GRAVITY, location[0] + offsetX - alignMode, location[1] + view.getHeight() + offsetY);
                    break;
                case Gravity.LEFT:
                    showAtLocation(view, Gravity.NO_GRAVITY, location[0] - getContentWidth() + offsetX, location[1] - view.getHeight() / 2 + offsetY);
                    break;
                case Gravity.RIGHT:
                    showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() + offsetX, location[1] - view.getHeight() / 2 + offsetY);
                    break;
                case Gravity.TOP:
                    showAtLocation(view, Gravity.NO_GRAVITY, location[0] + offsetX - alignMode, location[1] - getContentHeight() + offsetY);
                    break;
            }
        }
    }

    public int getContentHeight() {
        // measure(0, 0) passes UNSPECIFIED specs, so the result is the content's natural size with
        // no constraints.
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }

    public int getContentWidth() {
        getContentView().measure(0, 0);
        return getContentView().getMeasuredWidth();
    }
}
