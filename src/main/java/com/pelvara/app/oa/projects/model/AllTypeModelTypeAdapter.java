/*
 * Reads and writes AllTypeModel as a JSON object. The numberInfo field is delegated to the
 * NumberInfo adapter Gson supplies, and id goes through Gson's long adapter on write. Write always
 * emits id and type, and emits name and numberInfo only when they are non-null. Read takes the
 * fields in any order, skips unknown names, and returns null for a JSON null.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class AllTypeModelTypeAdapter extends TypeAdapter<AllTypeModel> {

    private final TypeAdapter<com.pelvara.app.oa.projects.model.AllTypeModel.NumberInfo> numberInfoAdapter;
    private final TypeAdapter<Long> longAdapter;

    public AllTypeModelTypeAdapter(Gson gson, TypeToken<AllTypeModel> typeToken) {
        super();
        this.numberInfoAdapter = gson.getAdapter(TypeToken.get(com.pelvara.app.oa.projects.model.AllTypeModel.NumberInfo.class));
        // Using Gson's primitive long adapter means any long serialization policy configured on
        // this Gson applies to id on write, while read uses nextLong directly.
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    public void write(JsonWriter out, AllTypeModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("id");
        longAdapter.write(out, value.id);
        out.name("type");
        out.value(value.type);
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        if (value.numberInfo != null) {
            out.name("numberInfo");
            numberInfoAdapter.write(out, value.numberInfo);
        }
        out.endObject();
    }

    public AllTypeModel read(JsonReader in) throws IOException {
        if (in.peek() == com.google.gson.stream.JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        AllTypeModel result = new AllTypeModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "id":
                    // nextLong also accepts a numeric JSON string, so an id written as a string
                    // such as "42" still reads back as 42.
                    result.id = in.nextLong();
                    break;
                case "type":
                    // Narrowed from long, so an out-of-range type wraps instead of failing.
                    result.type = (int) in.nextLong();
                    break;
                case "name":
                    // name must be a JSON string or number, or a JSON null, which leaves name null.
                    if (in.peek() == com.google.gson.stream.JsonToken.NULL) {
                        in.nextNull();
                    } else {
                        result.name = in.nextString();
                    }
                    break;
                case "numberInfo":
                    // A JSON null here yields a null numberInfo, through the NumberInfo adapter's
                    // own null check.
                    result.numberInfo = numberInfoAdapter.read(in);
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
