/*
 * Callback that receives one ServerConfig.Device object through its device method.
 */
package com.pelvara.app.oa.upgrade.callback;

import com.pelvara.app.oa.work.model.ServerConfig;

public interface IDeviceCallback {
    void device(ServerConfig.Device device);
}
