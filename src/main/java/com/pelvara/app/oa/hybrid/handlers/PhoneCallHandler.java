/*
 * Opens the phone's dialer with a number from the page filled in, leaving the call itself to the
 * user. An empty number is answered with an error.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class PhoneCallHandler extends BaseHandler<PhoneCallHandler.Params> {

    public PhoneCallHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WBGWebView webView, final Params params, JSCallback callback, String port) {
        if (TextUtils.isEmpty(params.number)) {
            callback.respond(NativeResponse.error("must set phone number"));
            return;
        }

        // ACTION_DIAL only prefills the dialer and needs no call permission, unlike ACTION_CALL.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number is appended unchanged after "tel:", so 12345 becomes tel:12345.
        intent.setData(Uri.parse("tel:" + params.number));
        mFragment.startActivity(intent);
    }

    public static class Params {
        public String number;
    }
}
