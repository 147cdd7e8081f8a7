/*
 * Converts ApprovalReviews to and from JSON for Gson, using two list adapters that are built once
 * in the constructor. Write emits only the non-null lists, in a fixed order: items first, then
 * emptyMRIds. Read fills a fresh instance from keys in any order and ignores keys it does not
 * know. A JSON null at the top level maps to a null object in both directions.
 */
package com.pelvara.app.oa.approval.model;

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
public class ApprovalReviewsTypeAdapter extends TypeAdapter<ApprovalReviews> {

    private final TypeAdapter<List<ApprovalFlow>> approvalFlowListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;

    public ApprovalReviewsTypeAdapter(Gson gson, TypeToken<ApprovalReviews> type) {
        // The parameterized List<ApprovalFlow> type tells Gson which element adapter the list
        // adapter should use for each entry.
        this.approvalFlowListAdapter = (TypeAdapter<List<ApprovalFlow>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ApprovalFlow.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    }

    @Override
    public void write(JsonWriter jsonWriter,
                      ApprovalReviews object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();

        // A null list is omitted rather than written as null. An empty list is still written, as
        // [].
        if (object.items != null) {
            jsonWriter.name("items");
            approvalFlowListAdapter.write(jsonWriter, object.items);
        }

        if (object.emptyMRIds != null) {
            jsonWriter.name("emptyMRIds");
            stringListAdapter.write(jsonWriter, object.emptyMRIds);
        }

        jsonWriter.endObject();
    }

    @Override
    public ApprovalReviews read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // A list whose key is absent stays null on the new instance, so callers must handle null
        // as well as empty.
        ApprovalReviews object = new ApprovalReviews();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String _name = jsonReader.nextName();
            switch (_name) {
                case "items": {
                    object.items = approvalFlowListAdapter.read(jsonReader);
                    break;
                }

                case "emptyMRIds": {
                    object.emptyMRIds = stringListAdapter.read(jsonReader);
                    break;
                }

                default: {
                    // Unknown keys are skipped whole so that reading stays aligned on the next
                    // name.
                    jsonReader.skipValue();
                }
            }
        }
        jsonReader.endObject();
        return object;
    }
}
