/*
 * A Gson TypeAdapter that writes a TimeValuePair as {"start": n, "end": n} and reads it back by
 * field name, in any key order.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class TimeValuePairTypeAdapter extends TypeAdapter<TimeValuePair> {

    private final TypeAdapter<Long> longAdapter;

    public TimeValuePairTypeAdapter(Gson gson, TypeToken<TimeValuePair> typeToken) {
        // Both fields use the long adapter taken from the passed Gson instance, so any long
        // serialization policy set on that Gson applies when writing.
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter out, TimeValuePair value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        out.name("start");
        longAdapter.write(out, value.getStart());
        out.name("end");
        longAdapter.write(out, value.getEnd());
        out.endObject();
    }

    @Override
    public TimeValuePair read(JsonReader in) throws IOException {
        // A JSON null yields a null pair, not a pair with zero ends.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Fields missing from the JSON stay 0, and keys other than start and end are skipped, so
        // extra keys do not make parsing fail.
        TimeValuePair mocked = new TimeValuePair();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "start":
                    mocked.start = in.nextLong();
                    break;
                case "end":
                    mocked.end = in.nextLong();
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return mocked;
    }
}
