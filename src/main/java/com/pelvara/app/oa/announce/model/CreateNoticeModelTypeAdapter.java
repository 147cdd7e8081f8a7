/*
 * Converts CreateNoticeModel to and from JSON for Gson by writing and reading each field
 * explicitly. The constructor asks the given Gson once for adapters for the nested and list-typed
 * fields. write and read then hand those fields to the adapters and handle strings and numbers
 * directly on the stream. JSON key names match the model's field names on both sides, so a new
 * field needs a branch in write, a case in read, and, if it nests, an adapter in the constructor.
 */
package com.pelvara.app.oa.announce.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class CreateNoticeModelTypeAdapter extends TypeAdapter<CreateNoticeModel> {

    /**
     * Each delegate is resolved once here and reused on every call; longListAdapter serves all
     * four List<Long> fields: userScope, groupScope, atUser and atGroup.
     */
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;

    public CreateNoticeModelTypeAdapter(Gson gson, TypeToken<CreateNoticeModel> type) {
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // Generic types are erased at runtime, so List<CommonFileModel> is built as a
        // ParameterizedType to get an adapter that knows the element type; the cast back to the
        // generic adapter type is unchecked.
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.class));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    }

    @Override
    public void write(JsonWriter jsonWriter, CreateNoticeModel data) throws IOException {
        // A null model becomes a JSON null rather than an empty object, which read turns back into
        // null.
        if (data == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        // Each reference field is emitted only when non-null, so unset fields are absent from the
        // JSON instead of appearing as null and are left at the model's defaults when read back.
        if (null != data.title) {
            jsonWriter.name("title");
            jsonWriter.value(data.title);
        }
        if (null != data.content) {
            jsonWriter.name("content");
            jsonWriter.value(data.content);
        }
        if (null != data.userScope) {
            jsonWriter.name("userScope");
            longListAdapter.write(jsonWriter, data.userScope);
        }
        if (null != data.groupScope) {
            jsonWriter.name("groupScope");
            longListAdapter.write(jsonWriter, data.groupScope);
        }
        if (null != data.attachments) {
            jsonWriter.name("attachments");
            stringListAdapter.write(jsonWriter, data.attachments);
        }
        if (null != data.newAttachments) {
            jsonWriter.name("newAttachments");
            commonFileListAdapter.write(jsonWriter, data.newAttachments);
        }
        if (null != data.atUser) {
            jsonWriter.name("atUser");
            longListAdapter.write(jsonWriter, data.atUser);
        }
        if (null != data.atGroup) {
            jsonWriter.name("atGroup");
            longListAdapter.write(jsonWriter, data.atGroup);
        }
        if (null != data.elementsObject) {
            jsonWriter.name("elementsObject");
            elementsObjectAdapter.write(jsonWriter, data.elementsObject);
        }
        if (null != data.relate) {
            jsonWriter.name("relate");
            relateModelAdapter.write(jsonWriter, data.relate);
        }
        if (null != data.tags) {
            jsonWriter.name("tags");
            jsonWriter.value(data.tags);
        }
        // from and contentType are written with no null check, so they always appear in the
        // output, even when never set.
        jsonWriter.name("from");
        jsonWriter.value(data.from);
        jsonWriter.name("contentType");
        jsonWriter.value(data.contentType);
        if (null != data.publicPeriodUntil) {
            jsonWriter.name("publicPeriodUntil");
            longAdapter.write(jsonWriter, data.publicPeriodUntil);
        }
        // forbidComment, like from and contentType, is written on every call with no null check.
        jsonWriter.name("forbidComment");
        jsonWriter.value(data.forbidComment);
        if (null != data.receiptRequired) {
            jsonWriter.name("receiptRequired");
            jsonWriter.value(data.receiptRequired);
        }
        if (null != data.annTypeId) {
            jsonWriter.name("annTypeId");
            jsonWriter.value(data.annTypeId);
        }
        if (null != data.annTypeName) {
            jsonWriter.name("annTypeName");
            jsonWriter.value(data.annTypeName);
        }
        jsonWriter.endObject();
    }

    @Override
    public CreateNoticeModel read(JsonReader jsonReader) throws IOException {
        // Consumes the null token so the reader stays positioned correctly for the caller.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }

        // The model starts from its no-arg constructor, so any key absent from the JSON keeps that
        // constructor's default.
        CreateNoticeModel result = new CreateNoticeModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // Keys are matched by name, so their order in the JSON does not matter; if a key
            // appears twice, the later value overwrites the earlier one.
            switch (jsonReader.nextName()) {
                case "title": {
                    result.title = jsonReader.nextString();
                    break;
                }
                case "content": {
                    result.content = jsonReader.nextString();
                    break;
                }
                case "userScope": {
                    result.userScope = longListAdapter.read(jsonReader);
                    break;
                }
                case "groupScope": {
                    result.groupScope = longListAdapter.read(jsonReader);
                    break;
                }
                case "attachments": {
                    result.attachments = stringListAdapter.read(jsonReader);
                    break;
                }
                case "newAttachments": {
                    result.newAttachments = commonFileListAdapter.read(jsonReader);
                    break;
                }
                case "atUser": {
                    result.atUser = longListAdapter.read(jsonReader);
                    break;
                }
                case "atGroup": {
                    result.atGroup = longListAdapter.read(jsonReader);
                    break;
                }
                case "elementsObject": {
                    result.elementsObject = elementsObjectAdapter.read(jsonReader);
                    break;
                }
                case "relate": {
                    result.relate = relateModelAdapter.read(jsonReader);
                    break;
                }
                case "tags": {
                    result.tags = jsonReader.nextString();
                    break;
                }
                case "from": {
                    // The JSON number is read as a long and then narrowed to int; contentType and
                    // forbidComment are read the same way.
                    result.from = (int) jsonReader.nextLong();
                    break;
                }
                case "contentType": {
                    result.contentType = (int) jsonReader.nextLong();
                    break;
                }
                case "publicPeriodUntil": {
                    result.publicPeriodUntil = jsonReader.nextLong();
                    break;
                }
                case "forbidComment": {
                    result.forbidComment = (int) jsonReader.nextLong();
                    break;
                }
                case "receiptRequired": {
                    // JsonReader.nextString also accepts a JSON number and returns its text, so
                    // this field reads either form.
                    result.receiptRequired = jsonReader.nextString();
                    break;
                }
                case "annTypeId": {
                    result.annTypeId = jsonReader.nextString();
                    break;
                }
                case "annTypeName": {
                    result.annTypeName = jsonReader.nextString();
                    break;
                }
                default: {
                    // Unknown keys are skipped along with their whole value, even a nested object
                    // or array, so extra server fields do not break parsing.
                    jsonReader.skipValue();
                    break;
                }
            }
        }
        jsonReader.endObject();
        return result;
    }
}
