/*
 * Reads and writes a ScheduleInvited as one JSON object whose keys match its field names. Each
 * list field goes through a list adapter that Gson builds for List<Long>, List<UserMeta> or
 * List<InvitedItem>. All three adapters are looked up once in the constructor, and the InvitedItem
 * list adapter in turn uses whatever adapter Gson has registered for InvitedItem. Null lists are
 * left out on write, while the three counters are always written. On read, unknown keys are
 * skipped, and absent keys keep the defaults set by ScheduleInvited's field initializers.
 */
package com.pelvara.app.oa.calendar.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class ScheduleInvitedTypeAdapter extends TypeAdapter<ScheduleInvited> {
    /**
     * One instance serves both singleInviteItemsInfo and groupInviteItemsInfo.
     */
    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    /**
     * Shared by the three id lists: single, group and department.
     */
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<ScheduleInvited.InvitedItem>> invitedItemListAdapter;

    public ScheduleInvitedTypeAdapter(Gson gson, TypeToken<ScheduleInvited> declaredType) {
        // Builds the runtime type List<UserMeta> with no owner type so Gson can return an adapter
        // that knows the element type. The unchecked cast is needed because looking up by a raw
        // Type yields an adapter of wildcard type.
        this.userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.invitedItemListAdapter = (TypeAdapter<List<ScheduleInvited.InvitedItem>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ScheduleInvited.InvitedItem.class)));
    }

    @Override
    public void write(JsonWriter jsonWriter, ScheduleInvited value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        // Only null is left out; an empty list is still written, as [].
        if (value.singleInviteItems != null) {
            jsonWriter.name("singleInviteItems");
            longListAdapter.write(jsonWriter, value.singleInviteItems);
        }
        if (value.groupInviteItems != null) {
            jsonWriter.name("groupInviteItems");
            longListAdapter.write(jsonWriter, value.groupInviteItems);
        }
        if (value.departmentInviteItems != null) {
            jsonWriter.name("departmentInviteItems");
            longListAdapter.write(jsonWriter, value.departmentInviteItems);
        }
        if (value.singleInviteItemsInfo != null) {
            jsonWriter.name("singleInviteItemsInfo");
            userMetaListAdapter.write(jsonWriter, value.singleInviteItemsInfo);
        }
        if (value.groupInviteItemsInfo != null) {
            jsonWriter.name("groupInviteItemsInfo");
            userMetaListAdapter.write(jsonWriter, value.groupInviteItemsInfo);
        }
        if (value.singleInvited != null) {
            jsonWriter.name("singleInvited");
            invitedItemListAdapter.write(jsonWriter, value.singleInvited);
        }
        // The int counters have no null state, so they are written every time, zeros included.
        jsonWriter.name("total");
        jsonWriter.value(value.total);
        jsonWriter.name("accepted");
        jsonWriter.value(value.accepted);
        jsonWriter.name("refused");
        jsonWriter.value(value.refused);
        jsonWriter.endObject();
    }

    @Override
    public ScheduleInvited read(JsonReader jsonReader) throws IOException {
        // A JSON null yields a null ScheduleInvited, and the token is consumed first.
        JsonToken peek = jsonReader.peek();
        if (peek == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        ScheduleInvited scheduleInvited = new ScheduleInvited();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // Unlike the per-item adapter, this switch matches names directly with a String
            // switch, so no hash guard is needed.
            switch (name) {
                case "singleInviteItems":
                    // A JSON null here makes Gson's collection adapter return null, which replaces
                    // the empty default list.
                    scheduleInvited.singleInviteItems = longListAdapter.read(jsonReader);
                    break;
                case "groupInviteItems":
                    scheduleInvited.groupInviteItems = longListAdapter.read(jsonReader);
                    break;
                case "departmentInviteItems":
                    scheduleInvited.departmentInviteItems = longListAdapter.read(jsonReader);
                    break;
                case "singleInviteItemsInfo":
                    scheduleInvited.singleInviteItemsInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "groupInviteItemsInfo":
                    scheduleInvited.groupInviteItemsInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "singleInvited":
                    scheduleInvited.singleInvited = invitedItemListAdapter.read(jsonReader);
                    break;
                case "total":
                    // The value is read as a long and narrowed to int, so an out-of-range value
                    // wraps silently: 4294967297 becomes 1. A fractional number makes nextLong
                    // throw NumberFormatException.
                    scheduleInvited.total = (int) jsonReader.nextLong();
                    break;
                case "accepted":
                    scheduleInvited.accepted = (int) jsonReader.nextLong();
                    break;
                case "refused":
                    scheduleInvited.refused = (int) jsonReader.nextLong();
                    break;
                default:
                    // Unknown keys are skipped along with their whole value.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return scheduleInvited;
    }
}
