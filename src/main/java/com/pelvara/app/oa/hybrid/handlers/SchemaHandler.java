package com.pelvara.app.oa.hybrid.handlers;

import android.content.Intent;
import android.net.Uri;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.hybrid.JsHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理跳转一般性界面
 */
@JsHandler
public class SchemaHandler extends BaseHandler<JSONObject> {

    public SchemaHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WBGWebView webView, JSONObject data, JSCallback callback, String port) {
        if (!data.has("name")) {
            callback.respond(NativeResponse.error("You must set schema name!"));
            return;
        }

        // Pushed before the try block, so the catch below must pop it again, or a leftover
        // callback would wait for a result that never comes.
        pushCallback(callback);

        try {
            String name = data.getString("name");
            Map<String, String> params = new HashMap<>();
            if (data.has("data")) {
                JSONObject object = data.getJSONObject("data");
                // Each value is read with getString, so numbers and booleans arrive as their text.
                Iterator it = object.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    params.put(key, object.getString(key));
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(buildSchema(name, params)));
            mFragment.startActivityForResult(intent, RC_SCHEMA);
        } catch (JSONException e) {
            PelvaraLog.error(TAG, e.toString());
            popCallback();
            callback.respond(NativeResponse.error(e.toString()));
        }

    }

    private String buildSchema(String name, Map<String, String> params) {
        StringBuilder builder = new StringBuilder("gct://");
        builder.append(name);

        if (params.isEmpty()) {
            return builder.toString();
        }

        int i = 0;
        for (Map.Entry entry : params.entrySet()) {
            if (i == 0) {
                builder.append("?");
            } else {
                builder.append("&");
            }
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(Uri.encode((String) entry.getValue()));
            i++;
        }
        return builder.toString();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Any result code, a cancel included, counts as success, since only the request code is
        // checked.
        if (request == RC_SCHEMA) {
            JSCallback callback = popCallback();
            if (callback != null) {
                callback.respond(NativeResponse.success());
            }
        }
    }
}
