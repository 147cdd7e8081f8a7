/*
 * Abstract fragment that hosts a HybridWebView, connects a JavaScript bridge to it and shows a
 * local error page when loading fails. onCreateView binds the views, then setupWebView installs
 * the clients and the bridge and notifies any BridgeReadyListener, and only after that calls the
 * subclass's loadContent. When a page finishes, injectHybridScript feeds a helper script to it,
 * read from a cache file or fetched in the background, and runJavaScript posts every evaluation to
 * uiHandler. Lifecycle, permission and activity results are forwarded to the bridge, which exists
 * only once onCreateView has run.
 */
package com.pelvara.app.oa.hybrid.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.HybridCallbackFactory;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.WBGHybridWebView;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.hybrid.handlers.HandlerLoader;
import com.pelvara.app.oa.webactivity.base.BaseWebChromeClient_X5;
import com.pelvara.app.oa.webactivity.base.BaseWebViewClient_X5;
import com.pelvara.app.oa.webactivity.base.CacheUtil;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class BaseHybridFragment extends BaseFragment {

    /**
     * Taken from the runtime subclass name, so each concrete fragment logs under its own name.
     */
    private final String logTag = getClass().getSimpleName();

    /**
     * Bound by ButterKnife in onCreateView and null before that.
     */
    @BindView(R.id.webview_container)
    public HybridWebView mWebView;

    @BindView(R.id.error_page)
    public View mErrorPageView;

    /**
     * Created in onCreate with the no-argument constructor, so it posts to the creating thread's
     * looper; background work uses it for script evaluation and error-page updates.
     */
    protected Handler uiHandler;
    /**
     * Set in setupWebView; the lifecycle overrides below call it directly, so they depend on
     * onCreateView having run first.
     */
    protected WebViewJavaScriptBridge bridge;

    /**
     * Last URL passed to loadPage; the offline retry reloads from this field rather than from the
     * captured argument.
     */
    private String currentUrl;
    private BaseActivity activity;
    /**
     * Read once in onCreate and used by injectHybridScript as the key for the cached script's
     * directory.
     */
    private String hybridSdkUrl;
    /**
     * Read only in setupWebView, so it must be set before the view is created; a listener set
     * later is not called by this class.
     */
    private BridgeReadyListener bridgeReadyListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a BaseActivity; loadPage and onPageFinished show and
        // dismiss its dialog.
        activity = (BaseActivity) getActivity();
        uiHandler = new Handler();
        hybridSdkUrl = Account.getInstance().getHybridSdkUrl();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hybrid, container, false);
        // Order matters: views are bound before setupWebView uses mWebView, and the bridge and
        // listener are ready before loadContent starts the first request.
        ButterKnife.bind(this, view);
        setupWebView();
        loadContent();
        return view;
    }

    public HybridWebView getWebView(){
        return mWebView;
    }

    protected abstract void loadContent();

    /**
     * The params map is passed to loadUrl as extra request headers.
     */
    protected void loadPage(final String url, final Map<String, String> params) {
        this.currentUrl = url;
        if (!NetworkUtils.isNetworkConnected()) {
            // Passing -6 forces the network-error variant in showErrorPage even if connectivity
            // returns before it runs; the click hides the page and retries with the same params.
            showErrorPage(-6, new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    mErrorPageView.setVisibility(View.GONE);
                    loadPage(currentUrl, params);
                }
            });
        } else {
            // Dismissed in onPageFinished of the client from createWebViewClient.
            activity.showDialog();
            mWebView.loadUrl(url, params);
        }
    }

    /**
     * No connection or code -8 or -6 selects the network-error icon and text and attaches the
     * retry listener; any other code shows the not-found variant and does not attach the listener.
     */
    protected void showErrorPage(int errorCode, View.OnClickListener listener) {
        if (!NetworkUtils.isNetworkConnected() || errorCode == -8 || errorCode == -6) {
            // 网络错误
            ((ImageView) mErrorPageView.findViewById(R.id.error_icon)).setImageResource(R.drawable.empty_network_error);
            ((TextView) mErrorPageView.findViewById(R.id.error_message)).setText(R.string.load_h5_failed);
            mErrorPageView.setOnClickListener(listener);
            mErrorPageView.setVisibility(View.VISIBLE);
        } else {
            // 404，服务器错误
            ((ImageView) mErrorPageView.findViewById(R.id.error_icon)).setImageResource(R.drawable.empty_error_404);
            ((TextView) mErrorPageView.findViewById(R.id.error_message)).setText(R.string.load_h5_404);
            mErrorPageView.setVisibility(View.VISIBLE);
        }
    }

    private void setupWebView() {
        mWebView.setWebChromeClient(createChromeClient());
        mWebView.setWebViewClient(createWebViewClient());
        // The bridge wraps this same view and gets its handlers from HandlerLoader for this
        // fragment; page scripts reach it as the global object native.
        bridge = new WebViewJavaScriptBridge(new WBGHybridWebView(mWebView), new HybridCallbackFactory());
        bridge.registerHandler(HandlerLoader.load(this));
        mWebView.addJavascriptInterface(bridge, "native");
        // Runs before loadContent, so a listener can add handlers or cookies before the first
        // request.
        if (null != bridgeReadyListener) {
            bridgeReadyListener.onBridgeReady(bridge, mWebView);
        }
    }

    /**
     * Overridable hook; HybridFragment replaces it to add title and file-chooser handling.
     */
    protected WebChromeClient createChromeClient() {
        return new BaseWebChromeClient_X5();
    }

    protected WebViewClient createWebViewClient() {
        return new BaseWebViewClient_X5(activity, true) {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injection starts on every finished page, so each navigation gets the script
                // again; the evaluation itself runs later through uiHandler.
                injectHybridScript();
                BaseHybridFragment.this.activity.dismissDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the failed load and blanks the body so the engine's own error content is
                // not left behind the error page.
                view.stopLoading();
                view.loadUrl("javascript:document.body.innerHTML=\" \"");
                showErrorPage(errorCode, new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        mErrorPageView.setVisibility(View.GONE);
                        // Retry reloads whatever page the view holds rather than going through
                        // loadPage.
                        mWebView.reload();
                    }
                });
            }
        };
    }

    protected void injectHybridScript() {
        // The file name is appended directly, so for a cache path /data/cache/ the file is
        // /data/cache/hybrid.standard.js; the path must end with a separator to point inside that
        // directory.
        final String cachePath = CacheUtil.getCachePath(hybridSdkUrl);
        final File file = new File(cachePath + "hybrid.standard.js");
        if (file.exists()) {
            // A cached file is read on the calling thread; only the download path uses a
            // background thread.
            runJavaScript("javascript:" + FileUtils.readFile(file.getAbsolutePath()));
        } else {
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    String script = "";
                    try {
                        // Downloads from the account's current SDK URL, read again here rather
                        // than from the hybridSdkUrl field.
                        script = HybridUtils.readStream(PelvaraRestClient.openInputStream(Account.getInstance().getHybridSdkUrl() + "hybrid.standard.js"));
                    } catch (Exception e) {
                        PelvaraLog.error(logTag, e.toString());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorPage(-6, new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View view) {
                                        mErrorPageView.setVisibility(View.GONE);
                                        mWebView.reload();
                                    }
                                });
                            }
                        });
                        return null;
                    }
                    // runJavaScript posts to uiHandler, so this background call still evaluates on
                    // the handler's thread.
                    runJavaScript("javascript:" + script);
                    return null;
                }
            });
        }
    }

    /**
     * Prefixed scripts are evaluated with no result callback.
     */
    private void runJavaScript(final String script) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                HybridUtils.evaluateScript(mWebView, script, null);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // HybridFragment reaches this through super before its own file-chooser handling.
        bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        bridge.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        bridge.onStart();
    }

    @Override
    public void onResume() {
        // The web view resumes before the fragment and bridge, and in onPause it pauses before
        // them.
        if (mWebView != null) mWebView.onResume();
        super.onResume();
        bridge.onResume();
    }

    @Override
    public void onPause() {
        if (mWebView != null) mWebView.onPause();
        super.onPause();
        bridge.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        bridge.onStop();
    }

    @Override
    public void onDestroy() {
        // The bridge is told to clean up first, then the view is detached from its parent, emptied
        // and destroyed.
        super.onDestroy();
        bridge.onDestroy();
        if (mWebView != null){
            ViewGroup parent  = (ViewGroup)mWebView.getParent();
            if (null != parent) parent.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    public void setBridgeReadyListener(BridgeReadyListener bridgeReadyListener) {
        this.bridgeReadyListener = bridgeReadyListener;
    }

    /**
     * Lets a host receive the bridge and web view as soon as they exist, before the first page
     * load; HybridActivity uses it to add a handler and cookies.
     */
    public interface BridgeReadyListener {
        void onBridgeReady(WebViewJavaScriptBridge bridge, WebView webView);
    }
}
