/*
 * Shows a network-disk file in a WebView for viewing or editing. The start overloads pack the id,
 * name, editable flag and, in one overload, the graphite flag into the intent. onCreate chooses
 * saveFile or loadFileUrl on the presenter from that flag, sets the title through the presenter,
 * then configures the WebView. The presenter answers through onUrlReceived, which loads the page,
 * or loadErrorPage, which shows the reason in the empty view. When the page requests a file,
 * InnerWebViewChromeClient stores the web callback in one of two fields and opens an image picker
 * with request code 100; onActivityResult delivers the pick to whichever callback is set and
 * clears it.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDFileEditModel;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDFileEditPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IFileEditView;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class NDFileEditActivity extends MVPBaseActivity implements IFileEditView {
    /**
     * The extra keys are prefixed with the class name so they do not clash with other extras in
     * the same intent.
     */
    public static final String EXTRA_ID = NDFileEditActivity.class.getName() + ".id";
    public static final String EXTRA_NAME = NDFileEditActivity.class.getName() + ".name";
    public static final String EXTRA_EDITABLE = NDFileEditActivity.class.getName() + ".editable";
    /**
     * The key ends in ".graphite" rather than the constant's name, so lookups must go through the
     * constant.
     */
    public static final String EXTRA_IS_SHIMO = NDFileEditActivity.class.getName() + ".graphite";

    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.webview)
    WebView mWebView;

    /**
     * Callback for the single-Uri openFileChooser path; it is held until the picker returns.
     */
    protected ValueCallback<Uri> filePathCallback;
    /**
     * Callback for onShowFileChooser; it is answered once in handleFileChooserResult and then
     * cleared.
     */
    protected ValueCallback<Uri[]> filePathArrayCallback;

    private boolean isGraphite;

    @Override
    protected BasePresenter createPresenter() {
        return createEditPresenter();
    }

    /**
     * The only overload that sets the graphite extra.
     */
    public static void start(Context context, String id, String name, boolean isEditable, boolean isGraphite) {
        Intent intent = new Intent(context, NDFileEditActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_EDITABLE, isEditable);
        intent.putExtra(EXTRA_IS_SHIMO, isGraphite);
        context.startActivity(intent);
    }

    /**
     * Opens the file as editable.
     */
    public static void start(Context context, String id, String name) {
        start(context, id, name, true);
    }

    /**
     * Sets no graphite extra, so onCreate reads false and takes the loadFileUrl path.
     */
    public static void start(Context context, String id, String name, boolean isEditable) {
        Intent intent = new Intent(context, NDFileEditActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_EDITABLE, isEditable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_file_edit_activity);
        ButterKnife.bind(this);
        isGraphite = getIntent().getBooleanExtra(EXTRA_IS_SHIMO, false);
        String id = getIntent().getStringExtra(EXTRA_ID);
        // Graphite files go through saveFile and all others through loadFileUrl, both keyed by the
        // same id.
        if (isGraphite) {
            ((NDFileEditPresenter) presenter).saveFile(id);
        } else {
            ((NDFileEditPresenter) presenter).loadFileUrl(id);
        }
        ((NDFileEditPresenter) presenter).showTitle(getIntent().getStringExtra(EXTRA_NAME));
        initWebView();
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webview);
        // Passing true also drops cached disk files, so each open fetches the content fresh.
        mWebView.clearCache(true);
        mWebView.setWebChromeClient(new InnerWebViewChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setOnLongClickListener(null);

        configureWebSettings(mWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(2);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setSupportZoom(false);//支持缩放，默认为true。
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);// 设置可以访问文件
        // enable JavaScript window.open
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks HTTP resources on HTTPS pages; the call is guarded because the method exists
            // only from Lollipop, and it uses the platform constant.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setOnLongClickListener(null);
        //设置webview空间是否能编辑或点击事件
        boolean isEditable = getIntent().getBooleanExtra(EXTRA_EDITABLE, true);
        // Read-only mode: the WebView cannot take focus and the keyboard stays hidden, so page
        // inputs cannot be typed into.
        if (!isEditable) {
            mWebView.setFocusable(false);
            mWebView.setFocusableInTouchMode(false);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * IFileEditView callback; it also registers this activity as the menu listener, so the ok item
     * reaches onMenuItemSelected.
     */
    @Override
    public void setTitle(String title) {
        initTitle(title, 1);
        setOnMenuItemSelectedListener(this);
    }

    @Override
    public boolean onMenuItemSelected(int item) {
        // The ok item asks the presenter to load the edit page; true marks the item as handled in
        // every case.
        if (item == R.id.ok) {
            ((NDFileEditPresenter) presenter).loadEditPage();
        }
        return true;
    }

    private void launchFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 100 must match the checks in onActivityResult and handleFileChooserResult.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // If no callback is waiting, the picker result is ignored.
            if (filePathCallback == null && filePathArrayCallback == null) return;
            // A cancelled pick or missing data yields null, which tells the page that no file was
            // chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // When both callbacks are set, the array callback takes priority.
            if (filePathArrayCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                // Cleared so that a later result cannot be delivered to it twice.
                filePathCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 100 || filePathArrayCallback == null)
            return;

        Uri[] results = null;

        //Check if response is positive
        if (resultCode == RESULT_OK) {
            // If both clip data and a data string are present, the data string wins and the array
            // holds only that one Uri.
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Receives null when the pick was cancelled or returned no data.
        filePathArrayCallback.onReceiveValue(results);
        filePathArrayCallback = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from destroy is logged rather than rethrown.
        try {
            mWebView.destroy();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    protected NDFileEditPresenter createEditPresenter() {
        return new NDFileEditPresenter(this, new NDFileEditModel(this));
    }

    @Override
    public void onUrlReceived(String url) {
        // Hides the empty view before loading, so a page that follows an earlier error becomes
        // visible.
        hideView(mEmptyView);
        mWebView.loadUrl(url);
    }

    @Override
    public void loadErrorPage(String reason) {
        showView(mEmptyView);
        mEmptyView.setMessage(reason);
    }

    /**
     * Inner, non-static class so it can write the activity's callback fields.
     */
    class InnerWebViewChromeClient extends WebChromeClient {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            NDFileEditActivity.this.filePathArrayCallback = filePathCallback;
            NDFileEditActivity.this.launchFileChooser();
            // Returning true tells the WebView that the activity will answer the callback.
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            NDFileEditActivity.this.filePathCallback = filePathCallback;
            NDFileEditActivity.this.launchFileChooser();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is no
        // history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
