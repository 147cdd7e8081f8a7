/*
 * Adapts a given Tencent SDK WebView to the WBGWebView abstraction. Each of the four overrides
 * forwards directly to that wrapped instance.
 */
package com.pelvara.app.oa.hybrid;

import com.tencent.smtt.sdk.WebView;

/**
 * 混合原生和web的
 */

public class WBGHybridWebView extends WBGWebView{

    private WebView webView;

    /**
     * The instance is stored as given and never replaced.
     */
    public WBGHybridWebView(WebView webView){
        this.webView = webView;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        webView.postDelayed(runnable, delay);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }
}
