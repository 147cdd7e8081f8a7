/*
 * Converts DraftModel instances to and from JSON for Gson by mapping a fixed set of key names onto
 * the model's fields. The constructor asks the supplied Gson for an adapter for each list and
 * nested object type once. read and write then hand those fields to the cached adapters, and
 * handle strings and numbers with JsonReader and JsonWriter calls directly. Reading accepts keys
 * in any order and skips unknown ones. Writing emits keys in one fixed order, leaves out null
 * references and always emits the thirteen numeric fields.
 */
package com.pelvara.app.oa.draft.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.model.ParentId;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.templates.model.Template;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class DraftModelTypeAdapter extends TypeAdapter<DraftModel> {
    /**
     * Delegate adapters, each resolved once from the Gson instance in the constructor and reused
     * by every read and write call; the list and object fields of DraftModel go through these
     * rather than through JsonReader or JsonWriter primitives.
     */
    private final TypeAdapter<List<ElementModel>> elementModelListAdapter;
    private final TypeAdapter<Template> templateAdapter;
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<ParentId> parentIdAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    /**
     * Kept apart from longListAdapter because userScope, atUser, atGroup, principalIds, groupScope
     * and reportToIds are read and written as ArrayList<Long>, while notifyIds alone goes through
     * the List<Long> adapter.
     */
    private final TypeAdapter<ArrayList<Long>> longArrayListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    /**
     * Resolved from the primitive long type; write passes publicPeriodUntil and the time and
     * repeat-end values through it, whereas read takes those same keys straight from
     * reader.nextLong().
     */
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<ScheduleInvited> scheduleInvitedAdapter;

    /**
     * Builds every delegate up front so read and write never look adapters up per call.
     * TypeToken.get on a Type built at runtime gives only a wildcard token, so the parameterized
     * results are cast to their generic adapter types, which is why the unchecked warning is
     * suppressed. The type argument is not used.
     */
    @SuppressWarnings("unchecked")
    public DraftModelTypeAdapter(Gson gson, TypeToken<DraftModel> type) {
        // newParameterizedTypeWithOwner with a null owner describes List<ElementModel>, so Gson
        // supplies its collection adapter with ElementModel as the element type; the same pattern
        // builds the other list types below.
        this.elementModelListAdapter = (TypeAdapter<List<ElementModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ElementModel.class)));
        this.templateAdapter = gson.getAdapter(TypeToken.get(Template.class));
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.parentIdAdapter = gson.getAdapter(TypeToken.get(ParentId.class));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.longArrayListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        this.labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
        this.scheduleInvitedAdapter = gson.getAdapter(TypeToken.get(ScheduleInvited.class));
    }

    @Override
    public DraftModel read(JsonReader reader) throws IOException {
        // A JSON null in place of the object yields a null DraftModel, and nextNull consumes that
        // token so the caller's reader moves past it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Starts from a freshly constructed model, so any key absent from the input leaves that
        // field at whatever DraftModel's constructor gives it.
        DraftModel model = new DraftModel();
        // beginObject throws if the next token is not an object, so an array or a bare value is
        // rejected here.
        reader.beginObject();
        while (reader.hasNext()) {
            // Keys may arrive in any order. If a key repeats, the later value overwrites the
            // earlier one, because each case simply assigns.
            switch (reader.nextName()) {
                case "contentType":
                    // nextLong accepts a number or a string that parses as a long, and the cast
                    // then keeps only the low 32 bits: 5 or "5" becomes 5, while 4294967297
                    // becomes 1. The other int-cast keys below are read the same way.
                    model.contentType = (int) reader.nextLong();
                    break;
                case "workType":
                    // nextString also returns a number token as its literal text, so a workType
                    // sent as 7 is stored as "7"; the other string keys behave the same.
                    model.workType = reader.nextString();
                    break;
                case "id":
                    model.id = reader.nextString();
                    break;
                case "createdById":
                    model.createdById = reader.nextString();
                    break;
                case "createdAt":
                    model.createdAt = reader.nextString();
                    break;
                case "title":
                    model.title = reader.nextString();
                    break;
                case "content":
                    model.content = reader.nextString();
                    break;
                case "receiptRequired":
                    model.receiptRequired = reader.nextString();
                    break;
                case "userScope":
                    // The ArrayList<Long> adapter consumes the whole array value, leaving the
                    // reader just past it and ready for the next name.
                    model.userScope = this.longArrayListAdapter.read(reader);
                    break;
                case "atUser":
                    model.atUser = this.longArrayListAdapter.read(reader);
                    break;
                case "atGroup":
                    model.atGroup = this.longArrayListAdapter.read(reader);
                    break;
                case "attachments":
                    // attachments and newAttachments share one list adapter but fill separate
                    // fields.
                    model.attachments = this.commonFileListAdapter.read(reader);
                    break;
                case "newAttachments":
                    model.newAttachments = this.commonFileListAdapter.read(reader);
                    break;
                case "tags":
                    model.tags = reader.nextString();
                    break;
                case "tagList":
                    model.tagList = this.labelListAdapter.read(reader);
                    break;
                case "publicPeriodUntil":
                    // Read here with nextLong, though write emits this key through longAdapter;
                    // both sides deal in a plain JSON number.
                    model.publicPeriodUntil = reader.nextLong();
                    break;
                case "annTypeId":
                    model.annTypeId = reader.nextString();
                    break;
                case "annTypeName":
                    model.annTypeName = reader.nextString();
                    break;
                case "forbidComment":
                    model.forbidComment = (int) reader.nextLong();
                    break;
                case "relate":
                    // relate, invited, reportTemplateDTO, parent and elementsObject are parsed
                    // entirely by their delegates, whatever structure those types have.
                    model.relate = this.relateModelAdapter.read(reader);
                    break;
                case "dueDate":
                    model.dueDate = reader.nextString();
                    break;
                case "startDate":
                    model.startDate = reader.nextString();
                    break;
                case "principalIds":
                    model.principalIds = this.longArrayListAdapter.read(reader);
                    break;
                case "startAt":
                    model.startAt = reader.nextLong();
                    break;
                case "endAt":
                    model.endAt = reader.nextLong();
                    break;
                case "alertTime":
                    model.alertTime = reader.nextLong();
                    break;
                case "alert":
                    model.alert = (int) reader.nextLong();
                    break;
                case "note":
                    model.note = reader.nextString();
                    break;
                case "loc":
                    model.loc = reader.nextString();
                    break;
                case "coordinate":
                    model.coordinate = reader.nextString();
                    break;
                case "invited":
                    model.invited = this.scheduleInvitedAdapter.read(reader);
                    break;
                case "repeatStatus":
                    model.repeatStatus = (int) reader.nextLong();
                    break;
                case "repeatType":
                    model.repeatType = (int) reader.nextLong();
                    break;
                case "repeatFrequency":
                    model.repeatFrequency = (int) reader.nextLong();
                    break;
                case "repeatFrequencyDetail":
                    model.repeatFrequencyDetail = reader.nextString();
                    break;
                case "repeatEnd":
                    model.repeatEnd = reader.nextLong();
                    break;
                case "repeatEndAt":
                    model.repeatEndAt = reader.nextLong();
                    break;
                case "repeatExclude":
                    model.repeatExclude = reader.nextString();
                    break;
                case "notifyIds":
                    // The one id list read through the List<Long> adapter rather than the
                    // ArrayList<Long> one.
                    model.notifyIds = this.longListAdapter.read(reader);
                    break;
                case "chamberId":
                    model.chamberId = reader.nextString();
                    break;
                case "conferenceId":
                    model.conferenceId = reader.nextString();
                    break;
                case "type":
                    model.type = reader.nextString();
                    break;
                case "reportDate":
                    model.reportDate = reader.nextString();
                    break;
                case "groupScope":
                    model.groupScope = this.longArrayListAdapter.read(reader);
                    break;
                case "reportToIds":
                    model.reportToIds = this.longArrayListAdapter.read(reader);
                    break;
                case "templateId":
                    model.templateId = reader.nextString();
                    break;
                case "templateFormattedContent":
                    model.templateFormattedContent = this.elementModelListAdapter.read(reader);
                    break;
                case "reportTemplateDTO":
                    model.reportTemplateDTO = this.templateAdapter.read(reader);
                    break;
                case "updatedAt":
                    model.updatedAt = reader.nextString();
                    break;
                case "priority":
                    model.priority = (int) reader.nextLong();
                    break;
                case "parent":
                    model.parent = this.parentIdAdapter.read(reader);
                    break;
                case "elementsObject":
                    model.elementsObject = this.elementsObjectAdapter.read(reader);
                    break;
                // Unknown names are skipped along with their value, including any nested object or
                // array, so extra keys do not stop parsing. Example:
                // {"title":"A","extra":{"x":1},"contentType":"3"} gives title "A" and contentType
                // 3, and extra is ignored.
                default:
                    reader.skipValue();
                    break;
            }
        }
        // Requires the closing brace next, which the loop ensures once hasNext returns false.
        reader.endObject();
        return model;
    }

    @Override
    public void write(JsonWriter writer, DraftModel data) throws IOException {
        // A null model is written as JSON null, matching the null check at the start of read, so
        // null round-trips.
        if (data == null) {
            writer.nullValue();
            return;
        }
        // Keys are emitted in this fixed order, whatever order read saw them in.
        writer.beginObject();
        // Written unconditionally, like the other twelve numeric keys; a model whose strings,
        // lists and objects are all null still produces those thirteen keys.
        writer.name("contentType");
        writer.value(data.contentType);
        // Each reference field is written only when non-null, so its key is left out rather than
        // written as null, and reading such output leaves the field at its constructor default.
        if (data.workType != null) {
            writer.name("workType");
            writer.value(data.workType);
        }
        if (data.id != null) {
            writer.name("id");
            writer.value(data.id);
        }
        if (data.createdById != null) {
            writer.name("createdById");
            writer.value(data.createdById);
        }
        if (data.createdAt != null) {
            writer.name("createdAt");
            writer.value(data.createdAt);
        }
        if (data.title != null) {
            writer.name("title");
            writer.value(data.title);
        }
        if (data.content != null) {
            writer.name("content");
            writer.value(data.content);
        }
        if (data.receiptRequired != null) {
            writer.name("receiptRequired");
            writer.value(data.receiptRequired);
        }
        // Collection and object fields go to the same delegate that read uses for that key, so the
        // arrays and objects written here parse back through read.
        if (data.userScope != null) {
            writer.name("userScope");
            this.longArrayListAdapter.write(writer, data.userScope);
        }
        if (data.atUser != null) {
            writer.name("atUser");
            this.longArrayListAdapter.write(writer, data.atUser);
        }
        if (data.atGroup != null) {
            writer.name("atGroup");
            this.longArrayListAdapter.write(writer, data.atGroup);
        }
        if (data.attachments != null) {
            writer.name("attachments");
            this.commonFileListAdapter.write(writer, data.attachments);
        }
        if (data.newAttachments != null) {
            writer.name("newAttachments");
            this.commonFileListAdapter.write(writer, data.newAttachments);
        }
        if (data.tags != null) {
            writer.name("tags");
            writer.value(data.tags);
        }
        if (data.tagList != null) {
            writer.name("tagList");
            this.labelListAdapter.write(writer, data.tagList);
        }
        // Goes through longAdapter rather than writer.value, but still comes out as a JSON number
        // that read takes with nextLong.
        writer.name("publicPeriodUntil");
        this.longAdapter.write(writer, data.publicPeriodUntil);
        if (data.annTypeId != null) {
            writer.name("annTypeId");
            writer.value(data.annTypeId);
        }
        if (data.annTypeName != null) {
            writer.name("annTypeName");
            writer.value(data.annTypeName);
        }
        // Written as a plain number; on read it comes back through nextLong and an int cast.
        writer.name("forbidComment");
        writer.value(data.forbidComment);
        if (data.relate != null) {
            writer.name("relate");
            this.relateModelAdapter.write(writer, data.relate);
        }
        if (data.dueDate != null) {
            writer.name("dueDate");
            writer.value(data.dueDate);
        }
        if (data.startDate != null) {
            writer.name("startDate");
            writer.value(data.startDate);
        }
        if (data.principalIds != null) {
            writer.name("principalIds");
            this.longArrayListAdapter.write(writer, data.principalIds);
        }
        // startAt, endAt and alertTime are always written, each through longAdapter.
        writer.name("startAt");
        this.longAdapter.write(writer, data.startAt);
        writer.name("endAt");
        this.longAdapter.write(writer, data.endAt);
        writer.name("alertTime");
        this.longAdapter.write(writer, data.alertTime);
        writer.name("alert");
        writer.value(data.alert);
        if (data.note != null) {
            writer.name("note");
            writer.value(data.note);
        }
        if (data.loc != null) {
            writer.name("loc");
            writer.value(data.loc);
        }
        if (data.coordinate != null) {
            writer.name("coordinate");
            writer.value(data.coordinate);
        }
        if (data.invited != null) {
            writer.name("invited");
            this.scheduleInvitedAdapter.write(writer, data.invited);
        }
        // repeatStatus, repeatType and repeatFrequency are always written, while
        // repeatFrequencyDetail just below appears only when non-null.
        writer.name("repeatStatus");
        writer.value(data.repeatStatus);
        writer.name("repeatType");
        writer.value(data.repeatType);
        writer.name("repeatFrequency");
        writer.value(data.repeatFrequency);
        if (data.repeatFrequencyDetail != null) {
            writer.name("repeatFrequencyDetail");
            writer.value(data.repeatFrequencyDetail);
        }
        // repeatEnd and repeatEndAt use longAdapter like the other time values.
        writer.name("repeatEnd");
        this.longAdapter.write(writer, data.repeatEnd);
        writer.name("repeatEndAt");
        this.longAdapter.write(writer, data.repeatEndAt);
        if (data.repeatExclude != null) {
            writer.name("repeatExclude");
            writer.value(data.repeatExclude);
        }
        // Written through the List<Long> adapter, the same one read uses for this key.
        if (data.notifyIds != null) {
            writer.name("notifyIds");
            this.longListAdapter.write(writer, data.notifyIds);
        }
        if (data.chamberId != null) {
            writer.name("chamberId");
            writer.value(data.chamberId);
        }
        if (data.conferenceId != null) {
            writer.name("conferenceId");
            writer.value(data.conferenceId);
        }
        if (data.type != null) {
            writer.name("type");
            writer.value(data.type);
        }
        if (data.reportDate != null) {
            writer.name("reportDate");
            writer.value(data.reportDate);
        }
        if (data.groupScope != null) {
            writer.name("groupScope");
            this.longArrayListAdapter.write(writer, data.groupScope);
        }
        if (data.reportToIds != null) {
            writer.name("reportToIds");
            this.longArrayListAdapter.write(writer, data.reportToIds);
        }
        if (data.templateId != null) {
            writer.name("templateId");
            writer.value(data.templateId);
        }
        if (data.templateFormattedContent != null) {
            writer.name("templateFormattedContent");
            this.elementModelListAdapter.write(writer, data.templateFormattedContent);
        }
        if (data.reportTemplateDTO != null) {
            writer.name("reportTemplateDTO");
            this.templateAdapter.write(writer, data.reportTemplateDTO);
        }
        if (data.updatedAt != null) {
            writer.name("updatedAt");
            writer.value(data.updatedAt);
        }
        // priority is the last key that is written whatever its value.
        writer.name("priority");
        writer.value(data.priority);
        if (data.parent != null) {
            writer.name("parent");
            this.parentIdAdapter.write(writer, data.parent);
        }
        if (data.elementsObject != null) {
            writer.name("elementsObject");
            this.elementsObjectAdapter.write(writer, data.elementsObject);
        }
        // Closes the object opened at the start; every branch above writes a name followed by
        // exactly one value, which JsonWriter requires before endObject.
        writer.endObject();
    }
}
