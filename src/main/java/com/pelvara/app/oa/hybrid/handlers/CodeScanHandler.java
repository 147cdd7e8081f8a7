/*
 * Opens the code-scanning screen from the zxing library for the web page. When identify is true it
 * just launches CaptureActivity from the activity and never answers the page. Otherwise it queues
 * the callback and starts the scanner for a result, and onActivityResult pops that callback to
 * return the scanned text or "failed".
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;
import com.lanritor.libzxing.CaptureActivity;

import org.json.JSONObject;

@JsHandler
public class CodeScanHandler extends BaseHandler<CodeScanHandler.Params> {
    public CodeScanHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, Params param, JSCallback callback, String option) {
        // This path launches without a request code, so no result comes back here, and the
        // callback is neither queued nor answered.
        if (param.identify) {
            CaptureActivity.runActivity(mActivity);
        } else {
            pushCallback(callback);
            CaptureActivity.runActivity(mFragment, RC_CODE_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CODE_SCAN) {
            return;
        }

        // Each RC_CODE_SCAN result pops exactly one callback, matching the one pushed in handle.
        JSCallback callback = popCallback();
        if (resultCode == Activity.RESULT_OK) {
            callback.respond(NativeResponse.successWithData(buildResponse(data)));
        } else {
            callback.respond(NativeResponse.error("failed"));
        }
    }

    private JSONObject buildResponse(Intent data) {
        JSONObject object = new JSONObject();
        // The scanned text is read from the "scan_result_data" extra of the result intent.
        JsonHelp.putObject(object, "text", data.getStringExtra("scan_result_data"));
        return object;
    }

    /**
     * Filled from the JS call's parameters; identify picks which launch mode handle uses.
     */
    public static class Params {
        public boolean identify;
    }
}
