/*
 * Serializes a FoldersEntity as a JSON object with up to two nested members, exist and
 * toMoveOrCopy. Each member is handed to the Gson adapter fetched for its entity type. The
 * constructor resolves both delegate adapters once, and write and read reuse them on every call,
 * so the format of the nested entities is decided by those adapters rather than here. Gson's
 * registry chooses which adapter is returned for each nested class.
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
public class CopyFilesResponseModel$FoldersEntityTypeAdapter extends TypeAdapter<CopyFilesResponseModel.FoldersEntity> {
    /**
     * Set once in the constructor and never reassigned.
     */
    private final TypeAdapter<CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity> toMoveOrCopyEntityAdapter;
    private final TypeAdapter<CopyFilesResponseModel.FoldersEntity.ExistEntity> existEntityAdapter;

    public CopyFilesResponseModel$FoldersEntityTypeAdapter(Gson gson, TypeToken<CopyFilesResponseModel.FoldersEntity> type) {
        this.toMoveOrCopyEntityAdapter = gson.getAdapter(TypeToken.get(CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity.class));
        this.existEntityAdapter = gson.getAdapter(TypeToken.get(CopyFilesResponseModel.FoldersEntity.ExistEntity.class));
    }

    @Override
    public void write(JsonWriter out, CopyFilesResponseModel.FoldersEntity value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // exist is written before toMoveOrCopy. Read accepts either order because it dispatches on
        // the member name.
        if (value.exist != null) {
            out.name("exist");
            this.existEntityAdapter.write(out, value.exist);
        }
        if (value.toMoveOrCopy != null) {
            out.name("toMoveOrCopy");
            this.toMoveOrCopyEntityAdapter.write(out, value.toMoveOrCopy);
        }
        out.endObject();
    }

    @Override
    public CopyFilesResponseModel.FoldersEntity read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CopyFilesResponseModel.FoldersEntity result = new CopyFilesResponseModel.FoldersEntity();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "exist":
                    // The delegate consumes the whole nested object, or a null, leaving the reader
                    // at the next member name.
                    result.exist = this.existEntityAdapter.read(in);
                    break;
                case "toMoveOrCopy":
                    result.toMoveOrCopy = this.toMoveOrCopyEntityAdapter.read(in);
                    break;
                // Members other than the two nested ones are skipped, and a missing one leaves its
                // field null.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
