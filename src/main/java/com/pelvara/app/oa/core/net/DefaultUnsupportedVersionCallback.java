/*
 * Default handler for the REST client's unsupported-version response: it logs the code, status
 * code and message, then opens the upgrade alert screen so the user is asked to update.
 */
package com.pelvara.app.oa.core.net;

import com.pelvara.app.oa.upgrade.UpgradeAlertActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

/**
 * 默认的版本错误码回调
 */
public class DefaultUnsupportedVersionCallback implements PelvaraRestClient.UnsupportedVersionCallback {

    @Override
    public void onUnsupportedVersion(int code, String statusCode, String errorMsg) {
        PelvaraLog.debug("NET_LOG", "[http code = %d,status code = %s,error msg = %s]", code, statusCode, errorMsg);
        UpgradeAlertActivity.launchActivity();
    }

}
