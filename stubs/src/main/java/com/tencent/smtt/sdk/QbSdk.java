// Stand-in for Tencent X5's com.tencent.smtt.sdk.QbSdk (Tencent Browsing Service, not served by Maven Central): the start
// of the X5 core. The stand-in has no X5 core: its WebView is the system's android.webkit.WebView, so there is
// nothing to load, and the callback hears that the system core is used.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        /**
         * @param isX5Core whether the X5 core is used; false: the system web view is
         */
        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
