/*
 * Forwards a chat message. SchemaUtil turns the page's JSON parameters into a schema string for
 * the chat/forward path, and the fragment launches it as an ACTION_VIEW intent. The callback is
 * never answered.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Intent;
import android.net.Uri;

import com.pelvara.app.oa.core.schema.SchemaUtil;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class ForwardMsgHandler extends BaseHandler<JSONObject> {

    public ForwardMsgHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject params, JSCallback callback, String api) {
        // All request fields go to buildSchema unchanged.
        String schema = SchemaUtil.buildSchema("chat/forward", params);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(schema));
        mFragment.startActivity(intent);
    }

}
