/*
 * Converts ApprovalDetailModel to and from a JSON object by hand, one known key at a time, instead
 * of by reflection. The constructor asks the given Gson once for an adapter for each nested or
 * generic field type and stores it. Both write and read then reuse those adapters for nested
 * values, while plain strings, booleans and numbers go straight through the JsonWriter or
 * JsonReader. write leaves out null fields. read fills a fresh model from whichever keys appear
 * and skips any key it does not know.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@WbgGsonGenerated
public class ApprovalDetailModelTypeAdapter extends TypeAdapter<ApprovalDetailModel> {

    /**
     * Each adapter is fetched once in the constructor and reused on every call; several serve more
     * than one model field, such as the UserMeta list adapter for both approvalListInfo and
     * realOperatorListInfo.
     */
    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<IdName> idNameAdapter;
    private final TypeAdapter<List<HintModel>> hintListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<Map<String, Object>> objectMapAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<String>> stringArrayListAdapter;
    private final TypeAdapter<List<ApprovalProcess>> approvalProcessListAdapter;
    private final TypeAdapter<ArrayList<History>> historyListAdapter;
    private final TypeAdapter<ArrayList<ApprovalOptionsModel>> optionsListAdapter;
    private final TypeAdapter<ArrayList<TimeValuePair>> timeValuePairListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<Map<String, List<String>>> stringListMapAdapter;
    private final TypeAdapter<Meta> metaAdapter;


    public ApprovalDetailModelTypeAdapter(Gson gson, TypeToken<ApprovalDetailModel> type) {
        // A class literal cannot carry type arguments, so newParameterizedTypeWithOwner (owner
        // null) builds List<UserMeta> at runtime; Gson then returns an adapter typed only by
        // wildcard, hence the unchecked cast.
        this.userMetaListAdapter
                = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.idNameAdapter = gson.getAdapter(TypeToken.get(IdName.class));
        this.hintListAdapter = (TypeAdapter<List<HintModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, HintModel.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        // With Object as the value type, Gson's default handling reads JSON numbers as Double and
        // nested objects as maps, so {"count":3} in reviewFlow comes back as 3.0.
        this.objectMapAdapter = (TypeAdapter<Map<String, Object>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, Object.class)));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.stringArrayListAdapter
                = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        this.approvalProcessListAdapter
                = (TypeAdapter<List<ApprovalProcess>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ApprovalProcess.class)));
        this.historyListAdapter
                = (TypeAdapter<ArrayList<History>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, History.class)));
        this.optionsListAdapter
                = (TypeAdapter<ArrayList<ApprovalOptionsModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, ApprovalOptionsModel.class)));
        this.timeValuePairListAdapter = (TypeAdapter<ArrayList<TimeValuePair>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, TimeValuePair.class)));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        // The value type is itself parameterized, so List<String> is built first and passed as the
        // second type argument of Map.
        this.stringListMapAdapter
                = (TypeAdapter<Map<String, List<String>>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class,
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class))));
        this.metaAdapter = gson.getAdapter(TypeToken.get(Meta.class));
    }

    @Override
    public void write(JsonWriter out, ApprovalDetailModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // A null field is left out entirely rather than written as JSON null, so reading the
        // output back leaves that field at the model's default.
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }
        if (value.status != null) {
            out.name("status");
            out.value(value.status);
        }
        // isBlocked has no null check and is written for every model, so the key is always present
        // in the output.
        out.name("isBlocked");
        out.value(value.isBlocked);
        if (value.owner != null) {
            out.name("owner");
            out.value(value.owner);
        }
        // ownerInfo and approverInfo share userMetaAdapter; a change to how one UserMeta is
        // encoded affects both keys.
        if (value.ownerInfo != null) {
            out.name("ownerInfo");
            userMetaAdapter.write(out, value.ownerInfo);
        }
        if (value.approver != null) {
            out.name("approver");
            out.value(value.approver);
        }
        if (value.approverList != null) {
            out.name("approverList");
            longListAdapter.write(out, value.approverList);
        }
        if (value.approverInfo != null) {
            out.name("approverInfo");
            userMetaAdapter.write(out, value.approverInfo);
        }
        if (value.approvalListInfo != null) {
            out.name("approvalListInfo");
            userMetaListAdapter.write(out, value.approvalListInfo);
        }
        if (value.advancedProcess != null) {
            out.name("advancedProcess");
            approvalProcessListAdapter.write(out, value.advancedProcess);
        }
        if (value.realOperatorList != null) {
            out.name("realOperatorList");
            stringListAdapter.write(out, value.realOperatorList);
        }
        if (value.realOperatorListInfo != null) {
            out.name("realOperatorListInfo");
            userMetaListAdapter.write(out, value.realOperatorListInfo);
        }
        // mrMap goes through the nested Map<String, List<String>> adapter, e.g. {"k":["a","b"]}.
        if (value.mrMap != null) {
            out.name("mrMap");
            stringListMapAdapter.write(out, value.mrMap);
        }
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }
        if (value.number != null) {
            out.name("number");
            out.value(value.number);
        }
        if (value.amount != null) {
            out.name("amount");
            out.value(value.amount);
        }
        if (value.startTime != null) {
            out.name("startTime");
            out.value(value.startTime);
        }
        if (value.processId != null) {
            out.name("processId");
            out.value(value.processId);
        }
        if (value.meta != null) {
            out.name("meta");
            metaAdapter.write(out, value.meta);
        }
        // process and scopeList both use the ArrayList<String> adapter built in the constructor.
        if (value.process != null) {
            out.name("process");
            stringArrayListAdapter.write(out, value.process);
        }
        if (value.reviews != null) {
            out.name("reviews");
            historyListAdapter.write(out, value.reviews);
        }
        // reviewFlow, optionsProperties and persistOwner all share objectMapAdapter, so their
        // numbers follow the same Object decoding on read.
        if (value.reviewFlow != null) {
            out.name("reviewFlow");
            objectMapAdapter.write(out, value.reviewFlow);
        }
        // containFestivalPeriods and containRestPeriods share one TimeValuePair list adapter.
        if (value.containFestivalPeriods != null) {
            out.name("containFestivalPeriods");
            timeValuePairListAdapter.write(out, value.containFestivalPeriods);
        }
        if (value.containRestPeriods != null) {
            out.name("containRestPeriods");
            timeValuePairListAdapter.write(out, value.containRestPeriods);
        }
        if (value.scopeList != null) {
            out.name("scopeList");
            stringArrayListAdapter.write(out, value.scopeList);
        }
        if (value.categories != null) {
            out.name("categories");
            optionsListAdapter.write(out, value.categories);
        }
        if (value.optionsProperties != null) {
            out.name("optionsProperties");
            objectMapAdapter.write(out, value.optionsProperties);
        }
        if (value.relate != null) {
            out.name("relate");
            relateModelAdapter.write(out, value.relate);
        }
        // balance is written as a JSON value here and read back in read with nextDouble.
        if (value.balance != null) {
            out.name("balance");
            out.value(value.balance);
        }
        // dealingMark, like isBlocked, is written on every call with no null check.
        out.name("dealingMark");
        out.value(value.dealingMark);
        if (value.NCcomment != null) {
            out.name("NCcomment");
            out.value(value.NCcomment);
        }
        // project and task share idNameAdapter.
        if (value.project != null) {
            out.name("project");
            idNameAdapter.write(out, value.project);
        }
        if (value.task != null) {
            out.name("task");
            idNameAdapter.write(out, value.task);
        }
        if (value.hints != null) {
            out.name("hints");
            hintListAdapter.write(out, value.hints);
        }
        if (value.persistOwner != null) {
            out.name("persistOwner");
            objectMapAdapter.write(out, value.persistOwner);
        }
        out.endObject();
    }

    @Override
    public ApprovalDetailModel read(JsonReader in) throws IOException {
        // A top-level JSON null is consumed and yields null instead of an empty model; without
        // nextNull the reader would stay stuck on the null token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ApprovalDetailModel model = new ApprovalDetailModel();
        in.beginObject();
        // Each key overwrites its field, so if a key appears twice the last value wins.
        while (in.hasNext()) {
            switch (in.nextName()) {
                // nextString accepts a string or a number token, so "id":42 yields "42"; a JSON
                // null here makes nextString throw IllegalStateException.
                case "id": {
                    model.id
                            = in.nextString();
                    break;
                }
                case "name": {
                    model.name
                            = in.nextString();
                    break;
                }
                case "type": {
                    model.type
                            = in.nextString();
                    break;
                }
                case "status": {
                    model.status
                            = in.nextString();
                    break;
                }
                // nextBoolean takes only a literal true or false token; a quoted "true" or a null
                // throws.
                case "isBlocked": {
                    model.isBlocked
                            = in.nextBoolean();
                    break;
                }
                case "owner": {
                    model.owner
                            = in.nextString();
                    break;
                }
                // The delegated adapter consumes the whole nested value, leaving the reader on the
                // next key.
                case "ownerInfo": {
                    model.ownerInfo
                            = userMetaAdapter.read(in);
                    break;
                }
                case "approver": {
                    model.approver
                            = in.nextString();
                    break;
                }
                case "approverList": {
                    model.approverList
                            = longListAdapter.read(in);
                    break;
                }
                case "approverInfo": {
                    model.approverInfo
                            = userMetaAdapter.read(in);
                    break;
                }
                case "approvalListInfo": {
                    model.approvalListInfo = userMetaListAdapter.read(in);
                    break;
                }
                case "advancedProcess": {
                    model.advancedProcess = approvalProcessListAdapter.read(in);
                    break;
                }
                case "realOperatorList": {
                    model.realOperatorList = stringListAdapter.read(in);
                    break;
                }
                case "realOperatorListInfo": {
                    model.realOperatorListInfo = userMetaListAdapter.read(in);
                    break;
                }
                case "mrMap": {
                    model.mrMap = stringListMapAdapter.read(in);
                    break;
                }
                case "title": {
                    model.title
                            = in.nextString();
                    break;
                }
                case "number": {
                    model.number
                            = in.nextString();
                    break;
                }
                case "amount": {
                    model.amount
                            = in.nextString();
                    break;
                }
                case "startTime": {
                    model.startTime
                            = in.nextString();
                    break;
                }
                case "processId": {
                    model.processId
                            = in.nextString();
                    break;
                }
                case "meta": {
                    model.meta

                            = metaAdapter.read(in);
                    break;
                }

                case "process": {
                    model.process = stringArrayListAdapter.read(in);
                    break;
                }
                case "reviews": {
                    model.reviews = historyListAdapter.read(in);
                    break;
                }
                case "reviewFlow": {
                    model.reviewFlow = objectMapAdapter.read(in);
                    break;
                }
                case "containFestivalPeriods": {
                    model.containFestivalPeriods = timeValuePairListAdapter.read(in);
                    break;
                }
                case "containRestPeriods": {
                    model.containRestPeriods = timeValuePairListAdapter.read(in);
                    break;
                }
                case "scopeList": {
                    model.scopeList = stringArrayListAdapter.read(in);
                    break;
                }
                case "categories": {
                    model.categories = optionsListAdapter.read(in);
                    break;
                }
                case "optionsProperties": {
                    model.optionsProperties = objectMapAdapter.read(in);
                    break;
                }
                case "relate": {
                    model.relate = relateModelAdapter.read(in);
                    break;
                }
                // nextDouble accepts a number or a numeric string, so both 12.5 and "12.5" give
                // 12.5.
                case "balance": {
                    model.balance
                            = in.nextDouble();
                    break;
                }
                case "dealingMark": {
                    model.dealingMark
                            = in.nextBoolean();
                    break;
                }
                case "NCcomment": {
                    model.NCcomment
                            = in.nextString();
                    break;
                }
                case "project": {
                    model.project
                            = idNameAdapter.read(in);
                    break;
                }
                case "task": {
                    model.task
                            = idNameAdapter.read(in);
                    break;
                }
                case "hints": {
                    model.hints
                            = hintListAdapter.read(in);
                    break;
                }
                case "persistOwner": {
                    model.persistOwner = objectMapAdapter.read(in);
                    break;
                }
                // skipValue consumes the whole value of an unknown key, nested objects and arrays
                // included; without it the next nextName call would land on a value instead of a
                // name and throw.
                default: {
                    in.skipValue();
                    break;
                }
            }
        }
        // endObject must follow the loop to consume the closing brace, so a caller reading an
        // enclosing structure resumes in the right place.
        in.endObject();
        return model;
    }
}
