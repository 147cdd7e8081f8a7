/*
 * Converts ExpenseTypeCheck.TypeModel to and from a JSON object with an expense type id and an
 * amount. Write leaves out a null id but always writes the amount. Read takes the two keys in any
 * order and skips all others.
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
public class ExpenseTypeCheck$TypeModelTypeAdapter extends TypeAdapter<ExpenseTypeCheck.TypeModel> {

    /**
     * Both fields are handled straight through the stream, so the constructor needs no other
     * adapters and ignores its arguments.
     */
    public ExpenseTypeCheck$TypeModelTypeAdapter(Gson gson, TypeToken<ExpenseTypeCheck.TypeModel> type) {
    }

    @Override
    public void write(JsonWriter jsonWriter,
                      ExpenseTypeCheck.TypeModel object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();

        if (object.expenseTypeId != null) {
            jsonWriter.name("expenseTypeId");
            jsonWriter.value(object.expenseTypeId);
        }

        // money is a primitive double and is always written; JsonWriter rejects NaN or infinite
        // values unless it is lenient.
        jsonWriter.name("money");
        jsonWriter.value(object.money);

        jsonWriter.endObject();
    }

    @Override
    public ExpenseTypeCheck.TypeModel read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        ExpenseTypeCheck.TypeModel object = new ExpenseTypeCheck.TypeModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String _name = jsonReader.nextName();
            switch (_name) {
                case "expenseTypeId": {
                    // nextString also accepts a numeric token and returns its text, but a JSON
                    // null here throws IllegalStateException.
                    object.expenseTypeId = jsonReader.nextString();
                    break;
                }

                case "money": {
                    // nextDouble also parses a quoted number such as "12.5". A missing key leaves
                    // money at 0.0.
                    object.money = jsonReader.nextDouble();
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
