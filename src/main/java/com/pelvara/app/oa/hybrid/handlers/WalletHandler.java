/*
 * Registers a JS bridge handler whose handle method ignores its arguments and never responds to
 * the callback, so a request sent to it gets no reply.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class WalletHandler extends BaseHandler<JSONObject> {

    public WalletHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject params, JSCallback callback, String msgId) {
    }
}
