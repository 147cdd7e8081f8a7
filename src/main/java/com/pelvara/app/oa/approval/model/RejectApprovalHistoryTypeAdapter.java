/*
 * Converts RejectApprovalHistory to and from a JSON object whose only handled key is "items". The
 * list itself is passed to an adapter obtained from Gson for List<RejectItem>, so element
 * conversion follows whatever that Gson instance uses for RejectItem.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class RejectApprovalHistoryTypeAdapter extends TypeAdapter<RejectApprovalHistory> {
    private final TypeAdapter<List<RejectItem>> itemsAdapter;

    public RejectApprovalHistoryTypeAdapter(Gson gson, TypeToken<RejectApprovalHistory> typeToken) {
        // The List<RejectItem> type is built at runtime because a generic type's element class
        // cannot be read from List.class alone; the unchecked cast restores the generic type.
        this.itemsAdapter = (TypeAdapter<List<RejectItem>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, RejectItem.class)));
    }

    public void write(JsonWriter jsonWriter, RejectApprovalHistory object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        // A null list leaves the key out, so the object serializes as {}.
        if (object.items != null) {
            jsonWriter.name("items");
            this.itemsAdapter.write(jsonWriter, object.items);
        }
        jsonWriter.endObject();
    }

    public RejectApprovalHistory read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        RejectApprovalHistory object = new RejectApprovalHistory();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            char c = 65535;
            switch (name.hashCode()) {
                case 100526016:
                    if (!name.equals("items"))
                        break;
                    c = 0;
                    break;
            }
            // A key other than "items" leaves c at 65535, so its value is skipped and the read
            // continues.
            switch (c) {
                case 0:
                    object.items = (List) this.itemsAdapter.read(jsonReader);
                    continue;
            }
            jsonReader.skipValue();
        }
        jsonReader.endObject();
        return object;
    }
}
