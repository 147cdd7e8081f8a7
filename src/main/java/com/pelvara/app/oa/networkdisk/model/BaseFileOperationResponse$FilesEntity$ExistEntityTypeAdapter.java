/*
 * Writes and reads the file that already sits at the target, as a JSON object with name, length
 * and createdAt. Its fields are a string, an int and a string, so the constructor needs no nested
 * adapters and ignores its arguments.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class BaseFileOperationResponse$FilesEntity$ExistEntityTypeAdapter extends TypeAdapter<BaseFileOperationResponse.FilesEntity.ExistEntity> {
  public BaseFileOperationResponse$FilesEntity$ExistEntityTypeAdapter(final Gson gson,
      final TypeToken<BaseFileOperationResponse.FilesEntity.ExistEntity> type) {
  }

  @Override
  public void write(JsonWriter writer, BaseFileOperationResponse.FilesEntity.ExistEntity value)
      throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }

    writer.beginObject();
    if (value.name != null) {
      writer.name("name");
      writer.value(value.name);
    }
    // length is a primitive, so it is always written, as 0 when never set.
    writer.name("length");
    writer.value(value.length);
    if (value.createdAt != null) {
      writer.name("createdAt");
      writer.value(value.createdAt);
    }
    writer.endObject();
  }

  @Override
  public BaseFileOperationResponse.FilesEntity.ExistEntity read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    BaseFileOperationResponse.FilesEntity.ExistEntity target = new BaseFileOperationResponse.FilesEntity.ExistEntity();
    reader.beginObject();
    while (reader.hasNext()) {
      String _name = reader.nextName();
      int _hash = _name.hashCode();
      int _token = -1;
      switch (_hash) {
        case 3373707: {
          if (_name.equals("name")) {
            _token = 0;
          }
          break;
        }
        case -1106363674: {
          if (_name.equals("length")) {
            _token = 1;
          }
          break;
        }
        case 598371643: {
          if (_name.equals("createdAt")) {
            _token = 2;
          }
          break;
        }
      }
      switch (_token) {
        case 0: {
          // nextString throws on an explicit JSON null, so a key present with null fails the whole
          // read rather than leaving the field null.
          target.name = reader.nextString();
          break;
        }
        case 1: {
          // The value is read as a long and narrowed to int, so values past the int range wrap:
          // 4294967297 becomes 1.
          target.length = (int) reader.nextLong();
          break;
        }
        case 2: {
          target.createdAt = reader.nextString();
          break;
        }
        default: {
          // Unknown keys are skipped, so extra fields from the server do not break parsing.
          reader.skipValue();
        }
      }
    }
    reader.endObject();
    return target;
  }
}
