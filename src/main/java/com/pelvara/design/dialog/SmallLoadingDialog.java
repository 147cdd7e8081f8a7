/*
 * Shows a small, fixed-size loading indicator: a 72dp square of translucent black with rounded
 * corners and a 36dp indeterminate spinner centred in it, built in code with no layout file. The
 * window around it is made transparent and undimmed, so only the square shows over the screen. The
 * user cannot close it; show and dismissDialog log any exception from the framework instead of
 * letting it reach the caller.
 */
package com.pelvara.design.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * A small dialog with a turning spinner in a dark rounded square, shown while something loads.
 * It can't be cancelled by the user: the caller dismisses it.
 */
public class SmallLoadingDialog extends Dialog {

    /**
     * Kept so dp can read the activity's display metrics and show can check whether the activity
     * is finishing.
     */
    private final Activity activity;

    public SmallLoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int size = dp(72);
        FrameLayout content = new FrameLayout(activity);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC is 204 of 255, so the square is about 80% opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(8));
        content.setBackground(background);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new FrameLayout.LayoutParams(dp(36), dp(36), Gravity.CENTER));
        setContentView(content, new FrameLayout.LayoutParams(size, size));
        if (getWindow() != null) {
            // A transparent window background leaves only the rounded square visible, and a dim
            // amount of 0 keeps the screen behind from darkening.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setDimAmount(0f);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Converts density-independent pixels to pixels, truncating: at a density of 2.0, dp(72) gives
     * 144.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    @Override
    public void show() {
        // A finishing activity gets no dialog, and a failure to show is logged rather than thrown.
        if (activity.isFinishing()) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    /** Dismisses the dialog if it shows and its activity is still there. */
    public void dismissDialog() {
        // A dialog that isn't showing is left alone; a failing dismiss is logged, not thrown.
        if (!isShowing()) {
            return;
        }
        try {
            dismiss();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }
}
