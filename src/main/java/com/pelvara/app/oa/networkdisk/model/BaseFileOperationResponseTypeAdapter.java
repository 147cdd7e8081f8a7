/*
 * Turns the whole copy or move response into and out of JSON, handling hasDuplicate and to itself
 * and handing the files list to a Gson list adapter. That list adapter decodes each element
 * through whatever Gson returns for FilesEntity, so one read walks the response, its entries and
 * both nested entities in a single pass.
 */
package com.pelvara.app.oa.networkdisk.model;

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
public class BaseFileOperationResponseTypeAdapter extends TypeAdapter<BaseFileOperationResponse> {
  private final TypeAdapter<List<BaseFileOperationResponse.FilesEntity>> filesEntityListAdapter;

  public BaseFileOperationResponseTypeAdapter(Gson gson,
      TypeToken<BaseFileOperationResponse> type) {
    // The List<FilesEntity> type is assembled at runtime because the element type is erased;
    // fetching the adapter once here avoids a lookup per read.
    this.filesEntityListAdapter = (TypeAdapter<List<BaseFileOperationResponse.FilesEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, BaseFileOperationResponse.FilesEntity.class)));
  }

  @Override
  public void write(JsonWriter writer, BaseFileOperationResponse value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }

    writer.beginObject();
    // Keys are written in the order hasDuplicate, to, files, each one only when non-null.
    if (value.hasDuplicate != null) {
      writer.name("hasDuplicate");
      writer.value(value.hasDuplicate);
    }
    if (value.to != null) {
      writer.name("to");
      writer.value(value.to);
    }
    if (value.files != null) {
      writer.name("files");
      filesEntityListAdapter.write(writer, value.files);
    }
    writer.endObject();
  }

  @Override
  public BaseFileOperationResponse read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    BaseFileOperationResponse target = new BaseFileOperationResponse();
    reader.beginObject();
    while (reader.hasNext()) {
      String _name = reader.nextName();
      int _hash = _name.hashCode();
      int _token = -1;
      switch (_hash) {
        case 115550097: {
          if (_name.equals("hasDuplicate")) {
            _token = 0;
          }
          break;
        }
        case 3707: {
          if (_name.equals("to")) {
            _token = 1;
          }
          break;
        }
        case 97434231: {
          if (_name.equals("files")) {
            _token = 2;
          }
          break;
        }
      }
      switch (_token) {
        case 0: {
          // hasDuplicate is text: nextString returns a JSON number as its digits, but a JSON
          // boolean or null throws.
          target.hasDuplicate = reader.nextString();
          break;
        }
        case 1: {
          target.to = reader.nextString();
          break;
        }
        case 2: {
          // files stays null when the key is missing, since the target starts with every field
          // null.
          target.files = filesEntityListAdapter.read(reader);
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
