/*
 * Converts a report list item to and from a JSON object with the keys id, createdByIdInfo,
 * createdAt, title, type and content. The constructor takes adapters for UserMeta and long from
 * the Gson instance. write omits the four reference fields when they are null but always writes
 * createdAt and type. read takes keys in any order, skips unknown ones, and leaves absent fields
 * at null or zero.
 */
package com.pelvara.app.oa.report.model;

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
public class ReportManagerModel$ReportListEntity$ItemsEntityTypeAdapter extends TypeAdapter<ReportManagerModel.ReportListEntity.ItemsEntity> {

  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<Long> longAdapter;

  public ReportManagerModel$ReportListEntity$ItemsEntityTypeAdapter(Gson gson, TypeToken<ReportManagerModel.ReportListEntity.ItemsEntity> typeToken) {
    userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override public void write(JsonWriter writer, ReportManagerModel.ReportListEntity.ItemsEntity model) throws IOException {
    if (model == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    if (model.id != null) {
      writer.name("id");
      writer.value(model.id);
    }
    if (model.createdByIdInfo != null) {
      writer.name("createdByIdInfo");
      userMetaAdapter.write(writer, model.createdByIdInfo);
    }
    // On write, createdAt goes through the long adapter that the Gson instance supplies, so that
    // instance's handling of longs applies. On read it uses nextLong directly, which accepts both
    // a number and a quoted numeric string.
    writer.name("createdAt");
    longAdapter.write(writer, model.createdAt);
    if (model.title != null) {
      writer.name("title");
      writer.value(model.title);
    }
    writer.name("type");
    writer.value(model.type);
    if (model.content != null) {
      writer.name("content");
      writer.value(model.content);
    }
    writer.endObject();
  }

  @Override public ReportManagerModel.ReportListEntity.ItemsEntity read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    ReportManagerModel.ReportListEntity.ItemsEntity model = new ReportManagerModel.ReportListEntity.ItemsEntity();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "id": {
          // nextString also returns a JSON number as its text, so an id of 42 is read as "42". An
          // explicit JSON null here throws, because write never emits null for these fields.
          model.id = reader.nextString();
          break;
        }

        case "createdByIdInfo": {
          model.createdByIdInfo = userMetaAdapter.read(reader);
          break;
        }

        case "createdAt": {
          model.createdAt = reader.nextLong();
          break;
        }

        case "title": {
          model.title = reader.nextString();
          break;
        }

        case "type": {
          // The value is parsed as a long and then narrowed to int, so a value such as 3 passes
          // through unchanged.
          model.type = (int)reader.nextLong();
          break;
        }

        case "content": {
          model.content = reader.nextString();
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
