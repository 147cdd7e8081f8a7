/*
 * Handles push-notification clicks and registers the device's push token with the server.
 * clickNotification parses the notification's JSON payload and runActivity opens OAActivity with
 * the extracted values as extras. uploadDeviceToken records the token and an uploaded flag in
 * preferences and posts the token to "config/third" only when it has changed or was never
 * confirmed. clearTokenUploadFlag resets that flag so the next call uploads again.
 */
package com.pelvara.app.oa.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvara.app.oa.core.util.DeviceUtil;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.SimplePrefences;

import org.json.JSONObject;

public class BaiduPushMessageReceiver{
    /**
     * Token-type labels passed to uploadDeviceToken as its tokenType argument.
     */
    public static String xiaomi_type = "xiaomi";
    public static String huawei_type = "huawei";

    public static String PUSH_TYPE_MESSAGE = "0";

    public static String PUSH_TYPE_MAIL = "1";//收到一封邮件

    public static String PUSH_TYPE_CONFERENCE = "2";//有新的会议


    /**
     * Parse errors are swallowed, so OAActivity is still launched with whatever fields were read
     * before the failure, or with all nulls when the data is empty or not JSON.
     */
    public static void clickNotification(final Context context, String notificationData) {
        String type = null;
        String subType = null;
        String id = null;
        String sId = null;
        try {
            if (!TextUtils.isEmpty(notificationData)) {
                JSONObject jsonOb = new JSONObject(notificationData);
                type = JsonHelp.getString(jsonOb, "type");
                subType = JsonHelp.getString(jsonOb, "subtype");
                id = JsonHelp.getString(jsonOb, "id");
                String action = JsonHelp.getString(jsonOb, "action");
                if (!TextUtils.isEmpty(action)) {
                    //会议邀请通知
                    if ("vchat/created".equals(action) || "vchat/invited".equals(action)) {
                        // For a "vchat/created" or "vchat/invited" action, the type is overridden
                        // to "2" and the JSON "content" value is forwarded as the "inviteContent"
                        // extra.
                        type = PUSH_TYPE_CONFERENCE;
                        sId = JsonHelp.getString(jsonOb, "content");
                    }
                }
            }

        } catch (Exception ignored) {
        }
        runActivity(context, type, subType, id, sId);
    }

    public static void runActivity(Context context, String type, String subType, String id, String sId) {
        if (context == null)
            return;
        Intent intent = new Intent(context, OAActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("subtype", subType);
        intent.putExtra("objectid", id);
        intent.putExtra("inviteContent", sId);
        // NEW_TASK is needed to start an activity from a non-activity context such as a receiver;
        // CLEAR_TOP brings an existing OAActivity forward and closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void clearTokenUploadFlag()
    {
        SimplePrefences.putPreference("tokenUploaded_1","0");
    }

    /**
     * 上传推送设备token
     */
    public static  void uploadDeviceToken(String tokenType,String tokenValue)
    {
        String savedType = SimplePrefences.getPreference("tokenType");
        String savedValue = SimplePrefences.getPreference("tokenValue");
        String uploaded = SimplePrefences.getPreference("tokenUploaded_1");

        // The upload is skipped only when both the type and the value match what was stored and
        // the last upload was confirmed with "1".
        if(savedType.equals(tokenType) && savedValue.equals(tokenValue) && "1".equals(uploaded))
            return;

        SimplePrefences.putPreference("tokenType", tokenType);
        SimplePrefences.putPreference("tokenValue", tokenValue);
        // The flag is reset to "0" before the request is sent, so if it fails the same token is
        // uploaded again on the next call.
        SimplePrefences.putPreference("tokenUploaded_1","0");

        JSONObject json = new JSONObject();
        JsonHelp.putObject(json, "type", tokenType);
        JsonHelp.putObject(json, "token", tokenValue);
        // enablePush is sent as 1 when DeviceUtil.isPushTypeOne() is false, and as 0 otherwise.
        JsonHelp.putInt(json, "enablePush", !DeviceUtil.isPushTypeOne() ? 1 : 0);

        PelvaraRestClient
                .postRequest("config/third")
                .setTag(App.application)
                .setJsonBody(json.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        //初次上传成功后
                        SimplePrefences.putPreference("tokenUploaded_1","1");
                    }
                });
    }

}
