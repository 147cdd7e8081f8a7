/*
 * Colors or clears the status bar of an activity. On API 21 and later it uses the platform status
 * bar color. On API 19 and 20 it inserts a colored View as the first child of the decor view and
 * marks this with a Boolean decor tag, while the content's top margin grows by the status bar
 * height. setStatusBarColor sets up this state and setStatusBarTranslucent undoes it. Below API 19
 * neither method changes anything.
 */
package com.pelvara.design;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 顶部状态栏适配
 */
public class StatusBarCompat {

    private static final int transparentColor = Color.parseColor("#00000000");

    public static void setStatusBarColor(Activity activity, @ColorInt int statusColor) {
        Window window = activity.getWindow();
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //更改状态栏颜色
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusColor);
                // Makes the first content child pad itself for the status bar inset so it is not
                // drawn under the bar.
                View mContentChild = contentView.getChildAt(0);
                if (mContentChild != null) {
                    ViewCompat.setFitsSystemWindows(mContentChild, true);
                }
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();

                // A true tag means an earlier call already inserted the bar View and shifted the
                // content, so only its color changes; repeating the steps below would add a second
                // View and double the margin.
                if (decorView.getTag() != null
                        && (decorView.getTag() instanceof Boolean) && (Boolean) decorView.getTag()) {
                    View statusBarView = decorView.getChildAt(0);
                    if (statusBarView != null) {
                        statusBarView.setBackgroundColor(statusColor);
                    }
                    return;
                }

                int statusBarHeight = getStatusBarHeight(activity);

                View mContentChild = contentView.getChildAt(0);
                if (mContentChild != null) {
                    ViewCompat.setFitsSystemWindows(mContentChild, false);
                    // The cast requires FrameLayout params; the extra top margin moves the content
                    // below the bar View added next.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                            mContentChild.getLayoutParams();
                    lp.topMargin += statusBarHeight;
                    mContentChild.setLayoutParams(lp);
                }
                View mStatusBarView = new View(activity);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
                lp.gravity = Gravity.TOP;
                mStatusBarView.setLayoutParams(lp);
                mStatusBarView.setBackgroundColor(statusColor);
                //添加空间到decor view
                decorView.addView(mStatusBarView, 0);

                // Marks the decor view so later calls recolor or remove this View instead of
                // adding another.
                decorView.setTag(true);
            }
        }
    }

    /**
     * Translucent without fullscreen: on API 21 and later the bar gets the blended color instead
     * of full transparency.
     */
    public static void setTranslucentStatus(Activity activity) {
        setStatusBarTranslucent(activity, false);
    }

    /**
     * 使状态栏透明
     * @param fullscreen 是否沉浸式状态栏
     */
    public static void setStatusBarTranslucent(Activity activity, boolean fullscreen) {
        Window window = activity.getWindow();
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // Turning off fitsSystemWindows lets the content extend under the status bar.
        View mContentChild = contentView.getChildAt(0);
        if (mContentChild != null) {
            ViewCompat.setFitsSystemWindows(mContentChild, false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getStatusBarHeight(activity);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Fullscreen clears the translucent flag and makes the bar fully transparent;
                // otherwise the flag stays set and the bar color comes from blendColor.
                if (fullscreen) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(transparentColor);
                } else {
                    window.setStatusBarColor(blendColor(
                            transparentColor,
                            0x70));
                }

                if (mContentChild != null) {
                    // Asks the content child to receive window insets again so the
                    // fitsSystemWindows change above takes effect.
                    ViewCompat.requestApplyInsets(mContentChild);
                }
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();

                if (decorView.getTag() != null
                        && (decorView.getTag() instanceof Boolean) && (Boolean) decorView.getTag()) {
                    // Removes the bar View that setStatusBarColor inserted at index 0.
                    decorView.removeView(decorView.getChildAt(0));
                    mContentChild = contentView.getChildAt(0);
                    if (mContentChild != null) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                                mContentChild.getLayoutParams();

                        // The margin is taken back only when it is at least the status bar height,
                        // so it never goes negative.
                        if (lp != null && lp.topMargin >= statusBarHeight) {
                            lp.topMargin -= statusBarHeight;
                            mContentChild.setLayoutParams(lp);
                        }
                    }
                    // Clearing the tag lets a later setStatusBarColor insert the bar View again.
                    decorView.setTag(false);
                }
            }
        }
    }

    /**
     * Reads the framework dimension status_bar_height in pixels, truncated to an int offset;
     * returns 0 when the resource is not found, which makes the API 19 margin and bar View zero
     * high.
     */
    public static int getStatusBarHeight(Context context){
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    /**
     * Returns an opaque color whose red, green and blue channels are each scaled by 1 - alpha/255
     * and rounded; the input alpha is ignored. For alpha 0x70 (112) the factor is about 0.561, so
     * a channel of 200 becomes 112.
     */
    private static int blendColor(int color, int alpha) {
        float factor = 1.0F - (float) alpha / 255.0F;
        int blue = (int) ((float) (color & 255) * factor + 0.5D);
        int red = 0xFF & color >> 16;
        int green = 0xFF & color >> 8;
        int scaledRed = (int) ((float) red * factor + 0.5D);
        int scaledGreen = (int) ((float) green * factor + 0.5D);
        return blue | 0xFF000000 | scaledRed << 16 | scaledGreen << 8;
    }
}
