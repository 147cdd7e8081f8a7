/*
 * Sends PUT requests that change a group chat's name or its pinned and notification settings. Both
 * methods build a JSON body and send it to the same chats/{id} path with no query parameters. The
 * caller's callback goes straight to the REST client, so the caller handles the response.
 */
package com.pelvara.app.oa.chat.api;

import android.content.Context;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import org.json.JSONObject;

public class EditGroupApi {

    /**
     * 修改群名
     * @param groupId  群Id
     * @param fullname 新的群名
     */
    public static void updateGroupName(Context context, String groupId, String fullname, PelvaraRestClient.IHttpResult result) {
        JSONObject jsonObject = new JSONObject();
        JsonHelp.putObject(jsonObject, "fullname", fullname);
        PelvaraRestClient.put(context, "chats/" + groupId, null, jsonObject.toString(), result);
    }

    /**
     * 修改群设置, 为 null 的设置项不提交
     * @param chatId  群Id
     * @param pinned  是否置顶
     * @param notify  是否接收消息通知
     */
    public static void updateGroupSettings(Context context, String chatId, Boolean pinned, Boolean notify, PelvaraRestClient.IHttpResult result) {
        // Each flag is added only when non-null; for example pinned=true and notify=null gives the
        // body {"pinned":true}, and two nulls still send "{}".
        JSONObject jsonObject = new JSONObject();
        if (pinned != null) {
            JsonHelp.putBoolean(jsonObject, "pinned", pinned.booleanValue());
        }
        if (notify != null) {
            JsonHelp.putBoolean(jsonObject, "notify", notify.booleanValue());
        }

        PelvaraRestClient.put(context, "chats/" + chatId, null, jsonObject.toString(), result);
    }
}
