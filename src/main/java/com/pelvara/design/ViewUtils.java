package com.pelvara.design;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Small helpers for views.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Puts the drawable resId at the left of the text view's text, at its own size; the view's
     * other side drawables stay. 0 takes the left drawable away.
     */
    public static void setCompoundDrawable(TextView textView, int resId) {
        Drawable drawable = null;
        if (resId != 0) {
            drawable = textView.getResources().getDrawable(resId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
        }
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }
}
