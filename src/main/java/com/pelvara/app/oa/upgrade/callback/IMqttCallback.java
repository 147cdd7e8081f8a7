/*
 * Callback that receives one ServerConfig.Mqtt object through its mqtt method.
 */
package com.pelvara.app.oa.upgrade.callback;

import com.pelvara.app.oa.work.model.ServerConfig;

public interface IMqttCallback {
    void mqtt(ServerConfig.Mqtt mqtt);
}
