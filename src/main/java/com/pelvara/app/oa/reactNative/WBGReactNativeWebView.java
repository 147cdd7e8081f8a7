/*
 * Lets the JavaScript bridge work without a real web view. Delayed tasks go to a Handler, loadUrl
 * and clearHistory do nothing, and getWebView returns null.
 */
package com.pelvara.app.oa.reactNative;

import android.os.Handler;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.tencent.smtt.sdk.WebView;

/**
 * React Native WebView
 */
public class WBGReactNativeWebView extends WBGWebView {

    /**
     * A no-argument Handler binds to the looper of the thread that creates this object, so delayed
     * runnables run on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void postDelayed(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    @Override
    public void loadUrl(String url) {

    }

    @Override
    public WebView getWebView() {
        return null;
    }

    @Override
    public void clearHistory() {

    }
}
