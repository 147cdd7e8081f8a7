/*
 * RelativeLayout with no behaviour of its own beyond the standard constructors and a LayoutParams
 * subclass.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RootView extends RelativeLayout {

    public RootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootView(Context context) {
        super(context);
    }



    /**
     * Offers only the width-and-height constructor, which forwards both to
     * RelativeLayout.LayoutParams.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
