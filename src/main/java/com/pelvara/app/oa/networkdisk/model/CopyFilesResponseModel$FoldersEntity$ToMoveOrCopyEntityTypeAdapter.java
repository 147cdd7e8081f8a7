/*
 * Reads and writes a ToMoveOrCopyEntity as a JSON object of four string members, in the same way
 * the exist-entity adapter handles its type. The FoldersEntity adapter looks this adapter up
 * through Gson and calls it for each toMoveOrCopy member it meets. No fields are kept, so calls
 * may come in any order.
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
public class CopyFilesResponseModel$FoldersEntity$ToMoveOrCopyEntityTypeAdapter extends TypeAdapter<CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity> {
    /**
     * Gson and the type token are not read here, because the four string fields need no delegate
     * adapters.
     */
    public CopyFilesResponseModel$FoldersEntity$ToMoveOrCopyEntityTypeAdapter(Gson gson, TypeToken<CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity> type) {
    }

    @Override
    public void write(JsonWriter out, CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity value) throws IOException {
        // Writing null emits JSON null, so a round trip keeps a null entity distinct from an empty
        // object.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        // Example: an entity with only id "a" and name "b" set writes {"id":"a","name":"b"}, and
        // the null timestamp and user fields are omitted.
        if (value.createdOrUpdatedAt != null) {
            out.name("createdOrUpdatedAt");
            out.value(value.createdOrUpdatedAt);
        }
        if (value.updatedById != null) {
            out.name("updatedById");
            out.value(value.updatedById);
        }
        out.endObject();
    }

    @Override
    public CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity result = new CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "id":
                    // nextString also accepts a JSON number and returns its text, so an id sent as
                    // 42 is stored as "42".
                    result.id = in.nextString();
                    break;
                case "name":
                    result.name = in.nextString();
                    break;
                case "createdOrUpdatedAt":
                    result.createdOrUpdatedAt = in.nextString();
                    break;
                case "updatedById":
                    result.updatedById = in.nextString();
                    break;
                // Any other member is consumed and dropped, which keeps the reader aligned for the
                // next name.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
