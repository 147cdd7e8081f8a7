// Stand-in for Tencent X5's com.tencent.smtt.sdk.DownloadListener (Tencent Browsing Service, not served by Maven
// Central): told when a page asks to download a file. It is an android.webkit.DownloadListener, so the
// stand-in WebView hands it on as it is.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {

    @Override
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
