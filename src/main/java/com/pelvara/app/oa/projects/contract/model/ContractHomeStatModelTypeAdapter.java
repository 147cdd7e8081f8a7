/*
 * Converts the contract home statistics model to and from a flat JSON object of three integer
 * counts: contractCount, payRecordCount and invoiceCount. The constructor ignores its Gson and
 * type arguments because no nested types need delegate adapters. Writing always emits all three
 * counts, since int fields cannot be absent. Reading leaves any missing count at 0 and skips
 * unknown keys.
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
public class ContractHomeStatModelTypeAdapter extends TypeAdapter<ContractHomeStatModel> {
    public ContractHomeStatModelTypeAdapter(Gson gson, TypeToken<ContractHomeStatModel> type) {
    }

    @Override
    public void write(JsonWriter out, ContractHomeStatModel value) throws IOException {
        // A null model is written as JSON null, and read returns null for it, so null round-trips.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("contractCount");
        out.value(value.contractCount);
        out.name("payRecordCount");
        out.value(value.payRecordCount);
        out.name("invoiceCount");
        out.value(value.invoiceCount);
        out.endObject();
    }

    @Override
    public ContractHomeStatModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ContractHomeStatModel result = new ContractHomeStatModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "contractCount":
                    // The reader parses a long and narrows it to int, so out-of-range input wraps
                    // silently; for example, 4294967297 becomes 1.
                    result.contractCount = (int) in.nextLong();
                    break;
                case "payRecordCount":
                    result.payRecordCount = (int) in.nextLong();
                    break;
                case "invoiceCount":
                    result.invoiceCount = (int) in.nextLong();
                    break;
                default:
                    // Unknown keys are skipped whole, nested values included, so newer server
                    // fields do not break parsing.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
