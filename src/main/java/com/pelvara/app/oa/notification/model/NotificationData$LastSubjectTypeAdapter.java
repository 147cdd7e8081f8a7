/*
 * Converts NotificationData.LastSubject to and from a JSON object with "createdByIdInfo",
 * "createdAt" and "operation" keys. The user object goes through Gson's UserMeta adapter;
 * createdAt is written through Gson's long adapter but read directly with nextLong. Reading
 * accepts keys in any order and skips unknown ones, so a missing key leaves its field null or 0.
 */
package com.pelvara.app.oa.notification.model;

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
public class NotificationData$LastSubjectTypeAdapter extends TypeAdapter<NotificationData.LastSubject> {
  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<Long> longAdapter;

  public NotificationData$LastSubjectTypeAdapter(Gson gson, TypeToken<NotificationData.LastSubject> type) {
    this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    // long.class resolves to Gson's primitive long adapter; writing createdAt through it boxes the
    // value to a Long.
    this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  public void write(JsonWriter writer, NotificationData.LastSubject value) throws IOException {
    if (value == null) {
      writer.nullValue();

      return;
    }

    writer.beginObject();
    if (value.createdByIdInfo != null) {
      writer.name("createdByIdInfo");
      userMetaAdapter.write(writer, value.createdByIdInfo);
    }
    // createdAt is written every time, so an unset time appears as 0.
    writer.name("createdAt");
    longAdapter.write(writer, value.createdAt);
    if (value.operation != null) {
      writer.name("operation");
      writer.value(value.operation);
    }
    writer.endObject();
  }

  @Override
  public NotificationData.LastSubject read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();

      return null;
    }

    NotificationData.LastSubject result = new NotificationData.LastSubject();

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "createdByIdInfo":
          result.createdByIdInfo = userMetaAdapter.read(reader);
          break;
        case "createdAt":
          // A quoted value such as "1500" is parsed too; a fractional number throws
          // NumberFormatException.
          result.createdAt = reader.nextLong();
          break;
        case "operation":
          // A number here is returned as its text, while a JSON null throws IllegalStateException.
          result.operation = reader.nextString();
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();

    return result;
  }
}
