package com.pelvara.app.oa.chat.model;

import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A page of chat messages as the message history and query calls answer it: {"items": [message...]}.
 */
public class ChatMessageItemModel {

    public List<ChatMessage> items = new ArrayList<>();

    /** Reads the "items" array; a missing array leaves the list empty. */
    public void initWithData(JSONObject data) {
        items.clear();
        if (data == null) {
            return;
        }
        List<ChatMessage> messages = ChatMessage.builder(JsonHelp.getJSONArray(data, "items"));
        if (messages != null) {
            for (ChatMessage message : messages) {
                if (message != null) {
                    items.add(message);
                }
            }
        }
    }
}
