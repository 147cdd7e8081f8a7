/*
 * Broadcast receiver that, once registered for connectivity and airplane-mode broadcasts, passes
 * each event to every ConnectivityListener held by the base class. A connectivity broadcast
 * becomes either a disconnect callback or a network-changed callback carrying a small integer code
 * for the kind of network. An airplane-mode broadcast reports the current setting read from system
 * settings. Any exception during dispatch, including a null action, is caught and handed to
 * PelvaraLog.logException.
 */
package com.pelvara.lib.sdk.listener.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelvara.lib.sdk.listener.ConnectivityListener;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class ConnectivityReceiver extends BaseReceiver<ConnectivityListener> {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing EXTRA_NO_CONNECTIVITY extra defaults to false, which counts as
                // connected.
                boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
                NetworkInfo info = connManager.getActiveNetworkInfo();
                for (ConnectivityListener mConnectivityListener : mConnectivityListeners) {
                    // The network counts as up only when the broadcast says connected and the
                    // active NetworkInfo is non-null and connected. Every other case goes to
                    // onDisconnected below.
                    if (connected && info != null && info.isConnected()) {
                        int mNetworkType = info.getType();
                        int mNetworkSubType = info.getSubtype();
                        // WiFi and WiMAX map to code 0. A connected network of any type other than
                        // WiFi, WiMAX or mobile, such as Ethernet, fails both branches and
                        // triggers no callback.
                        if (mNetworkType == ConnectivityManager.TYPE_WIFI || mNetworkType == ConnectivityManager.TYPE_WIMAX) {
                            mConnectivityListener.onNetworkChanged(context, 0, info);
                        } else if (mNetworkType == ConnectivityManager.TYPE_MOBILE) {
                            // Mobile subtypes map to 3 for GPRS, EDGE, CDMA, 1xRTT and iDEN, and
                            // to 1 for EVDO_A, LTE and eHRPD. Every other subtype, e.g. UMTS or
                            // HSPA, maps to 2.
                            switch (mNetworkSubType) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    mConnectivityListener.onNetworkChanged(context, 3, info);
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    mConnectivityListener.onNetworkChanged(context, 1, info);
                                    break;
                                default:
                                    mConnectivityListener.onNetworkChanged(context, 2, info);
                                    break;
                            }
                        }
                    } else if (!(connected && info != null && info.isConnected()) || isFailover) {
                        mConnectivityListener.onDisconnected(context);
                    }
                }
            } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                for (ConnectivityListener mConnectivityListener : mConnectivityListeners) {
                    // The state is read from Settings.System once for each listener, not taken
                    // from the intent's extras.
                    mConnectivityListener.onAirplaneModeChanged(context, isAirplaneModeOn(context));
                }
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    private boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Registers this instance twice, once per action. The two strings equal
     * ConnectivityManager.CONNECTIVITY_ACTION and Intent.ACTION_AIRPLANE_MODE_CHANGED, which
     * onReceive matches against.
     */
    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        context.registerReceiver(this, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
    }


}
