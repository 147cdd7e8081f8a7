/*
 * Serializes CreateTaskModel, including the inherited title, content, scope, attachment, mention,
 * elementsObject, relate, tags and from fields, to and from one flat JSON object. The constructor
 * fetches six delegate adapters once. A single List<Long> adapter serves userScope, groupScope,
 * atUser, atGroup and principalIds. Write always emits from and priority and emits every other
 * field only when it is non-null. Read handles the fields in any order, skips unknown names, and
 * returns null for a JSON null.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class CreateTaskModelTypeAdapter extends TypeAdapter<CreateTaskModel> {

    /**
     * Shared by the five Long list fields, so a change to how those lists are encoded affects all
     * of them together.
     */
    private final TypeAdapter<java.util.List<java.lang.Long>> longListAdapter;
    private final TypeAdapter<java.util.List<java.lang.String>> stringListAdapter;
    /**
     * newAttachments carry full CommonFileModel objects, whereas attachments are written through
     * the string list adapter as plain strings.
     */
    private final TypeAdapter<java.util.List<com.lanritor.file.model.CommonFileModel>> newAttachmentsAdapter;
    private final TypeAdapter<RelateModel> relateAdapter;
    private final TypeAdapter<com.pelvara.app.oa.core.model.BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<ParentId> parentAdapter;

    public CreateTaskModelTypeAdapter(Gson gson, TypeToken<CreateTaskModel> typeToken) {
        super();
        this.relateAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.newAttachmentsAdapter = (TypeAdapter<java.util.List<com.lanritor.file.model.CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.parentAdapter = gson.getAdapter(TypeToken.get(ParentId.class));
        this.longListAdapter = (TypeAdapter<java.util.List<java.lang.Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.stringListAdapter = (TypeAdapter<java.util.List<java.lang.String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    }

    /**
     * Fields are written in this fixed order; readers of the output must not depend on it, since
     * read accepts any order.
     */
    public void write(JsonWriter out, CreateTaskModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }
        if (value.content != null) {
            out.name("content");
            out.value(value.content);
        }
        if (value.userScope != null) {
            out.name("userScope");
            longListAdapter.write(out, value.userScope);
        }
        if (value.groupScope != null) {
            out.name("groupScope");
            longListAdapter.write(out, value.groupScope);
        }
        if (value.attachments != null) {
            out.name("attachments");
            stringListAdapter.write(out, value.attachments);
        }
        if (value.newAttachments != null) {
            out.name("newAttachments");
            newAttachmentsAdapter.write(out, value.newAttachments);
        }
        if (value.atUser != null) {
            out.name("atUser");
            longListAdapter.write(out, value.atUser);
        }
        if (value.atGroup != null) {
            out.name("atGroup");
            longListAdapter.write(out, value.atGroup);
        }
        if (value.elementsObject != null) {
            out.name("elementsObject");
            elementsObjectAdapter.write(out, value.elementsObject);
        }
        if (value.relate != null) {
            out.name("relate");
            relateAdapter.write(out, value.relate);
        }
        if (value.tags != null) {
            out.name("tags");
            out.value(value.tags);
        }
        // from and priority are written unconditionally, so the receiver always sees them, even
        // when they were never set.
        out.name("from");
        out.value(value.from);
        if (value.dueDate != null) {
            out.name("dueDate");
            out.value(value.dueDate);
        }
        if (value.startDate != null) {
            out.name("startDate");
            out.value(value.startDate);
        }
        if (value.principalIds != null) {
            out.name("principalIds");
            longListAdapter.write(out, value.principalIds);
        }
        if (value.parent != null) {
            out.name("parent");
            parentAdapter.write(out, value.parent);
        }
        out.name("priority");
        out.value(value.priority);
        if (value.predictWorkload != null) {
            out.name("predictWorkload");
            out.value(value.predictWorkload);
        }
        out.endObject();
    }

    public CreateTaskModel read(JsonReader in) throws IOException {
        // A JSON null gives a null model instead of an empty CreateTaskModel.
        if (in.peek() == com.google.gson.stream.JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CreateTaskModel result = new CreateTaskModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "title":
                    // nextString throws IllegalStateException on a JSON null, so "title": null
                    // fails the read. This differs from AllTypeModelTypeAdapter, which tolerates a
                    // null name. A JSON number is accepted and returned as its text.
                    result.title = in.nextString();
                    break;
                case "content":
                    result.content = in.nextString();
                    break;
                case "userScope":
                    result.userScope = longListAdapter.read(in);
                    break;
                case "groupScope":
                    result.groupScope = longListAdapter.read(in);
                    break;
                case "attachments":
                    result.attachments = stringListAdapter.read(in);
                    break;
                case "newAttachments":
                    result.newAttachments = newAttachmentsAdapter.read(in);
                    break;
                case "atUser":
                    result.atUser = longListAdapter.read(in);
                    break;
                case "atGroup":
                    result.atGroup = longListAdapter.read(in);
                    break;
                case "elementsObject":
                    result.elementsObject = elementsObjectAdapter.read(in);
                    break;
                case "relate":
                    result.relate = relateAdapter.read(in);
                    break;
                case "tags":
                    // tags is read as one string, matching the single out.value call on write, not
                    // as a list.
                    result.tags = in.nextString();
                    break;
                case "from":
                    // Narrowed from long to int, so a value outside the int range wraps; for
                    // example, 2147483648 becomes -2147483648.
                    result.from = (int) in.nextLong();
                    break;
                case "dueDate":
                    result.dueDate = in.nextString();
                    break;
                case "startDate":
                    result.startDate = in.nextString();
                    break;
                case "principalIds":
                    result.principalIds = longListAdapter.read(in);
                    break;
                case "parent":
                    result.parent = parentAdapter.read(in);
                    break;
                case "priority":
                    // priority follows the same narrowing as from.
                    result.priority = (int) in.nextLong();
                    break;
                case "predictWorkload":
                    // A numeric JSON workload is read as its text; for example, 2.5 becomes "2.5".
                    // A JSON null throws, as it does for the other string fields.
                    result.predictWorkload = in.nextString();
                    break;
                default:
                    // Unknown names are skipped with their whole value, so extra fields sent by
                    // the server do not break the read.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
