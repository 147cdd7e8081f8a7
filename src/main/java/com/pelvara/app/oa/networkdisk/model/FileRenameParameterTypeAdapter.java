/*
 * Converts a FileRenameParameter to and from JSON, and hands the nested fileId to Gson's adapter
 * for IdMeta. write leaves out every null field, so a parameter with all fields null is written as
 * {}. read sets only the keys that are present and skips the others.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class FileRenameParameterTypeAdapter extends TypeAdapter<FileRenameParameter> {

    private final TypeAdapter<IdMeta> idMetaAdapter;

    public FileRenameParameterTypeAdapter(Gson gson, TypeToken<FileRenameParameter> type) {
        // The IdMeta adapter is looked up once here and reused for every write and read.
        idMetaAdapter = gson.getAdapter(TypeToken.get(IdMeta.class));
    }

    @Override
    public void write(JsonWriter out, FileRenameParameter value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.folderId != null) {
            out.name("folderId");
            out.value(value.folderId);
        }
        if (value.fileId != null) {
            out.name("fileId");
            idMetaAdapter.write(out, value.fileId);
        }
        if (value.newFileName != null) {
            out.name("newFileName");
            out.value(value.newFileName);
        }
        out.endObject();
    }

    @Override
    public FileRenameParameter read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        FileRenameParameter result = new FileRenameParameter();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "folderId":
                    // nextString throws IllegalStateException when the token is a JSON null, so a
                    // null folderId or newFileName in the input fails the read.
                    result.folderId = in.nextString();
                    break;
                case "fileId":
                    // A null fileId in the input is left to the IdMeta adapter to handle.
                    result.fileId = idMetaAdapter.read(in);
                    break;
                case "newFileName":
                    result.newFileName = in.nextString();
                    break;
                default:
                    // Unknown keys, including nested values, are consumed so the loop can go on to
                    // the next name.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
