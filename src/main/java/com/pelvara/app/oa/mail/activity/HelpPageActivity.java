/*
 * Shows help content in a WebView, loaded either from a URL or from an HTML string, depending on
 * which static starter opened the screen. actionOpenUrl sets only the URL extra and actionOpenData
 * sets only the data extra, and both set the title. onCreate sets up the bar, loads the content,
 * and installs a client that calls showDialog when a page starts loading and dismissDialog when it
 * finishes.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class HelpPageActivity extends EmailBaseActivity {
    /**
     * Intent extra keys. HELP_TITLE is always set. A starter sets one of HELP_URL or HELP_DATA.
     */
    public static final String HELP_TITLE = "mail.help_title";
    public static final String HELP_URL = "mail.help_url";
    public static final String HELP_DATA = "mail.help_data";

    @BindView(R.id.help_content)
    WebView mWebView;

    public static void actionOpenUrl(Context context, String title, String url) {
        Intent starter = new Intent(context, HelpPageActivity.class);
        starter.putExtra(HELP_TITLE, title);
        starter.putExtra(HELP_URL, url);
        context.startActivity(starter);
    }

    public static void actionOpenData(Context context, String title, String helpData) {
        Intent starter = new Intent(context, HelpPageActivity.class);
        starter.putExtra(HELP_TITLE, title);
        starter.putExtra(HELP_DATA, helpData);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help_page);
        // Binding must follow setContentView, so that help_content exists when mWebView is filled.
        ButterKnife.bind(this);

        setNaviTitle(getIntent().getStringExtra(HELP_TITLE));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });

        // A non-empty URL takes priority. Otherwise the HTML in HELP_DATA is loaded with no base
        // URL.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(HELP_URL))) {
            mWebView.loadUrl(getIntent().getStringExtra(HELP_URL));
        } else {
            // Matches the encoding passed to loadDataWithBaseURL so non-ASCII help text decodes the same way.
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            mWebView.loadDataWithBaseURL(null, getIntent().getStringExtra(HELP_DATA), "text/html", "utf-8", null);
        }
        // The showDialog and dismissDialog calls bracket each page load, including pages reached
        // from links.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                showDialog();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                dismissDialog();
            }
        });
    }
}
