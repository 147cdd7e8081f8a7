/*
 * Switches images by loading the new one into the hidden child and then showing that child. Each
 * child must be a LinearLayout whose first child is a SimpleDraweeView, or the casts throw.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.facebook.drawee.view.SimpleDraweeView;

public class SimpleDraweeViewSwitcher extends ViewSwitcher {
    public SimpleDraweeViewSwitcher(Context context) {
        super(context);
    }

    public SimpleDraweeViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url){
        LinearLayout linearLayout = (LinearLayout) getNextView();
        SimpleDraweeView draweeView = (SimpleDraweeView) linearLayout.getChildAt(0);
        draweeView.setImageURI(url);
        // showNext brings the loaded view forward, using any in and out animations set on the
        // switcher.
        showNext();
    }

    public void setImageResource(int resId){
        LinearLayout linearLayout = (LinearLayout) getNextView();
        SimpleDraweeView draweeView = (SimpleDraweeView) linearLayout.getChildAt(0);
        draweeView.setImageResource(resId);
        showNext();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports this class name to accessibility services instead of ViewSwitcher's.
        return SimpleDraweeViewSwitcher.class.getName();
    }
}
