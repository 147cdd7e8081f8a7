/*
 * Carries out up to three page-requested actions on the hosting screen, in a fixed order: clear
 * the WebView history, set an OK result carrying the payload, and finish the activity. The result
 * is set before finish so the caller receives it, and the JS callback is never answered.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class CommonHandler extends BaseHandler<JSONObject> {
    public CommonHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject param, JSCallback callback, String option) {
        if (JsonHelp.getBoolean(param, "clearHistory")) {
            view.clearHistory();
        }
        // The payload object is passed back as a JSON string under the "result_data" extra.
        if (param.has("payload")) {
            Intent intent = new Intent();
            intent.putExtra("result_data", JsonHelp.getJSONObject(param, "payload").toString());
            mActivity.setResult(Activity.RESULT_OK, intent);
        }
        if (JsonHelp.getBoolean(param, "dismiss")) {
            mActivity.finish();
        }
    }
}
