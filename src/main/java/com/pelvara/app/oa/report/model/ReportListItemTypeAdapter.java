/*
 * Serializes ReportListItem to and from JSON with Gson's streaming API. The four long fields are
 * always written through a primitive-long adapter. Reference fields are written only when
 * non-null. On read, string fields go through readNullableString so a JSON null becomes a null
 * field, and unknown names are skipped.
 */
package com.pelvara.app.oa.report.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class ReportListItemTypeAdapter extends TypeAdapter<ReportListItem> {
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    /**
     * Adapter for the primitive long type; id, type, createdAt and createdById are boxed and
     * written through it.
     */
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<ArrayList<CommonFileModel>> commonFileArrayListAdapter;

    /**
     * The type token is not used. The attachments adapter is built for ArrayList, not List, to
     * match the field's declared type.
     */
    public ReportListItemTypeAdapter(Gson gson, TypeToken<ReportListItem> type) {
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
        this.commonFileArrayListAdapter = (TypeAdapter<ArrayList<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, CommonFileModel.class)));
    }

    @Override
    public void write(JsonWriter writer, ReportListItem value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // id, type, createdAt and createdById are written even when unset, as 0.
        writer.name("id");
        this.longAdapter.write(writer, Long.valueOf(value.id));
        if (value.title != null) {
            writer.name("title");
            writer.value(value.title);
        }
        writer.name("type");
        this.longAdapter.write(writer, Long.valueOf(value.type));
        writer.name("createdAt");
        this.longAdapter.write(writer, Long.valueOf(value.createdAt));
        writer.name("createdById");
        this.longAdapter.write(writer, Long.valueOf(value.createdById));
        if (value.createdByIdInfo != null) {
            writer.name("createdByIdInfo");
            this.userMetaAdapter.write(writer, value.createdByIdInfo);
        }
        if (value.newAttachments != null) {
            writer.name("newAttachments");
            this.commonFileArrayListAdapter.write(writer, value.newAttachments);
        }
        if (value.content != null) {
            writer.name("content");
            writer.value(value.content);
        }
        if (value.templateName != null) {
            writer.name("templateName");
            writer.value(value.templateName);
        }
        if (value.tagList != null) {
            writer.name("tagList");
            this.labelListAdapter.write(writer, value.tagList);
        }
        writer.endObject();
    }

    @Override
    public ReportListItem read(JsonReader reader) throws IOException {
        // A JSON null element yields a null item and consumes the token.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        ReportListItem result = new ReportListItem();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    // Numeric fields are read straight with nextLong; only the string fields get
                    // JSON null handling.
                    result.id = reader.nextLong();
                    break;
                case "title":
                    result.title = readNullableString(reader);
                    break;
                case "type":
                    result.type = reader.nextLong();
                    break;
                case "createdAt":
                    result.createdAt = reader.nextLong();
                    break;
                case "createdById":
                    result.createdById = reader.nextLong();
                    break;
                case "createdByIdInfo":
                    result.createdByIdInfo = this.userMetaAdapter.read(reader);
                    break;
                case "newAttachments":
                    result.newAttachments = this.commonFileArrayListAdapter.read(reader);
                    break;
                case "content":
                    result.content = readNullableString(reader);
                    break;
                case "templateName":
                    result.templateName = readNullableString(reader);
                    break;
                case "tagList":
                    result.tagList = this.labelListAdapter.read(reader);
                    break;
                // Unrecognized names are skipped together with their values.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return result;
    }

    /**
     * Consumes a null token and returns null; otherwise it returns nextString. For example,
     * {"title":null} leaves title null instead of throwing.
     */
    private static String readNullableString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextString();
    }
}
