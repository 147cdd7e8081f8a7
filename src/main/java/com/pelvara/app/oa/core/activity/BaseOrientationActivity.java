package com.pelvara.app.oa.core.activity;

import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * Base for screens that are held in portrait. Android 8.0 (API 26) throws when a translucent or
 * floating activity asks for a fixed orientation, so there the request is skipped for such
 * activities instead of crashing the screen.
 */
public class BaseOrientationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            PelvaraLog.debug(TAG, "orientation request skipped for a translucent activity on API 26");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * True when the window theme is translucent or floating (a dialog-like activity).
     */
    private boolean isTranslucentOrFloating() {
        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return a.getBoolean(0, false) || a.getBoolean(1, false);
        } finally {
            a.recycle();
        }
    }
}
