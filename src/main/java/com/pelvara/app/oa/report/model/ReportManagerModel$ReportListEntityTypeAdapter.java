/*
 * Converts a ReportListEntity to and from a JSON object that holds a total count and an items
 * array. The constructor asks the Gson instance for a List<ItemsEntity> adapter. That adapter
 * handles the array and passes each element to whatever adapter Gson has for ItemsEntity. write
 * always emits total and emits items only when the list is non-null. read takes keys in any order,
 * skips unknown ones, and leaves items null when the key is absent.
 */
package com.pelvara.app.oa.report.model;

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
public class ReportManagerModel$ReportListEntityTypeAdapter extends TypeAdapter<ReportManagerModel.ReportListEntity> {

  private final TypeAdapter<List<ReportManagerModel.ReportListEntity.ItemsEntity>> itemsAdapter;

  public ReportManagerModel$ReportListEntityTypeAdapter(Gson gson, TypeToken<ReportManagerModel.ReportListEntity> typeToken) {
    // The parameterized type is built at runtime because a class literal cannot carry the element
    // type. The unchecked cast is needed because getAdapter on that token returns an adapter of
    // unknown type.
    itemsAdapter = (TypeAdapter<List<ReportManagerModel.ReportListEntity.ItemsEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ReportManagerModel.ReportListEntity.ItemsEntity.class)));
  }

  @Override public void write(JsonWriter writer, ReportManagerModel.ReportListEntity model) throws IOException {
    if (model == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    writer.name("total");
    writer.value(model.total);
    if (model.items != null) {
      writer.name("items");
      itemsAdapter.write(writer, model.items);
    }
    writer.endObject();
  }

  @Override public ReportManagerModel.ReportListEntity read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    ReportManagerModel.ReportListEntity model = new ReportManagerModel.ReportListEntity();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "total": {
          model.total = (int)reader.nextLong();
          break;
        }

        case "items": {
          model.items = itemsAdapter.read(reader);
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
