/*
 * Concrete hybrid fragment that loads the URL and headers given through setLoadParams and extends
 * the chrome client with title updates and an image picker. Either page file-chooser callback is
 * stored and a chooser is started under request code 100; onActivityResult delivers the result to
 * the pending callback and then clears it. setLoadParams must be called before the view is
 * created, since loadContent reads these fields then.
 */
package com.pelvara.app.oa.hybrid.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.pelvara.app.oa.webactivity.base.BaseWebChromeClient_X5;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Hybrid Fragment
 * 负责:
 * 1. 加载h5内容
 *      - 扩展{@link BaseWebChromeClient_X5}
 */
public class HybridFragment extends BaseHybridFragment {

    /**
     * Null until setLoadParams runs; loadContent passes it on as it is.
     */
    private String url;
    /**
     * Starts empty, so no headers are sent when setLoadParams gets null.
     */
    private Map<String, String> headers = new HashMap<>();

    @Override
    protected void loadContent() {
        loadPage(url, headers);
    }

    @Override
    protected WebChromeClient createChromeClient() {
        return new BaseWebChromeClient_X5() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                Activity activity = getActivity();
                // Titles containing :// such as a bare URL are ignored, keeping the current
                // activity title.
                if (null != activity && null != title && !title.contains("://")) {
                    activity.setTitle(title);
                }
            }

            @Override
            @RequiresApi(21)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true takes over the request, so the callback must later get a value,
                // which onActivityResult supplies.
                HybridFragment.this.filePathCallback = filePathCallback;
                launchFileChooser();
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // Older single-URI path; the result goes back as one Uri or null.
                fileUploadCallback = valueCallback;
                launchFileChooser();
            }
        };
    }

    protected ValueCallback<Uri> fileUploadCallback;
    protected ValueCallback<Uri[]> filePathCallback;

    /**
     * Request code 100 must match the checks in onActivityResult and handleFileChooserResult.
     */
    private void launchFileChooser() {
        Intent takePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        takePictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
        takePictureIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(takePictureIntent, "Image Chooser"), 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // If both callbacks are set, filePathCallback is served and the single-URI callback
            // stays pending.
            if (fileUploadCallback != null || filePathCallback != null) {
                Uri results = null;
                // Cancellation or a missing intent leaves the result null, which still completes
                // the page's request.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    results = data.getData();
                }
                if (null != filePathCallback) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (fileUploadCallback != null) {
                    fileUploadCallback.onReceiveValue(results);
                    fileUploadCallback = null;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 100 || filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode != Activity.RESULT_OK) {
            results = null;
        }else{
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
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Cancellation delivers null; the field is then cleared so a later result is not sent to a
        // finished request.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;

    }

    /**
     * A null headers map keeps the current map instead of replacing it.
     */
    public void setLoadParams(String url, Map<String, String> headers) {
        this.url = url;
        if (null != headers) {
            this.headers = headers;
        }
    }

}
