/*
 * Converts NotificationListData to and from a JSON object with "total" and "items", reading keys
 * in any order and skipping unknown ones. items passes through Gson's adapter for
 * List<NotificationData>.
 */
package com.pelvara.app.oa.notification.model;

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
public class NotificationListDataTypeAdapter extends TypeAdapter<NotificationListData> {
  private final TypeAdapter<List<NotificationData>> itemsAdapter;

  @SuppressWarnings("unchecked")
  public NotificationListDataTypeAdapter(Gson gson, TypeToken<NotificationListData> type) {
    // The List type is built at runtime and the resulting wildcard adapter is cast, which is why
    // the unchecked warning is suppressed.
    this.itemsAdapter = (TypeAdapter<List<NotificationData>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NotificationData.class)));
  }

  @Override
  public void write(JsonWriter writer, NotificationListData value) throws IOException {
    if (value == null) {
      writer.nullValue();

      return;
    }

    writer.beginObject();
    // Both fields are left out when null, so an empty NotificationListData is written as {}.
    if (value.total != null) {
      writer.name("total");
      writer.value(value.total);
    }
    if (value.items != null) {
      writer.name("items");
      itemsAdapter.write(writer, value.items);
    }
    writer.endObject();
  }

  @Override
  public NotificationListData read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();

      return null;
    }

    NotificationListData result = new NotificationListData();

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "total":
          // total is a String here, so a numeric "total": 25 is read as "25"; a JSON null throws
          // IllegalStateException.
          result.total = reader.nextString();
          break;
        case "items":
          result.items = itemsAdapter.read(reader);
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();

    return result;
  }
}
