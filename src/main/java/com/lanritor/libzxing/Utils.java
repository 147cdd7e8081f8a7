package com.lanritor.libzxing;

import android.content.Context;

/**
 * Size conversions of the QR code screens.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }
}
