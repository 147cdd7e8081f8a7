/*
 * Shows or hides a single DelayProgressDialog for the page. The showLoading api sets the message,
 * using a fixed default when text is empty, and calls showDelayed. Any other api dismisses the
 * dialog.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.design.dialog.DelayProgressDialog;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class LoadingHandler extends BaseHandler<LoadingHandler.Params> {

    class Params {
        String text;
    }

    private DelayProgressDialog dialog;

    public LoadingHandler(BaseHybridFragment fragment) {
        super(fragment);
        // The dialog is built once from the activity, so every show and close acts on it. The back
        // key cancels it; taps outside do not.
        dialog = new DelayProgressDialog(mActivity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void handle(WBGWebView view, Params params, JSCallback callback, String api) {
        if ("showLoading".equals(api)) {
            if (TextUtils.isEmpty(params.text))
                dialog.setMessage("请稍后...");
            else dialog.setMessage(params.text);
            dialog.showDelayed();
        } else dialog.dismiss();
    }
}
