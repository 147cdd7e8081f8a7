/*
 * Converts AllTypeModel.NumberInfo to and from a JSON object using Gson's streaming API. The
 * constructor asks Gson once for a List<Map> adapter, and write and read reuse it for the
 * "elements" array, while the integer "type" is handled directly. Write always emits "type" but
 * emits "elements" only when it is non-null. Read accepts the fields in any order and skips names
 * it does not know.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;
import java.util.Map;

@WbgGsonGenerated
public class AllTypeModel$NumberInfoTypeAdapter extends TypeAdapter<AllTypeModel.NumberInfo> {

    /**
     * Elements are raw Map objects, so each element is decoded without a declared value type, and
     * AllTypeModel later reads them by key.
     */
    private final TypeAdapter<java.util.List<java.util.Map>> elementsAdapter;

    public AllTypeModel$NumberInfoTypeAdapter(Gson gson, TypeToken<AllTypeModel.NumberInfo> typeToken) {
        super();
        // TypeToken.get on a runtime Type yields a wildcard token, so the returned adapter needs
        // this unchecked cast to its List<Map> type.
        this.elementsAdapter = (TypeAdapter<java.util.List<java.util.Map>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Map.class)));
    }

    public void write(JsonWriter out, AllTypeModel.NumberInfo value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("type");
        out.value(value.type);
        if (value.elements != null) {
            out.name("elements");
            elementsAdapter.write(out, value.elements);
        }
        out.endObject();
    }

    public AllTypeModel.NumberInfo read(JsonReader in) throws IOException {
        // A JSON null produces a null NumberInfo instead of an empty object.
        if (in.peek() == com.google.gson.stream.JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        AllTypeModel.NumberInfo result = new AllTypeModel.NumberInfo();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "type":
                    // The value is read as a long and then narrowed, so anything outside the int
                    // range wraps; for example, 4294967297 becomes 1.
                    result.type = (int) in.nextLong();
                    break;
                case "elements":
                    result.elements = elementsAdapter.read(in);
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
