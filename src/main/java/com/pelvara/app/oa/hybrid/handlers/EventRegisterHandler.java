/*
 * Lets the page subscribe to three native events: becoming active, becoming inactive and network
 * changes. Subscribing and unsubscribing use the addEventListener and removeEventListener apis,
 * which both route to this handler. Active and inactive only set flags, which the onResume and
 * onStop lifecycle hooks read. The network event registers a connectivity BroadcastReceiver on the
 * activity. Every event reaches the page by running a qy.dispatchNativeEvent call in the
 * fragment's WebView.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class EventRegisterHandler extends BaseHandler<EventRegisterHandler.Params> {

    public static final String EVENT_ACTIVE = "active";
    public static final String EVENT_inactive = "inactive";
    public static final String EVENT_network = "networkSwitch";

    /**
     * Set when the network receiver is registered and cleared when it is removed. It is checked so
     * that a second receiver is never registered.
     */
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Page-controlled switches that only decide whether onResume and onStop dispatch; no listener
     * object is kept for them.
     */
    private boolean isMonitorOnResume, isMonitorOnStop;

    /**
     * Request parameters; only eventName is read.
     */
    class Params {
        String eventName;
    }

    public EventRegisterHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, Params params, JSCallback callback, String api) {
        if ("addEventListener".equals(api)) {
            // A switch on a null String throws NullPointerException. Event names not listed fall
            // through with no effect.
            switch (params.eventName) {
                case EVENT_ACTIVE:
                    isMonitorOnResume = true;
                    break;
                case EVENT_inactive:
                    isMonitorOnStop = true;
                    break;
                case EVENT_network:
                    // A repeated subscription is ignored, so at most one receiver is active.
                    if (mNetworkReceiver != null) return;
                    monitorNetWork(mActivity);
                    break;
            }
        } else if ("removeEventListener".equals(api)) {
            switch (params.eventName) {
                case EVENT_ACTIVE:
                    isMonitorOnResume = false;
                    break;
                case EVENT_inactive:
                    isMonitorOnStop = false;
                    break;
                case EVENT_network:
                    if (mNetworkReceiver != null) {
                        // The receiver is nulled after unregistering, so a later add registers
                        // afresh and onDestroy skips it.
                        mActivity.unregisterReceiver(mNetworkReceiver);
                        mNetworkReceiver = null;
                    }
                    break;
            }
        }
    }

    private void monitorNetWork(Context context) {
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String networkType = "unknown";
                // For example, level 2 becomes "3g" and level 5 becomes "wifi". Any other level,
                // including 4, stays "unknown".
                int netWorkType = NetworkUtils.getNetworkLevel(context);
                // levels 1..3 are mobile generations, 5 is wifi
                switch (netWorkType) {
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
                        networkType = "wifi";
                        break;
                }
                JSONObject object = new JSONObject();
                JsonHelp.putObject(object, "type", networkType);
                // The detail is the JSON text, such as {"type":"wifi"}, and each connectivity
                // broadcast sends one event.
                dispatchEvent(EVENT_network, object.toString());
            }
        };
        context.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void dispatchEvent(String eventName, String detail) {
        // A null or empty detail becomes "{}", so onResume runs qy.dispatchNativeEvent('active',
        // '{}').
        String javaScript = String.format("javascript:qy.dispatchNativeEvent('%s', '%s');",
                eventName,
                TextUtils.isEmpty(detail) ? "{}" : detail);
        HybridUtils.evaluateScript(mFragment.getWebView(), javaScript, null);
    }

    @Override
    public void onResume() {
        // This fires on every resume while subscribed, not just the first.
        if (isMonitorOnResume) dispatchEvent(EVENT_ACTIVE, null);
    }

    @Override
    public void onStop() {
        if (isMonitorOnStop) dispatchEvent(EVENT_inactive, null);
    }

    @Override
    protected void onDestroy() {
        if (mNetworkReceiver != null) mActivity.unregisterReceiver(mNetworkReceiver);
    }
}
