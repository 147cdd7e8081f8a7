/*
 * Turns OkHttp's two Callback methods into calls on a success, fail, unauthorized or
 * unsupported-version callback, run on the main thread. onResponse reads the whole body and hands
 * it to parseResponse. parseResponse reads the status, message and data fields of the JSON
 * envelope. onFailure and parseResponse each pack the outcome into a ResponseRunnable posted to a
 * main-looper Handler. run drops the result if TagUtils.isValid rejects the context. Otherwise it
 * picks a callback from the status and a type code: 1 for a transport failure, 2 for an empty or
 * unparseable body, or else the HTTP code.
 */
package com.pelvara.lib.sdk.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.TagUtils;
import com.pelvara.lib.sdk.net.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCallBack implements AbsCallback, Callback {

    /**
     * Public and mutable: ResponseRunnable reads these fields only when it runs, so a callback
     * replaced before then is the one that gets called.
     */
    public PelvaraRestClient.SuccessCallBack successCallBack;
    public PelvaraRestClient.FailCallBack failCallBack;
    public PelvaraRestClient.UnauthorizedCallBack unauthorizedCallBack;
    public PelvaraRestClient.UnsupportedVersionCallback unsupportedVersionCallback;
    private Context context;
    /**
     * Bound to the main looper, so every outcome posted from onFailure and parseResponse runs on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public BaseCallBack(Context context, PelvaraRestClient.SuccessCallBack successCallBack, PelvaraRestClient.FailCallBack failCallBack,
                        PelvaraRestClient.UnauthorizedCallBack unauthorizedCallBack, PelvaraRestClient.UnsupportedVersionCallback unsupportedVersionCallback) {
        this.context = context;
        this.successCallBack = successCallBack;
        this.failCallBack = failCallBack;
        this.unauthorizedCallBack = unauthorizedCallBack;
        this.unsupportedVersionCallback = unsupportedVersionCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A null message does not equal "Canceled", so it is still posted as a failure.
        String exception = e.getMessage();
        // A failure whose message is exactly "Canceled", as OkHttp reports for cancelled calls, is
        // dropped without any callback.
        if (!"Canceled".equals(exception)) {
            if (PelvaraRestClient.debug){
                PelvaraLog.error("NET_LOG", String.format("url[%s]:msg[%s]:Exception[%s]", call.request().url().toString(), "请求失败！", exception));
            }
            // Type 1 makes run report a network failure with status -5 and a fixed message,
            // ignoring the exception text passed here.
            handler.post(new ResponseRunnable(1, exception));
        }
    }


    @Override
    public void onResponse(Call call, Response response) throws IOException {
        HttpUrl url = call.request().url();
        int respCode = response.code();
        // string() reads the whole body into memory; the body is closed only after parseResponse
        // has posted the result.
        String jsonStr = response.body().string();
        if (PelvaraRestClient.debug){
            PelvaraLog.info("NET_LOG", String.format("url[%s]:code[%d]\n%s", url.toString(), respCode, jsonStr));
        }
        parseResponse(jsonStr, respCode);
        response.body().close();
    }

    /**
     * Every branch overwrites type. A parsed object keeps the HTTP code, while an empty body
     * (status -3) or text that is not a JSON object (status -6) becomes type 2. Missing fields
     * fall back to status -2, a default message and the placeholder Object. Example: HTTP 200 with
     * {"status":"0","data":[1]} posts type 200, status "0" and a JSONArray, which run sends to the
     * success callback.
     */
    private void parseResponse(String jsonStr, int code) {
        int type = 200;
        String statusCode = "";
        String msg = "";
        Object data = new Object();
        if (jsonStr != null && !TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                statusCode = jsonObject.has("status") ? jsonObject.getString("status") : "-2";
                msg = jsonObject.has("message") ? jsonObject.getString("message") : "未知的错误";
                data = jsonObject.has("data") ? jsonObject.get("data") : data;
                type = code;
            } catch (JSONException e) {
                msg = "网络服务忙，请稍后再试";
                statusCode = "-6";
                type = 2;
            }
        } else {
            msg = "请求错误";
            statusCode = "-3";
            type = 2;
        }
        handler.post(new ResponseRunnable(type, code, statusCode, msg, data));
    }


    /**
     * Carries one outcome to the main thread; run decides which callback receives it.
     */
    private class ResponseRunnable implements Runnable {

        private int code;
        private String status;
        private Object data;
        private String message;
        private int type;

        public ResponseRunnable(int type, int code, String status, String message, Object obj) {
            this.type = type;
            this.code = code;
            this.status = status;
            this.message = message;
            this.data = obj;
        }

        /**
         * Failure-only form: code stays 0 and status and data stay null, so run skips the version
         * check and takes case 1.
         */
        public ResponseRunnable(int type, String message) {
            this.type = type;
            this.message = message;
        }

        @Override
        public void run() {
            PelvaraLog.startTiming("HttpProcess::run");
            // When TagUtils.isValid rejects the context, the result is dropped and no callback
            // runs.
            if (!TagUtils.isValid(context)) {
                return;
            }
            // Status "-1" is checked before the type, so it wins over any HTTP code, and both the
            // version callback and the fail callback are called.
            if ("-1".equals(status)) {
                unsupportedVersionCallback.onUnsupportedVersion(code, status, message);
                failCallBack.onFail(context, code, status, message);
            } else {
                switch (type) {
                    case 1:
                        // Reports the type value 1 as code, since a transport failure has no HTTP
                        // code.
                        failCallBack.onFail(context, type, "-5", "您当前的网络状况不佳或者不可用");
                        break;
                    case 2:
                        // Both type 2 cases land here, so an empty body is also reported with
                        // status -6; code is the HTTP code.
                        failCallBack.onFail(context, code, "-6", "网络服务忙，请稍后再试");//请求错误
                        break;
                    // HTTP 200 or 201 succeeds only when the envelope status is "0"; any other
                    // status goes to onFail with the server's message.
                    case 200:
                    case 201:
                        if ("0".equals(status)) {
                            // 数据正常的情况下
                            successCallBack.onResult(status, data);
                        } else {
                            failCallBack.onFail(context, code, status, message);
                        }
                        break;
                    // Passes type, which is 401 here, as code; the fail callback is not called.
                    case 401:  // 未经许可的访问,请重新登陆
                        unauthorizedCallBack.onUnauthorized(type, status, message);
                        break;
                    // Any other HTTP code, such as 404 or 500 with a JSON body, goes to onFail
                    // with the parsed status and message.
                    default:
                        failCallBack.onFail(context, code, status, message);
                        break;
                }
            }
            PelvaraLog.stopTiming("HttpProcess::run");
        }
    }
}
