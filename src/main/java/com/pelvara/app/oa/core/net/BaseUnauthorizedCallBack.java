/*
 * Handles a 401 from the REST client by logging out from the activity in front, or, when no
 * activity is in front, by setting the shared doLogout flag instead.
 */
package com.pelvara.app.oa.core.net;

import android.app.Activity;
import android.widget.Toast;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;

/**
 * 401错误回调
 */
public class BaseUnauthorizedCallBack implements PelvaraRestClient.UnauthorizedCallBack {

    @Override
    public void onUnauthorized(int code, String statusCode, String errorMsg) {
        Activity ctx = App.getCurrentActivity();
        if (ctx != null) {
            // The toast is suppressed within ten seconds either side of showMultiTime; for
            // example, 4000 ms after it the delay is 4000 and no message appears, while at 12000
            // ms the error is shown.
            long delay = System.currentTimeMillis() - WbgApplicationLike.showMultiTime;
            if (delay < -10000 || delay > 10000) {
                Toast.makeText(ctx, errorMsg, Toast.LENGTH_SHORT).show();
            }
            Account.doLogout(ctx);
        } else {
            WbgApplicationLike.doLogout = true;
        }
    }

}
