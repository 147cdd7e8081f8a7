/*
 * Writes and reads a DeleteParameter as a JSON object with the members parentId, folderIds and
 * files. The string field is handled inline, while both lists go to Gson collection adapters
 * resolved in the constructor. The files adapter in turn uses whatever adapter Gson holds for
 * IdMeta. Because DeleteParameter starts both lists empty, write emits them as [] unless a caller
 * has set them to null.
 */
package com.pelvara.app.oa.networkdisk.model;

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
public class DeleteParameterTypeAdapter extends TypeAdapter<DeleteParameter> {
    /**
     * Resolved once per adapter instance, so every write and read call reuses the same list
     * adapters.
     */
    private final TypeAdapter<List<String>> folderIdsAdapter;
    private final TypeAdapter<List<IdMeta>> filesAdapter;

    public DeleteParameterTypeAdapter(Gson gson, TypeToken<DeleteParameter> type) {
        this.folderIdsAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.filesAdapter = (TypeAdapter<List<IdMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, IdMeta.class)));
    }

    @Override
    public void write(JsonWriter out, DeleteParameter value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.parentId != null) {
            out.name("parentId");
            out.value(value.parentId);
        }
        // An empty list still writes folderIds as [], because only null suppresses the member.
        if (value.folderIds != null) {
            out.name("folderIds");
            this.folderIdsAdapter.write(out, value.folderIds);
        }
        if (value.files != null) {
            out.name("files");
            this.filesAdapter.write(out, value.files);
        }
        out.endObject();
    }

    @Override
    public DeleteParameter read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The new object's empty lists remain when the JSON omits a member, but a JSON null
        // replaces the list with null.
        DeleteParameter result = new DeleteParameter();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "parentId":
                    result.parentId = in.nextString();
                    break;
                case "folderIds":
                    result.folderIds = this.folderIdsAdapter.read(in);
                    break;
                case "files":
                    result.files = this.filesAdapter.read(in);
                    break;
                // Other members are skipped together with their values.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
