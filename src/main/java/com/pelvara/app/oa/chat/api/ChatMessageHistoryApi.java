/*
 * Fetches one page of a chat's message history from the server and passes the parsed messages to a
 * caller-supplied callback. The method builds the query parameters and issues an asynchronous GET
 * through the REST client. The response callback either turns the "items" array into ChatMessage
 * objects or forwards the error string.
 */
package com.pelvara.app.oa.chat.api;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取聊天记录
 */
public class ChatMessageHistoryApi {
    public interface IMessage {
        /**
         * On success error is null and data holds the parsed messages; on failure data is null.
         */
        void onResult(String error, List<ChatMessage> data);
    }

    /**
     * 历史消息
     *
     * @param contentType   "images": 只获取图片
     * @param endMessageId  作为 endMessageId 参数提交
     * @param limit         每次加载的条数
     */
    public static void loadMessageHistory(Context context, String contentType, final String chatId, final String endMessageId, final String limit, final IMessage listener) {
        // Without a listener nothing could receive the result, so no request is sent.
        if (listener == null) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("endMessageId", endMessageId);
        params.put("limit", limit);
        params.put("op", "get");
        // TextUtils.equals tolerates a null contentType; any value other than "images" leaves the
        // filter out, so every message type is returned.
        if (TextUtils.equals("images", contentType)){
            params.put("contentType", "1");
        }
        PelvaraRestClient.IHttpResult resultCallback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonobject, JSONArray jsonarray, String reqId) {
                if (error == null) {
                    // Only the "items" array of the response object is read; the jsonarray and
                    // reqId arguments are ignored.
                    JSONArray apiResults = JsonHelp.getJSONArray(jsonobject, "items");
                    listener.onResult(null, ChatMessage.builder(apiResults));
                } else {
                    listener.onResult(error, null);
                }
            }
        };
        PelvaraRestClient.get(context, "chats/" + chatId + "/messages/history", params, resultCallback);
    }
}
