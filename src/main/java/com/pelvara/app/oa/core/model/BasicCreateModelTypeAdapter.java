/*
 * Converts BasicCreateModel to and from JSON field by field, using JSON names that match the
 * model's field names. The constructor fetches delegate adapters from the Gson instance for the
 * list, element and relate types, and write and read hand nested values to them. write leaves out
 * every null reference field. read accepts members in any order and skips names it does not know.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class BasicCreateModelTypeAdapter extends TypeAdapter<BasicCreateModel> {
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;

    public BasicCreateModelTypeAdapter(Gson gson, TypeToken<BasicCreateModel> type) {
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // Builds the runtime type List<CommonFileModel> so Gson returns an adapter that knows the
        // element type; the cast restores the generic type that the wildcard result of getAdapter
        // lacks.
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    }

    @Override
    public void write(JsonWriter writer, BasicCreateModel value) throws IOException {
        // A null model is written as JSON null, which read turns back into null.
        if (value == null) {
            writer.nullValue();
            return;
        }
        // Each reference field is written only when it is non-null, so an absent field is left out
        // of the object rather than written as null.
        writer.beginObject();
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
        writer.name("from");
        // from is a primitive, so it is always written; it is widened to long for
        // JsonWriter.value(long), and read narrows it back.
        writer.value((long) value.from);
        writer.endObject();
    }

    @Override
    public BasicCreateModel read(JsonReader reader) throws IOException {
        // Consumes the JSON null and returns null rather than an empty model.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        BasicCreateModel model = new BasicCreateModel();
        // Fields missing from the JSON keep their defaults: null for references and 0 for from.
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "title":
                    // nextString also accepts a JSON number and returns its text.
                    model.title = reader.nextString();
                    break;
                case "content":
                    model.content = reader.nextString();
                    break;
                case "userScope":
                    model.userScope = this.longListAdapter.read(reader);
                    break;
                case "groupScope":
                    model.groupScope = this.longListAdapter.read(reader);
                    break;
                case "attachments":
                    model.attachments = this.stringListAdapter.read(reader);
                    break;
                case "newAttachments":
                    model.newAttachments = this.commonFileListAdapter.read(reader);
                    break;
                case "atUser":
                    model.atUser = this.longListAdapter.read(reader);
                    break;
                case "atGroup":
                    model.atGroup = this.longListAdapter.read(reader);
                    break;
                case "elementsObject":
                    model.elementsObject = this.elementsObjectAdapter.read(reader);
                    break;
                case "relate":
                    model.relate = this.relateModelAdapter.read(reader);
                    break;
                case "tags":
                    model.tags = reader.nextString();
                    break;
                case "from":
                    // Read as a long and cast to int, so a value outside int range keeps only its
                    // low 32 bits; for example, 2 stays 2.
                    model.from = (int) reader.nextLong();
                    break;
                default:
                    // An unknown name has its whole value skipped, nested objects included, so
                    // extra fields do not break parsing.
                    reader.skipValue();
                    break;
            }
        }
        // Runs once hasNext reports no more members and consumes the closing brace of the object.
        reader.endObject();
        return model;
    }
}
