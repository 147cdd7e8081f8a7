/*
 * Abstract handle over a Tencent SDK WebView; it exposes the view and its loading, delayed-posting
 * and history-clearing calls.
 */
package com.pelvara.app.oa.hybrid;

import com.tencent.smtt.sdk.WebView;

/**
 * 抽象一层返回webview
 */

public abstract class WBGWebView {

    public abstract WebView getWebView();

    public abstract void postDelayed(Runnable runnable, long delay);

    public abstract void loadUrl(String url);

    public abstract void clearHistory();

}
