/*
 * Converts StatisticRankItem objects to and from JSON with Gson's streaming API, key by key,
 * without reflection. The nested principalIdInfo is handed to a UserMeta adapter taken from the
 * same Gson instance, so its format follows whatever that Gson uses for UserMeta. Writing and
 * reading use the same key names.
 */
package com.pelvara.app.oa.crm.model;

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
public class StatisticRankItemTypeAdapter extends TypeAdapter<StatisticRankItem> {
    /**
     * Looked up once in the constructor and reused for every nested principalIdInfo, on both write
     * and read.
     */
    private final TypeAdapter<UserMeta> userMetaAdapter;

    public StatisticRankItemTypeAdapter(Gson gson, TypeToken<StatisticRankItem> typeToken) {
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    }

    @Override
    public void write(JsonWriter out, StatisticRankItem value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("principalId");
        out.value(value.principalId);
        out.name("count");
        out.value(value.count);
        // amount and principalIdInfo are left out of the output when null, while the four numeric
        // keys are always written.
        if (value.amount != null) {
            out.name("amount");
            out.value(value.amount);
        }
        out.name("rating");
        out.value(value.rating);
        out.name("index");
        out.value(value.index);
        if (value.principalIdInfo != null) {
            out.name("principalIdInfo");
            userMetaAdapter.write(out, value.principalIdInfo);
        }
        out.endObject();
    }

    @Override
    public StatisticRankItem read(JsonReader in) throws IOException {
        // A JSON null yields a null item rather than an empty one.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        StatisticRankItem obj = new StatisticRankItem();

        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "principalId":
                    // Integer keys are read as long and narrowed by the cast, so a value beyond
                    // the int range keeps only its low 32 bits, e.g. 4294967297 becomes 1.
                    obj.principalId = (int) in.nextLong();
                    break;
                case "count":
                    obj.count = (int) in.nextLong();
                    break;
                case "amount":
                    // nextString also accepts a JSON number and returns its text, so amount may
                    // arrive quoted or unquoted.
                    obj.amount = in.nextString();
                    break;
                case "rating":
                    obj.rating = (int) in.nextLong();
                    break;
                case "index":
                    obj.index = (int) in.nextLong();
                    break;
                case "principalIdInfo":
                    obj.principalIdInfo = userMetaAdapter.read(in);
                    break;
                // Unknown keys are skipped, and keys absent from the input leave the fields as new
                // StatisticRankItem() set them.
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return obj;
    }
}
