/*
 * Reads and writes one invitee entry as a JSON object with Gson's streaming API, using the keys
 * "userId", "inviteStatus" and "userIdInfo". The nested user metadata is handed to the UserMeta
 * adapter that Gson supplies, which is looked up once when this adapter is built. write leaves
 * null fields out instead of writing JSON nulls, and read ignores unknown keys. An item written
 * and read back therefore keeps its absent fields null.
 */
package com.pelvara.app.oa.calendar.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ScheduleInvited$InvitedItemTypeAdapter extends TypeAdapter<ScheduleInvited.InvitedItem> {
    /**
     * Looked up once in the constructor and reused by both write and read for the userIdInfo
     * field.
     */
    private final TypeAdapter<UserMeta> userMetaAdapter;

    /**
     * declaredType is not used; only the Gson instance is needed to look up the UserMeta adapter.
     */
    public ScheduleInvited$InvitedItemTypeAdapter(Gson gson, TypeToken<ScheduleInvited.InvitedItem> declaredType) {
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    }

    @Override
    public void write(JsonWriter jsonWriter, ScheduleInvited.InvitedItem value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        // A null field is left out of the object entirely, so a reader sees a missing key rather
        // than a null value.
        if (value.userId != null) {
            jsonWriter.name("userId");
            jsonWriter.value(value.userId);
        }
        if (value.userIdInfo != null) {
            jsonWriter.name("userIdInfo");
            userMetaAdapter.write(jsonWriter, value.userIdInfo);
        }
        if (value.inviteStatus != null) {
            jsonWriter.name("inviteStatus");
            jsonWriter.value(value.inviteStatus);
        }
        jsonWriter.endObject();
    }

    @Override
    public ScheduleInvited.InvitedItem read(JsonReader jsonReader) throws IOException {
        // A JSON null here yields a null item; the null token must still be consumed so the reader
        // moves past it.
        JsonToken peek = jsonReader.peek();
        if (peek == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        ScheduleInvited.InvitedItem invitedItem = new ScheduleInvited.InvitedItem();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // Matches on the name's hash first and then confirms with equals, so a different key
            // that happens to share a hash falls through to skipValue instead of filling the wrong
            // field.
            switch (name.hashCode()) {
                case -836030906:
                    if (name.equals("userId")) {
                        invitedItem.userId = jsonReader.nextString();
                        break;
                    }
                    jsonReader.skipValue();
                    break;
                case 287162459:
                    if (name.equals("inviteStatus")) {
                        // nextString also accepts a JSON number and returns its text, so a numeric
                        // status such as 1 is stored as "1".
                        invitedItem.inviteStatus = jsonReader.nextString();
                        break;
                    }
                    jsonReader.skipValue();
                    break;
                case 1289843732:
                    if (name.equals("userIdInfo")) {
                        invitedItem.userIdInfo = userMetaAdapter.read(jsonReader);
                        break;
                    }
                    jsonReader.skipValue();
                    break;
                // An unknown key's value is skipped whole, nested objects and arrays included,
                // which keeps the reader aligned on the next name.
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return invitedItem;
    }
}
