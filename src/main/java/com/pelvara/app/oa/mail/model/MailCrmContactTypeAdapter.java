/*
 * Converts MailCrmContact to and from JSON with Gson's streaming reader and writer, without
 * reflection. write emits an object with five string fields, each left out when null, and three
 * flags that are written every time. read walks the object's names in whatever order they arrive,
 * fills a fresh MailCrmContact and skips any name it does not know. Both methods use the same
 * eight JSON names, so a name changed in one must be changed in the other.
 */
package com.pelvara.app.oa.mail.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class MailCrmContactTypeAdapter extends TypeAdapter<MailCrmContact> {

  /**
   * The Gson instance and type token go unused, because this adapter delegates to no other
   * adapter.
   */
  public MailCrmContactTypeAdapter(Gson gson, TypeToken<MailCrmContact> type) {
  }

  @Override
  public void write(JsonWriter writer, MailCrmContact object) throws IOException {
    // A null contact becomes a JSON null rather than an empty object.
    if (object == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    // A null string is omitted entirely, so read leaves the matching field at whatever
    // MailCrmContact sets it to.
    if (object.id != null) {
      writer.name("id");
      writer.value(object.id);
    }
    if (object.name != null) {
      writer.name("name");
      writer.value(object.name);
    }
    if (object.email != null) {
      writer.name("email");
      writer.value(object.email);
    }
    if (object.customerName != null) {
      writer.name("customerName");
      writer.value(object.customerName);
    }
    if (object.customerId != null) {
      writer.name("customerId");
      writer.value(object.customerId);
    }
    // These three flags are written whatever their value, for example "companyTop": false.
    if (true) {
      writer.name("companyTop");
      writer.value(object.companyTop);
    }
    if (true) {
      writer.name("isCheck");
      writer.value(object.isCheck);
    }
    if (true) {
      writer.name("topAllCheck");
      writer.value(object.topAllCheck);
    }
    writer.endObject();
  }

  @Override
  public MailCrmContact read(JsonReader reader) throws IOException {
    // A JSON null reads back as a null contact, mirroring write.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    MailCrmContact object = new MailCrmContact();
    reader.beginObject();
    while (reader.hasNext()) {
      // If a name appears twice, the later value overwrites the earlier one.
      switch (reader.nextName()) {
        case "id": {
          object.id = reader.nextString();
          break;
        }
        case "name": {
          object.name = reader.nextString();
          break;
        }
        case "email": {
          object.email = reader.nextString();
          break;
        }
        case "customerName": {
          object.customerName = reader.nextString();
          break;
        }
        case "customerId": {
          object.customerId = reader.nextString();
          break;
        }
        case "companyTop": {
          object.companyTop = reader.nextBoolean();
          break;
        }
        case "isCheck": {
          object.isCheck = reader.nextBoolean();
          break;
        }
        case "topAllCheck": {
          object.topAllCheck = reader.nextBoolean();
          break;
        }
        // Unknown names are skipped together with their whole value, so extra server fields do not
        // break parsing.
        default: {
          reader.skipValue();
        }
      }
    }
    reader.endObject();
    return object;
  }
}
