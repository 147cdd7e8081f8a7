/*
 * Callbacks that ConnectivityReceiver invokes on loss of connectivity, on a new active network
 * (networkType is its 0–3 code), or on an airplane-mode toggle.
 */
package com.pelvara.lib.sdk.listener;

import android.content.Context;
import android.net.NetworkInfo;

public interface ConnectivityListener {
    void onDisconnected(Context context);

    void onNetworkChanged(Context context, int networkType, NetworkInfo networkInfo);

    void onAirplaneModeChanged(Context context, boolean airplaneModeOn);
}
