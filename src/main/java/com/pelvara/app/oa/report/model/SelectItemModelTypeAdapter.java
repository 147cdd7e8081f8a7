/*
 * Converts a SelectItemModel to and from a JSON object with the keys selectedItem and addContent.
 * write always emits selectedItem and adds addContent only when it is non-null. read accepts
 * either key in any order, skips any others, and leaves missing fields at 0 or null.
 */
package com.pelvara.app.oa.report.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class SelectItemModelTypeAdapter extends TypeAdapter<SelectItemModel> {

  /**
   * No nested adapters are needed, because both fields are written and read directly as JSON
   * primitives.
   */
  public SelectItemModelTypeAdapter(Gson gson, TypeToken<SelectItemModel> typeToken) {
  }

  @Override public void write(JsonWriter writer, SelectItemModel model) throws IOException {
    if (model == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    writer.name("selectedItem");
    writer.value(model.selectedItem);
    if (model.addContent != null) {
      writer.name("addContent");
      writer.value(model.addContent);
    }
    writer.endObject();
  }

  @Override public SelectItemModel read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    SelectItemModel model = new SelectItemModel();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "selectedItem": {
          // nextLong also accepts a quoted number, so "selectedItem":"2" is read as 2 before the
          // cast to int.
          model.selectedItem = (int)reader.nextLong();
          break;
        }

        case "addContent": {
          model.addContent = reader.nextString();
          break;
        }

        default: {
          reader.skipValue();
          break;
        }
      }
    }
    reader.endObject();
    return model;
  }
}
