/*
 * Serializes CreateReportModel to and from JSON with Gson's streaming API, one field at a time.
 * The constructor asks Gson once for the nested adapters that write and read the list and object
 * fields. write emits every non-null reference field and always emits the primitives from and
 * type. read fills a new model from matching names and skips any name it does not know.
 */
package com.pelvara.app.oa.report.model;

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
public class CreateReportModelTypeAdapter extends TypeAdapter<CreateReportModel> {
    /**
     * Delegate adapters are fetched in the constructor and reused. longListAdapter serves
     * userScope, groupScope, atUser, atGroup and reportToIds.
     */
    private final TypeAdapter<List<ElementModel>> elementModelListAdapter;
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;

    /**
     * The type token is not used. Each list adapter is requested for a parameterized List type
     * built with a null owner, and the cast matches the element type requested.
     */
    public CreateReportModelTypeAdapter(Gson gson, TypeToken<CreateReportModel> type) {
        this.elementModelListAdapter = (TypeAdapter<List<ElementModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ElementModel.class)));
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    }

    @Override
    public void write(JsonWriter writer, CreateReportModel value) throws IOException {
        // A null model is written as a JSON null, not an empty object.
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Null fields are left out instead of written as null, so reading the output back leaves
        // them null.
        if (value.title != null) {
            writer.name("title");
            writer.value(value.title);
        }
        if (value.content != null) {
            writer.name("content");
            writer.value(value.content);
        }
        if (value.userScope != null) {
            writer.name("userScope");
            this.longListAdapter.write(writer, value.userScope);
        }
        if (value.groupScope != null) {
            writer.name("groupScope");
            this.longListAdapter.write(writer, value.groupScope);
        }
        if (value.attachments != null) {
            writer.name("attachments");
            this.stringListAdapter.write(writer, value.attachments);
        }
        if (value.newAttachments != null) {
            writer.name("newAttachments");
            this.commonFileListAdapter.write(writer, value.newAttachments);
        }
        if (value.atUser != null) {
            writer.name("atUser");
            this.longListAdapter.write(writer, value.atUser);
        }
        if (value.atGroup != null) {
            writer.name("atGroup");
            this.longListAdapter.write(writer, value.atGroup);
        }
        if (value.elementsObject != null) {
            writer.name("elementsObject");
            this.elementsObjectAdapter.write(writer, value.elementsObject);
        }
        if (value.relate != null) {
            writer.name("relate");
            this.relateModelAdapter.write(writer, value.relate);
        }
        if (value.tags != null) {
            writer.name("tags");
            writer.value(value.tags);
        }
        // from and type are ints, so they are always written, widened to long. For example, type 3
        // becomes "type":3.
        writer.name("from");
        writer.value((long) value.from);
        if (value.reportDate != null) {
            writer.name("reportDate");
            writer.value(value.reportDate);
        }
        writer.name("type");
        writer.value((long) value.type);
        if (value.reportToIds != null) {
            writer.name("reportToIds");
            this.longListAdapter.write(writer, value.reportToIds);
        }
        if (value.receiptRequired != null) {
            writer.name("receiptRequired");
            writer.value(value.receiptRequired);
        }
        if (value.templateId != null) {
            writer.name("templateId");
            writer.value(value.templateId);
        }
        if (value.templateFormattedContent != null) {
            writer.name("templateFormattedContent");
            this.elementModelListAdapter.write(writer, value.templateFormattedContent);
        }
        if (value.conferenceId != null) {
            writer.name("conferenceId");
            writer.value(value.conferenceId);
        }
        writer.endObject();
    }

    @Override
    public CreateReportModel read(JsonReader reader) throws IOException {
        // A JSON null yields a null model and consumes the token, so the enclosing reader stays in
        // step.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        CreateReportModel result = new CreateReportModel();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "title":
                    // The string fields are read with nextString, which takes string or number
                    // tokens and throws on a JSON null.
                    result.title = reader.nextString();
                    break;
                case "content":
                    result.content = reader.nextString();
                    break;
                case "userScope":
                    result.userScope = this.longListAdapter.read(reader);
                    break;
                case "groupScope":
                    result.groupScope = this.longListAdapter.read(reader);
                    break;
                case "attachments":
                    result.attachments = this.stringListAdapter.read(reader);
                    break;
                case "newAttachments":
                    result.newAttachments = this.commonFileListAdapter.read(reader);
                    break;
                case "atUser":
                    result.atUser = this.longListAdapter.read(reader);
                    break;
                case "atGroup":
                    result.atGroup = this.longListAdapter.read(reader);
                    break;
                case "elementsObject":
                    result.elementsObject = this.elementsObjectAdapter.read(reader);
                    break;
                case "relate":
                    result.relate = this.relateModelAdapter.read(reader);
                    break;
                case "tags":
                    result.tags = reader.nextString();
                    break;
                case "from":
                    // The long is narrowed to int, so values outside the int range wrap;
                    // 4294967297 becomes 1. The same holds for type.
                    result.from = (int) reader.nextLong();
                    break;
                case "reportDate":
                    result.reportDate = reader.nextString();
                    break;
                case "type":
                    result.type = (int) reader.nextLong();
                    break;
                case "reportToIds":
                    result.reportToIds = this.longListAdapter.read(reader);
                    break;
                case "receiptRequired":
                    result.receiptRequired = reader.nextString();
                    break;
                case "templateId":
                    result.templateId = reader.nextString();
                    break;
                case "templateFormattedContent":
                    result.templateFormattedContent = this.elementModelListAdapter.read(reader);
                    break;
                case "conferenceId":
                    result.conferenceId = reader.nextString();
                    break;
                // Unknown names are skipped whole, including nested objects or arrays, so extra
                // fields do not break parsing.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return result;
    }
}
