/*
 * Converts ContractSubPersonModel to and from a JSON object with a single field, "subordinate".
 * The array is delegated to a List<Long> adapter that Gson builds once in the constructor. Write
 * omits the field when the list is null, which produces {}. Read skips other names, returns null
 * for a JSON null, and leaves subordinate null when the field is absent.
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

@WbgGsonGenerated
public class ContractSubPersonModelTypeAdapter extends TypeAdapter<ContractSubPersonModel> {

    private final TypeAdapter<java.util.List<java.lang.Long>> subordinateAdapter;

    public ContractSubPersonModelTypeAdapter(Gson gson, TypeToken<ContractSubPersonModel> typeToken) {
        super();
        // The parameterized type has no owner because List is a top-level type; the cast is needed
        // because the token is built from a runtime Type.
        this.subordinateAdapter = (TypeAdapter<java.util.List<java.lang.Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
    }

    public void write(JsonWriter out, ContractSubPersonModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.subordinate != null) {
            out.name("subordinate");
            subordinateAdapter.write(out, value.subordinate);
        }
        out.endObject();
    }

    public ContractSubPersonModel read(JsonReader in) throws IOException {
        if (in.peek() == com.google.gson.stream.JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ContractSubPersonModel result = new ContractSubPersonModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "subordinate":
                    // Each array element is decoded by Gson's Long handling, so the resulting list
                    // holds boxed Long values.
                    result.subordinate = subordinateAdapter.read(in);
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
