/*
 * Serializes AnnouncementDetailModel, together with the fields it inherits from BasicDetailModel,
 * to and from one flat JSON object. The constructor looks up a delegate adapter from the Gson
 * instance once for each nested object, array and list type. write and read then hand those fields
 * to the delegates and handle plain strings and numbers directly. write omits null reference
 * fields but always emits contentType, publicPeriodUntil and forbidComment, because they are
 * primitives. read starts from a fresh instance, skips null and unknown values, and assigns a
 * field each time its name appears, so for a duplicated key the last value wins.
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
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class AnnouncementDetailModelTypeAdapter extends TypeAdapter<AnnouncementDetailModel> {
    /**
     * Delegates are resolved from the Gson instance rather than built here, so the JSON form of
     * each nested type is decided by whatever adapter that Gson supplies for it.
     */
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<List<EModel>> emodelListAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;
    /**
     * Looked up for primitive long, not Long; used only to write publicPeriodUntil, while read
     * takes that field with nextLong.
     */
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<Long[]> longArrayAdapter;
    private final TypeAdapter<ArrayList<Long>> longListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    /**
     * The TypeToken argument is not consulted; every delegate is looked up once here so that write
     * and read never resolve adapters per call.
     */
    public AnnouncementDetailModelTypeAdapter(Gson gson, TypeToken<AnnouncementDetailModel> type) {
        relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // Generic element types are erased at runtime, so List<CommonFileModel> is rebuilt as a
        // Type with $Gson$Types and the resulting wildcard adapter is cast; the same pattern
        // repeats for each list field below.
        commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get(
            $Gson$Types.newParameterizedTypeWithOwner(null, List.class,
                CommonFileModel.class)));
        likerListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(TypeToken.get(
            $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
                BasicDetailModel.Liker.class)));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get(
            $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
                String.class)));
        emodelListAdapter = (TypeAdapter<List<EModel>>) gson.getAdapter(TypeToken.get(
            $Gson$Types.newParameterizedTypeWithOwner(null, List.class,
                EModel.class)));
        stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
        longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
        longListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get(
            $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
                Long.class)));
        elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get(
            $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
                UserMeta.class)));
        labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get(
            $Gson$Types.newParameterizedTypeWithOwner(null, List.class,
                LabelModel.class)));
    }

    @Override
    public void write(JsonWriter writer, AnnouncementDetailModel bean)
        throws IOException {
        // A null bean is written as JSON null so that read can turn it back into null.
        if (bean == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Inherited fields are written first, then the announcement's own fields, each under the
        // same name the read switch expects; keeping the names in step on both sides is what lets
        // a written object parse back.
        if (bean.id != null) {
            writer.name("id");
            writer.value(bean.id);
        }
        if (bean.createdById != null) {
            writer.name("createdById");
            writer.value(bean.createdById);
        }
        if (bean.createdByIdInfo != null) {
            writer.name("createdByIdInfo");
            userMetaAdapter.write(writer, bean.createdByIdInfo);
        }
        if (bean.createdAt != null) {
            writer.name("createdAt");
            writer.value(bean.createdAt);
        }
        if (bean.title != null) {
            writer.name("title");
            writer.value(bean.title);
        }
        if (bean.content != null) {
            writer.name("content");
            writer.value(bean.content);
        }
        if (bean.type != null) {
            writer.name("type");
            writer.value(bean.type);
        }
        if (bean.commentCount != null) {
            writer.name("commentCount");
            writer.value(bean.commentCount);
        }
        if (bean.likeCount != null) {
            writer.name("likeCount");
            writer.value(bean.likeCount);
        }
        if (bean.attachments != null) {
            writer.name("attachments");
            stringArrayAdapter.write(writer, bean.attachments);
        }
        // scope, atScope, userScope and reportToIds go through the Long[] delegate, while atUser
        // and atGroup go through the ArrayList<Long> delegate, so changing a field between array
        // and list also means changing which adapter it uses.
        if (bean.scope != null) {
            writer.name("scope");
            longArrayAdapter.write(writer, bean.scope);
        }
        if (bean.scopeInfo != null) {
            writer.name("scopeInfo");
            userMetaListAdapter.write(writer, bean.scopeInfo);
        }
        if (bean.atScope != null) {
            writer.name("atScope");
            longArrayAdapter.write(writer, bean.atScope);
        }
        if (bean.atScopeInfo != null) {
            writer.name("atScopeInfo");
            userMetaListAdapter.write(writer, bean.atScopeInfo);
        }
        if (bean.userScope != null) {
            writer.name("userScope");
            longArrayAdapter.write(writer, bean.userScope);
        }
        if (bean.atUser != null) {
            writer.name("atUser");
            longListAdapter.write(writer, bean.atUser);
        }
        if (bean.atUserInfo != null) {
            writer.name("atUserInfo");
            userMetaListAdapter.write(writer, bean.atUserInfo);
        }
        if (bean.atGroup != null) {
            writer.name("atGroup");
            longListAdapter.write(writer, bean.atGroup);
        }
        if (bean.atGroupInfo != null) {
            writer.name("atGroupInfo");
            userMetaListAdapter.write(writer, bean.atGroupInfo);
        }
        if (bean.likeList != null) {
            writer.name("likeList");
            likerListAdapter.write(writer, bean.likeList);
        }
        if (bean.readReceipt != null) {
            writer.name("readReceipt");
            stringListAdapter.write(writer, bean.readReceipt);
        }
        if (bean.readReceiptInfo != null) {
            writer.name("readReceiptInfo");
            userMetaListAdapter.write(writer, bean.readReceiptInfo);
        }
        if (bean.unreadReceipt != null) {
            writer.name("unreadReceipt");
            stringListAdapter.write(writer, bean.unreadReceipt);
        }
        if (bean.unreadReceiptInfo != null) {
            writer.name("unreadReceiptInfo");
            userMetaListAdapter.write(writer, bean.unreadReceiptInfo);
        }
        if (bean.newAttachments != null) {
            writer.name("newAttachments");
            commonFileListAdapter.write(writer, bean.newAttachments);
        }
        if (bean.reportToIds != null) {
            writer.name("reportToIds");
            longArrayAdapter.write(writer, bean.reportToIds);
        }
        if (bean.reportToIdsInfo != null) {
            writer.name("reportToIdsInfo");
            userMetaListAdapter.write(writer, bean.reportToIdsInfo);
        }
        if (bean.elementsObject != null) {
            writer.name("elementsObject");
            elementsObjectAdapter.write(writer, bean.elementsObject);
        }
        if (bean.relate != null) {
            writer.name("relate");
            relateModelAdapter.write(writer, bean.relate);
        }
        if (bean.templateId != null) {
            writer.name("templateId");
            writer.value(bean.templateId);
        }
        if (bean.returnFormatedContent != null) {
            writer.name("returnFormatedContent");
            emodelListAdapter.write(writer, bean.returnFormatedContent);
        }
        if (bean.tags != null) {
            writer.name("tags");
            writer.value(bean.tags);
        }
        if (bean.tagList != null) {
            writer.name("tagList");
            labelListAdapter.write(writer, bean.tagList);
        }
        // contentType has no null state, so it is always written; a value that was never set
        // appears as 0, which isRichText treats as not rich text.
        writer.name("contentType");
        writer.value(bean.contentType);
        // Always written as well, as 0 when never set; the long.class delegate receives the value
        // boxed.
        writer.name("publicPeriodUntil");
        longAdapter.write(writer, bean.publicPeriodUntil);
        if (bean.annTypeId != null) {
            writer.name("annTypeId");
            writer.value(bean.annTypeId);
        }
        if (bean.annTypeName != null) {
            writer.name("annTypeName");
            writer.value(bean.annTypeName);
        }
        // Always written, so a model whose forbidComment was never set sends 0.
        writer.name("forbidComment");
        writer.value(bean.forbidComment);
        // Closes the object opened above; every branch in between writes a name followed by
        // exactly one value, which JsonWriter requires before the next name.
        writer.endObject();
    }

    @Override
    public AnnouncementDetailModel read(JsonReader reader) throws IOException {
        // This only guards a null for the whole object. A JSON null in a field is consumed in the
        // loop below and leaves that field at its default.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        // A fresh bean is filled in place, so any key missing from the input leaves that field at
        // its default, for example 0 for contentType and forbidComment.
        AnnouncementDetailModel bean = new AnnouncementDetailModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String _name = reader.nextName();
            // Because this check runs before the switch, an explicit null never reaches nextString
            // or nextLong, which would throw on it, nor any delegate.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }
            switch (_name) {
            case "id": {
                // nextString accepts a JSON number as well as a string, so an id sent as 123 is
                // stored as the text "123".
                bean.id = reader.nextString();
                break;
            }
            case "createdById": {
                bean.createdById = reader.nextString();
                break;
            }
            case "createdByIdInfo": {
                // Nested object fields are read by their delegate, which consumes the whole value
                // and leaves the reader at the next name.
                bean.createdByIdInfo = userMetaAdapter.read(reader);
                break;
            }
            case "createdAt": {
                bean.createdAt = reader.nextString();
                break;
            }
            case "title": {
                bean.title = reader.nextString();
                break;
            }
            case "content": {
                bean.content = reader.nextString();
                break;
            }
            case "type": {
                bean.type = reader.nextString();
                break;
            }
            case "commentCount": {
                // Counts are taken as text, so a commentCount of 5 or "5" both become "5".
                bean.commentCount = reader.nextString();
                break;
            }
            case "likeCount": {
                bean.likeCount = reader.nextString();
                break;
            }
            case "attachments": {
                bean.attachments = stringArrayAdapter.read(reader);
                break;
            }
            case "scope": {
                bean.scope = longArrayAdapter.read(reader);
                break;
            }
            case "scopeInfo": {
                bean.scopeInfo = userMetaListAdapter.read(reader);
                break;
            }
            case "atScope": {
                bean.atScope = longArrayAdapter.read(reader);
                break;
            }
            case "atScopeInfo": {
                bean.atScopeInfo = userMetaListAdapter.read(reader);
                break;
            }
            case "userScope": {
                bean.userScope = longArrayAdapter.read(reader);
                break;
            }
            case "atUser": {
                bean.atUser = longListAdapter.read(reader);
                break;
            }
            case "atUserInfo": {
                bean.atUserInfo = userMetaListAdapter.read(reader);
                break;
            }
            case "atGroup": {
                bean.atGroup = longListAdapter.read(reader);
                break;
            }
            case "atGroupInfo": {
                bean.atGroupInfo = userMetaListAdapter.read(reader);
                break;
            }
            case "likeList": {
                bean.likeList = likerListAdapter.read(reader);
                break;
            }
            case "readReceipt": {
                bean.readReceipt = stringListAdapter.read(reader);
                break;
            }
            case "readReceiptInfo": {
                bean.readReceiptInfo = userMetaListAdapter.read(reader);
                break;
            }
            case "unreadReceipt": {
                bean.unreadReceipt = stringListAdapter.read(reader);
                break;
            }
            case "unreadReceiptInfo": {
                bean.unreadReceiptInfo = userMetaListAdapter.read(reader);
                break;
            }
            case "newAttachments": {
                bean.newAttachments = commonFileListAdapter.read(reader);
                break;
            }
            case "reportToIds": {
                bean.reportToIds = longArrayAdapter.read(reader);
                break;
            }
            case "reportToIdsInfo": {
                bean.reportToIdsInfo = userMetaListAdapter.read(reader);
                break;
            }
            case "elementsObject": {
                bean.elementsObject = elementsObjectAdapter.read(reader);
                break;
            }
            case "relate": {
                bean.relate = relateModelAdapter.read(reader);
                break;
            }
            case "templateId": {
                bean.templateId = reader.nextString();
                break;
            }
            case "returnFormatedContent": {
                bean.returnFormatedContent = emodelListAdapter.read(reader);
                break;
            }
            case "tags": {
                // tags is kept as a single string while tagList carries the parsed LabelModel
                // list; each is read on its own, and nothing here keeps the two consistent.
                bean.tags = reader.nextString();
                break;
            }
            case "tagList": {
                bean.tagList = labelListAdapter.read(reader);
                break;
            }
            case "contentType": {
                // The value is read as a long and narrowed to int; 1 yields CONTENT_TYPE_RICHTEXT,
                // and a fractional value such as 1.5 throws NumberFormatException because nextLong
                // accepts only whole numbers.
                bean.contentType = (int) reader.nextLong();
                break;
            }
            case "publicPeriodUntil": {
                // Read straight into the primitive, so a missing key leaves publicPeriodUntil at 0
                // rather than null.
                bean.publicPeriodUntil = reader.nextLong();
                break;
            }
            case "annTypeId": {
                bean.annTypeId = reader.nextString();
                break;
            }
            case "annTypeName": {
                bean.annTypeName = reader.nextString();
                break;
            }
            case "forbidComment": {
                // Narrowed to int like contentType; 0 and 1 pass through unchanged.
                bean.forbidComment = (int) reader.nextLong();
                break;
            }
            default: {
                // Unknown keys are skipped along with their full value, so extra fields in the
                // input do not break parsing.
                reader.skipValue();
            }
            }
        }
        // Consumes the closing brace; without it the enclosing reader would be left inside this
        // object.
        reader.endObject();
        return bean;
    }
}
