/*
 * Writes and reads the entry that was moved or copied, as a JSON object with id, name, length and
 * createdAt. Read builds the entity field by field, and write emits only the non-null strings plus
 * length. No nested adapters are involved, so the constructor ignores its arguments.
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
public class BaseFileOperationResponse$FilesEntity$ToMoveOrCopyEntityTypeAdapter extends TypeAdapter<BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity> {
  public BaseFileOperationResponse$FilesEntity$ToMoveOrCopyEntityTypeAdapter(final Gson gson,
      final TypeToken<BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity> type) {
  }

  @Override
  public void write(JsonWriter writer,
      BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }

    writer.beginObject();
    // id, name and createdAt are omitted when null; length is always written because an int cannot
    // be absent.
    if (value.id != null) {
      writer.name("id");
      writer.value(value.id);
    }
    if (value.name != null) {
      writer.name("name");
      writer.value(value.name);
    }
    writer.name("length");
    writer.value(value.length);
    if (value.createdAt != null) {
      writer.name("createdAt");
      writer.value(value.createdAt);
    }
    writer.endObject();
  }

  @Override
  public BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity target = new BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity();
    reader.beginObject();
    while (reader.hasNext()) {
      String _name = reader.nextName();
      int _hash = _name.hashCode();
      int _token = -1;
      // A hash case picks a token only after equals confirms the name, so an unknown key that
      // collides on hash falls to the default branch and is skipped.
      switch (_hash) {
        case 3355: {
          if (_name.equals("id")) {
            _token = 0;
          }
          break;
        }
        case 3373707: {
          if (_name.equals("name")) {
            _token = 1;
          }
          break;
        }
        case -1106363674: {
          if (_name.equals("length")) {
            _token = 2;
          }
          break;
        }
        case 598371643: {
          if (_name.equals("createdAt")) {
            _token = 3;
          }
          break;
        }
      }
      switch (_token) {
        case 0: {
          // nextString also accepts a JSON number and returns its text, so a numeric id still
          // reads; an explicit null throws instead.
          target.id = reader.nextString();
          break;
        }
        case 1: {
          target.name = reader.nextString();
          break;
        }
        case 2: {
          // The value is narrowed from long, so a length above Integer.MAX_VALUE, such as
          // 2147483648, wraps to -2147483648.
          target.length = (int) reader.nextLong();
          break;
        }
        case 3: {
          target.createdAt = reader.nextString();
          break;
        }
        default: {
          reader.skipValue();
        }
      }
    }
    reader.endObject();
    return target;
  }
}
