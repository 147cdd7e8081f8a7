/*
 * Parses a sync payload into two parts, one for chats and one for messages. Each part carries a
 * sync type, a version, a range flag and a list of changed records. initWithData hands the "chat"
 * and "message" objects to the matching part. That part copies the strings and rebuilds its change
 * list from the array.
 */
package com.pelvara.app.oa.chat.model;

import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDataModel {

    /**
     * Both parts are created eagerly, so initWithData can fill them without null checks.
     */
    public ChatSync chat = new ChatSync();
    public MessageSync message = new MessageSync();

    public void initWithData(JSONObject data) {
        chat.initWithJson(JsonHelp.getJSONObject(data, "chat"));
        message.initWithJson(JsonHelp.getJSONObject(data, "message"));
    }

    public static class ChatSync {
        public String syncType;
        public String version;
        public String includeLastItemInRange;
        public List<ChatData> changes = new ArrayList<>();

        public void initWithJson(JSONObject jo) {
            syncType = JsonHelp.getString(jo, "syncType");
            version = JsonHelp.getString(jo, "version");
            includeLastItemInRange = JsonHelp.getString(jo, "includeLastItemInRange");
            JSONArray items = JsonHelp.getJSONArray(jo, "changes");
            // The list is cleared first, so a repeated call replaces the previous changes instead
            // of appending to them.
            changes.clear();
            for (int i = 0; i < items.length(); i++) {
                // Each array element is fetched by its index as a string key and turned into a
                // ChatData through its builder.
                ChatData model = ChatData.builder(JsonHelp.getJSONObject(items, "" + i));
                changes.add(model);
            }
        }
    }

    public static class MessageSync {
        public String syncType;
        public String version;
        public String includeLastItemInRange;
        public List<ChatMessage> changes = new ArrayList<>();

        public void initWithJson(JSONObject jo) {
            syncType = JsonHelp.getString(jo, "syncType");
            version = JsonHelp.getString(jo, "version");
            includeLastItemInRange = JsonHelp.getString(jo, "includeLastItemInRange");
            JSONArray items = JsonHelp.getJSONArray(jo, "changes");
            changes.clear();
            for (int i = 0; i < items.length(); i++) {
                // This is the same rebuild as in ChatSync, but the elements become ChatMessage
                // records.
                ChatMessage model = ChatMessage.builder(JsonHelp.getJSONObject(items, "" + i));
                changes.add(model);
            }
        }
    }
}
