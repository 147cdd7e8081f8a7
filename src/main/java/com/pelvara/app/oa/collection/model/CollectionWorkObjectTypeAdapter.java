/*
 * Serialises CollectionWorkObject to and from JSON. String fields are written directly, while the
 * two string arrays and the attachment list go through adapters resolved from Gson in the
 * constructor. write omits null fields, and read assigns values by key and skips unknown keys, so
 * each method reads back what the other writes. A top-level null is written as JSON null and read
 * back as a null object.
 */
package com.pelvara.app.oa.collection.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class CollectionWorkObjectTypeAdapter extends TypeAdapter<CollectionWorkObject> {
    private final TypeAdapter<List<CommonFileModel>> newAttachmentsAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;

    public CollectionWorkObjectTypeAdapter(Gson gson, TypeToken<CollectionWorkObject> typeToken) {
        // Asks for the parameterised type List<CommonFileModel>, so each element is read as a
        // CommonFileModel rather than a raw map; getAdapter returns a wildcard-typed adapter,
        // hence the unchecked cast.
        newAttachmentsAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        // One String[] adapter is shared by principalIds and attachments because both fields have
        // that type.
        stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    }

    @Override
    public void write(JsonWriter out, CollectionWorkObject model) throws IOException {
        if (model == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        if (model.title != null) {
            out.name("title");
            out.value(model.title);
        }
        if (model.content != null) {
            out.name("content");
            out.value(model.content);
        }
        if (model.place != null) {
            out.name("place");
            out.value(model.place);
        }
        if (model.poi != null) {
            out.name("poi");
            out.value(model.poi);
        }
        if (model.dueDate != null) {
            out.name("dueDate");
            out.value(model.dueDate);
        }
        // Arrays are written as JSON arrays through the adapter; an empty array is non-null and
        // still appears as [].
        if (model.principalIds != null) {
            out.name("principalIds");
            stringArrayAdapter.write(out, model.principalIds);
        }
        if (model.endAt != null) {
            out.name("endAt");
            out.value(model.endAt);
        }
        if (model.outdoorType != null) {
            out.name("outdoorType");
            out.value(model.outdoorType);
        }
        if (model.attachments != null) {
            out.name("attachments");
            stringArrayAdapter.write(out, model.attachments);
        }
        // The list adapter writes each CommonFileModel through Gson's adapter for that type.
        if (model.newAttachments != null) {
            out.name("newAttachments");
            newAttachmentsAdapter.write(out, model.newAttachments);
        }
        out.endObject();
    }

    @Override
    public CollectionWorkObject read(JsonReader in) throws IOException {
        // Checks for JSON null before beginObject, which would throw on it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        CollectionWorkObject model = new CollectionWorkObject();

        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "title":
                    model.title = in.nextString();
                    break;
                case "content":
                    model.content = in.nextString();
                    break;
                case "place":
                    model.place = in.nextString();
                    break;
                case "poi":
                    model.poi = in.nextString();
                    break;
                case "dueDate":
                    model.dueDate = in.nextString();
                    break;
                case "principalIds":
                    // Gson's array adapter reads a JSON array of strings and returns null for a
                    // JSON null, leaving the field null.
                    model.principalIds = stringArrayAdapter.read(in);
                    break;
                case "endAt":
                    model.endAt = in.nextString();
                    break;
                case "outdoorType":
                    model.outdoorType = in.nextString();
                    break;
                case "attachments":
                    model.attachments = stringArrayAdapter.read(in);
                    break;
                case "newAttachments":
                    // The elements read here are what CollectionModel.newAttachmentSize counts.
                    model.newAttachments = newAttachmentsAdapter.read(in);
                    break;
                default:
                    // An unknown key's value is skipped whole, so the reader stays on the next
                    // name.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return model;
    }

}
