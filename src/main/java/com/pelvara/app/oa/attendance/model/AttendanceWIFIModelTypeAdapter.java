/*
 * Converts AttendanceWIFIModel to and from a JSON object holding the string fields id, company_id,
 * name and mac_address, using Gson's streaming reader and writer. write leaves out fields that are
 * null, and read leaves fields missing from the input unset, so nulls round-trip as absent keys.
 */
package com.pelvara.app.oa.attendance.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

/**
 * Model type adapter for AttendanceWIFIModel.
 */
@WbgGsonGenerated
public class AttendanceWIFIModelTypeAdapter extends TypeAdapter<AttendanceWIFIModel> {

    /**
     * Both arguments are unused, and the adapter has no fields, so one instance can serve any
     * number of calls.
     */
    public AttendanceWIFIModelTypeAdapter(Gson gson, TypeToken<AttendanceWIFIModel> type) {

    }

    @Override
    public void write(JsonWriter writer, AttendanceWIFIModel value) throws IOException {
      // A null model is written as JSON null, which read turns back into null.
      if (value == null) {
         writer.nullValue();
         return;
      }

      writer.beginObject();
      if (value.id != null) {
        writer.name("id");
        writer.value(value.id);
      }
      if (value.company_id != null) {
        writer.name("company_id");
        writer.value(value.company_id);
      }
      if (value.name != null) {
        writer.name("name");
        writer.value(value.name);
      }
      if (value.mac_address != null) {
        writer.name("mac_address");
        writer.value(value.mac_address);
      }

      writer.endObject();
    }

    @Override
    public AttendanceWIFIModel read(JsonReader reader) throws IOException {
      if (reader.peek() == JsonToken.NULL) {
         reader.nextNull();
         return null;
      }

      AttendanceWIFIModel instance = new AttendanceWIFIModel();
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        switch (name) {
          case "id":
            // nextString also accepts a numeric token and returns its text, so an id sent as 42 is
            // stored as "42"; a JSON null here makes the reader throw.
            instance.id = reader.nextString();
            break;
          case "company_id":
            instance.company_id = reader.nextString();
            break;
          case "name":
            instance.name = reader.nextString();
            break;
          case "mac_address":
            instance.mac_address = reader.nextString();
            break;
          default:
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
      return instance;
    }
}
