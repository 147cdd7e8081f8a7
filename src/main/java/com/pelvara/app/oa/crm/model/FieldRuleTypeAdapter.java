/*
 * Converts FieldRule to and from a JSON object with Gson. The constructor gets a delegate adapter
 * for the options list once, and write and read reuse it. write omits field, fieldName and options
 * when null but always writes required and hidden as numbers. read fills fields by key, skips
 * unknown keys and leaves missing ones at their defaults.
 */
package com.pelvara.app.oa.crm.model;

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
public class FieldRuleTypeAdapter extends TypeAdapter<FieldRule> {
    private final TypeAdapter<List<DictItem>> optionsAdapter;

    @SuppressWarnings("unchecked")
    public FieldRuleTypeAdapter(Gson gson, TypeToken<FieldRule> type) {
        // List<DictItem> is built at run time since a class literal cannot carry type arguments;
        // how each DictItem is read or written is up to whatever adapter gson returns.
        this.optionsAdapter = (TypeAdapter<List<DictItem>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, DictItem.class)));
    }

    @Override
    public void write(JsonWriter out, FieldRule value) throws IOException {
        if(value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            if(value.field != null) {
                out.name("field");
                out.value(value.field);
            }

            if(value.fieldName != null) {
                out.name("fieldName");
                out.value(value.fieldName);
            }

            // Written even when 0, unlike the string fields, so these keys are always present.
            out.name("required");
            out.value((long)value.required);
            out.name("hidden");
            out.value((long)value.hidden);
            if(value.options != null) {
                out.name("options");
                this.optionsAdapter.write(out, value.options);
            }

            out.endObject();
        }
    }

    @Override
    public FieldRule read(JsonReader in) throws IOException {
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            FieldRule result_ = new FieldRule();
            in.beginObject();

            while(in.hasNext()) {
                switch(in.nextName()) {
                    case "field":
                        // nextString accepts a string or a number token; a JSON null here throws
                        // IllegalStateException, so this key must hold text when present.
                        result_.field = in.nextString();
                        break;
                    case "fieldName":
                        result_.fieldName = in.nextString();
                        break;
                    case "required":
                        // The long is narrowed to int, so a value outside the int range wraps.
                        result_.required = (int)in.nextLong();
                        break;
                    case "hidden":
                        result_.hidden = (int)in.nextLong();
                        break;
                    case "options":
                        result_.options = this.optionsAdapter.read(in);
                        break;
                    default:
                        in.skipValue();
                }
            }

            in.endObject();
            return result_;
        }
    }
}
