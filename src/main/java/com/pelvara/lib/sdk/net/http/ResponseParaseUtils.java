/*
 * Turns an OkHttp response whose body is a JSON envelope with status, message and data into a
 * JsonResult. The result starts with the network-unavailable message and an empty status, and that
 * is what comes back when the response is null or its body is empty or unreadable. Status "0"
 * clears message and stores data in jsonObject or jsonArray. Any other status keeps the server
 * message or a generic fallback, and a JSON parse failure sets the busy message.
 */
package com.pelvara.lib.sdk.net.http;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JsonHelp;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParaseUtils {

    public static JsonResult parseResponse(Response response) {
        JsonResult result = new JsonResult();
        result.message = "您当前的网络状况不佳或者不可用";
        result.status = "";

        if (response == null)
            return result;

        String jsonRespond = null;
        try {
            // string() consumes the body, and a read failure leaves jsonRespond null, so the
            // default result is returned.
            jsonRespond = response.body().string();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(jsonRespond))
            return result;

        try {
            JSONObject wbgResponse = new JSONObject(jsonRespond);
            String message = JsonHelp.getString(wbgResponse, "message");
            Object data = JsonHelp.getValue(wbgResponse, "data");
            result.status = JsonHelp.getString(wbgResponse, "status");
            if ("0".equals(result.status)) {
                result.message = null;
                // On success exactly one of jsonObject and jsonArray is set; a missing or scalar
                // data value becomes an empty object, so success callers never see both null.
                if (data == null) {
                    result.jsonObject = new JSONObject();
                } else if (data instanceof JSONObject) {
                    result.jsonObject = (JSONObject) data;
                } else if (data instanceof JSONArray) {
                    result.jsonArray = (JSONArray) data;
                } else {
                    result.jsonObject = new JSONObject();
                }
            } else {
                result.message = TextUtils.isEmpty(message) ? "未知错误" : message;
            }
        } catch (Exception e) {
            result.message = "网络服务忙，请稍后再试";
        }
        return result;
    }

    public static class JsonResult {
        public String status;
        public String message;
        /**
         * 与 jsonArray 只有一个有值, jsonObject优先.
         */
        public JSONObject jsonObject;
        public JSONArray jsonArray;
    }
}
