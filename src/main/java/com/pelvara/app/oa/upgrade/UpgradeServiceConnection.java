/*
 * Passes an IUpdateCallback to UpgradeService when a client binds. On connect it casts the binder,
 * gets the service and sets the callback on it.
 */
package com.pelvara.app.oa.upgrade;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvara.app.oa.upgrade.callback.IUpdateCallback;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class UpgradeServiceConnection implements ServiceConnection {

    private IUpdateCallback callback;

    public UpgradeServiceConnection(IUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PelvaraLog.debug("UpgradeServiceConnection", "onServiceConnected");
        // The cast works only for the in-process binder that UpgradeService.onBind returns.
        UpgradeService.UpdateServiceBinder serviceBinder = (UpgradeService.UpdateServiceBinder) service;
        UpgradeService updateService = serviceBinder.getService();
        updateService.setCallback(callback);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        PelvaraLog.debug("UpgradeServiceConnection", "onServiceDisconnected");
        // Clears only this object's reference; the service drops its own in onUnbind.
        callback = null;
    }

    void setCallback(IUpdateCallback callback) {
        this.callback = callback;
    }
}
