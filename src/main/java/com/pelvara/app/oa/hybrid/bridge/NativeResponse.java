/*
 * Result that a handler sends back to the page, built only through the static factories. The
 * success forms carry status 0 and a JSON data object; the error form carries status 1 and a
 * message with no data. toJson serializes the result for the page, and getData and getError give
 * the same content as maps.
 */
package com.pelvara.app.oa.hybrid.bridge;

import com.pelvara.lib.sdk.log.PelvaraLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NativeResponse {
    public static int SUCCESS_STATUS = 0;
    public static int ERROR_STATUS = 1;

    private int status;
    private String msg;
    private JSONObject data;


    private NativeResponse(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    private NativeResponse(JSONObject jsonObject) {
        status = SUCCESS_STATUS;
        data = jsonObject;
    }

    public static NativeResponse success() {
        return successWithData(null);
    }

    /**
     * A null argument becomes an empty object, so a success always has non-null data and
     * serializes with "data":{}.
     */
    public static NativeResponse successWithData(JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }
        return new NativeResponse(data);
    }

    public static NativeResponse error(String msg) {
        return new NativeResponse(ERROR_STATUS, msg);
    }

    public boolean isSuccess() {
        return status == SUCCESS_STATUS;
    }

    /**
     * The data of a success, key by key as the JSON holds it (nested objects and arrays stay JSON); empty for an
     * error.
     */
    public Map<String, Object> getData() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = data.opt(key);
                // JSONObject.NULL becomes Java null, so {"a":null,"b":1} gives the map {a=null,
                // b=1}.
                map.put(key, value == JSONObject.NULL ? null : value);
            }
        }
        return map;
    }

    /**
     * The error as the page receives it: {"status": 1, "msg": message}.
     */
    public Map<String, Object> getError() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("msg", msg);
        return map;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            // org.json drops a key whose value is null. A success therefore serializes without
            // "msg" and an error without "data", as {"status":1,"msg":"..."}, and error(null)
            // gives only {"status":1}.
            json.put("data", data);
            json.put("msg", msg);
        } catch (JSONException e) {
            PelvaraLog.error(NativeResponse.class.getName(), e.getMessage());
        }
        return json.toString();
    }
}
