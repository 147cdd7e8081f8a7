/*
 * Converts one ExistEntity to and from a flat JSON object whose four members are all strings.
 * Write emits only the non-null fields, in a fixed order, and read fills a fresh instance from
 * whichever members are present. The adapter keeps no state, so one instance can serve every
 * nested exist value that the FoldersEntity adapter hands to it.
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
public class CopyFilesResponseModel$FoldersEntity$ExistEntityTypeAdapter extends TypeAdapter<CopyFilesResponseModel.FoldersEntity.ExistEntity> {
    /**
     * Both arguments go unused, since every field is a plain string with no nested adapter to look
     * up.
     */
    public CopyFilesResponseModel$FoldersEntity$ExistEntityTypeAdapter(Gson gson, TypeToken<CopyFilesResponseModel.FoldersEntity.ExistEntity> type) {
    }

    @Override
    public void write(JsonWriter out, CopyFilesResponseModel.FoldersEntity.ExistEntity value) throws IOException {
        // A null entity becomes a JSON null rather than an empty object, and read turns that back
        // into null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Null fields are left out entirely, so an entity with all four fields null writes as {}.
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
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
    public CopyFilesResponseModel.FoldersEntity.ExistEntity read(JsonReader in) throws IOException {
        // Consuming the null token leaves the reader positioned for the caller's next name or
        // value.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CopyFilesResponseModel.FoldersEntity.ExistEntity result = new CopyFilesResponseModel.FoldersEntity.ExistEntity();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "id":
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
                // Unknown members are skipped whole, nested objects included, so extra members do
                // not break parsing, and members absent from the JSON stay null.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
