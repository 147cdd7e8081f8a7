/*
 * WebView client that routes navigations by URL scheme and, when caching is on, answers resource
 * requests from a CacheLoader instead of the network. The constructor chooses caching once,
 * building a loader for the account's mobile URL with "rev.json" as its top-level manifest, and
 * setupCacheLoader can switch it later. Each finished page is reported to the statistics agent.
 */
package com.pelvara.app.oa.webactivity.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BaseWebViewClient_X5 extends WebViewClient {

    protected Activity activity;
    /**
     * Null when caching is off; both shouldInterceptRequest overloads check it before use.
     */
    protected CacheLoader cacheLoader;

    public BaseWebViewClient_X5(Activity activity, boolean hasCache) {
        this.activity = activity;
        setupCacheLoader(hasCache);
    }

    public void setupCacheLoader(boolean hasCache) {
        if (hasCache) {
            cacheLoader = new CacheLoader(activity,
                    Account.getInstance().getMobileUrl(),
                    "rev.json");
        } else {
            cacheLoader = null;
        }
    }

    //每次点击超链接时，都会触发这个方法
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        if ("option://exitwebview".equals(url)) {
            // Finishing the host activity is how a page closes the web view, and returning true
            // keeps the WebView from trying to load this pseudo URL.
            activity.finish();
            return true;
        } else if (url.startsWith("gct://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no app handles the scheme, the failure is only printed, and true is still
            // returned so the WebView does not try to load the URL itself.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith("mailto:")
                || url.startsWith("geo:")
                || url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith("op8au3db")) {
            return true;
        } else {
            // Everything else, including ordinary http and https links, gets the default handling.
            return super.shouldOverrideUrlLoading(webview, url);
        }
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        PelvaraAgent.trackWebEvent(url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (cacheLoader != null) {
            // A null result from the loader makes the WebView load the request normally, so a
            // cache miss only costs a normal network load.
            return cacheLoader.interceptUrl(request.getUrl().toString());
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Older callback that takes just the URL; it goes through the same loader so both API
        // levels behave alike.
        if (cacheLoader != null) {
            return cacheLoader.interceptUrl(url);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

}
