/*
 * Reports an uploaded log file's URL to the server's feedback endpoint and, on success, marks the
 * previous day's log name as uploaded in secure preferences. uploadLog builds the JSON body and
 * posts it. Its success handler marks the name from getLogFileName, which is computed at the
 * moment of success from the current user id and the date 24 hours earlier.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class XLogManager {
    /**
     * 获取前一天的xlog文件名：用户id_yyyyMMdd.xlog
     */
    private static String getLogFileName() {
        StringBuilder builder = new StringBuilder();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // 24*60*60*1000 is 86,400,000, which fits in an int. For user 42 the result is 42_
        // followed by the previous day's yyyyMMdd and .xlog.
        long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        return builder.append(Account.getInstance().getUserId())
                .append("_")
                .append(format.format(yesterday)).append(".xlog").toString();
    }

    /**
     * 发送上传xlog请求
     */
    static void uploadLog(final Context context, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", url);
            jsonObject.put("type", "101");
            jsonObject.put("module", "xlog");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed post is only logged, so the name is not marked.
        PelvaraRestClient.post(context, "feedback", null, jsonObject.toString(), new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String msg) {
                PelvaraLog.error("XLogManager", "xlog upload filed,errorMsg = " + msg);
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                saveUploadedLogName(getLogFileName());
                PelvaraLog.debug("XLogManager", "xlog upload success");
            }
        });
    }

    /**
     * 将成功上传的xlog文件名保存
     */
    public static void saveUploadedLogName(String fileName) {
        // The file name itself is the preference key, stored with the value true.
        SecurePref.getInstance().setCommonBoolean(fileName, true);
    }
}
