package com.pelvara.app.oa.mail.net;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MailHttpCallBack implements PelvaraRestClient.IHttpResult {

    /**
     * Static, so auth errors from different requests all draw on the same shared count.
     */
    private static int retryCount = 3;

    @Override
    public final void onResult(String tag, JSONObject jsonObject, JSONArray jsonArray, String errCode) {
        onPreProcess();
        // The first two auth errors in a row post "UNAUTH" and suppress onMailResult. The third is
        // delivered. Any delivery resets the count to 3.
        if ("UNAUTH".equals(errCode) || "mberr-101".equals(errCode)) {

            retryCount--;
            if (retryCount > 0) {
                EventBus.getDefault().post("UNAUTH");
            } else {
                retryCount = 3;
                onMailResult(tag, jsonObject, jsonArray, errCode);
            }
        } else {
            retryCount = 3;
            onMailResult(tag, jsonObject, jsonArray, errCode);
        }
    }

    public void onPreProcess() {}

    public abstract void onMailResult(String tag, JSONObject jsonObject,
                                   JSONArray jsonArray, String errCode);

}
