/*
 * Default REST failure handler: it logs the HTTP code, status code and message, closes the
 * progress dialog when the context is a BaseActivity, and then shows the server's error message as
 * a short toast.
 */
package com.pelvara.app.oa.core.net;

import android.content.Context;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

/**
 * 默认的错误回调
 */
public class DefaultFailCallBack implements PelvaraRestClient.FailCallBack {

    @Override
    public void onFail(Context ctx, int httpCode, String statusCode, String errorMsg) {
        PelvaraLog.debug("NET_LOG", String.format("[http code = %d,status code = %s,error msg = %s]", httpCode, statusCode, errorMsg));
        if (ctx instanceof BaseActivity) {
            ((BaseActivity) ctx).dismissDialog();
        }
        Toast.makeText(ctx, errorMsg, Toast.LENGTH_SHORT).show();
    }

}
