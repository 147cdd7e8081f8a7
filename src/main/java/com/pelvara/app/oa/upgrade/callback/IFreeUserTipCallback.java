/*
 * Callback that receives one ServerConfig.FreeUserTip object through its freeUserTip method.
 */
package com.pelvara.app.oa.upgrade.callback;

import com.pelvara.app.oa.work.model.ServerConfig;

public interface IFreeUserTipCallback {
    void freeUserTip(ServerConfig.FreeUserTip freeUserTip);
}
