/*
 * Converts EditorCreatedOrSharedListModel to and from JSON by hand with Gson's streaming API. The
 * items array is handed to a Gson adapter for List<EditorModel>, fetched once in the constructor
 * and reused by both write and read.
 */
package com.pelvara.app.oa.editor.model;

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
public class EditorCreatedOrSharedListModelTypeAdapter extends TypeAdapter<EditorCreatedOrSharedListModel> {

    private final TypeAdapter<List<EditorModel>> editorModelListAdapter;

    public EditorCreatedOrSharedListModelTypeAdapter(Gson gson, TypeToken<EditorCreatedOrSharedListModel> type) {
        // A runtime parameterized List<EditorModel> type makes Gson return a list adapter that
        // converts each element with Gson's adapter for EditorModel; List.class alone would lose
        // the element type.
        this.editorModelListAdapter = (TypeAdapter<List<EditorModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, EditorModel.class)));
    }

    @Override
    public void write(final JsonWriter writer, final EditorCreatedOrSharedListModel value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // A null items list is left out rather than written as JSON null, and reading such JSON
        // back leaves items null.
        if (null != value.items) {
            writer.name("items");
            editorModelListAdapter.write(writer, value.items);
        }
        // total has no null state and is always written, as 0 when unset.
        writer.name("total");
        writer.value((long) value.total);
        writer.endObject();
    }

    @Override
    public EditorCreatedOrSharedListModel read(final JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        EditorCreatedOrSharedListModel object_ = new EditorCreatedOrSharedListModel();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "items":
                    object_.items = editorModelListAdapter.read(reader);
                    break;
                case "total":
                    // nextLong accepts a number or a numeric string, and the cast truncates values
                    // outside int range.
                    object_.total = (int) reader.nextLong();
                    break;
                default:
                    // Unknown keys are consumed whole so the loop stays on the next name, and a
                    // missing total stays 0.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return object_;
    }
}
