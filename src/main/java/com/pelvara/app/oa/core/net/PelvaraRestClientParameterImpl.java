/*
 * Supplies the REST client's app id and secret. The id is the account's SSL HTTP URL. The secret
 * is the device UDID, which is cached in a field once OpenUDID reports that it is initialised.
 */
package com.pelvara.app.oa.core.net;

import android.text.TextUtils;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.openudid.OpenUDIDManager;
import com.pelvara.lib.sdk.utils.App;

public class PelvaraRestClientParameterImpl implements PelvaraRestClient.PelvaraRestClientParameter {

    //UDID
    private String udid;

    @Override
    public String getAppId() {
        // An empty URL is still returned; the toast just tells the user to clear the app's data
        // and retry.
        if (TextUtils.isEmpty(Account.getInstance().getSslHttpUrl())) {
            App.showToast("工程通初始化失败，请到【设置】>【应用管理】>【工程通】中清理应用数据后重试");
        }
        return Account.getInstance().getSslHttpUrl();
    }

    @Override
    public String getAppSecret() {
        // The UDID is cached only after OpenUDID is initialised, so before that every call asks
        // WbgApplicationLike again and keeps nothing.
        if (udid == null && OpenUDIDManager.isInitialised()) {
            udid = WbgApplicationLike.getUDID();
            return udid;
        }
        if (udid != null) {
            return udid;
        }
        return WbgApplicationLike.getUDID();
    }

}
