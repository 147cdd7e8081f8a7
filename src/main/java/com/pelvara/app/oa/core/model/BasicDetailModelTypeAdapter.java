/*
 * Serializes the full detail model to JSON and back with Gson's streaming API, one named key per
 * public field. The constructor resolves twelve delegate adapters from the given Gson instance,
 * one per distinct non-primitive field type, and several fields share one adapter. write emits
 * non-null fields in declaration order and omits null ones. read assigns each known key to its
 * field in whatever order the keys arrive and skips the rest, so absent keys leave their field
 * null.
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
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class BasicDetailModelTypeAdapter extends TypeAdapter<BasicDetailModel> {

    /**
     * Shared by the four Long[] fields: scope, atScope, userScope and reportToIds. Each element is
     * read as a boxed Long.
     */
    private final TypeAdapter<Long[]> longArrayAdapter;
    private final TypeAdapter<RelateModel> relateAdapter;
    private final TypeAdapter<List<CommonFileModel>> newAttachmentsAdapter;
    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likeListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    /**
     * Shared by all seven UserMeta list fields, from scopeInfo through reportToIdsInfo.
     */
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    /**
     * Shared by atUser and atGroup, whose elements are Long ids, unlike readReceipt and
     * unreadReceipt, which use the String list adapter.
     */
    private final TypeAdapter<ArrayList<Long>> longListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    private final TypeAdapter<List<EModel>> eModelListAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;

    /**
     * Each parameterized type built with $Gson$Types keeps its element class, so Gson returns a
     * collection adapter that reads elements as that class instead of as generic values. The casts
     * are needed because getAdapter on a TypeToken built from a Type returns a wildcard adapter.
     * Gson caches adapters per type, so the same instance is reused across calls.
     */
    @SuppressWarnings("unchecked")
    public BasicDetailModelTypeAdapter(Gson gson, TypeToken<BasicDetailModel> type) {
        longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
        relateAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // Declared as List, so Gson's collection handling decides which concrete list class a read
        // produces.
        newAttachmentsAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        likeListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        longListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        // The nested vote container and the Liker elements go through whatever adapter this Gson
        // instance resolves for those classes.
        elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        eModelListAdapter = (TypeAdapter<List<EModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, EModel.class)));
        userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
        stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    }

    @Override
    public void write(JsonWriter out, BasicDetailModel value) throws IOException {
        // A null model becomes JSON null, mirroring the null check at the start of read.
        if (value == null) {
            out.nullValue();
            return;
        }
        // Only non-null fields produce a key. For example, a model with just id "a1" and title "T"
        // writes {"id":"a1","title":"T"}.
        out.beginObject();
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.createdById != null) {
            out.name("createdById");
            out.value(value.createdById);
        }
        if (value.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, value.createdByIdInfo);
        }
        if (value.createdAt != null) {
            out.name("createdAt");
            out.value(value.createdAt);
        }
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }
        if (value.content != null) {
            out.name("content");
            out.value(value.content);
        }
        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }
        // commentCount and likeCount are strings, so they are written as JSON strings, for example
        // "5" rather than 5.
        if (value.commentCount != null) {
            out.name("commentCount");
            out.value(value.commentCount);
        }
        if (value.likeCount != null) {
            out.name("likeCount");
            out.value(value.likeCount);
        }
        // Old-style attachments and the newAttachments list are written independently; either,
        // both or neither may appear.
        if (value.attachments != null) {
            out.name("attachments");
            stringArrayAdapter.write(out, value.attachments);
        }
        // An empty array is not null, so it is still written, as [].
        if (value.scope != null) {
            out.name("scope");
            longArrayAdapter.write(out, value.scope);
        }
        if (value.scopeInfo != null) {
            out.name("scopeInfo");
            userMetaListAdapter.write(out, value.scopeInfo);
        }
        if (value.atScope != null) {
            out.name("atScope");
            longArrayAdapter.write(out, value.atScope);
        }
        if (value.atScopeInfo != null) {
            out.name("atScopeInfo");
            userMetaListAdapter.write(out, value.atScopeInfo);
        }
        if (value.userScope != null) {
            out.name("userScope");
            longArrayAdapter.write(out, value.userScope);
        }
        // atUser is a list rather than an array, but it produces the same JSON array shape as the
        // Long[] fields.
        if (value.atUser != null) {
            out.name("atUser");
            longListAdapter.write(out, value.atUser);
        }
        if (value.atUserInfo != null) {
            out.name("atUserInfo");
            userMetaListAdapter.write(out, value.atUserInfo);
        }
        if (value.atGroup != null) {
            out.name("atGroup");
            longListAdapter.write(out, value.atGroup);
        }
        if (value.atGroupInfo != null) {
            out.name("atGroupInfo");
            userMetaListAdapter.write(out, value.atGroupInfo);
        }
        // Each Liker is written by its own adapter, which applies the same omit-null rule inside
        // each entry.
        if (value.likeList != null) {
            out.name("likeList");
            likeListAdapter.write(out, value.likeList);
        }
        if (value.readReceipt != null) {
            out.name("readReceipt");
            stringListAdapter.write(out, value.readReceipt);
        }
        if (value.readReceiptInfo != null) {
            out.name("readReceiptInfo");
            userMetaListAdapter.write(out, value.readReceiptInfo);
        }
        if (value.unreadReceipt != null) {
            out.name("unreadReceipt");
            stringListAdapter.write(out, value.unreadReceipt);
        }
        if (value.unreadReceiptInfo != null) {
            out.name("unreadReceiptInfo");
            userMetaListAdapter.write(out, value.unreadReceiptInfo);
        }
        if (value.newAttachments != null) {
            out.name("newAttachments");
            newAttachmentsAdapter.write(out, value.newAttachments);
        }
        if (value.reportToIds != null) {
            out.name("reportToIds");
            longArrayAdapter.write(out, value.reportToIds);
        }
        if (value.reportToIdsInfo != null) {
            out.name("reportToIdsInfo");
            userMetaListAdapter.write(out, value.reportToIdsInfo);
        }
        // The vote container is written as a nested object even when its vote list is empty.
        if (value.elementsObject != null) {
            out.name("elementsObject");
            elementsObjectAdapter.write(out, value.elementsObject);
        }
        if (value.relate != null) {
            out.name("relate");
            relateAdapter.write(out, value.relate);
        }
        if (value.templateId != null) {
            out.name("templateId");
            out.value(value.templateId);
        }
        // The key spelling "returnFormatedContent" must match the read side exactly, or the value
        // will not round-trip.
        if (value.returnFormatedContent != null) {
            out.name("returnFormatedContent");
            eModelListAdapter.write(out, value.returnFormatedContent);
        }
        if (value.tags != null) {
            out.name("tags");
            out.value(value.tags);
        }
        if (value.tagList != null) {
            out.name("tagList");
            labelListAdapter.write(out, value.tagList);
        }
        out.endObject();
    }

    @Override
    public BasicDetailModel read(JsonReader in) throws IOException {
        // A top-level JSON null yields a null model instead of an empty one.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Every field of the new model starts as null.
        BasicDetailModel value = new BasicDetailModel();
        in.beginObject();
        while (in.hasNext()) {
            // Keys are matched exactly and case-sensitively. A repeated key overwrites the earlier
            // value, so {"title":"a","title":"b"} ends with title "b".
            switch (in.nextName()) {
            case "id":
                // nextString accepts a JSON string or number and returns text, so 12 becomes "12".
                // A JSON null, object or array here makes it throw IllegalStateException.
                value.id = in.nextString();
                break;
            case "createdById":
                value.createdById = in.nextString();
                break;
            case "createdByIdInfo":
                value.createdByIdInfo = userMetaAdapter.read(in);
                break;
            case "createdAt":
                value.createdAt = in.nextString();
                break;
            case "title":
                value.title = in.nextString();
                break;
            case "content":
                value.content = in.nextString();
                break;
            case "type":
                value.type = in.nextString();
                break;
            case "commentCount":
                // Counts sent as numbers end up as their text, so 7 becomes "7".
                value.commentCount = in.nextString();
                break;
            case "likeCount":
                value.likeCount = in.nextString();
                break;
            case "attachments":
                // Old-style attachments arrive as a JSON array of strings and fill a String[].
                value.attachments = stringArrayAdapter.read(in);
                break;
            case "scope":
                // The four Long[] fields use the same adapter, so the same number rules apply to
                // each.
                value.scope = longArrayAdapter.read(in);
                break;
            case "scopeInfo":
                value.scopeInfo = userMetaListAdapter.read(in);
                break;
            case "atScope":
                value.atScope = longArrayAdapter.read(in);
                break;
            case "atScopeInfo":
                value.atScopeInfo = userMetaListAdapter.read(in);
                break;
            case "userScope":
                value.userScope = longArrayAdapter.read(in);
                break;
            case "atUser":
                value.atUser = longListAdapter.read(in);
                break;
            case "atUserInfo":
                value.atUserInfo = userMetaListAdapter.read(in);
                break;
            case "atGroup":
                value.atGroup = longListAdapter.read(in);
                break;
            case "atGroupInfo":
                value.atGroupInfo = userMetaListAdapter.read(in);
                break;
            case "likeList":
                // Each array element is handed to the Liker adapter, which turns unknown inner
                // keys into skips as well.
                value.likeList = likeListAdapter.read(in);
                break;
            case "readReceipt":
                // Receipt ids are read as strings, while atUser and atGroup are read as Long
                // values, so the same number appears as different Java types depending on the key.
                value.readReceipt = stringListAdapter.read(in);
                break;
            case "readReceiptInfo":
                value.readReceiptInfo = userMetaListAdapter.read(in);
                break;
            case "unreadReceipt":
                value.unreadReceipt = stringListAdapter.read(in);
                break;
            case "unreadReceiptInfo":
                value.unreadReceiptInfo = userMetaListAdapter.read(in);
                break;
            case "newAttachments":
                // The nested adapter consumes the whole array before the loop asks for the next
                // name.
                value.newAttachments = newAttachmentsAdapter.read(in);
                break;
            case "reportToIds":
                value.reportToIds = longArrayAdapter.read(in);
                break;
            case "reportToIdsInfo":
                value.reportToIdsInfo = userMetaListAdapter.read(in);
                break;
            case "elementsObject":
                // The nested vote container is parsed by the adapter resolved in the constructor.
                value.elementsObject = elementsObjectAdapter.read(in);
                break;
            case "relate":
                value.relate = relateAdapter.read(in);
                break;
            case "templateId":
                value.templateId = in.nextString();
                break;
            case "returnFormatedContent":
                // Must use the same misspelled key as the write side to read the form fields back.
                value.returnFormatedContent = eModelListAdapter.read(in);
                break;
            case "tags":
                value.tags = in.nextString();
                break;
            case "tagList":
                // tags is a single string, while tagList holds parsed LabelModel objects; the two
                // are read independently.
                value.tagList = labelListAdapter.read(in);
                break;
            // skipValue consumes the entire value, including nested objects and arrays, so the
            // next nextName call lands on a key.
            default:
                in.skipValue();
                break;
            }
        }
        // endObject requires the closing brace to follow. This holds only if every branch above
        // consumed exactly one value.
        in.endObject();
        return value;
    }
}
