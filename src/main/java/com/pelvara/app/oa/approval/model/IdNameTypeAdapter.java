/*
 * Converts IdName to and from a JSON object whose keys are its six field names. The five string
 * fields are handled here, and the leadersInfo list goes to an adapter looked up once in the
 * constructor. Writing puts out only the fields that are set, in a fixed order. Reading starts
 * from an empty IdName and fills each field whose key it meets, so a missing key leaves its field
 * null. A JSON null stands for a null IdName in both directions.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Gson adapter for IdName that reads and writes fields by key name, so a project or task goes out
 * whole also through a Gson that only takes exposed fields (the reimbursement form's).
 */
@WbgGsonGenerated
public class IdNameTypeAdapter extends TypeAdapter<IdName> {

    /**
     * Comes from the Gson passed in, so the leaders' list is written and read by whatever adapter
     * that Gson has for ArrayList<UserMeta>.
     */
    private final TypeAdapter<ArrayList<UserMeta>> leadersInfoAdapter;

    public IdNameTypeAdapter(Gson gson, TypeToken<IdName> type) {
        // The parameterized type ArrayList<UserMeta> is assembled at run time because a class
        // literal cannot carry a type argument.
        this.leadersInfoAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
    }

    @Override
    public void write(JsonWriter jsonWriter, IdName object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        // The object is opened even when every field is null, which writes {}.
        jsonWriter.beginObject();
        // Fields that are null are left out rather than written as JSON null.
        if (object.id != null) {
            jsonWriter.name("id");
            jsonWriter.value(object.id);
        }
        if (object.name != null) {
            jsonWriter.name("name");
            jsonWriter.value(object.name);
        }
        if (object.userName != null) {
            jsonWriter.name("userName");
            jsonWriter.value(object.userName);
        }
        if (object.predictWorkload != null) {
            jsonWriter.name("predictWorkload");
            jsonWriter.value(object.predictWorkload);
        }
        if (object.leadersInfo != null) {
            jsonWriter.name("leadersInfo");
            leadersInfoAdapter.write(jsonWriter, object.leadersInfo);
        }
        if (object.treePath != null) {
            jsonWriter.name("treePath");
            jsonWriter.value(object.treePath);
        }
        jsonWriter.endObject();
    }

    @Override
    public IdName read(JsonReader jsonReader) throws IOException {
        // A JSON null in place of the object is consumed and gives null, so the reader stands
        // after it.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // Every field starts null, and each key read overwrites its field, so a key that occurs
        // twice keeps its last value.
        IdName object = new IdName();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String _name = jsonReader.nextName();
            switch (_name) {
                case "id": {
                    object.id = readString(jsonReader);
                    break;
                }
                case "name": {
                    object.name = readString(jsonReader);
                    break;
                }
                case "userName": {
                    object.userName = readString(jsonReader);
                    break;
                }
                case "predictWorkload": {
                    object.predictWorkload = readString(jsonReader);
                    break;
                }
                case "leadersInfo": {
                    object.leadersInfo = leadersInfoAdapter.read(jsonReader);
                    break;
                }
                case "treePath": {
                    object.treePath = readString(jsonReader);
                    break;
                }
                // Any other key is skipped together with its nested value.
                default: {
                    jsonReader.skipValue();
                }
            }
        }
        jsonReader.endObject();
        return object;
    }

    /** A JSON null gives null; a number or boolean is kept as its text, as Gson's String adapter does. */
    private static String readString(JsonReader jsonReader) throws IOException {
        JsonToken token = jsonReader.peek();
        if (token == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return Boolean.toString(jsonReader.nextBoolean());
        }
        // Any other token goes to nextString, which returns a string or number as text and throws
        // IllegalStateException for an object or array.
        return jsonReader.nextString();
    }
}
