/*
 * Converts HistoryNotification to and from a JSON object with "total" and "items" keys, reading
 * the fields by name in any order instead of by reflection. The items list goes through a Gson
 * adapter for List<NotificationData>, fetched once in the constructor.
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
public class HistoryNotificationTypeAdapter extends TypeAdapter<HistoryNotification> {
  private final TypeAdapter<List<NotificationData>> itemsAdapter;

  @SuppressWarnings("unchecked")
  public HistoryNotificationTypeAdapter(Gson gson, TypeToken<HistoryNotification> type) {
    // TypeToken.get on a Type built at runtime returns a wildcard token, so the adapter must be
    // cast to the List type. Gson supplies its collection adapter, which reads a JSON array one
    // element at a time.
    this.itemsAdapter = (TypeAdapter<List<NotificationData>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NotificationData.class)));
  }

  @Override
  public void write(JsonWriter writer, HistoryNotification value) throws IOException {
    if (value == null) {
      writer.nullValue();

      return;
    }

    writer.beginObject();
    writer.name("total");
    // total is a primitive, so it is always written, as 0 when unset; a null items list leaves its
    // key out.
    writer.value(value.total);
    if (value.items != null) {
      writer.name("items");
      itemsAdapter.write(writer, value.items);
    }
    writer.endObject();
  }

  @Override
  public HistoryNotification read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();

      return null;
    }

    HistoryNotification result = new HistoryNotification();

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "total":
          // nextLong also parses a quoted number such as "12"; a fractional value throws
          // NumberFormatException.
          result.total = (int) reader.nextLong();
          break;
        case "items":
          result.items = itemsAdapter.read(reader);
          break;
        // Unknown keys are skipped, and a missing key leaves its field at 0 or null.
        default:
          reader.skipValue();
      }
    }
    reader.endObject();

    return result;
  }
}
