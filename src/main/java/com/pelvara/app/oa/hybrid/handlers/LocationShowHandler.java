/*
 * Opens a native screen that shows a given coordinate on a map and answers the page as soon as
 * that screen is launched. Latitude and longitude are required, while poi and scale are optional.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.lanritor.hybrid.JsHandler;

/**
 * 用来显示地址界面
 */
@JsHandler
public class LocationShowHandler extends BaseHandler<LocationShowHandler.Params> {

    public LocationShowHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WBGWebView webView, Params params, JSCallback callback, String port) {
        if (params.latitude == null || params.longitude == null) {
            callback.respond(NativeResponse.error("error: lack of param!"));
            return;
        }

        // Default zoom when the page sends no scale. A scale is mapped linearly onto 4..20 with
        // float division: 0 gives 4, 14 gives 4 + 0.5 * 16 = 12, and 28 gives 20.
        float level = 16;
        if (params.scale != null) {
            level = 4 + params.scale / 28f * 16;
        }
        // Success is reported right after launch, not when the map screen closes.
        ShowLocationActivity.runActivity(mActivity, params.latitude, params.longitude, params.poi, level);
        callback.respond(NativeResponse.success());
    }

    /**
     * Boxed types let handle tell a missing latitude, longitude or scale (null) apart from a zero
     * value.
     */
    public static class Params {

        public Double latitude;
        public Double longitude;

        public String poi;
        public Integer scale;
    }

}
