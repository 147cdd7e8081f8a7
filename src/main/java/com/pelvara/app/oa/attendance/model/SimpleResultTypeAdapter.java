/*
 * Streams SimpleResult to and from a JSON object that carries only the code field. write skips
 * code when it is null. read starts from the no-argument constructor, sets code only if that key
 * appears and skips every other key, so an object without code yields a result whose isSuccess is
 * false.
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
 * Model type adapter for SimpleResult.
 */
@WbgGsonGenerated
public class SimpleResultTypeAdapter extends TypeAdapter<SimpleResult> {

    public SimpleResultTypeAdapter(Gson gson, TypeToken<SimpleResult> type) {

    }

    @Override
    public void write(JsonWriter writer, SimpleResult value) throws IOException {
      if (value == null) {
         writer.nullValue();
         return;
      }

      writer.beginObject();
      if (value.code != null) {
        writer.name("code");
        writer.value(value.code);
      }

      writer.endObject();
    }

    @Override
    public SimpleResult read(JsonReader reader) throws IOException {
      if (reader.peek() == JsonToken.NULL) {
         reader.nextNull();
         return null;
      }

      SimpleResult instance = new SimpleResult();
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        switch (name) {
          case "code":
            // A numeric code such as 0 comes back as the string "0", which isSuccess then accepts.
            instance.code = reader.nextString();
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
