/*
 * Lets a web page ask the user to pick a location on a native map screen and get the chosen place
 * back. handle stores the page's callback and starts the picker for a result. When the picker
 * returns, onActivityResult takes that callback back and, on success, turns the returned PoiData
 * into JSON through buildResponse. The callback must be pushed before the picker starts, because
 * the result path has no other way to answer the page.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

/**
 * 用来跳转到定位界面
 */
@JsHandler
public class LocationSearchHandler extends BaseHandler<JSONObject> {

    public LocationSearchHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WBGWebView webView, JSONObject data, JSCallback callback, String port) {
        // Saved here so onActivityResult can answer the page once the picker screen finishes.
        pushCallback(callback);
        //跳转到定位界面
        MapActivity.runChatSelectLocationActivityForResult(mFragment, RC_GET_LOCATION);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // The callback is taken out for every result, so a cancelled or mismatched result still
        // uses it up and gets the error reply below.
        JSCallback callback = popCallback();
        if(callback == null){
            return;
        }
        if (result == Activity.RESULT_OK && request == RC_GET_LOCATION) {
            // The picker hands back its choice as a serialized PoiData under the "position" extra.
            PoiData poiData = (PoiData) data.getSerializableExtra("position");
            callback.respond(NativeResponse.successWithData(buildResponse(poiData)));
        } else {
            callback.respond(NativeResponse.error("failed"));
        }
    }

    public JSONObject buildResponse(PoiData poiData) {
        // Maps PoiData onto the keys the page reads: the title becomes name, the detail becomes
        // address, and latitude and longitude pass through.
        JSONObject jsonObject = new JSONObject();
        JsonHelp.putObject(jsonObject, "name", poiData.addressTitle);
        JsonHelp.putObject(jsonObject, "address", poiData.addressDetail);
        JsonHelp.putObject(jsonObject, "latitude", poiData.latitude);
        JsonHelp.putObject(jsonObject, "longitude", poiData.longitude);
        return jsonObject;
    }

}
