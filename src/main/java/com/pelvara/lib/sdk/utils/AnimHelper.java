/*
 * Slides views vertically over 300 ms with one shared easing curve, on a hardware layer while
 * running. showView returns a view to its laid-out position; hideView moves it down by its own
 * height plus bottom margin.
 */
package com.pelvara.lib.sdk.utils;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class AnimHelper {

    public static final Interpolator interpolator = new FastOutSlowInInterpolator();

    private AnimHelper() {
        // Throws even under reflection, so no instance is created.
        throw new RuntimeException("AnimHelper cannot be initialized!");
    }

    public static void showView(View view, ViewPropertyAnimatorListener listener) {
        ViewCompat.animate(view).translationY(0)
                .setDuration(300).setListener(listener)
                .setInterpolator(interpolator).withLayer().start();
    }

    public static void hideView(View view, ViewPropertyAnimatorListener listener) {
        // Adding the margin moves the view past its margin area as well, e.g. height 48 and margin
        // 8 give 56.
        int height = view.getHeight();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        }
        if (marginLayoutParams != null) {
            height += marginLayoutParams.bottomMargin;
        }

        ViewCompat.animate(view).translationY(height)
                .setDuration(300).setListener(listener)
                .setInterpolator(interpolator).withLayer().start();
    }
}
