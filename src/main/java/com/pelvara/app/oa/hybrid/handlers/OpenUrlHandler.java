/*
 * Opens a URL chosen by the page in one of three ways: in the same web view, in a new hybrid
 * screen, or, for any other type, in whatever system app handles it. A missing URL is answered
 * with an error.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class OpenUrlHandler extends BaseHandler<OpenUrlHandler.Params> {

    public OpenUrlHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WBGWebView webView, final Params data, JSCallback callback, String port) {
        if (TextUtils.isEmpty(data.url)) {
            callback.respond(NativeResponse.error("You must set url!"));
            return;
        }
        String url = data.url;
        String type = data.type;

        // [current|new] 当前，新页面
        if ("current".equals(type)) {
            // Replaces the page currently shown in this web view.
            webView.loadUrl(url);
        } else if ("new".equals(type)) {
            HybridActivity.runActivity(mActivity, "", url);
        } else {
            // 其他类型交给系统应用打开
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A null or unrecognized type lands here, so the URL is handed to the system whatever
            // its scheme.
            intent.setData(Uri.parse(url));
            try {
                mFragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                PelvaraLog.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    class Params {
        String url;
        String type;
    }
}
