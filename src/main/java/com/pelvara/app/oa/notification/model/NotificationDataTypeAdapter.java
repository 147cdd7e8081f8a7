/*
 * Converts NotificationData to and from a flat JSON object with one key per field. String fields
 * go straight through the JsonReader and JsonWriter. createdByIdInfo and lastSubjectMessage go
 * through Gson's adapters for UserMeta and NotificationData.LastSubject, fetched once in the
 * constructor. Null fields are left out when writing and unknown keys are skipped when reading, so
 * a written object reads back with the same nulls.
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
public class NotificationDataTypeAdapter extends TypeAdapter<NotificationData> {
  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<NotificationData.LastSubject> lastSubjectAdapter;

  public NotificationDataTypeAdapter(Gson gson, TypeToken<NotificationData> type) {
    this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    this.lastSubjectAdapter = gson.getAdapter(TypeToken.get(NotificationData.LastSubject.class));
  }

  @Override
  public void write(JsonWriter writer, NotificationData value) throws IOException {
    if (value == null) {
      writer.nullValue();

      return;
    }

    // Skipping null fields keeps the output readable by read below, because nextString throws
    // IllegalStateException on a null token.
    writer.beginObject();
    if (value.id != null) {
      writer.name("id");
      writer.value(value.id);
    }
    if (value.objectId != null) {
      writer.name("objectId");
      writer.value(value.objectId);
    }
    if (value.objectType != null) {
      writer.name("objectType");
      writer.value(value.objectType);
    }
    if (value.subType != null) {
      writer.name("subType");
      writer.value(value.subType);
    }
    if (value.createdById != null) {
      writer.name("createdById");
      writer.value(value.createdById);
    }
    if (value.createdByIdInfo != null) {
      writer.name("createdByIdInfo");
      userMetaAdapter.write(writer, value.createdByIdInfo);
    }
    if (value.lastSubjectMessage != null) {
      writer.name("lastSubjectMessage");
      lastSubjectAdapter.write(writer, value.lastSubjectMessage);
    }
    if (value.title != null) {
      writer.name("title");
      writer.value(value.title);
    }
    if (value.unread != null) {
      writer.name("unread");
      writer.value(value.unread);
    }
    if (value.atFlag != null) {
      writer.name("atFlag");
      writer.value(value.atFlag);
    }
    if (value.meFlag != null) {
      writer.name("meFlag");
      writer.value(value.meFlag);
    }
    if (value.atGroupFlag != null) {
      writer.name("atGroupFlag");
      writer.value(value.atGroupFlag);
    }
    writer.endObject();
  }

  @Override
  public NotificationData read(JsonReader reader) throws IOException {
    // A JSON null in place of the object is consumed and returns null, not an empty
    // NotificationData.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();

      return null;
    }

    NotificationData result = new NotificationData();

    reader.beginObject();
    // Keys may come in any order; if a key repeats, the later value overwrites the earlier one.
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "id":
          result.id = reader.nextString();
          break;
        case "objectId":
          result.objectId = reader.nextString();
          break;
        case "objectType":
          result.objectType = reader.nextString();
          break;
        case "subType":
          result.subType = reader.nextString();
          break;
        case "createdById":
          result.createdById = reader.nextString();
          break;
        case "createdByIdInfo":
          result.createdByIdInfo = userMetaAdapter.read(reader);
          break;
        case "lastSubjectMessage":
          // A JSON null here is passed to lastSubjectAdapter, which consumes it and leaves the
          // field null.
          result.lastSubjectMessage = lastSubjectAdapter.read(reader);
          break;
        case "title":
          result.title = reader.nextString();
          break;
        case "unread":
          // nextString also accepts a number and returns its text, so "unread": 3 is stored as
          // "3"; a null, boolean or object value throws IllegalStateException.
          result.unread = reader.nextString();
          break;
        case "atFlag":
          result.atFlag = reader.nextString();
          break;
        case "meFlag":
          result.meFlag = reader.nextString();
          break;
        case "atGroupFlag":
          result.atGroupFlag = reader.nextString();
          break;
        default:
          // skipValue also consumes nested objects and arrays, so fields this adapter does not
          // know do not break parsing.
          reader.skipValue();
      }
    }
    reader.endObject();

    return result;
  }
}
