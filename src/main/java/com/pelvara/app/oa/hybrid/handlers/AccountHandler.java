/*
 * Answers the page at once with the current account's id, avatar, name and job title, read from
 * Account.getInstance(); the request data is ignored.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONException;
import org.json.JSONObject;

@JsHandler
public class AccountHandler extends BaseHandler<JSONObject> {

    public AccountHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView webView, JSONObject data, JSCallback callback, String jsFuncName) {
        NativeResponse nativeResponse = buildResponse();
        callback.respond(nativeResponse);
    }

    /**
     * If a put throws, the error is logged and the keys added before it are still sent. For
     * example, id and avatar could be sent without name and job.
     */
    private NativeResponse buildResponse() {
        Account account = Account.getInstance();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", account.getUserId());
            jsonObject.put("avatar", account.getAvatar());
            jsonObject.put("name", account.getUserName());
            jsonObject.put("job", account.getJobTitle());
        } catch (JSONException e) {
            PelvaraLog.error(TAG, e.toString());
        }

        return NativeResponse.successWithData(jsonObject);
    }
}
