/*
 * Converts a pair of contract amount rows to and from a JSON object with optional newSpec and
 * oldSpec keys. Both sides go through one ContractSpec adapter, fetched from the Gson instance
 * when this adapter is built. Writing leaves out a null side, and reading leaves an absent side
 * null and skips unknown keys. An empty object therefore reads back as a pair with both sides
 * null.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ContractSpecDiffModelTypeAdapter extends TypeAdapter<ContractSpecDiffModel> {
    /**
     * One delegate serves both sides because they share the ContractSpec type.
     */
    private final TypeAdapter<ContractSpec> contractSpecAdapter;
    public ContractSpecDiffModelTypeAdapter(Gson gson, TypeToken<ContractSpecDiffModel> type) {
        contractSpecAdapter = gson.getAdapter(TypeToken.get(ContractSpec.class));
    }

    @Override
    public void write(JsonWriter out, ContractSpecDiffModel value) throws IOException {
        // A null pair is written as JSON null and read back as null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // A missing side is left out rather than written as null, so read only ever passes real
        // objects to the delegate.
        if (null != value.newSpec) {
            out.name("newSpec");
            contractSpecAdapter.write(out, value.newSpec);
        }
        if (null != value.oldSpec) {
            out.name("oldSpec");
            contractSpecAdapter.write(out, value.oldSpec);
        }
        out.endObject();
    }

    @Override
    public ContractSpecDiffModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ContractSpecDiffModel result = new ContractSpecDiffModel();
        in.beginObject();
        // Keys may come in either order; a repeated key overwrites the earlier value.
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "newSpec":
                    result.newSpec = contractSpecAdapter.read(in);
                    break;
                case "oldSpec":
                    result.oldSpec = contractSpecAdapter.read(in);
                    break;
                default:
                    // Unknown keys are skipped with all their nested content.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
