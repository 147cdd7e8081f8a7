/*
 * Converts one file entry of a copy or move result, a JSON object that pairs an exist entity with
 * a toMoveOrCopy entity. The constructor asks Gson once for the adapters of those two nested
 * classes, and write and read hand each sub-object to them. Changes to either nested shape
 * therefore belong in those adapters.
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
public class BaseFileOperationResponse$FilesEntityTypeAdapter extends TypeAdapter<BaseFileOperationResponse.FilesEntity> {
  private final TypeAdapter<BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity> toMoveOrCopyEntityAdapter;

  private final TypeAdapter<BaseFileOperationResponse.FilesEntity.ExistEntity> existEntityAdapter;

  public BaseFileOperationResponse$FilesEntityTypeAdapter(Gson gson,
      TypeToken<BaseFileOperationResponse.FilesEntity> type) {
    // Both adapters are looked up by class through Gson, which returns whatever adapter is
    // registered for ExistEntity and ToMoveOrCopyEntity.
    this.toMoveOrCopyEntityAdapter = gson.getAdapter(TypeToken.get(BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity.class));
    this.existEntityAdapter = gson.getAdapter(TypeToken.get(BaseFileOperationResponse.FilesEntity.ExistEntity.class));
  }

  @Override
  public void write(JsonWriter writer, BaseFileOperationResponse.FilesEntity value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }

    writer.beginObject();
    // Either side may be absent; a null entity writes no key at all.
    if (value.exist != null) {
      writer.name("exist");
      existEntityAdapter.write(writer, value.exist);
    }
    if (value.toMoveOrCopy != null) {
      writer.name("toMoveOrCopy");
      toMoveOrCopyEntityAdapter.write(writer, value.toMoveOrCopy);
    }
    writer.endObject();
  }

  @Override
  public BaseFileOperationResponse.FilesEntity read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    BaseFileOperationResponse.FilesEntity target = new BaseFileOperationResponse.FilesEntity();
    reader.beginObject();
    while (reader.hasNext()) {
      String _name = reader.nextName();
      int _hash = _name.hashCode();
      int _token = -1;
      switch (_hash) {
        case 96955127: {
          if (_name.equals("exist")) {
            _token = 0;
          }
          break;
        }
        case 490806276: {
          if (_name.equals("toMoveOrCopy")) {
            _token = 1;
          }
          break;
        }
      }
      switch (_token) {
        case 0: {
          // The nested adapter returns null for a JSON null value, so exist can end up null
          // whether the key is missing or null.
          target.exist = existEntityAdapter.read(reader);
          break;
        }
        case 1: {
          target.toMoveOrCopy = toMoveOrCopyEntityAdapter.read(reader);
          break;
        }
        default: {
          // Any other key is skipped whole, nested objects included.
          reader.skipValue();
        }
      }
    }
    reader.endObject();
    return target;
  }
}
