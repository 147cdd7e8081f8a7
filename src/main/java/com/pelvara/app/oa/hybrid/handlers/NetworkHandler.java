/*
 * Reports the device's network type to the page, and on Wi-Fi also the network name and MAC
 * address. The numeric level from NetworkUtils is turned into a text label, and the Wi-Fi details
 * are read only when that label is "wifi".
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

/**
 * 获取移动端网络状态，wifi连接状态下能够获取到wifi名称和 mac
 */
@JsHandler
public class NetworkHandler extends BaseHandler<JSONObject> {

    public NetworkHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WBGWebView webView, JSONObject data, JSCallback callback, String port) {
        JSONObject jsonObject = new JSONObject();
        // Stays "unknown" for any level not matched below, such as 0 or 4.
        String networkType = "unknown";

        int level = NetworkUtils.getNetworkLevel(mActivity);
        switch (level) {
            case 1:
                networkType = "2g";
                break;
            case 2:
                networkType = "3g";
                break;
            case 3:
                networkType = "4g";
                break;
            case 5:
                // Last case, so no break is needed.
                networkType = "wifi";
        }

        JsonHelp.putObject(jsonObject, "networkType", networkType);
        if ("wifi".equals(networkType)) {
            final WifiManager wifiManager = (WifiManager) App.application.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo info = wifiManager.getConnectionInfo();
            // Android returns a readable SSID wrapped in double quotes, and removing every quote
            // turns "\"Office\"" into Office.
            JsonHelp.putObject(jsonObject, "ssid", info.getSSID().replaceAll("\"", ""));
            JsonHelp.putObject(jsonObject, "mac", NetworkUtils.getMacAddress());
        }
        // The page gets success in every case here, so an unknown network is reported as a value
        // and not as an error.
        callback.respond(NativeResponse.successWithData(jsonObject));
    }
}
