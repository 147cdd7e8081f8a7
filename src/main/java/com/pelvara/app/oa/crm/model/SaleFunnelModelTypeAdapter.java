/*
 * Converts SaleFunnelModel to and from JSON with Gson's streaming reader and writer, field by
 * field. write always emits the three int fields and emits the two strings only when they are
 * non-null. read fills a new instance from whatever keys appear, in any order, and skips unknown
 * keys.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
@SuppressWarnings("all")
public class SaleFunnelModelTypeAdapter extends TypeAdapter<SaleFunnelModel> {
    /**
     * Takes no state from Gson; both arguments go unused.
     */
    public SaleFunnelModelTypeAdapter(Gson gson, TypeToken<SaleFunnelModel> typeToken) {

    }

    @Override
    public void write(JsonWriter out, SaleFunnelModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("progress");
        out.value(value.progress);
        out.name("percentage");
        out.value(value.percentage);
        // A null string is omitted rather than written as null, so read leaves that field null on
        // the way back.
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        out.name("count");
        out.value(value.count);
        if (value.expectedAmount != null) {
            out.name("expectedAmount");
            out.value(value.expectedAmount);
        }
        out.endObject();
    }

    @Override
    public SaleFunnelModel read(JsonReader in) throws IOException {
        // A JSON null yields a null model, matching what write emits for a null value.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        SaleFunnelModel target = new SaleFunnelModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "progress":
                    // Numbers are read as long and narrowed, so a value beyond int range wraps;
                    // 4294967297 becomes 1. A fractional number makes nextLong throw.
                    target.progress = (int) in.nextLong();
                    break;
                case "percentage":
                    target.percentage = (int) in.nextLong();
                    break;
                case "name":
                    // nextString also accepts a number token and returns it as text, but a JSON
                    // null here throws.
                    target.name = in.nextString();
                    break;
                case "count":
                    target.count = (int) in.nextLong();
                    break;
                case "expectedAmount":
                    target.expectedAmount = in.nextString();
                    break;
                // Keys not listed above are skipped, so extra fields in the input do not break
                // parsing.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return target;
    }

}
