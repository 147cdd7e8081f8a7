/*
 * Opens a shared file for viewing. The static runActivity overloads check the model, preview
 * permission and file type, then send decodable images to ScanImagesActivity and other files to
 * this activity through intent extras. onCreate reads those extras back into fileModel and
 * fileSource, then builds the toolbar, an optional watermark and the web view, and loads a
 * document-view URL built from the file URL. The options menu and onDownloadStart use fileSource
 * and, for net-disk files, the DOWNLOAD access to hide actions or refuse downloads. The inner
 * clients keep the title on the file name, attach image click handlers after each page, and fall
 * back to an empty asset page on load errors.
 */
package com.pelvara.app.oa.file.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.FileOpenDefaultSettingsActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.webactivity.base.BaseWebViewClient_X5;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 文件预览Activity
 */
public class FilePreviewActivity extends BaseActivity implements DownloadListener {

    /**
     * Keys for the launch intent. The model travels as a Serializable and the source as its enum
     * name, so readIntentExtras must read them back with getSerializableExtra and
     * FileSource.valueOf.
     */
    private static final String EXTRA_FILE_MODEL = "com_pelvara_oa_file_activity_FilePreviewActivity_data_model";
    private static final String EXTRA_FILE_SOURCE = "com_pelvara_oa_file_activity_FilePreviewActivity_data_source";

    /**
     * Set once in readIntentExtras. It is null if the activity starts without the extra, and
     * loadPreviewUrl then shows the empty asset page.
     */
    private CommonFileModel fileModel;
    private FileSource fileSource;
    private WebView webView;

    /**
     * Single-file entry point that treats the source as NORMAL.
     */
    public static void runActivity(Context context, final CommonFileModel fileModel) {
        runActivity(context, FileSource.NORMAL, fileModel);
    }

    /**
     * Checks run in a fixed order: context, then url and name, then preview authority, then
     * file-type support, and only then dispatch. Each failed check returns without starting any
     * activity.
     */
    public static void runActivity(Context context, final FileSource fileSource, final CommonFileModel fileModel) {
        if (context == null) {
            App.showToast("出错了，请稍后再试");
            return;
        }
        if (fileModel == null
                || TextUtils.isEmpty(fileModel.url)
                || TextUtils.isEmpty(fileModel.name)) {
            App.showToast("文件链接不正确, 预览失败~");
            PelvaraLog.error("FilePreviewActivity", "Error run activity, fileModel or url is NULL");
            return;
        }

        // A null source falls back to NORMAL, so source.name() below cannot throw.
        final FileSource source = fileSource == null ? FileSource.NORMAL : fileSource;

        //限制上传文件类型
        if (!OpenFiles.checkPreviewAuthority(context, source, fileModel)) return;

        // 不认识的文件类型
        if (!OpenFiles.isIDocViewSupported(context, fileModel.name)) {
            OpenFiles.showUnsupportedPreviewDialog(context, fileModel, source);
            return;
        }

        // Images that isFrescoSupported accepts open in ScanImagesActivity with only this one URL
        // and the source. Every other supported type is shown by this activity.
        if ((NetDiskFileUtils.isImageFile(fileModel)) && OpenFiles.isFrescoSupported(context, fileModel.name)) {
            ScanImagesActivity.ActionForPreviewWithFileSource(context, fileModel.url, source);
        } else {
            Intent intent = new Intent(context, FilePreviewActivity.class);
            intent.putExtra(EXTRA_FILE_MODEL, fileModel);
            intent.putExtra(EXTRA_FILE_SOURCE, source.name());
            context.startActivity(intent);
        }
    }

    /**
     * Collection entry point with a NORMAL source.
     */
    public static void runActivity(Context context, final CommonFileModel fileModel
            , final Collection<CommonFileModel> fileModels) {
        runActivity(context, fileModel, FileSource.NORMAL, fileModels);
    }

    /**
     * The collection is turned into an array for the varargs overload, so a null collection must
     * be rejected here first. fileModel itself is checked by the overload this one calls.
     */
    public static void runActivity(Context context, final CommonFileModel fileModel
            , final FileSource fileSource
            , final Collection<CommonFileModel> fileModels) {
        if (context == null) {
            App.showToast("出错了，请稍后再试");
            return;
        }
        if (fileModels == null) {
            App.showToast("文件链接不正确, 预览失败");
            PelvaraLog.error("FilePreviewActivity", "Error run activity, fileModel is NULL");
            return;
        }
        FileSource source = fileSource == null ? FileSource.NORMAL : fileSource;
        runActivity(context, fileModel, source, fileModels.toArray(new CommonFileModel[0]));
    }

    /**
     * Gallery variant. Unlike the single-file overload, it passes the sibling files' image URLs to
     * the image viewer and records a preview count after either branch.
     */
    public static void runActivity(Context context, final CommonFileModel fileModel
            , final FileSource fileSource
            , final CommonFileModel... fileModels) {
        if (context == null) {
            App.showToast("出错了，请稍后再试");
            return;
        }
        if (fileModel == null || fileModels == null
                || TextUtils.isEmpty(fileModel.url)
                || TextUtils.isEmpty(fileModel.name)) {
            App.showToast("文件链接不正确, 预览失败");
            PelvaraLog.error("FilePreviewActivity", "Error run activity, fileModel, fileModels, or url is NULL");
            return;
        }

        final FileSource source = fileSource == null ? FileSource.NORMAL : fileSource;
        if (!OpenFiles.checkPreviewAuthority(context, source, fileModel)) return;
        // 不认识的文件类型
        if (!OpenFiles.isIDocViewSupported(context, fileModel.name)) {
            OpenFiles.showUnsupportedPreviewDialog(context, fileModel, source);
            return;
        }
        if ((NetDiskFileUtils.isImageFile(fileModel)) && OpenFiles.isFrescoSupported(context, fileModel.name)) {
            final List<String> paths = NetDiskFileUtils.collectImageUrls(Arrays.asList(fileModels));
            // The start index is the position of fileModel.url in the collected list. If that URL
            // is not in the list, indexOf returns -1.
            ScanImagesActivity.ActionForPreview(context, paths, paths.indexOf(fileModel.url));
        } else {
            Intent intent = new Intent(context, FilePreviewActivity.class);
            intent.putExtra(EXTRA_FILE_MODEL, fileModel);
            intent.putExtra(EXTRA_FILE_SOURCE, source.name());
            context.startActivity(intent);
        }
        // Counts a preview for the current user and this file id. It runs whether the image viewer
        // or this activity was launched, but not after any earlier failed check.
        NetDiskFileUtils.countPreviewTimes(Account.getInstance().getUserId(), fileModel.id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initWebView runs, because it checks fileModel's access to
        // decide whether to block long presses.
        readIntentExtras();
        // If inflation fails, the activity finishes and returns before webView is assigned, which
        // is why onDestroy checks it for null.
        try {
            setContentView(R.layout.activity_file_preview);
        } catch (Exception e) {
            Toast.makeText(this, "页面初始化失败，请稍候再试~", Toast.LENGTH_SHORT).show();
            PelvaraLog.logException(e);
            finish();
            return;
        }
        // Order matters: the watermark needs the toolbar, configureWebSettings needs the view set
        // by initWebView, and loading comes last so the clients and settings are already in place.
        initToolbar();
        addWaterMark();
        initWebView();
        configureWebSettings(webView);
        loadPreviewUrl();
    }

    private void addWaterMark() {
        if (Account.isBeiDaZongHeng()) {
            // Posting defers the call until the toolbar has been laid out; before layout,
            // getHeight would return 0.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    SafeWaterMarkUtils.addWatermark(FilePreviewActivity.this, toolbar.getHeight(), 0);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is detached from its parent and emptied before destroy() is called on it.
        try {
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }
            super.onDestroy();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    private void initWebView() {
        setTitle(R.string.loading);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient(this));
        webView.setWebViewClient(new WebViewClient(this));
        // Clears any long-click listener. A consuming listener is installed below only for
        // preview-only net-disk files when Account.isBeiDaZongHeng() is true.
        webView.setOnLongClickListener(null);
        // Exposes this object to page scripts as window.imageListener, the name the script
        // injected in onPageFinished calls.
        webView.addJavascriptInterface(new OnImageClickedInterface(this), "imageListener");
        // Downloads started from the page are routed to onDownloadStart.
        webView.setDownloadListener(this);
        // 仅有预览权限时屏蔽长按
        if (Account.isBeiDaZongHeng()
                && fileModel instanceof NetDiskFileModel
                && ((NetDiskFileModel) fileModel).hasOnlyPreviewAccess()) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the web view's own long-press
                    // handling does not run.
                    return true;
                }
            });
        }
    }

    private void configureWebSettings(WebView webView) {
        // Zoom is enabled but its on-screen buttons are hidden. A wide viewport with overview mode
        // starts the page zoomed out to fit the screen width. JavaScript must stay on for the
        // image script injected in onPageFinished.
        final WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);            //内置缩放功能
        settings.setSupportZoom(true);                    //支持页面缩放
        settings.setUseWideViewPort(true);                //远程网页自适应手机屏幕
        settings.setDisplayZoomControls(false);        //无缩放工具条
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(true);  // 新开多窗口
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);           //可以执行JS代码
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);    //长文章切换为单列显示(类似Chrome)
        settings.setLoadWithOverviewMode(true);
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        fileModel = (CommonFileModel) intent.getSerializableExtra(EXTRA_FILE_MODEL);
        String s = intent.getStringExtra(EXTRA_FILE_SOURCE);
        // A missing source string falls back to NORMAL. valueOf throws IllegalArgumentException
        // for any name that is not a FileSource constant.
        if (TextUtils.isEmpty(s)) {
            this.fileSource = FileSource.NORMAL;
        } else {
            this.fileSource = FileSource.valueOf(s);
        }
    }

    private void loadPreviewUrl() {
        if (fileModel == null || fileModel.url == null) {
            webView.loadUrl("file:///android_asset/empty.html");
            return;
        }
        if (this.fileModel.url.startsWith("file://")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.fileModel.url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "无法打开此文件~", Toast.LENGTH_SHORT).show();
                PelvaraLog.debug(TAG, "No Activity found", e);
            }
            finish();
        } else if (fileModel.url.startsWith("http://")
                || fileModel.url.startsWith("https://")) {
            String encoding = "utf-8";
            // Only http and https urls are loaded, after OpenFiles.buildDocViewUrl builds the preview url from
            // the file url, its name and utf-8. Other schemes leave the view as it is.
            String url = OpenFiles.buildDocViewUrl(this.fileModel.url, this.fileModel.name, encoding);
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Files whose source is COLLECTION have the collection item hidden. NET_DISK files always
        // lose save_to_net_disk.
        if (fileSource == FileSource.COLLECTION) {
            setMenuItemVisible(menu.findItem(R.id.collection), false);
        } else if (fileSource == FileSource.NET_DISK) {
            setMenuItemVisible(menu.findItem(R.id.save_to_net_disk), false);
            try {
                // Casting a null fileModel yields null instead of throwing, hence the null check.
                // Without DOWNLOAD access, six sharing and opening items are hidden, leaving
                // refresh.
                final NetDiskFileModel netDiskFileModel = (NetDiskFileModel) fileModel;
                if (netDiskFileModel != null
                        && !netDiskFileModel.hasAccess(Access.DOWNLOAD)) {
                    setMenuItemVisible(menu.findItem(R.id.collection), false);
                    setMenuItemVisible(menu.findItem(R.id.download), false);
                    setMenuItemVisible(menu.findItem(R.id.send), false);
                    setMenuItemVisible(menu.findItem(R.id.open_in_browser), false);
                    setMenuItemVisible(menu.findItem(R.id.send_to_contact), false);
                    setMenuItemVisible(menu.findItem(R.id.default_open), false);
                }
            } catch (ClassCastException e) {
                // A model that is not a NetDiskFileModel keeps every item except save_to_net_disk;
                // the failed cast is only logged.
                PelvaraLog.debug(TAG, "%s cannot be cast to NetDiskFileModel", fileModel.getClass().getSimpleName());
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The full menu is inflated each time; onPrepareOptionsMenu then hides items by source and
        // access.
        getMenuInflater().inflate(R.menu.menu_file_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns true; any other id goes to the superclass.
        final int id = item.getItemId();
        if (id == R.id.refresh) {
            webView.reload();
            return true;
        }
        if (id == R.id.default_open) {
            FileOpenDefaultSettingsActivity.run(this);
            return true;
        }
        if (id == R.id.open_in_browser) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uses the web view's current URL, meaning the built doc-view page or wherever the
            // user navigated, not fileModel.url. The empty asset page fails the http check and
            // shows a snackbar.
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Snackbar.make(webView, "您的手机似乎没有浏览器哦～", Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(webView, "无法在浏览器打开此页面", Snackbar.LENGTH_LONG).show();
            }
            return true;
        }
        if (id == R.id.download) {
            if (fileModel == null || TextUtils.isEmpty(fileModel.url)) {
                Snackbar.make(webView, "无法下载此文件，请检查文件是否正确", Snackbar.LENGTH_LONG).show();
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = fileModel.url;
            if (url.contains("?")) {
                url += (url.contains("attname=") ? "" : ("&attname=" + Uri.encode(fileModel.name)));
            } else {
                url += ("?attname=" + Uri.encode(fileModel.name));
            }
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (Exception e) {
                PelvaraLog.debug(TAG, "No Activity found", e);
                Snackbar.make(webView, "无法下载此文件，请检查文件是否正确", Snackbar.LENGTH_LONG).show();
            }
            return true;
        }
        if (id == R.id.collection) {
            // Records the file id, length and name for the current user. The success snackbar is
            // shown as soon as the call returns.
            final String fileId = fileModel.id;
            CollectionUtil.collectAttachMessage(this,
                    null,
                    null,
                    Account.getInstance().getUserId(),
                    fileId,
                    fileModel.length,
                    fileModel.name);
            Snackbar.make(webView, "收藏成功", Snackbar.LENGTH_SHORT).show();
        } else if (id == R.id.save_to_net_disk) {
            // Passes an empty folder list and a one-element file list to the net-disk picker.
            NetDiskModule.getInstance().selectFolderAndFiles(this, new ArrayList(), Collections.singletonList(fileModel));
            Snackbar.make(webView, "保存到网盘成功", Snackbar.LENGTH_SHORT).show();

        } else if (id == R.id.send_to_contact) {
            // The forward state is stored on the shared MessageAction instance before the contact
            // picker opens, alongside the selection built by MessageAction.buildISelect.
            MessageAction.getInstance().forwardType = 2;
            MessageAction.getInstance().forwardFile = fileModel;
            ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
            ContactBookActivity.runActivity(this, param, false);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing. Back finishes the activity directly instead
        // of stepping back through web history.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // For NET_DISK files, the download is refused when DOWNLOAD access is missing, and also
        // when the model is not a NetDiskFileModel.
        if (fileSource == FileSource.NET_DISK) {
            try {
                if (!((NetDiskFileModel) fileModel).hasAccess(Access.DOWNLOAD)) {
                    Toast.makeText(this, "您没有下载该文件的权限, 请联系管理员~", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (ClassCastException e) {
                PelvaraLog.debug(TAG, "%s cannot be cast to NetDiskFileModel", fileModel.getClass().getSimpleName());
                return;
            }
        }
        // contentLength is formatted with Formatter only for this log line.
        PelvaraLog.debug(TAG, "download------------> \nurl: %s\nuserAgent: %s\ncontentDisposition: %s\nmimetype: %s\ncontentLength:%s",
                url, userAgent, contentDisposition, mimetype, Formatter.formatFileSize(this, contentLength));

        // The download URL is handed to whichever app handles ACTION_VIEW; a toast is shown if
        // none exists.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "文件链接不正确，无法下载该文件~", Toast.LENGTH_SHORT).show();
            PelvaraLog.debug(TAG, "FAILED to download file", e);
        }
    }

    /**
     * Inner, non-static class, so it reads the enclosing activity's fileModel directly.
     */
    private class WebChromeClient extends com.tencent.smtt.sdk.WebChromeClient {

        private Activity activity;

        public WebChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Forwards load progress, from 0 to 100, to the activity's progress indicator.
            activity.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            PelvaraLog.debug(TAG, "title: %s", title);
            // Whenever a model exists, the title ends up as the file name whatever the page
            // reports: a page title of viewer for a.pdf still gives a.pdf. With no model, the
            // loading title set in initWebView stays.
            if (fileModel != null) {
                if (TextUtils.equals(title, fileModel.name)) {
                    setTitle(title);
                } else {
                    setTitle(fileModel.name);
                }
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            Bitmap defaultVideoPoster = super.getDefaultVideoPoster();
            // A 1x1 RGB_565 bitmap stands in when the base class returns no poster, so callers
            // never get null.
            if (defaultVideoPoster == null) {
                defaultVideoPoster = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            }
            return defaultVideoPoster;
        }
    }

    private class OnImageClickedInterface {
        public OnImageClickedInterface(Context context) {
        }
    }

    private class WebViewClient extends BaseWebViewClient_X5 {
        public WebViewClient(Activity context) {
            super(context, false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(url)) {
                view.loadUrl("file:///android_asset/empty.html");
            } else if (url.startsWith("http://") || url.startsWith("https")) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            PelvaraLog.debug(TAG, "onPageFinished: " + url);
            // After each page finishes, injects a script that sets an onclick on every img
            // element. The handler passes the image's src to window.imageListener.onClickImage,
            // which relies on the JavaScript setting and the name registered in initWebView.
            webView.loadUrl(
                    "javascript:(function() {" +
                            "var objects = document.getElementsByTagName(\"img\"); " +
                            "for(var i = 0; i < objects.length; i++) {" +
                            "    objects[i].onclick = function() {" +
                            "       window.imageListener.onClickImage(this.src);" +
                            "     }" +
                            "}" +
                            "})()");

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed page is replaced with the empty asset page, so no browser error page is
            // shown.
            view.loadUrl("file:///android_asset/empty.html");
            PelvaraLog.error(TAG, "error(Deprecated): " + errorCode);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP error responses are only logged, and the page stays as loaded.
            PelvaraLog.error(TAG, "onReceivedHttpError: " + errorResponse.toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling after the base handling stops loading any resource whose certificate has
            // an error.
            handler.cancel();
        }
    }
}
