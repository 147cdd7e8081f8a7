package com.pelvara.lib.sdk.net;

import android.app.Activity;
import android.os.Build;

/**
 * Tells whether a request's tag (usually the Activity or Fragment that sent it) may still receive its
 * result: a finishing or destroyed Activity, or a Fragment that is no longer added or whose Activity
 * is gone, may not. Any other tag, null included, is valid.
 */
public class TagUtils {

    public static boolean isValid(Object tag) {
        if (tag == null) {
            return true;
        }
        if (tag instanceof Activity) {
            return isActivityValid((Activity) tag);
        }
        if (tag instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) tag;
            return fragment.isAdded() && !fragment.isDetached() && fragment.getActivity() != null
                    && isActivityValid(fragment.getActivity());
        }
        if (tag instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) tag;
            return fragment.isAdded() && !fragment.isDetached() && fragment.getActivity() != null
                    && isActivityValid(fragment.getActivity());
        }
        return true;
    }

    private static boolean isActivityValid(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }
}
