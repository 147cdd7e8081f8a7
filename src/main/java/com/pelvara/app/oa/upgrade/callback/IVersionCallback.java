/*
 * Callback for a version check: shouldUpdate carries the ServerConfig.Version, while noNeedUpdate
 * carries nothing.
 */
package com.pelvara.app.oa.upgrade.callback;

import com.pelvara.app.oa.work.model.ServerConfig;

public interface IVersionCallback {
    void shouldUpdate(ServerConfig.Version version);
    void noNeedUpdate();
}
