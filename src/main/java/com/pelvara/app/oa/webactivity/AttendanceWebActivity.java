/*
 * Shows attendance web pages in two alternating WebViews. A new page loads into the hidden view
 * and replaces the visible one only when it finishes, so the old page stays on screen until then.
 * onCreate configures both views with the same cookies, JavaScript bridge and clients, and puts a
 * local empty page in the first view. It then makes sure an access_token cookie exists, taken from
 * the cache or from a login request, and loads the target URL into the second view. The client
 * callbacks keep the shared fields currentWebView and targetUrl up to date and answer network
 * failures with local asset pages. StatusEvent messages from EventBus are passed to the page
 * through the bridge.
 */
package com.pelvara.app.oa.webactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.common.internal.DoNotStrip;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.webactivity.base.JsInterface;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.event.EventBus;

@DoNotStrip
public class AttendanceWebActivity extends BaseActivity {

    /**
     * Intent extra keys that loadUrl writes for the URL and the caller's from value.
     */
    public static final String URL_LOAD = "load_url";
    public static final String FROM_TAG = "from_schema";
    private WebView webView1;
    private WebView webView2;
    /**
     * View that is currently on screen and that the bridge's JavaScript is sent to;
     * getOtherWebView(currentWebView) is where the next page loads. initViews sets it to webView1,
     * and onPageFinished reassigns it.
     */
    private WebView currentWebView;
    /**
     * Last non-file URL seen, reloaded when the page asks for a refresh.
     */
    private String targetUrl;
    private SimpleDraweeView loadingView1;
    private SimpleDraweeView loadingView2;
    /**
     * One bridge object shared by both views, created during the first setupWebView call.
     */
    private JsInterface jsInterface;

    public static void loadUrl(Context context, String targetUrl, int from) {
        Intent intent = new Intent(context, AttendanceWebActivity.class);
        intent.putExtra(URL_LOAD, targetUrl);
        intent.putExtra(FROM_TAG, from);
        context.startActivity(intent);
    }

    public static void loadUrl(Context context, String targetUrl) {
        // The two-argument form passes -1 as the from value.
        loadUrl(context, targetUrl, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_html_app);
        initViews();
        EventBus.getDefault().register(this);
        setupWebView(webView1, loadingView1);
        setupWebView(webView2, loadingView2);
        // The empty page goes into webView1, the current view, so the real page lands in webView2;
        // the swap in onPageFinished then makes webView2 visible.
        currentWebView.loadUrl("file:///android_asset/kaoqin/empty.html");

        // getStringExtra returns null when the extra is missing, and the contains call below would
        // then throw, so callers must always pass a URL.
        targetUrl = getIntent().getStringExtra(URL_LOAD);

        // A URL that already carries access_token needs no cookie; otherwise the token comes from
        // the cached login object, or from a login request when the cache has none.
        if (!targetUrl.contains("access_token")) {
            String accessToken = null;
            AttendanceLogin loginInfo = (AttendanceLogin)
                    CacheManager.getInstance().getData("cachekey_login");
            if (loginInfo != null) {
                accessToken = loginInfo.getAccess_token();
            }

            if (!TextUtils.isEmpty(accessToken)) {
                syncCookie(AttendanceNetUtils.getKaoqinH5Host(), "access_token=" + accessToken);
                getOtherWebView(currentWebView).loadUrl(targetUrl);
            } else {
                // On success the cookie is set only when data is present, and a toast is shown
                // otherwise; the target page is loaded in both cases.
                AttendanceNetUtils.requestCachedLogin(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);
                        if (response.data == null) {
                            showToast("考勤认证失败，请重试~");
                        } else {
                            String accessToken = response.data.getAccess_token();
                            syncCookie(AttendanceNetUtils.getKaoqinH5Host(), "access_token=" + accessToken);
                        }
                        getOtherWebView(currentWebView).loadUrl(targetUrl);
                    }
                });
            }
        } else {
            getOtherWebView(currentWebView).loadUrl(targetUrl);
        }
    }

    private void initViews() {
        webView1 = (WebView) findViewById(R.id.webview_instance1);
        webView2 = (WebView) findViewById(R.id.webview_instance2);
        // Both views start GONE, and each becomes visible only through the swap in onPageFinished.
        webView1.setVisibility(View.GONE);
        webView2.setVisibility(View.GONE);
        currentWebView = webView1;
        loadingView1 = (SimpleDraweeView) findViewById(R.id.loading_progress_bar_3);
        loadingView2 = (SimpleDraweeView) findViewById(R.id.loading_progress_bar_4);

        // A res URI whose path is the drawable id lets Fresco load the local animated image. The
        // same controller is reused for both loading views.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.web_loading)).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        loadingView1.setController(controller);
        loadingView2.setController(controller);
    }

    private WebView getOtherWebView(WebView instance) {
        // Returns webView2 for webView1 and webView1 for any other view.
        return instance == webView1 ? webView2 : webView1;
    }

    private void syncCookie(String host, String cookie) {
        CookieManager.getInstance().setCookie(host, cookie);
        // The sync manager instance must be created before getInstance is called, and the sync
        // pushes the cookie just set.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    private void setupWebView(final WebView webView, final View loadingView) {

        // setupWebView runs once per view, so the HZUID cookie is set twice with the same value.
        syncCookie(AttendanceNetUtils.getKaoqinH5Host(),
                "HZUID=" + SecurePref.getInstance().getHzuid());

        WebSettings webSettings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);

        webSettings.setDomStorageEnabled(true);
        // The null check makes both views share one bridge instance. loadJavaScript always targets
        // currentWebView, whichever view the call came from.
        if (jsInterface == null) jsInterface = new JsInterface(this) {
            @Override
            protected void loadJavaScript(String js) {
                // From API 19 the script runs through evaluateJavascript; older versions pass the
                // string to loadUrl instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    currentWebView.evaluateJavascript(js, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            handleResult((String) o);
                        }

                        public void handleResult(String s) {
                        }
                    });
                } else {
                    currentWebView.loadUrl(js);

                }
            }
        };
        // Pages reach the bridge under the JavaScript name "native".
        webView.addJavascriptInterface(jsInterface, "native");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
                super.onGeolocationPermissionsShowPrompt(s, geolocationPermissionsCallback);
                // Grants geolocation to the requesting origin without retaining the decision, so
                // the grant applies to each request separately.
                geolocationPermissionsCallback.invoke(s, true, false);
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            // Each view's client has its own lastUrl. It holds the URL whose load failed or was
            // replaced by a fallback page, and onPageFinished skips the swap for that URL.
            String lastUrl = "";

            @Override
            public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                PelvaraLog.info("---ssl error --> ", sslError.toString());
                // Cancelling stops the load, so a page with a certificate error never shows.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, java.lang.String description, java.lang.String failingUrl) {
                // Recording the failing URL keeps onPageFinished from swapping views for it.
                lastUrl = failingUrl;
                loadingView.setVisibility(View.GONE);
                // -8: 超时, -6: 连接失败
                if (NetworkUtils.isNetworkConnected() && errorCode != -8 && errorCode != -6) {
                    view.loadUrl("file:///android_asset/kaoqin/error.html");
                } else {
                    if (failingUrl.contains("main.html") || failingUrl.contains("api/portal/wework")) {
                        view.loadUrl("file:///android_asset/kaoqin/index.html");
                    } else {
                        view.loadUrl("file:///android_asset/kaoqin/indexBack.html");
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final com.tencent.smtt.sdk.WebView view, String url) {
                // A URL containing the exit host closes the activity instead of loading.
                if (url.toLowerCase().contains("exitweb.weibangong.com")) {
                    AttendanceWebActivity.this.finish();
                    return true;
                }

                // A URL containing the refresh host reloads targetUrl in the other view, so the
                // current page stays visible until the reload finishes.
                if (url.toLowerCase().contains("refreshweb.weibangong.com")) {
                    WebView otherWebView = getOtherWebView(view);
                    otherWebView.loadUrl(targetUrl);
                    return true;
                }

                // These views carry the native bridge, so only the attendance server's pages load
                // in them; a web page of any other site opens in the browser.
                if (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(),
                        Uri.parse(AttendanceNetUtils.getKaoqinH5Host()).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                // Each non-file URL that passes the checks above becomes targetUrl, so a refresh
                // reloads the latest real page.
                if (!url.startsWith("file://")) {
                    targetUrl = url;
                }

                // A navigation that reports a hit-test type other than 0 loads in the other view
                // and is swapped in when it finishes. Returning false lets the same view load the
                // URL itself.
                if (view.getHitTestResult() != null && view.getHitTestResult().getType() != 0) {
                    WebView otherWebView = getOtherWebView(view);
                    otherWebView.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, java.lang.String url) {
                // The loading image is hidden only for network pages, because local pages never
                // show it (see onPageStarted).
                if (!url.startsWith("file://")) {
                    loadingView.setVisibility(View.GONE);
                }

                // Swap: the finished view becomes current and visible, and the other turns
                // INVISIBLE rather than GONE. For example, webView2 finishing the target URL makes
                // currentWebView webView2 and hides webView1. The swap is skipped when the URL
                // equals lastUrl, which marks a failed or replaced load.
                if (!url.equals(lastUrl)) {
                    PelvaraLog.info("---->", "exchange");
                    webView.setVisibility(View.VISIBLE);
                    currentWebView = webView;
                    getOtherWebView(webView).setVisibility(View.INVISIBLE);
                }

                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap bitmap) {
                // On true the load goes ahead: the loading image shows for network URLs and
                // lastUrl is cleared. On false a fallback page is already loading, and the URL is
                // stored in lastUrl so finishing it causes no swap.
                if (checkNetworkAndFallback(view, url)) {
                    if (!url.startsWith("file://")) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    lastUrl = "";
                } else {
                    lastUrl = url;
                }
                super.onPageStarted(view, url, bitmap);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both views are destroyed before the activity leaves EventBus and finishes its own
        // teardown.
        webView1.destroy();
        webView2.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private boolean checkNetworkAndFallback(com.tencent.smtt.sdk.WebView view, java.lang.String url) {
        if (url.startsWith("file:///"))
            return true;

        if (NetworkUtils.isNetworkConnected()) {
            return true;
        } else {
            if (url.contains("main.html")) {
                view.loadUrl("file:///android_asset/kaoqin/index.html");
            } else {
                view.loadUrl("file:///android_asset/kaoqin/indexBack.html");
            }
            return false;
        }
    }

    /**
     * 接收申请提交的消息
     */
    public void onEvent(StatusEvent status) {
        // A successful approval submission sends "1" through the bridge and a failed one sends
        // "0"; any other status is ignored.
        if (status.isApprovalSubmitEvent()) {
            jsInterface.getCallbackCalled("1");
        } else if (status.isApprovalSubmitFail()) {
            jsInterface.getCallbackCalled("0");
        }
    }
}
