/*
 * Shows a native toast with the page's title, and a missing title is answered with an error. The
 * duration in milliseconds only chooses between Android's two toast lengths.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class ToastHandler extends BaseHandler<ToastHandler.Params> {

    public ToastHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WBGWebView webView, final Params params, JSCallback callback, String port) {
        if (TextUtils.isEmpty(params.title)) {
            callback.respond(NativeResponse.error("must set title"));
            return;
        }

        int duration = Toast.LENGTH_SHORT;
        // Anything above 3500 ms gives LENGTH_LONG, while 3500 or less, including an omitted 0,
        // gives LENGTH_SHORT. So 2000 shows short and 4000 shows long.
        if (params.duration > 3500) {
            duration = Toast.LENGTH_LONG;
        }
        Toast.makeText(mActivity, params.title, duration).show();
    }

    class Params {
        String title;
        String icon;
        long duration;
    }
}
