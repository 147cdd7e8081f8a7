/*
 * Maps one like entry between a JSON object and the Liker class with Gson. The three string fields
 * are read and written directly, and the nested user metadata goes to an adapter obtained once in
 * the constructor. Reading accepts keys in any order, while writing emits them in a fixed order
 * and omits null fields.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class BasicDetailModel$LikerTypeAdapter extends TypeAdapter<BasicDetailModel.Liker> {

    private final TypeAdapter<UserMeta> userMetaAdapter;

    public BasicDetailModel$LikerTypeAdapter(Gson gson, TypeToken<BasicDetailModel.Liker> type) {
        // The adapter comes from the Gson instance passed in, so whatever that instance resolves
        // for UserMeta handles the nested object.
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    }

    @Override
    public void write(JsonWriter out, BasicDetailModel.Liker value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // Keys go out as id, createdById, createdAt, createdByIdInfo, which differs from the field
        // order in Liker. Reading does not depend on either order.
        out.beginObject();
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.createdById != null) {
            out.name("createdById");
            out.value(value.createdById);
        }
        if (value.createdAt != null) {
            out.name("createdAt");
            out.value(value.createdAt);
        }
        if (value.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, value.createdByIdInfo);
        }
        out.endObject();
    }

    @Override
    public BasicDetailModel.Liker read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        BasicDetailModel.Liker value = new BasicDetailModel.Liker();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
            case "id":
                // nextString also accepts a JSON number and returns its text, so an id sent as 15
                // is stored as "15". A JSON null here makes nextString throw instead.
                value.id = in.nextString();
                break;
            case "createdById":
                value.createdById = in.nextString();
                break;
            case "createdAt":
                value.createdAt = in.nextString();
                break;
            case "createdByIdInfo":
                // The nested object is read by the UserMeta adapter, which consumes the whole
                // value, including a JSON null if that adapter accepts it.
                value.createdByIdInfo = userMetaAdapter.read(in);
                break;
            default:
                // Unknown keys are skipped with their full value, nested parts included.
                in.skipValue();
                break;
            }
        }
        in.endObject();
        return value;
    }
}
