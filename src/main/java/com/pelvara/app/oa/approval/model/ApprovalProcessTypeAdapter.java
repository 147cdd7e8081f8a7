/*
 * Converts ApprovalProcess objects to and from JSON for Gson, field by field, through a streaming
 * JsonWriter and JsonReader. The constructor asks the Gson instance once for adapters for the
 * user-info and list fields, and write and read then hand those fields to them. Numbers, the
 * boolean and the process type go straight through the stream. Reference fields that are null are
 * left out on write. On read, keys are accepted in any order and unknown keys are skipped.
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
import java.util.List;

@WbgGsonGenerated
public class ApprovalProcessTypeAdapter extends TypeAdapter<ApprovalProcess> {

    /**
     * Each adapter is fetched once in the constructor and reused for every object, so write and
     * read never look one up per call.
     */
    private final TypeAdapter<List<UserMeta>> multiIdsInfoAdapter;
    private final TypeAdapter<List<Long>> multiIdsAdapter;
    private final TypeAdapter<UserMeta> idInfoAdapter;
    private final TypeAdapter<Long> longAdapter;

    public ApprovalProcessTypeAdapter(Gson gson, TypeToken<ApprovalProcess> type) {
        // Builds the parameterized type List<UserMeta> so Gson returns a list adapter that knows
        // its element type; the cast is unchecked because getAdapter only sees a plain Type.
        this.multiIdsInfoAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.multiIdsAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.idInfoAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter jsonWriter,
                      ApprovalProcess object) throws IOException {
        // A null object becomes a JSON null literal, and read turns that literal back into null.
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();

        jsonWriter.name("id");
        longAdapter.write(jsonWriter, object.id);

        // The list and object fields are written only when non-null, while id, processType and
        // authRequired are written unconditionally.
        if (object.multiIds != null) {
            jsonWriter.name("multiIds");
            multiIdsAdapter.write(jsonWriter, object.multiIds);
        }

        jsonWriter.name("processType");
        jsonWriter.value(object.processType);

        if (object.idInfo != null) {
            jsonWriter.name("idInfo");
            idInfoAdapter.write(jsonWriter, object.idInfo);
        }

        jsonWriter.name("authRequired");
        jsonWriter.value(object.authRequired);

        if (object.multiIdsInfo != null) {
            jsonWriter.name("multiIdsInfo");
            multiIdsInfoAdapter.write(jsonWriter, object.multiIdsInfo);
        }

        jsonWriter.endObject();
    }

    @Override
    public ApprovalProcess read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // Fields missing from the JSON keep whatever the no-argument constructor leaves in them,
        // and a key that appears twice ends with its last value.
        ApprovalProcess object = new ApprovalProcess();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String _name = jsonReader.nextName();
            switch (_name) {
                case "id": {
                    // Unlike write, which goes through longAdapter, id is read directly with
                    // nextLong.
                    object.id = jsonReader.nextLong();
                    break;
                }

                case "multiIds": {
                    object.multiIds = multiIdsAdapter.read(jsonReader);
                    break;
                }

                case "processType": {
                    // The value is read as a long and then narrowed, so anything outside the int
                    // range wraps: 4294967297 (2^32 + 1) becomes 1.
                    object.processType = (int) jsonReader.nextLong();
                    break;
                }

                case "idInfo": {
                    object.idInfo = idInfoAdapter.read(jsonReader);
                    break;
                }

                case "authRequired": {
                    object.authRequired = jsonReader.nextBoolean();
                    break;
                }

                case "multiIdsInfo": {
                    object.multiIdsInfo = multiIdsInfoAdapter.read(jsonReader);
                    break;
                }

                default: {
                    // skipValue consumes the whole value, including nested arrays or objects, so
                    // the loop is positioned on the next name.
                    jsonReader.skipValue();
                }
            }
        }
        jsonReader.endObject();
        return object;
    }
}
