/*
 * Converts ApprovalListItem objects to and from JSON with Gson's streaming API, one field at a
 * time. The constructor gets delegate adapters from the supplied Gson once, for the nested types:
 * user metadata, lists of it, generic maps, Meta and history lists. write and read then hand those
 * nested values to the delegates. Writing leaves out null reference fields, while reading starts
 * from a default-constructed item, fills only the keys present and skips unknown ones.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@WbgGsonGenerated
public class ApprovalListItemTypeAdapter extends TypeAdapter<ApprovalListItem> {
    /**
     * One adapter serves both approvalListInfo and realOperatorListInfo, since both are
     * List<UserMeta>.
     */
    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<Map<String, Object>> objectMapAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<Map<String, List<String>>> stringListMapAdapter;
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<Meta> metaAdapter;
    private final TypeAdapter<ArrayList<History>> historyListAdapter;

    @SuppressWarnings("unchecked")
    public ApprovalListItemTypeAdapter(Gson gson, TypeToken<ApprovalListItem> type) {
        // Type erasure hides the generic arguments, so the parameterized type List<UserMeta> is
        // built at runtime. A null owner marks it as a top-level type.
        this.userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.objectMapAdapter = (TypeAdapter<Map<String, Object>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, Object.class)));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // The nested type Map<String, List<String>> is built inside out: first List<String>, then
        // the map around it.
        this.stringListMapAdapter = (TypeAdapter<Map<String, List<String>>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, $Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class))));
        // Long.TYPE requests the primitive long adapter; in write, startTime and lastUpdateTime go
        // through it as boxed values.
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
        this.metaAdapter = gson.getAdapter(TypeToken.get(Meta.class));
        this.historyListAdapter = (TypeAdapter<ArrayList<History>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, History.class)));
    }

    @Override
    public void write(JsonWriter out, ApprovalListItem value) throws IOException {
        // A null item becomes a JSON null, which read turns back into null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Null strings are left out rather than written as null. Read leaves absent keys at their
        // defaults, so a null field stays null across a round trip.
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }
        // status, bePushed, listType and dealingMark have no null check, so they appear in every
        // written object, even when they hold their default values.
        out.name("status");
        out.value(value.status);
        if (value.number != null) {
            out.name("number");
            out.value(value.number);
        }
        out.name("bePushed");
        out.value(value.bePushed);
        if (value.ownerInfo != null) {
            out.name("ownerInfo");
            this.userMetaAdapter.write(out, value.ownerInfo);
        }
        if (value.approverInfo != null) {
            out.name("approverInfo");
            this.userMetaAdapter.write(out, value.approverInfo);
        }
        if (value.persistOwner != null) {
            out.name("persistOwner");
            this.objectMapAdapter.write(out, value.persistOwner);
        }
        if (value.approvalListInfo != null) {
            out.name("approvalListInfo");
            this.userMetaListAdapter.write(out, value.approvalListInfo);
        }
        // The two timestamps are written unconditionally through the long adapter instead of
        // out.value.
        out.name("startTime");
        this.longAdapter.write(out, value.startTime);
        out.name("lastUpdateTime");
        this.longAdapter.write(out, value.lastUpdateTime);
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }
        out.name("listType");
        out.value(value.listType);
        if (value.meta != null) {
            out.name("meta");
            this.metaAdapter.write(out, value.meta);
        }
        out.name("dealingMark");
        out.value(value.dealingMark);
        if (value.reviews != null) {
            out.name("reviews");
            this.historyListAdapter.write(out, value.reviews);
        }
        if (value.realOperatorListInfo != null) {
            out.name("realOperatorListInfo");
            this.userMetaListAdapter.write(out, value.realOperatorListInfo);
        }
        if (value.mrMap != null) {
            out.name("mrMap");
            this.stringListMapAdapter.write(out, value.mrMap);
        }
        out.endObject();
    }

    @Override
    public ApprovalListItem read(JsonReader in) throws IOException {
        // Consuming the null token moves the reader past it, so the caller can go on with the next
        // value.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Any field whose key is missing from the JSON keeps whatever value ApprovalListItem's
        // constructor gives it.
        ApprovalListItem value = new ApprovalListItem();
        in.beginObject();
        // If a key appears twice, its later value overwrites the earlier one.
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "id":
                    // An explicit JSON null for a string field leaves that field null. Numbers are
                    // accepted and kept as their text.
                    value.id = readNullableString(in);
                    break;
                case "type":
                    value.type = readNullableString(in);
                    break;
                case "status":
                    // nextLong accepts a number or a numeric string, and the result is narrowed to
                    // int without a range check, so 4294967297 becomes 1. A JSON null or a
                    // fractional value such as 2.5 throws instead.
                    value.status = (int) in.nextLong();
                    break;
                case "number":
                    value.number = readNullableString(in);
                    break;
                case "bePushed":
                    value.bePushed = (int) in.nextLong();
                    break;
                case "ownerInfo":
                    value.ownerInfo = this.userMetaAdapter.read(in);
                    break;
                case "approverInfo":
                    value.approverInfo = this.userMetaAdapter.read(in);
                    break;
                case "persistOwner":
                    value.persistOwner = this.objectMapAdapter.read(in);
                    break;
                case "approvalListInfo":
                    value.approvalListInfo = this.userMetaListAdapter.read(in);
                    break;
                case "startTime":
                    // The timestamps are read straight with nextLong, not through longAdapter, so
                    // a JSON null here throws rather than yielding a value.
                    value.startTime = in.nextLong();
                    break;
                case "lastUpdateTime":
                    value.lastUpdateTime = in.nextLong();
                    break;
                case "title":
                    value.title = readNullableString(in);
                    break;
                case "listType":
                    value.listType = (int) in.nextLong();
                    break;
                case "meta":
                    value.meta = this.metaAdapter.read(in);
                    break;
                case "dealingMark":
                    // nextBoolean accepts only the literals true and false; a quoted "true" or a
                    // null throws.
                    value.dealingMark = in.nextBoolean();
                    break;
                case "reviews":
                    value.reviews = this.historyListAdapter.read(in);
                    break;
                case "realOperatorListInfo":
                    value.realOperatorListInfo = this.userMetaListAdapter.read(in);
                    break;
                case "mrMap":
                    value.mrMap = this.stringListMapAdapter.read(in);
                    break;
                default:
                    // skipValue consumes a whole unknown value, nested objects and arrays
                    // included, so parsing stays aligned on the next key.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return value;
    }

    /**
     * Shared by id, type, number and title. It must consume the null token itself, because
     * nextString would throw on null.
     */
    private static String readNullableString(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return in.nextString();
    }
}
