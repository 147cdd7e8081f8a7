/*
 * Converts a DocumentsList to and from JSON with Gson's streaming reader and writer. The items
 * list goes through a Gson-supplied list adapter that the constructor resolves once. write leaves
 * out items and updatedAt when they are null but always writes total. read walks the object's
 * keys, fills the matching fields and skips any other key.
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
public class DocumentsListTypeAdapter extends TypeAdapter<DocumentsList> {

    private final TypeAdapter<List<RecentFileModel>> recentFilesAdapter;

    @SuppressWarnings("unchecked")
    public DocumentsListTypeAdapter(Gson gson, TypeToken<DocumentsList> type) {
        // Generic type arguments are erased at runtime, so the List<RecentFileModel> type is built
        // by hand; the cast this needs is why the constructor suppresses unchecked warnings.
        TypeToken<List<RecentFileModel>> itemsTypeToken = (TypeToken<List<RecentFileModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, RecentFileModel.class));
        recentFilesAdapter = gson.getAdapter(itemsTypeToken);
    }

    @Override
    public void write(JsonWriter out, DocumentsList value) throws IOException {
        // A null DocumentsList is written as JSON null, not as an empty object.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.items != null) {
            out.name("items");
            recentFilesAdapter.write(out, value.items);
        }
        // total is a primitive int and has no null check, so it is always written, as 0 when never
        // set.
        out.name("total");
        out.value(value.total);
        if (value.updatedAt != null) {
            out.name("updatedAt");
            out.value(value.updatedAt);
        }
        out.endObject();
    }

    @Override
    public DocumentsList read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        DocumentsList result = new DocumentsList();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "items":
                    result.items = recentFilesAdapter.read(in);
                    break;
                case "total":
                    // The value is read as a long and narrowed, so a number outside the int range
                    // keeps only its low 32 bits.
                    result.total = (int) in.nextLong();
                    break;
                case "updatedAt":
                    // nextString would throw on a JSON null token, so the null is consumed here
                    // and updatedAt keeps its default of null.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                    } else {
                        result.updatedAt = in.nextString();
                    }
                    break;
                default:
                    // skipValue also consumes nested objects or arrays under an unknown key, which
                    // keeps the reader at the next name.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
