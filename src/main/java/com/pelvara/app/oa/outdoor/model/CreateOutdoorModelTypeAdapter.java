/*
 * Gson TypeAdapter that writes and reads a CreateOutdoorModel field by field, including the fields
 * it inherits. The constructor asks the Gson instance once for delegate adapters for nested
 * objects and typed lists, and write and read reuse them. write emits one JSON object, leaves out
 * every null reference field, and always emits the int fields from, outdoorTag and leaveException.
 * read fills a new model from keys in any order and skips unknown keys. The key strings in write
 * and read must match, so renaming a field means changing both.
 */
package com.pelvara.app.oa.outdoor.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class CreateOutdoorModelTypeAdapter extends TypeAdapter<CreateOutdoorModel> {
  /**
   * Delegate used only for the inherited relate field.
   */
  private final TypeAdapter<RelateModel> relateModelAdapter;
  /**
   * These list delegates are built from parameterized types created at runtime, because a List
   * class literal carries no element type.
   */
  private final TypeAdapter<List<ODOffsetInfo>> odOffsetInfoListAdapter;
  private final TypeAdapter<List<CommonFileModel>> commonFileModelListAdapter;
  private final TypeAdapter<List<Long>> longListAdapter;
  private final TypeAdapter<List<String>> stringListAdapter;
  private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
  private final TypeAdapter<List<LocalFileWrapper>> localFileWrapperListAdapter;
  private final TypeAdapter<List<LabelModel>> labelModelListAdapter;

  /**
   * Resolves all eight delegates up front, so write and read do no adapter lookups per call.
   */
  public CreateOutdoorModelTypeAdapter(Gson gson, TypeToken<CreateOutdoorModel> typeToken) {
    this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
    // newParameterizedTypeWithOwner(null, List.class, ODOffsetInfo.class) describes
    // List<ODOffsetInfo>. The cast is unchecked because TypeToken.get(Type) is wildcard-typed.
    this.odOffsetInfoListAdapter = (TypeAdapter<List<ODOffsetInfo>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ODOffsetInfo.class)));
    // Shared by newAttachments and mAttachFiles.
    this.commonFileModelListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    // Shared by five fields: userScope, groupScope, atUser, atGroup and reportToIds.
    this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
    // Shared by attachments and picUrls.
    this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    this.localFileWrapperListAdapter = (TypeAdapter<List<LocalFileWrapper>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LocalFileWrapper.class)));
    this.labelModelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
  }

  /**
   * Writes keys in a fixed order: inherited fields first, then the location fields, then the
   * outdoor-specific fields.
   */
  @Override
  public void write(JsonWriter jsonWriter, CreateOutdoorModel root) throws IOException {
    // A null model becomes JSON null, which read turns back into null.
    if (root == null) {
      jsonWriter.nullValue();
      return;
    }
    jsonWriter.beginObject();
    // Null reference fields are left out, not written as null. On read, a missing key keeps the
    // constructor default. For example, a model whose mapServiceVendor was set to null writes no
    // such key, and read gives it back as "1".
    if (root.title != null) {
      jsonWriter.name("title");
      jsonWriter.value(root.title);
    }
    if (root.content != null) {
      jsonWriter.name("content");
      jsonWriter.value(root.content);
    }
    if (root.userScope != null) {
      jsonWriter.name("userScope");
      longListAdapter.write(jsonWriter, root.userScope);
    }
    if (root.groupScope != null) {
      jsonWriter.name("groupScope");
      longListAdapter.write(jsonWriter, root.groupScope);
    }
    if (root.attachments != null) {
      jsonWriter.name("attachments");
      stringListAdapter.write(jsonWriter, root.attachments);
    }
    if (root.newAttachments != null) {
      jsonWriter.name("newAttachments");
      commonFileModelListAdapter.write(jsonWriter, root.newAttachments);
    }
    if (root.atUser != null) {
      jsonWriter.name("atUser");
      longListAdapter.write(jsonWriter, root.atUser);
    }
    if (root.atGroup != null) {
      jsonWriter.name("atGroup");
      longListAdapter.write(jsonWriter, root.atGroup);
    }
    if (root.elementsObject != null) {
      jsonWriter.name("elementsObject");
      elementsObjectAdapter.write(jsonWriter, root.elementsObject);
    }
    if (root.relate != null) {
      jsonWriter.name("relate");
      relateModelAdapter.write(jsonWriter, root.relate);
    }
    if (root.tags != null) {
      jsonWriter.name("tags");
      jsonWriter.value(root.tags);
    }
    // from is a primitive, so it is always written, even when it is 0.
    jsonWriter.name("from");
    jsonWriter.value(root.from);
    if (root.coordinate != null) {
      jsonWriter.name("coordinate");
      jsonWriter.value(root.coordinate);
    }
    if (root.province != null) {
      jsonWriter.name("province");
      jsonWriter.value(root.province);
    }
    if (root.city != null) {
      jsonWriter.name("city");
      jsonWriter.value(root.city);
    }
    if (root.district != null) {
      jsonWriter.name("district");
      jsonWriter.value(root.district);
    }
    if (root.place != null) {
      jsonWriter.name("place");
      jsonWriter.value(root.place);
    }
    if (root.poi != null) {
      jsonWriter.name("poi");
      jsonWriter.value(root.poi);
    }
    if (root.mapServiceVendor != null) {
      jsonWriter.name("mapServiceVendor");
      jsonWriter.value(root.mapServiceVendor);
    }
    if (root.reportToIds != null) {
      jsonWriter.name("reportToIds");
      longListAdapter.write(jsonWriter, root.reportToIds);
    }
    if (root.receiptRequired != null) {
      jsonWriter.name("receiptRequired");
      jsonWriter.value(root.receiptRequired);
    }
    if (root.rootStatus != null) {
      jsonWriter.name("rootStatus");
      jsonWriter.value(root.rootStatus);
    }
    if (root.allowRoot != null) {
      jsonWriter.name("allowRoot");
      jsonWriter.value(root.allowRoot);
    }
    if (root.tagList != null) {
      jsonWriter.name("tagList");
      labelModelListAdapter.write(jsonWriter, root.tagList);
    }
    if (root.mAttachFiles != null) {
      jsonWriter.name("mAttachFiles");
      commonFileModelListAdapter.write(jsonWriter, root.mAttachFiles);
    }
    if (root.mPictures != null) {
      jsonWriter.name("mPictures");
      localFileWrapperListAdapter.write(jsonWriter, root.mPictures);
    }
    if (root.picUrls != null) {
      jsonWriter.name("picUrls");
      stringListAdapter.write(jsonWriter, root.picUrls);
    }
    if (root.startAt != null) {
      jsonWriter.name("startAt");
      jsonWriter.value(root.startAt);
    }
    if (root.endAt != null) {
      jsonWriter.name("endAt");
      jsonWriter.value(root.endAt);
    }
    if (root.userId != null) {
      jsonWriter.name("userId");
      jsonWriter.value(root.userId);
    }
    // Always written, like from, because outdoorTag is an int.
    jsonWriter.name("outdoorTag");
    jsonWriter.value(root.outdoorTag);
    if (root.uuid != null) {
      jsonWriter.name("uuid");
      jsonWriter.value(root.uuid);
    }
    if (root.leaveCoordinate != null) {
      jsonWriter.name("leaveCoordinate");
      jsonWriter.value(root.leaveCoordinate);
    }
    if (root.leavePlace != null) {
      jsonWriter.name("leavePlace");
      jsonWriter.value(root.leavePlace);
    }
    // Always written; a model that never set it writes 0.
    jsonWriter.name("leaveException");
    jsonWriter.value(root.leaveException);
    if (root.leaveExceptionDistance != null) {
      jsonWriter.name("leaveExceptionDistance");
      jsonWriter.value(root.leaveExceptionDistance);
    }
    if (root.offsets != null) {
      jsonWriter.name("offsets");
      // Each offset is written by whatever adapter Gson has registered for ODOffsetInfo.
      odOffsetInfoListAdapter.write(jsonWriter, root.offsets);
    }
    jsonWriter.endObject();
  }

  /**
   * Builds a new model from the next JSON value. The value must be an object or null, otherwise
   * beginObject throws.
   */
  @Override
  public CreateOutdoorModel read(JsonReader jsonReader) throws IOException {
    // Peeks first so a JSON null is consumed and returns null instead of failing in beginObject.
    JsonToken peek = jsonReader.peek();
    if (peek == JsonToken.NULL) {
      jsonReader.nextNull();
      return null;
    }
    // Keys missing from the JSON keep this instance's initial values: leaveException stays 0,
    // mapServiceVendor stays "1", and the other fields stay at their defaults.
    CreateOutdoorModel root = new CreateOutdoorModel();
    jsonReader.beginObject();
    // Reads name/value pairs until the object ends. If a key appears twice, the later value
    // overwrites the earlier one.
    while (jsonReader.hasNext()) {
      String name = jsonReader.nextName();
      switch (name) {
        case "title": {
          // nextString also accepts a JSON number and returns its text. A JSON null here throws
          // IllegalStateException, which is fine because write never emits null for these keys.
          root.title = jsonReader.nextString();
          continue;
        }
        case "content": {
          root.content = jsonReader.nextString();
          continue;
        }
        case "userScope": {
          // The list delegate reads the whole array, elements included, before the loop moves to
          // the next key.
          root.userScope = longListAdapter.read(jsonReader);
          continue;
        }
        case "groupScope": {
          root.groupScope = longListAdapter.read(jsonReader);
          continue;
        }
        case "attachments": {
          root.attachments = stringListAdapter.read(jsonReader);
          continue;
        }
        case "newAttachments": {
          root.newAttachments = commonFileModelListAdapter.read(jsonReader);
          continue;
        }
        case "atUser": {
          root.atUser = longListAdapter.read(jsonReader);
          continue;
        }
        case "atGroup": {
          root.atGroup = longListAdapter.read(jsonReader);
          continue;
        }
        case "elementsObject": {
          root.elementsObject = elementsObjectAdapter.read(jsonReader);
          continue;
        }
        case "relate": {
          root.relate = relateModelAdapter.read(jsonReader);
          continue;
        }
        case "tags": {
          root.tags = jsonReader.nextString();
          continue;
        }
        case "from": {
          // Read as a long and then narrowed to int, so out-of-range values wrap: 4294967297
          // becomes 1. nextLong also accepts a quoted number such as "3".
          root.from = (int) jsonReader.nextLong();
          continue;
        }
        case "coordinate": {
          root.coordinate = jsonReader.nextString();
          continue;
        }
        case "province": {
          root.province = jsonReader.nextString();
          continue;
        }
        case "city": {
          root.city = jsonReader.nextString();
          continue;
        }
        case "district": {
          root.district = jsonReader.nextString();
          continue;
        }
        case "place": {
          root.place = jsonReader.nextString();
          continue;
        }
        case "poi": {
          root.poi = jsonReader.nextString();
          continue;
        }
        case "mapServiceVendor": {
          root.mapServiceVendor = jsonReader.nextString();
          continue;
        }
        case "reportToIds": {
          root.reportToIds = longListAdapter.read(jsonReader);
          continue;
        }
        case "receiptRequired": {
          root.receiptRequired = jsonReader.nextString();
          continue;
        }
        case "rootStatus": {
          root.rootStatus = jsonReader.nextString();
          continue;
        }
        case "allowRoot": {
          root.allowRoot = jsonReader.nextString();
          continue;
        }
        case "tagList": {
          root.tagList = labelModelListAdapter.read(jsonReader);
          continue;
        }
        case "mAttachFiles": {
          root.mAttachFiles = commonFileModelListAdapter.read(jsonReader);
          continue;
        }
        case "mPictures": {
          root.mPictures = localFileWrapperListAdapter.read(jsonReader);
          continue;
        }
        case "picUrls": {
          root.picUrls = stringListAdapter.read(jsonReader);
          continue;
        }
        case "startAt": {
          root.startAt = jsonReader.nextString();
          continue;
        }
        case "endAt": {
          root.endAt = jsonReader.nextString();
          continue;
        }
        case "userId": {
          root.userId = jsonReader.nextString();
          continue;
        }
        case "outdoorTag": {
          // Narrowed the same way as from, so a value above Integer.MAX_VALUE wraps around.
          root.outdoorTag = (int) jsonReader.nextLong();
          continue;
        }
        case "uuid": {
          root.uuid = jsonReader.nextString();
          continue;
        }
        case "leaveCoordinate": {
          root.leaveCoordinate = jsonReader.nextString();
          continue;
        }
        case "leavePlace": {
          root.leavePlace = jsonReader.nextString();
          continue;
        }
        case "leaveException": {
          // Narrowed from long to int, like the other int fields.
          root.leaveException = (int) jsonReader.nextLong();
          continue;
        }
        case "leaveExceptionDistance": {
          root.leaveExceptionDistance = jsonReader.nextString();
          continue;
        }
        case "offsets": {
          root.offsets = odOffsetInfoListAdapter.read(jsonReader);
          continue;
        }
        // Unknown keys are discarded with skipValue, which also skips whole nested objects or
        // arrays, so extra fields in the input do not stop parsing.
        default: {
          jsonReader.skipValue();
        }
      }
    }
    // Consumes the closing brace, leaving the reader positioned after this object for the caller.
    jsonReader.endObject();
    return root;
  }
}
