/*
 * Converts QiniuFile to and from a JSON object with Gson streaming, field by field and without
 * reflection. Writing emits the inherited file fields, then the key, version, createAt, width and
 * height strings. Reading fills a new QiniuFile from whichever known names appear. The nested
 * sourceIdInfo object is handed to Gson's adapter for CommonFileModel.FileUserMeta, which is
 * looked up once in the constructor.
 */
package com.pelvara.app.oa.file.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
@SuppressWarnings("unchecked")
public class QiniuFileTypeAdapter extends TypeAdapter<com.pelvara.app.oa.file.model.QiniuFile> {
  private final TypeAdapter<CommonFileModel.FileUserMeta> fileUserMetaAdapter;

  public QiniuFileTypeAdapter(Gson $gson, TypeToken<QiniuFile> $type) {
    
        // Resolving the nested adapter once here lets every write and read reuse it instead of
        // asking Gson for it per object.
        this.fileUserMetaAdapter = $gson.getAdapter(TypeToken.get(CommonFileModel.FileUserMeta.class));
  }

  /**
   * Generate writer for class QiniuFile<br>
   * 
   * @see QiniuFile
   */
@Override
  public void write(JsonWriter $writer, com.pelvara.app.oa.file.model.QiniuFile $input) throws IOException {
    if ($input == null) {
      $writer.nullValue();
      return;
    }
    $writer.beginObject();
    // A null field is left out of the object, so a reader sees the name missing rather than a JSON
    // null.
    if ($input.id != null) {
      $writer.name("id");
      $writer.value($input.id);
    }
    if ($input.name != null) {
      $writer.name("name");
      $writer.value($input.name);
    }
    if ($input.type != null) {
      $writer.name("type");
      $writer.value($input.type);
    }
    if ($input.length != null) {
      $writer.name("length");
      $writer.value($input.length);
    }
    if ($input.createdAt != null) {
      $writer.name("createdAt");
      $writer.value($input.createdAt);
    }
    if ($input.url != null) {
      $writer.name("url");
      $writer.value($input.url);
    }
    // editable is the one field written unconditionally, so every object written carries it.
    $writer.name("editable");
    $writer.value($input.editable);
    if ($input.sourceIdInfo != null) {
      $writer.name("sourceIdInfo");
      fileUserMetaAdapter.write($writer, $input.sourceIdInfo);
    }
    if ($input.key != null) {
      $writer.name("key");
      $writer.value($input.key);
    }
    if ($input.version != null) {
      $writer.name("version");
      $writer.value($input.version);
    }
    // createAt is a separate key from the inherited createdAt; both are written and read
    // independently.
    if ($input.createAt != null) {
      $writer.name("createAt");
      $writer.value($input.createAt);
    }
    if ($input.width != null) {
      $writer.name("width");
      $writer.value($input.width);
    }
    if ($input.height != null) {
      $writer.name("height");
      $writer.value($input.height);
    }
    $writer.endObject();
  }

  /**
   * Generate reader for class QiniuFile<br>
   * 
   * @see QiniuFile
   */
@Override
  public com.pelvara.app.oa.file.model.QiniuFile read(JsonReader $reader) throws IOException {
    // A JSON null yields a null QiniuFile after the token is consumed, matching how write emits
    // null for null input.
    if ($reader.peek() == JsonToken.NULL) {
      $reader.nextNull();
      return null;
    }
    QiniuFile $result = new QiniuFile();
    $reader.beginObject();
    while ($reader.hasNext()) {
      String $nextName = $reader.nextName();
      switch($nextName) {
        case "id":
            // nextString also accepts a JSON number and returns its text, but it throws
            // IllegalStateException when the value is a JSON null.
            $result.id = $reader.nextString();
            break;
        case "name":
            $result.name = $reader.nextString();
            break;
        case "type":
            $result.type = $reader.nextString();
            break;
        case "length":
            $result.length = $reader.nextString();
            break;
        case "createdAt":
            $result.createdAt = $reader.nextString();
            break;
        case "url":
            $result.url = $reader.nextString();
            break;
        case "editable":
            $result.editable = $reader.nextBoolean();
            break;
        case "sourceIdInfo":
            $result.sourceIdInfo = fileUserMetaAdapter.read($reader);
            break;
        case "key":
            $result.key = $reader.nextString();
            break;
        case "version":
            $result.version = $reader.nextString();
            break;
        case "createAt":
            $result.createAt = $reader.nextString();
            break;
        case "width":
            $result.width = $reader.nextString();
            break;
        case "height":
            $result.height = $reader.nextString();
            break;
        // Unknown names are skipped together with their whole value, so extra fields do not break
        // parsing.
        default: $reader.skipValue();
        break;
      }
    }
    $reader.endObject();
    return $result;
  }
}
