package com.pelvara.lib.sdk.listener.receiver;

import android.content.BroadcastReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A BroadcastReceiver that turns broadcasts into calls on the listeners added to it. The list may change
 * while a broadcast is being handed out.
 */
public abstract class BaseReceiver<L> extends BroadcastReceiver {

    protected final List<L> mConnectivityListeners = new CopyOnWriteArrayList<>();

    public void addListener(L listener) {
        if (listener != null && !mConnectivityListeners.contains(listener)) {
            mConnectivityListeners.add(listener);
        }
    }

    public void removeListener(L listener) {
        mConnectivityListeners.remove(listener);
    }
}
