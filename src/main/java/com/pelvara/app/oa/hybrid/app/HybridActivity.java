/*
 * Activity that reads a URL, title, optional cookies and a header flag from its intent and hands
 * them to a HybridFragment. The static helpers build that intent, turning a cookie map into
 * name=value strings. onCreate checks the URL, styles the toolbar from its bgColor and textColor
 * query parameters and adds the fragment; once the fragment's bridge exists, onBridgeReady
 * registers a toolbar handler and writes the cookies for the URL's origin before the page loads.
 * Back presses go to the bridge first, then to the web history, then to the default handling.
 */
package com.pelvara.app.oa.hybrid.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.hybrid.handlers.ToolbarHandler;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.utils.SecurePref;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hybrid的容器
 * 负责:
 * 1. 解析intent,
 * 2. 把url喂给{@link HybridFragment}
 */

public class HybridActivity extends BaseActivity implements BaseHybridFragment.BridgeReadyListener {

    public static final String WEB_URL = "web_url";
    public static final String WEB_TITLE = "web_title";
    public static final String WEB_USEWBGSDK = "web_useWbgSdk";
    public static final String INTENT_COOKIES = "web_cookies";
    public static final String INTENT_PREVIOUS = "previous_page";
    private HybridFragment fragment;
    private WebViewJavaScriptBridge bridge;
    private WebView webView;
    /**
     * Fallback used when the intent's URL fails URLUtil.isValidUrl; onCreate replaces it
     * otherwise.
     */
    private String url = "http://hybrid.example/#/api";
    /** open a hybrid-container
     *
     */
    public static void runActivity(Context context, @Nullable String title, @NonNull String url) {
        context.startActivity(getRunIntent(context, title, url));
    }

    public static void runActivity(Context context, String title, String url,Map<String, String> cookies) {
        context.startActivity(getRunIntent(context, title, url, cookies));
    }

    public static Intent getRunIntent(Context context, String title, String url) {
        return getRunIntent(context, title, url, null);
    }

    /**
     * Each entry becomes one string, so {token: abc} gives token=abc; a null or empty map adds no
     * extra, and onBridgeReady then sets no cookies.
     */
    public static Intent getRunIntent(Context context, String title, String url, Map<String, String> cookies) {
        Intent intent = new Intent(context, HybridActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_TITLE, title);
        if (cookies != null && cookies.size() > 0) {
            ArrayList<String> cookiesArray = new ArrayList<>(cookies.size());
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                cookiesArray.add(entry.getKey() + "=" + entry.getValue());
            }
            intent.putStringArrayListExtra(HybridActivity.INTENT_COOKIES, cookiesArray);
        }
        return intent;
    }

    /**
     * Same as getRunIntent with cookies plus the flag for the HZUID header; the other helpers
     * leave it unset, which onCreate reads as true.
     */
    public static void runActivity(Context context, String title, String url,Map<String, String> cookies,Boolean useWbgSdk) {
        Intent intent = new Intent(context, HybridActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_TITLE, title);
        intent.putExtra(WEB_USEWBGSDK, useWbgSdk);
        if (cookies != null && cookies.size() > 0) {
            ArrayList<String> cookiesArray = new ArrayList<>(cookies.size());
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                cookiesArray.add(entry.getKey() + "=" + entry.getValue());
            }
            intent.putStringArrayListExtra(HybridActivity.INTENT_COOKIES, cookiesArray);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid);
        ButterKnife.bind(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initToolbar();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        String str = getIntent().getStringExtra(WEB_URL);
        // An invalid URL only shows a toast; loading continues with the fallback already in url.
        if (URLUtil.isValidUrl(str)) {
            url = str;
        } else{
            Toast.makeText(this,"非法链接",Toast.LENGTH_SHORT).show();
        }
        Uri uri = Uri.parse(url);
        // Uri reads the query only from the part before any #, so parameters placed after a
        // fragment are not seen; a missing parameter comes back null.
        String bgColor = uri.getQueryParameter("bgColor");
        String textColor = uri.getQueryParameter("textColor");
        HybridUtils.applyToolbarStyle(this, toolbar, bgColor, textColor);
        setTitle(getIntent().getStringExtra(WEB_TITLE));
        fragment = new HybridFragment();
        Map<String, String> headers = new HashMap<>();
        // The flag defaults to true, so unless it is false the HZUID value from SecurePref is sent
        // as a request header.
        if (getIntent().getBooleanExtra(WEB_USEWBGSDK,true)) {
            headers.put("HZUID", SecurePref.getInstance().getHzuid());
        }
        // Set before the commit because the fragment reads them in loadContent during
        // onCreateView.
        fragment.setLoadParams(url, headers);
        // Also set before the commit so setupWebView finds it and calls onBridgeReady.
        fragment.setBridgeReadyListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBridgeReady(WebViewJavaScriptBridge bridge, WebView webView) {
        this.bridge = bridge;
        this.webView = webView;
        // 修改 toolbar
        bridge.registerHandler(new ToolbarHandler(fragment), "setNavigationBar");

        Uri uri = Uri.parse(url);
        ArrayList<String> cookies = getIntent().getStringArrayListExtra(HybridActivity.INTENT_COOKIES);
        if (cookies != null && !cookies.isEmpty()) {
            CookieSyncManager.createInstance(this);
            CookieManager manager = CookieManager.getInstance();
            String domain = uri.getScheme()+"://"+uri.getHost();
            for (String cookie:cookies){
                manager.setCookie(domain, cookie);
            }
            // Flush and sync push the cookies to storage before loadContent issues the request.
            manager.flush();
            CookieSyncManager.getInstance().sync();

        }
    }

    @Override
    public void onBackPressed() {
        // hybrid先消费back按钮，fragment及activity只在消费按钮为false的情况下才继续生效
        if (null != bridge && bridge.onBackPressed(true)) return;
        // A page whose title equals the fixed string compared here closes the activity instead of
        // stepping back in history.
        if (null != webView && webView.canGoBack() && !"消息中心".equals(webView.getTitle())){
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Same order as onBackPressed, but without the title exception.
     */
    public void onToolbarBackPressed() {
        if (null != bridge && bridge.onBackPressed(false)) return;
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
