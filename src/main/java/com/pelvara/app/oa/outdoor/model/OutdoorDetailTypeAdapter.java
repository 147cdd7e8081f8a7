/*
 * Converts OutdoorDetail objects to and from JSON by hand, with one fixed key per field. The
 * constructor asks Gson once for an adapter for each nested object, array and list type, and write
 * and read hand those sub-values to the cached adapters, while strings, numbers and booleans are
 * written and read directly. write emits a reference field only when it is non-null, and it always
 * emits the six fields it writes without a check. read fills a new OutdoorDetail from whichever
 * keys are present, in any order, and skips keys it does not know. The key strings in write and in
 * the read switch must match for a value to survive a round trip.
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
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The only state is the final delegate adapters set in the constructor; write and read keep
 * nothing between calls.
 */
@WbgGsonGenerated
public class OutdoorDetailTypeAdapter extends TypeAdapter<OutdoorDetail> {

    /**
     * Delegate adapters, one per nested non-primitive type, so each sub-value is encoded as the
     * Gson instance encodes that type. Fields of the same type share one adapter; for example,
     * userMetaListAdapter serves scopeInfo, atScopeInfo, atUserInfo, atGroupInfo, readReceiptInfo,
     * unreadReceiptInfo and reportToIdsInfo.
     */
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<ArrayList<Long>> longListAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;
    private final TypeAdapter<Long[]> longArrayAdapter;
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<EModel>> eModelListAdapter;
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    /**
     * Obtained for primitive long and used only by write, for startAt and endAt; read calls
     * nextLong directly instead.
     */
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;

    /**
     * Every adapter is resolved here, once per OutdoorDetailTypeAdapter instance, from the Gson
     * instance passed in, rather than once per value written or read.
     */
    public OutdoorDetailTypeAdapter(Gson gson, TypeToken<OutdoorDetail> type) {
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // A class literal cannot carry a type argument, so the List<CommonFileModel> type is built
        // at runtime. TypeToken.get(Type) yields TypeToken<?>, which is why the returned adapter
        // needs an unchecked cast; the same pattern repeats for every List and ArrayList adapter
        // below.
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.longListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        this.stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
        this.longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
        this.userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        this.labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
        this.likerListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.eModelListAdapter = (TypeAdapter<List<EModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, EModel.class)));
        this.stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    }

    @Override
    public void write(JsonWriter out, OutdoorDetail value) throws IOException {
        // A null OutdoorDetail becomes the JSON literal null rather than an empty object, which
        // matches the null check at the start of read.
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();

        // Each guarded field is written only when non-null, so a null field produces no key at
        // all, and read then leaves that field as a new OutdoorDetail has it. id is written
        // through out.value as a quoted string, never as a JSON number.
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
        // The counts are held as strings and written quoted, whatever JSON type they arrived as.
        if (value.commentCount != null) {
            out.name("commentCount");
            out.value(value.commentCount);

        }
        if (value.likeCount != null) {
            out.name("likeCount");
            out.value(value.likeCount);

        }
        // attachments is a String[], while newAttachments is a list of file models; each key is
        // written on its own when set.
        if (value.attachments != null) {
            out.name("attachments");
            stringArrayAdapter.write(out, value.attachments);

        }
        // scope, atScope, userScope and reportToIds are Long[] and share longArrayAdapter, whereas
        // atUser and atGroup are ArrayList<Long> and use longListAdapter. Changing a field's type
        // means changing its adapter here and in read.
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
        if (value.likeList != null) {
            out.name("likeList");
            likerListAdapter.write(out, value.likeList);

        }
        // The receipt IDs are string lists, unlike the numeric atUser and atGroup lists above.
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
            commonFileListAdapter.write(out, value.newAttachments);

        }
        if (value.reportToIds != null) {
            out.name("reportToIds");
            longArrayAdapter.write(out, value.reportToIds);

        }
        if (value.reportToIdsInfo != null) {
            out.name("reportToIdsInfo");
            userMetaListAdapter.write(out, value.reportToIdsInfo);

        }
        // elementsObject and relate are whole nested objects passed to their own adapters, which
        // write the braces themselves.
        if (value.elementsObject != null) {
            out.name("elementsObject");
            elementsObjectAdapter.write(out, value.elementsObject);

        }
        if (value.relate != null) {
            out.name("relate");
            relateModelAdapter.write(out, value.relate);

        }
        if (value.templateId != null) {
            out.name("templateId");
            out.value(value.templateId);

        }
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
        if (value.coordinate != null) {
            out.name("coordinate");
            out.value(value.coordinate);

        }
        if (value.poi != null) {
            out.name("poi");
            out.value(value.poi);

        }
        if (value.place != null) {
            out.name("place");
            out.value(value.place);

        }
        if (value.mapServiceVendor != null) {
            out.name("mapServiceVendor");
            out.value(value.mapServiceVendor);

        }
        // rootStatus, startAt, endAt, leaveException, deviceAvailable and outdoorType are written
        // without a null check, so every output object carries these six keys.
        out.name("rootStatus");
        out.value(value.rootStatus);
        out.name("startAt");
        // startAt and endAt go through longAdapter rather than out.value.
        longAdapter.write(out, value.startAt);
        out.name("endAt");
        longAdapter.write(out, value.endAt);
        if (value.startToEnd != null) {
            out.name("startToEnd");
            out.value(value.startToEnd);

        }
        if (value.uuid != null) {
            out.name("uuid");
            out.value(value.uuid);

        }
        if (value.leavePlace != null) {
            out.name("leavePlace");
            out.value(value.leavePlace);

        }
        if (value.leaveCoordinate != null) {
            out.name("leaveCoordinate");
            out.value(value.leaveCoordinate);

        }
        // leaveException is written unguarded between two guarded fields, so key order in the
        // output follows the statement order; read does not depend on that order.
        out.name("leaveException");
        out.value(value.leaveException);
        if (value.leaveExceptionDistance != null) {
            out.name("leaveExceptionDistance");
            out.value(value.leaveExceptionDistance);

        }
        out.name("deviceAvailable");
        out.value(value.deviceAvailable);
        out.name("outdoorType");
        out.value(value.outdoorType);

        out.endObject();
    }

    @Override
    public OutdoorDetail read(JsonReader in) throws IOException {
        // A top-level JSON null maps to a null OutdoorDetail. nextNull must be called so that the
        // reader moves past the token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Fields whose keys are absent from the input keep whatever values a new OutdoorDetail
        // starts with.
        OutdoorDetail outDetail = new OutdoorDetail();

        in.beginObject();
        // Keys may arrive in any order. If a key appears twice, the later value overwrites the
        // earlier one.
        while (in.hasNext()) {
            String _name = in.nextName();
            switch (_name) {
                case "id": {
                    // nextString accepts string and number tokens, so a numeric id 12 is stored as
                    // "12". An explicit JSON null leaves the field null here and in every other
                    // text case below.
                    outDetail.id = readNullableString(in);

                    break;
                }
                case "createdById": {
                    outDetail.createdById = readNullableString(in);

                    break;
                }
                case "createdByIdInfo": {
                    // The delegate adapters consume the whole value, object or array, including
                    // its closing bracket, so the loop resumes at the next key.
                    outDetail.createdByIdInfo = userMetaAdapter.read(in);

                    break;
                }
                case "createdAt": {
                    outDetail.createdAt = readNullableString(in);

                    break;
                }
                case "title": {
                    outDetail.title = readNullableString(in);

                    break;
                }
                case "content": {
                    outDetail.content = readNullableString(in);

                    break;
                }
                case "type": {
                    outDetail.type = readNullableString(in);

                    break;
                }
                case "commentCount": {
                    // A count sent as the number 5 is stored as the string "5" and written back
                    // quoted, so its JSON type changes on a round trip.
                    outDetail.commentCount = readNullableString(in);

                    break;
                }
                case "likeCount": {
                    outDetail.likeCount = readNullableString(in);

                    break;
                }
                case "attachments": {
                    outDetail.attachments = stringArrayAdapter.read(in);

                    break;
                }
                case "scope": {
                    outDetail.scope = longArrayAdapter.read(in);

                    break;
                }
                case "scopeInfo": {
                    outDetail.scopeInfo = userMetaListAdapter.read(in);

                    break;
                }
                case "atScope": {
                    outDetail.atScope = longArrayAdapter.read(in);

                    break;
                }
                case "atScopeInfo": {
                    outDetail.atScopeInfo = userMetaListAdapter.read(in);

                    break;
                }
                case "userScope": {
                    outDetail.userScope = longArrayAdapter.read(in);

                    break;
                }
                case "atUser": {
                    outDetail.atUser = longListAdapter.read(in);

                    break;
                }
                case "atUserInfo": {
                    outDetail.atUserInfo = userMetaListAdapter.read(in);

                    break;
                }
                case "atGroup": {
                    outDetail.atGroup = longListAdapter.read(in);

                    break;
                }
                case "atGroupInfo": {
                    outDetail.atGroupInfo = userMetaListAdapter.read(in);

                    break;
                }
                case "likeList": {
                    outDetail.likeList = likerListAdapter.read(in);

                    break;
                }
                case "readReceipt": {
                    outDetail.readReceipt = stringListAdapter.read(in);

                    break;
                }
                case "readReceiptInfo": {
                    outDetail.readReceiptInfo = userMetaListAdapter.read(in);

                    break;
                }
                case "unreadReceipt": {
                    outDetail.unreadReceipt = stringListAdapter.read(in);

                    break;
                }
                case "unreadReceiptInfo": {
                    outDetail.unreadReceiptInfo = userMetaListAdapter.read(in);

                    break;
                }
                case "newAttachments": {
                    outDetail.newAttachments = commonFileListAdapter.read(in);

                    break;
                }
                case "reportToIds": {
                    outDetail.reportToIds = longArrayAdapter.read(in);

                    break;
                }
                case "reportToIdsInfo": {
                    outDetail.reportToIdsInfo = userMetaListAdapter.read(in);

                    break;
                }
                case "elementsObject": {
                    outDetail.elementsObject = elementsObjectAdapter.read(in);

                    break;
                }
                case "relate": {
                    outDetail.relate = relateModelAdapter.read(in);

                    break;
                }
                case "templateId": {
                    outDetail.templateId = readNullableString(in);

                    break;
                }
                case "returnFormatedContent": {
                    outDetail.returnFormatedContent = eModelListAdapter.read(in);

                    break;
                }
                case "tags": {
                    outDetail.tags = readNullableString(in);

                    break;
                }
                case "tagList": {
                    outDetail.tagList = labelListAdapter.read(in);

                    break;
                }
                case "coordinate": {
                    outDetail.coordinate = readNullableString(in);

                    break;
                }
                case "poi": {
                    outDetail.poi = readNullableString(in);

                    break;
                }
                case "place": {
                    outDetail.place = readNullableString(in);

                    break;
                }
                case "mapServiceVendor": {
                    outDetail.mapServiceVendor = readNullableString(in);

                    break;
                }
                case "rootStatus": {

                    // nextLong accepts a number or a numeric string such as "3". It throws on a
                    // JSON null or on a fraction like 1.5, so this key must carry an integer. The
                    // cast keeps the low 32 bits; for example, 4294967297 becomes 1.
                    outDetail.rootStatus = (int) in.nextLong();
                    break;
                }
                case "startAt": {

                    // startAt and endAt take the long directly, so large values keep their full
                    // 64-bit width.
                    outDetail.startAt = in.nextLong();
                    break;
                }
                case "endAt": {

                    outDetail.endAt = in.nextLong();
                    break;
                }
                case "startToEnd": {
                    outDetail.startToEnd = readNullableString(in);

                    break;
                }
                case "uuid": {
                    outDetail.uuid = readNullableString(in);

                    break;
                }
                case "leavePlace": {
                    outDetail.leavePlace = readNullableString(in);

                    break;
                }
                case "leaveCoordinate": {
                    outDetail.leaveCoordinate = readNullableString(in);

                    break;
                }
                case "leaveException": {

                    // The same integer rules and 32-bit truncation as rootStatus apply;
                    // outdoorType below follows them too.
                    outDetail.leaveException = (int) in.nextLong();
                    break;
                }
                case "leaveExceptionDistance": {
                    outDetail.leaveExceptionDistance = readNullableString(in);

                    break;
                }
                case "deviceAvailable": {

                    // nextBoolean accepts only the literals true and false. A string "true", the
                    // number 1 or null throws IllegalStateException.
                    outDetail.deviceAvailable = in.nextBoolean();
                    break;
                }
                case "outdoorType": {

                    outDetail.outdoorType = (int) in.nextLong();
                    break;
                }
                // skipValue discards an unknown key's whole value, nested objects included, so
                // extra fields in the input do not break parsing.
                default:
                    in.skipValue();

            }
        }
        // The loop ends with the reader on the closing brace, and endObject consumes it.
        in.endObject();

        return outDetail;
    }

    /**
     * Used by every text field. It peeks first because nextString throws on a null token.
     * nextString returns number tokens as their text, and it throws IllegalStateException on an
     * object, array or boolean.
     */
    private static String readNullableString(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return in.nextString();
    }
}
