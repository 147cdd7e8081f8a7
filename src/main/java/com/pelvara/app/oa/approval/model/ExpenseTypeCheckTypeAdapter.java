/*
 * Converts ExpenseTypeCheck to and from JSON for Gson. Write emits the non-null fields in a fixed
 * order, projectId first and then the list. Read fills a new instance from keys in any order,
 * passes the list to an adapter that Gson resolves for the entry type, and skips unknown keys. A
 * JSON null maps to a null object both ways.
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
public class ExpenseTypeCheckTypeAdapter extends TypeAdapter<ExpenseTypeCheck> {

    private final TypeAdapter<List<ExpenseTypeCheck.TypeModel>> typeModelListAdapter;

    public ExpenseTypeCheckTypeAdapter(Gson gson, TypeToken<ExpenseTypeCheck> type) {
        // Requesting List<ExpenseTypeCheck.TypeModel> lets Gson pick the registered adapter for
        // each entry while it builds the list.
        this.typeModelListAdapter = (TypeAdapter<List<ExpenseTypeCheck.TypeModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ExpenseTypeCheck.TypeModel.class)));
    }

    @Override
    public void write(JsonWriter jsonWriter,
                      ExpenseTypeCheck object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();

        // Null fields are left out rather than written as null, so an object with both fields null
        // becomes {}.
        if (object.projectId != null) {
            jsonWriter.name("projectId");
            jsonWriter.value(object.projectId);
        }

        if (object.expenseTypeIdAndMoneyList != null) {
            jsonWriter.name("expenseTypeIdAndMoneyList");
            typeModelListAdapter.write(jsonWriter, object.expenseTypeIdAndMoneyList);
        }

        jsonWriter.endObject();
    }

    @Override
    public ExpenseTypeCheck read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // Fields absent from the JSON stay null, and a key that appears twice ends with its last
        // value.
        ExpenseTypeCheck object = new ExpenseTypeCheck();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String _name = jsonReader.nextName();
            switch (_name) {
                case "projectId": {
                    object.projectId = jsonReader.nextString();
                    break;
                }

                case "expenseTypeIdAndMoneyList": {
                    object.expenseTypeIdAndMoneyList = typeModelListAdapter.read(jsonReader);
                    break;
                }

                default: {
                    jsonReader.skipValue();
                }
            }
        }
        jsonReader.endObject();
        return object;
    }
}
