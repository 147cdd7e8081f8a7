/*
 * Answers a page request for device details by building a string map of platform, model, OS
 * release, the identifier from WbgApplicationLike.getUDID and a fixed app version, then replying
 * once with it as JSON success data. The params and api arguments are not read.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.os.Build;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.hybrid.JsHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@JsHandler
public class DeviceInfoHandler extends BaseHandler<JSONObject> {

    public DeviceInfoHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject params, JSCallback callback, String api) {
        // Every value is a string, so the reply holds only string fields.
        Map<String, String> data = new HashMap<>();
        data.put("platform", "Android");
        data.put("name", Build.MODEL);
        data.put("version", Build.VERSION.RELEASE);
        data.put("IMEI", WbgApplicationLike.getUDID());
        data.put("appVersion", "4.6.4");
        callback.respond(NativeResponse.successWithData(new JSONObject(data)));
    }
}
