/*
 * Web view whose constructors all chain to the five-argument one, which applies one fixed settings
 * profile in initWebView. The profile puts the app's H5 user agent in front of the engine default,
 * enables JavaScript, DOM storage and script-opened windows, and turns off caching, zoom and saved
 * form data; on API 16 and above it also turns off script access from file URLs.
 */
package com.pelvara.app.oa.hybrid.app;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class HybridWebView extends WebView {

    public HybridWebView(Context context) {
        this(context, null);
    }

    public HybridWebView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public HybridWebView(Context context, AttributeSet set, int defStyle) {
        this(context, set, defStyle, false);
    }

    public HybridWebView(Context context, AttributeSet set, int defStyle, boolean privateBrowsing) {
        this(context, set, defStyle, null, privateBrowsing);
    }

    public HybridWebView(Context context, AttributeSet set, int defStyle, Map<String, Object> map, boolean privateBrowsing) {
        // The shorter constructors fill defaults of null attributes, style 0, no extra map and
        // privateBrowsing false, so initWebView runs once per instance.
        super(context, set, defStyle, map, privateBrowsing);

        initWebView();
    }

    private void initWebView() {

        WebSettings webSettings = getSettings();

        //设置UA
        String userAgent = WbgApplicationLike.getUserAgentH5() + ";" + webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent);
        // Scale 0 leaves the initial zoom to the engine, which then follows wide viewport and
        // overview mode set below.
        setInitialScale(0);

        // 允许多窗口及JS自动打开窗口
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // web页面允许访问文件的资源
        webSettings.setAllowFileAccess(true);

        // 关闭 Database 存储 API
        webSettings.setDatabaseEnabled(false);
        // 开启 DOM 存储 API 权限
        webSettings.setDomStorageEnabled(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //禁止网页缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        //提高渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //允许js代码
        webSettings.setJavaScriptEnabled(true);
        //禁止file协议页面通过脚本访问其他文件及任意来源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        // This setter needs API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //设置为false，可以让视频自动播放
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

}
