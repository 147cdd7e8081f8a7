/*
 * Converts the vote container to and from a JSON object with Gson's streaming calls. Only the
 * "voteList" key is written and read back. The list adapter is fetched once in the constructor and
 * reused by both directions.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;

@WbgGsonGenerated
public class BasicDetailModel$ElementsObjectTypeAdapter extends TypeAdapter<BasicDetailModel.ElementsObject> {

    private final TypeAdapter<ArrayList<VoteModel>> voteListAdapter;

    @SuppressWarnings("unchecked")
    public BasicDetailModel$ElementsObjectTypeAdapter(Gson gson, TypeToken<BasicDetailModel.ElementsObject> type) {
        // Builds the type ArrayList<VoteModel> so Gson returns a collection adapter that hands
        // each element to the VoteModel adapter. A raw ArrayList token would lose the element
        // type.
        voteListAdapter = (TypeAdapter<ArrayList<VoteModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, VoteModel.class)));
    }

    @Override
    public void write(JsonWriter out, BasicDetailModel.ElementsObject value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // A null list is left out instead of being written as a JSON null.
        if (value.voteList != null) {
            out.name("voteList");
            voteListAdapter.write(out, value.voteList);
        }
        out.endObject();
    }

    @Override
    public BasicDetailModel.ElementsObject read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The new object starts with the empty list from its field initializer. Input without a
        // "voteList" key therefore yields an empty list rather than null.
        BasicDetailModel.ElementsObject value = new BasicDetailModel.ElementsObject();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
            case "voteList":
                value.voteList = voteListAdapter.read(in);
                break;
            // Any other key is consumed whole, so the loop stays aligned on the next name.
            default:
                in.skipValue();
                break;
            }
        }
        in.endObject();
        return value;
    }
}
