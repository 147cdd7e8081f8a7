/*
 * Converts HintModel to and from JSON by hand instead of by reflection, handling the tip,
 * sendApproval and expenseControl keys. The Gson and type token passed to the constructor are not
 * used.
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
public class HintModelTypeAdapter extends TypeAdapter<HintModel> {
    public HintModelTypeAdapter(Gson gson, TypeToken<HintModel> typeToken) {
    }

    public void write(JsonWriter jsonWriter, HintModel object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        // Null strings are left out entirely, while sendApproval is a primitive and is always
        // written, so a default hint serializes as {"sendApproval":false}.
        if (object.tip != null) {
            jsonWriter.name("tip");
            jsonWriter.value((String) object.tip);
        }
        jsonWriter.name("sendApproval");
        jsonWriter.value(object.sendApproval);
        if (object.expenseControl != null) {
            jsonWriter.name("expenseControl");
            jsonWriter.value((String) object.expenseControl);
        }
        jsonWriter.endObject();
    }

    public HintModel read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        HintModel object = new HintModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // 65535 marks a key that matched no field; it falls through both switches to
            // skipValue, so unknown keys are ignored rather than failing the read.
            char c = 65535;
            // Switching on the hash code narrows the name to one candidate, and the equals check
            // on each branch rules out a different key that happens to share that hash.
            switch (name.hashCode()) {
                case 114843:
                    if (!name.equals("tip"))
                        break;
                    c = 0;
                    break;
                case 804364773:
                    if (!name.equals("expenseControl"))
                        break;
                    c = 2;
                    break;
                case 1607569899:
                    if (!name.equals("sendApproval"))
                        break;
                    c = 1;
                    break;
            }
            switch (c) {
                case 0:
                    object.tip = jsonReader.nextString();
                    // continue moves on to the next key so that the value just consumed is not
                    // skipped a second time.
                    continue;
                case 1:
                    object.sendApproval = jsonReader.nextBoolean();
                    continue;
                case 2:
                    object.expenseControl = jsonReader.nextString();
                    continue;
            }
            jsonReader.skipValue();
        }
        jsonReader.endObject();
        return object;
    }
}
