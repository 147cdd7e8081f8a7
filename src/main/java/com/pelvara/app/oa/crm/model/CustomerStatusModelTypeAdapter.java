/*
 * Converts CustomerStatusModel to and from a JSON object with Gson, with no delegate adapters
 * since every field is a number or a string. write always emits status and count and emits name
 * only when it is not null. read maps each key to a field index in two steps, first by the key's
 * hash code and then by an equals check, and then reads the value for that index; keys it does not
 * know are skipped.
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
public class CustomerStatusModelTypeAdapter extends TypeAdapter<CustomerStatusModel> {
    /**
     * Needs nothing from gson or type, as no nested adapters are used.
     */
    public CustomerStatusModelTypeAdapter(Gson gson, TypeToken<CustomerStatusModel> type) {
    }

    @Override
    public void write(JsonWriter out, CustomerStatusModel value) throws IOException {
        if(value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            out.name("status");
            out.value((long)value.status);
            if(value.name != null) {
                out.name("name");
                out.value(value.name);
            }

            out.name("count");
            out.value((long)value.count);
            out.endObject();
        }
    }

    @Override
    public CustomerStatusModel read(JsonReader in) throws IOException {
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            CustomerStatusModel result_ = new CustomerStatusModel();
            in.beginObject();

            while(in.hasNext()) {
                String name = in.nextName();
                // -1 means no field matched; it reaches the default case, which skips the value.
                byte fieldIndex = -1;
                // Each case constant is only a first filter: the equals check inside confirms the
                // key, so another key with the same hash keeps index -1.
                switch(name.hashCode()) {
                    case -892481550:
                        if(name.equals("status")) {
                            fieldIndex = 0;
                        }
                        break;
                    case 3373707:
                        if(name.equals("name")) {
                            fieldIndex = 1;
                        }
                        break;
                    case 94851343:
                        if(name.equals("count")) {
                            fieldIndex = 2;
                        }
                }

                switch(fieldIndex) {
                    case 0:
                        // The long is narrowed to int, so a value outside the int range wraps;
                        // 4294967297 becomes 1.
                        result_.status = (int)in.nextLong();
                        break;
                    case 1:
                        result_.name = in.nextString();
                        break;
                    case 2:
                        result_.count = (int)in.nextLong();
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
