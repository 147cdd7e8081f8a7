/*
 * Hosts a web page inside the app. Callers pack a URL, title, headers, cookies, menu flags and
 * back behaviour into a serializable Params and start the activity with it, and onCreate reads it
 * back before building the views. configureWebView sets up each WebView: it writes cookies for the
 * page host, adding the account's HZUID and access token when the host matches hostPattern, and
 * attaches the view client, chrome client, download listener and JavaScript bridges. The view
 * client keeps currentUrl and shareEnabled in step with page loads, and the options menu reads
 * both to collect, open in a browser or share the page. Downloads are answered only with a dialog,
 * and page file inputs are filled from an image chooser whose result comes back through
 * onActivityResult.
 */
package com.pelvara.app.oa.webactivity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.SendMessageReceiver;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.wxapi.WXUtil;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements DownloadListener so the WebView hands every download request to onDownloadStart.
 */
public class WebActivity extends BaseActivity implements DownloadListener {

    /**
     * Extra key for a serialized Params; onCreate tries it first and uses the plain url/title/from
     * extras only when it is absent.
     */
    public static final String INTENT_PARAMS = "webactivity.params";

    public static final String INTENT_URL = "url";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_FORM = "from";
    // 本应用域名
    private final static Pattern hostPattern = Pattern.compile("(http[s]?://[^/:?#@]*\\.office-app\\.example)", Pattern.CASE_INSENSITIVE);
    /**
     * Pending single-URI callback from openFileChooser; onActivityResult answers it and clears it.
     */
    protected ValueCallback<Uri> fileCallback;
    /**
     * Pending multi-URI callback from onShowFileChooser; handleFileChooserResult answers it and
     * sets it back to null.
     */
    protected ValueCallback<Uri[]> fileCallbacks;
    protected Params params;
    /**
     * False while a page loads and true once it has finished; the share menu item is enabled from
     * it, and share taps are ignored while it is false.
     */
    protected boolean shareEnabled;
    /**
     * Replaced by onCreateWindow when a page opens a new window, so retry, back, pause and destroy
     * all act on the newest view.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private View errorPage;
    /**
     * Starts as the normalised launch URL and is overwritten on each navigation and page finish;
     * it serves as cookie host, browser link, collected link and shared link.
     */
    private String currentUrl;
    /**
     * Starts from params.title and is replaced by page titles that onReceivedTitle accepts.
     */
    private String pageTitle;
    /**
     * Container whose child view is swapped out in onCreateWindow.
     */
    private ViewGroup webParent;

    /**
     * 保存应用内下载的连接
     */
    private Map<Long, String> downloadTimes = new HashMap<>();

    /**
     * Params built here keep the default menu flags, so the collect, open-in-browser and
     * share-to-contact items appear, but share-to-WX does not.
     */
    public static void navWebActivity(Context context, @NonNull String url, String title) {
        Params params = new Params(url);
        params.setTitle(title);
        runActivity(context, params);
    }

    public static void runActivity(Context context, Params params) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(INTENT_PARAMS, params);
        context.startActivity(intent);
    }

    /**
     * Builds the intent without starting it. Only the open-in-browser item is enabled, and the
     * given cookies are written for the start page's host in configureWebView.
     */
    public static Intent getRunIntent(Context context, String title, String url, HashMap<String, String> map) {
        Intent intent = new Intent(context, WebActivity.class);
        Params params = new Params(url);
        params.setCookie(map);
        params.setTitle(title);
        params.setMenuFlag(Params.FLAG_M_OPEN_IN_BROWSER);
        intent.putExtra(INTENT_PARAMS, params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_register_layout);
        initToolbar();
        setTitle(R.string.loading);

        Account.reInit();

        // The serialized Params wins; the fallback built from the plain extras shows no menu at
        // all.
        params = (Params) getIntent().getSerializableExtra(INTENT_PARAMS);
        if (params == null) {
            params = new Params(getIntent().getStringExtra(INTENT_URL))
                    .setTitle(getIntent().getStringExtra(INTENT_TITLE))
                    .setMenuFlag(Params.FLAG_M_NONE)
                    .setFromFlag(getIntent().getStringExtra(INTENT_FORM));
        }
        // Must run after params is set, because initViews reads the title, URL, headers and
        // cookies from it.
        initViews();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The close icon finishes the activity outright and skips the web history that
        // onBackPressed would walk.
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With FLAG_M_NONE no menu is inflated. Otherwise each item follows its bit: the default
        // 1|2|4 = 7 shows collect, open and share, and hides share-to-WX.
        if (params != null && params.menuFlag != Params.FLAG_M_NONE) {
            getMenuInflater().inflate(R.menu.detail_menu, menu);
            menu.findItem(R.id.more).setVisible(true);
            menu.findItem(R.id.collect).setVisible(params.isMenuEnabled(Params.FLAG_M_COLLECT));
            menu.findItem(R.id.open).setVisible(params.isMenuEnabled(Params.FLAG_M_OPEN_IN_BROWSER));
            // The share item can be visible but disabled until onPageFinished sets shareEnabled
            // and invalidateOptionsMenu rebuilds the menu.
            menu.findItem(R.id.share)
                    .setVisible(params.isMenuEnabled(Params.FLAG_M_SHARE_TO_CONTACT))
                    .setEnabled(shareEnabled);
            menu.findItem(R.id.shareToWX).setVisible(params.isMenuEnabled(Params.FLAG_M_SHARE_TO_WX));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.collect) {
            // Uses the latest page title and URL, not the values the activity was launched with.
            CollectionUtil.collectWebPage(this, null, pageTitle, currentUrl);
        } else if (id == R.id.open) {
            if (!TextUtils.isEmpty(currentUrl)) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse(currentUrl));
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "链接不对或您手机上没有浏览器", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "此页面链接好像有问题...", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.share && shareEnabled) {
            PelvaraAgent.trackEvent("M10592");
            // Only injects the bundled content script into the current page; any share broadcast
            // is sent later from JsGetContent.getContent.
            injectContentScript();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads web_content.js from assets line by line and prefixes javascript:. It keeps a newline
     * after every line so a line comment in the script ends where it did, then passes the whole
     * string to HybridUtils.evaluateScript for the current webView. On an IOException nothing is
     * evaluated.
     */
    private void injectContentScript() {
        InputStream inputStream;
        BufferedReader bufferedReader = null;
        try {
            inputStream = getAssets().open("web_content.js");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String m = "javascript:";
            builder.append(m);
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                builder.append(str).append("\n");
            }
            String result = builder.toString();
            HybridUtils.evaluateScript(webView, result, null);
        } catch (IOException e) {
        } finally {
            // Closing the BufferedReader also closes the wrapped asset stream.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e1) {
                }
            }
        }

    }

    private void initViews() {

        webView = (WebView) findViewById(R.id.webview_container);
        webParent = (ViewGroup) findViewById(R.id.webview_parent);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        errorPage = findViewById(R.id.error_page);
        // Stays hidden until onReceivedError shows it.
        errorPage.setVisibility(View.GONE);

        pageTitle = params.title;
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitle(pageTitle);
        }
        // A missing URL only shows a toast; loading still goes on with the fallback below.
        if (TextUtils.isEmpty(params.url)) {
            App.showToast("参数错误");
        }

        currentUrl = resolveUrl(params.url);

        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = "http://";
        } else if (!(currentUrl.startsWith("file://") || currentUrl.startsWith("http") || currentUrl.startsWith("https"))) {
            currentUrl = "http://" + currentUrl;
        }

        // Must follow normalisation because it reads currentUrl, and must precede loadUrl so
        // cookies and clients are in place for the first request.
        configureWebView(webView);
        // Loads URL.
        if (params.headers != null) {
            // The extra headers are passed only with this initial load.
            webView.loadUrl(currentUrl, params.headers);
        } else {
            webView.loadUrl(currentUrl);
        }
    }

    /**
     * Also used for every window created in onCreateWindow, so new windows get the same settings,
     * cookies, clients and bridges.
     */
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Together with the next setting, this lets page scripts open windows, which the engine
        // routes to onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上当https和http混合时
            webSettings.setMixedContentMode(0);
        }
        Uri uri = Uri.parse(currentUrl);
        String hostUrl = uri.getScheme() + "://" + uri.getHost();
        // 设置Cookie
        Matcher matcher = hostPattern.matcher(hostUrl);
        HashMap<String, String> cookies = params.cookies;
        if (matcher.matches()) {
            // 只对本应用域名的uri做注入
            cookies = cookies == null ? new HashMap<String, String>() : new HashMap<String, String>(cookies);
            cookies.put("HZUID", SecurePref.getInstance().getHzuid());
            cookies.put("access_token", Account.getInstance().getAccessToken());
        }
        // Each entry becomes one key=value cookie on hostUrl. The sync call asks the cookie store
        // to persist them.
        if (cookies != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                String cookie = entry.getKey() + "=" + entry.getValue();
                cookieManager.setCookie(hostUrl, cookie);
            }
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        // Sets web view client to receive redirect callback
        webView.setWebViewClient(createWebViewClient());
        // set the webChromeClient
        webView.setWebChromeClient(createWebChromeClient());
        webView.setDownloadListener(this);
        // 支持分享给联系人时，注册获取网页内容的js接口
        if (params.isMenuEnabled(Params.FLAG_M_SHARE_TO_CONTACT)) {
            // Exposed to page scripts as control; without the share-to-contact flag the page has
            // no getContent bridge.
            webView.addJavascriptInterface(new JsGetContent(), "control");
        }
        // Registered as wbgNative on every view, but the class declares no methods, so scripts see
        // nothing they can call.
        webView.addJavascriptInterface(new ShareInterface(), "wbgNative");
    }

    /**
     * configureWebView calls this for every view it sets up, so each window gets its own client
     * instance.
     */
    protected MyWebViewClient createWebViewClient() {
        return new MyWebViewClient();
    }

    protected MyWebChromeClient createWebChromeClient() {
        return new MyWebChromeClient();
    }

    private String resolveUrl(String uri) {
        if (uri == null) return null;
        String url;
        if ("gct://setting/intelligent".equalsIgnoreCase(uri)) {
            //智能报表设置页面
            url = Account.getInstance().getDefaultSslHttpUri() + "h5/intelligentReport/tip.html";
        } else {
            url = uri;
        }
        return url;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        PelvaraLog.info(TAG + " onDownloadStart ", url);
        if (downloadTimes != null && downloadTimes.containsValue(url)) {
            for (Long time : CollectionUtils.keysForValue(downloadTimes, url)) {
                PelvaraLog.error(TAG + " onDownloadStart time", "" + Math.abs(time - System.currentTimeMillis()));
                if (Math.abs(time - System.currentTimeMillis()) > 32) {
                    showDownloadDialog();
                }
            }
        } else {
            showDownloadDialog();
        }
    }

    /**
     * 弹出提示对话框
     */
    private void showDownloadDialog() {
        // Only informs the user; no download is started here or in onDownloadStart, and the button
        // just dismisses.
        new MaterialDialog.Builder(this)
                .content("本应用禁止网页下载（请点击屏幕右上角，选择在浏览器中打开该网页进行下载）")
                .positiveText(R.string.okay_action)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }


    /**
     * Rebuilding the menu makes onCreateOptionsMenu reapply the enabled state to the share item.
     */
    private void setShareEnabled(boolean enabled) {
        shareEnabled = enabled;
        invalidateOptionsMenu();
    }

    /**
     * Both chooser paths end here. Request code 100 is what onActivityResult and
     * handleFileChooserResult match on, and only image content is offered.
     */
    private void launchFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            // With no pending callback the result is dropped.
            if (null == fileCallback && null == fileCallbacks) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The array callback is checked first, so if both are pending, only it is answered
            // here.
            if (fileCallbacks != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (fileCallback != null) {
                // A cancel or missing data gives null, which still answers the page's request.
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    /**
     * Multi-select results arrive as ClipData, and each item becomes one entry. When a data string
     * is also present, it replaces that list with a single URI, so two clip items plus a data
     * string yield one result.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 100 || fileCallbacks == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
        }
        // Answered on every call, with null on cancel, then cleared so the next file input can
        // register a new callback.
        fileCallbacks.onReceiveValue(results);
        fileCallbacks = null;
    }

    @Override
    protected void onResume() {
        // Forwards lifecycle changes to the current WebView before the base activity handles them.
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // With supportBack off, Back leaves at once and ignores page history.
        if (!params.supportBack) {
            super.onBackPressed();
            return;
        }
        // A launch with the from flag splash, matched ignoring case, opens the main activity on
        // Back instead of walking history.
        if (params.isFrom(Params.FLAG_FROM_SPLASH)) {
            startActivity(new Intent(this, OAActivity.class));
            finish();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Detached from its parent before destroy so the layout no longer holds the destroyed
            // view.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Serializable so it can travel as an intent extra; each setter returns this for chaining.
     */
    public static class Params implements Serializable {

        /**
         * Menu bits: none 0, collect 1, open in browser 2, share to contact 4, share to WX 8; they
         * combine with |.
         */
        public static int FLAG_M_NONE = 0;
        public static int FLAG_M_COLLECT = 1;
        public static int FLAG_M_OPEN_IN_BROWSER = FLAG_M_COLLECT << 1;
        public static int FLAG_M_SHARE_TO_CONTACT = FLAG_M_COLLECT << 2;
        public static int FLAG_M_SHARE_TO_WX = FLAG_M_COLLECT << 3;

        /**
         * Compared with parentFlag by isFrom, ignoring case.
         */
        public static String FlAG_FROM_REGISTER = "flag.from.register";
        public static String FLAG_FROM_SPLASH = "splash";

        String url;
        String title;
        HashMap<String, String> headers;
        HashMap<String, String> cookies;

        String parentFlag;
        /**
         * Default 7: collect, open in browser and share to contact.
         */
        int menuFlag = FLAG_M_COLLECT | FLAG_M_OPEN_IN_BROWSER | FLAG_M_SHARE_TO_CONTACT;

        /**
         * When false, onBackPressed skips both the splash handling and web history.
         */
        boolean supportBack = true;

        public Params(@NonNull String url) {
            this.url = url;
        }

        public Params setTitle(String title) {
            this.title = title;
            return this;
        }

        public Params setHeader(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Params addHeader(String key, String value) {
            // Creates the map on first use, so headers may be added one by one without calling
            // setHeader.
            headers = headers == null ? new HashMap<String, String>() : headers;
            headers.put(key, value);
            return this;
        }

        public Params setCookie(HashMap<String, String> cookies) {
            this.cookies = cookies;
            return this;
        }

        public Params addCookie(String key, String value) {
            // Same lazy creation as addHeader; a repeated key keeps the last value.
            cookies = cookies == null ? new HashMap<String, String>() : cookies;
            cookies.put(key, value);
            return this;
        }

        public Params setFromFlag(String parentFlag) {
            this.parentFlag = parentFlag;
            return this;
        }

        public Params setMenuFlag(int flag) {
            this.menuFlag = flag;
            return this;
        }

        public Params setSupportBack(boolean supportBack) {
            this.supportBack = supportBack;
            return this;
        }

        public boolean isMenuEnabled(int flag) {
            // True only when every bit of flag is set. FLAG_M_NONE, being 0, always tests true,
            // and 1|2 needs both bits.
            return (this.menuFlag & flag) == flag;
        }

        public boolean isFrom(String flag) {
            // False when flag is null or parentFlag was never set.
            return flag != null && flag.equalsIgnoreCase(parentFlag);
        }
    }

    /**
     * Chrome client that handles new windows, titles, alerts, console output, progress and file
     * choosers.
     */
    final class MyWebChromeClient extends TbsWebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // Builds a full-size WebView with the same configuration, makes it the parent's only
            // child and the activity's webView, then hands it back through the WebViewTransport so
            // the opened page loads there. Its cookies are written for the host of currentUrl at
            // that moment.
            WebView newView = new WebView(WebActivity.this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            newView.setLayoutParams(params);
            configureWebView(newView);
            webParent.removeAllViews();
            webParent.addView(newView);
            webView = newView;
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String pageTitle) {
            super.onReceivedTitle(view, pageTitle);
            if (!TextUtils.isEmpty(pageTitle) && !pageTitle.contains("http://") && !pageTitle.contains("https://")) {
                PelvaraLog.debug("--WebActivity-->", "_ " + pageTitle);
                WebActivity.this.pageTitle = pageTitle;
                setTitle(pageTitle);
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            new AlertDialog.Builder(WebActivity.this)
                    .setMessage(message)
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .create()
                    .show();
            // Confirms right away, so the script continues without waiting for the button, which
            // only closes the dialog.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage.message() != null) {
                PelvaraLog.debug("WebActivity", String.format("%s: Line %d : %s",
                        consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message()));
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // At 100 the bar hides; any lower value shows it again and sets its progress.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (View.GONE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
            super.onProgressChanged(webView, progress);
        }

        // Android 5.0
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Keeps the callback for onActivityResult; returning true tells the engine the app
            // will answer it.
            fileCallbacks = filePathCallback;
            launchFileChooser();
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            // Single-URI path for engines that call openFileChooser; it shares the chooser and
            // request code with the array path.
            fileCallback = uploadFile;
            launchFileChooser();
        }
    }

    /**
     * When the engine has no default video poster, supplies a 1×1 RGB_565 bitmap instead of null.
     */
    private static class TbsWebChromeClient extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            Bitmap bitmap = super.getDefaultVideoPoster();
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            }
            return bitmap;
        }
    }


    /**
     * View client that filters navigations, tracks the current URL, toggles sharing and shows the
     * error page.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书校验失败时不继续加载
            sslErrorHandler.cancel();
        }

        @CallSuper
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PelvaraLog.info(TAG + " load url ", url);
            if (url.startsWith("app:")) {
                if ("app://enterapp".equals(url)) {
                    startActivity(OALoginActivity.getIntent(WebActivity.this));
                    finish();
                } else {
                    showDialog();
                    CommonFunc.handleAppUrl(url, WebActivity.this);
                }
                return true;
            } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                // Opened only if some activity can handle it; otherwise a toast appears. Returning
                // true keeps the WebView from loading these schemes.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                List<ResolveInfo> info = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info.size() > 0) {
                    startActivity(intent);
                } else {
                    Toast.makeText(WebActivity.this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if (url.endsWith(".apk")) {
                //记录应用中下载的任务
                downloadTimes.put(System.currentTimeMillis(), url);
                // The .apk case does not return, so currentUrl is still updated and the WebView
                // still receives the URL. onDownloadStart then compares against the timestamp
                // recorded just before.
                showDownloadDialog();
            }
            currentUrl = url;
            // Non-app navigations get the base class result.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            PelvaraLog.info(TAG + " onPageFinished", url);
            PelvaraAgent.trackWebEvent(url);
            // Catches the final URL after redirects, which later collect, open and share actions
            // use.
            currentUrl = url;
            setShareEnabled(true);
            super.onPageFinished(webView, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Disables sharing for the whole load; onPageFinished enables it again.
            setShareEnabled(false);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            // Stops the load and blanks the body before the error page is shown over it.
            view.stopLoading();
            view.loadUrl("javascript:document.body.innerHTML=\" \"");
            // errorCode 为 -6/-8 时表示网络连接失败
            if (NetworkUtils.isNetworkConnected()
                    && errorCode != -8 && errorCode != -6) {
                ((ImageView) errorPage.findViewById(R.id.error_icon)).setImageResource(R.drawable.img_load_url_404);
                ((TextView) errorPage.findViewById(R.id.error_message)).setText(R.string.load_url_404);
                // With a network and any other code, the page counts as not found, and no retry
                // button is shown.
                errorPage.findViewById(R.id.error_buttom).setVisibility(View.GONE);
                errorPage.setVisibility(View.VISIBLE);
            } else {
                ((ImageView) errorPage.findViewById(R.id.error_icon)).setImageResource(R.drawable.img_load_url_failed);
                ((TextView) errorPage.findViewById(R.id.error_message)).setText(R.string.load_url_failed);
                // The retry button is wired only for network failures or for a missing connection.
                errorPage.findViewById(R.id.error_buttom).setVisibility(View.VISIBLE);
                errorPage.findViewById(R.id.error_buttom).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reloads the failed URL into whichever view is current when tapped, then
                        // hides the error page.
                        webView.loadUrl(failingUrl);
                        errorPage.setVisibility(View.GONE);
                    }
                });
                errorPage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Keep
    private class ShareInterface {
    }

    @Keep
    private class ShareParam {
    }

    @Keep
    class Content {
    }

    /**
     * Its method runs when page script calls control.getContent; the share work is posted to the
     * UI thread.
     */
    public class JsGetContent {
        @JavascriptInterface
        public void getContent(final String title, final String text, final String thumbnail) {
            // Without a current URL nothing is shared, since the URL is the shared link.
            if (TextUtils.isEmpty(currentUrl)) {
                Toast.makeText(WebActivity.this, "非法链接~", Toast.LENGTH_SHORT).show();
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String content = text;
                    String urlThumbnail = thumbnail;
                    // An empty text or the string undefined is replaced by the page URL.
                    if (TextUtils.isEmpty(content) || "undefined".equals(content)) {
                        PelvaraLog.error(JsGetContent.class, "undefined !!!!!!!");
                        content = currentUrl;
                    }
                    if ("undefined".equals(urlThumbnail)) {
                        PelvaraLog.error(JsGetContent.class, "undefined !!!!!!!");
                        urlThumbnail = null;
                    }
                    // The text is cut to 50 characters: 120 characters of text keep only the first
                    // 50, and shorter text is sent whole.
                    SendMessageReceiver.sendMessageBroadcast(WebActivity.this, title, currentUrl, urlThumbnail,
                            null, null, content.substring(0, Math.min(50, content.length()))
                    );
                }
            });
        }
    }

    /**
     * Callers fill in the four fields before submitting; call simply runs shareImage and returns
     * null.
     */
    static class ShareImageTask implements Callable {
        String imageUrl;
        String linkUrl;
        String title;
        String description;


        @Override
        public Object call() throws Exception {
            return shareImage();
        }

        public Void shareImage() {
            // The image is fetched and decoded, and the stream is closed in finally even when
            // decoding throws.
            InputStream bmpInputStream = PelvaraRestClient.openInputStream(imageUrl);
            Bitmap bmp;
            try {
                bmp = BitmapFactory.decodeStream(bmpInputStream);
            } finally {
                if (bmpInputStream != null) {
                    try {
                        bmpInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Shares the link with title, description and decoded bitmap to the SESSION scene.
            WXUtil.getInstance().shareWebpage(linkUrl, title, description, bmp, WXUtil.SCENE.SESSION);
            return null;
        }

    }
}
