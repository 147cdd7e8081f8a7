/*
 * Shows the help page in a WebView with a menu entry that opens the feedback form. onCreate binds
 * the views, then configureWebView sets the session cookie for the account's secure base URL
 * before loadUrl, so the first page request can carry it. The chrome client copies each non-empty
 * page title to the toolbar. Pull-to-refresh reloads the page, and the back key steps through the
 * WebView history before leaving the screen.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.webactivity.BaseWebChromeClient;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class FaqActivity extends BaseActivity {
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_activity);
        initToolbar();
        // bindViews must run before configureWebView, because configureWebView uses webView and
        // refreshLayout.
        bindViews();
        configureWebView();
        setTitle("帮助与反馈");
        webView.loadUrl(Account.getInstance().getSslHttpUrl() + "h5/faq/index.html");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.next_step);
        menuItem.setTitle("反馈");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            startActivity(new Intent(FaqActivity.this, FeedBackActivity.class));
            PelvaraAgent.trackTimedEvent("");
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            FaqActivity.this.finish();
        }
    }

    protected void bindViews() {
        webView = (WebView) findViewById(R.id.webview_container);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setEnabled(true);
    }

    protected void configureWebView() {
        // The cookie is set for the same base URL that onCreate loads from, so requests to that
        // host send the HZUID value taken from secure preferences.
        CookieManager cookieManager = CookieManager.getInstance();
        Account account = Account.getInstance();
        SecurePref securePref = SecurePref.getInstance();
        cookieManager.setCookie(account.getSslHttpUrl(), "HZUID=" + securePref.getHzuid());
        // The sync manager must exist before it is used, and the second createInstance call
        // returns that instance so sync() can push the cookie store.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.createInstance(this).sync();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allow passive mixed content only; active content must come over HTTPS
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new MyWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient());
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is hidden as soon as the reload is requested, not when the
                // page finishes loading.
                webView.reload();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the page has history. Otherwise the key falls through to the
        // normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView and its page along with the screen.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Declared as an inner class so it can set the enclosing activity's title. Empty titles are
     * ignored, so the toolbar keeps its last value.
     */
    public class MyWebChromeClient extends BaseWebChromeClient {

        public MyWebChromeClient(Context context) {
            super(context);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                FaqActivity.this.setTitle(title);
            }
        }
    }
}
