/*
 * Converts OutdoorListItem objects to and from JSON one named field at a time, using Gson's
 * streaming reader and writer. The constructor asks Gson once for adapters for UserMeta,
 * List<LabelModel> and primitive long, and write and read hand those fields to them. write emits
 * keys in a fixed order: it always writes the numeric and boolean fields and leaves out reference
 * fields that are null. read fills a new instance from whatever keys appear, in any order, and
 * skips keys it does not know.
 */
package com.pelvara.app.oa.outdoor.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class OutdoorListItemTypeAdapter extends TypeAdapter<OutdoorListItem> {
    /**
     * Delegate adapters are looked up once in the constructor and reused for every write and read.
     */
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    private final TypeAdapter<Long> longAdapter;

    public OutdoorListItemTypeAdapter(Gson gson, TypeToken<OutdoorListItem> typeToken) {
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // Builds the runtime type List<LabelModel> so that Gson returns an adapter which also
        // converts the labels inside the list. The cast is unchecked because getAdapter returns a
        // wildcard-typed adapter.
        labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null,List.class, LabelModel.class)));
        // Long.TYPE is the primitive long type. Only write uses this adapter; read calls nextLong
        // directly.
        longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
    }

    @Override
    public void write(JsonWriter jsonWriter, OutdoorListItem outdoorListItem) throws IOException {
        // A null item becomes a JSON null, and read turns that back into null.
        if(outdoorListItem == null){
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        jsonWriter.name("id");
        // The id, creation time and creator id are always written, even when zero.
        longAdapter.write(jsonWriter, outdoorListItem.id);
        jsonWriter.name("createdAt");
        longAdapter.write(jsonWriter, outdoorListItem.createdAt);
        jsonWriter.name("createdById");
        longAdapter.write(jsonWriter, outdoorListItem.createdById);
        // A null reference field gets no key at all, so on read that field keeps the default of a
        // new OutdoorListItem.
        if(outdoorListItem.createdByIdInfo != null){
            jsonWriter.name("createdByIdInfo");
            userMetaAdapter.write(jsonWriter, outdoorListItem.createdByIdInfo);
        }
        if(outdoorListItem.customer != null) {
            jsonWriter.name("customer");
            jsonWriter.value(outdoorListItem.customer);
        }
        if(outdoorListItem.place != null) {
            jsonWriter.name("place");
            jsonWriter.value(outdoorListItem.place);
        }
        if(outdoorListItem.title != null) {
            jsonWriter.name("title");
            jsonWriter.value(outdoorListItem.title);
        }
        jsonWriter.name("rootStatus");
        jsonWriter.value(outdoorListItem.rootStatus);
        if(outdoorListItem.startToEnd != null) {
            jsonWriter.name("startToEnd");
            jsonWriter.value(outdoorListItem.startToEnd);
        }
        jsonWriter.name("leaveException");
        // The cast picks JsonWriter's long overload, so the value is written as an integer number.
        jsonWriter.value((long)outdoorListItem.leaveException);
        if(outdoorListItem.leaveExceptionDistance != null) {
            jsonWriter.name("leaveExceptionDistance");
            jsonWriter.value(outdoorListItem.leaveExceptionDistance);
        }
        if(outdoorListItem.tagList != null){
            jsonWriter.name("tagList");
            labelListAdapter.write(jsonWriter, outdoorListItem.tagList);
        }
        jsonWriter.name("deviceAvailable");
        jsonWriter.value(outdoorListItem.deviceAvailable);
        jsonWriter.name("status");
        jsonWriter.value(outdoorListItem.status);
        if(outdoorListItem.outdoorType != null) {
            jsonWriter.name("outdoorType");
            jsonWriter.value(outdoorListItem.outdoorType);
        }
        jsonWriter.endObject();
    }

    @Override
    public OutdoorListItem read(JsonReader jsonReader) throws IOException {
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // Any field whose key is missing from the JSON keeps the value a new OutdoorListItem
        // starts with.
        OutdoorListItem bean = new OutdoorListItem();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            switch (jsonReader.nextName()) {
                case "id":
                    // nextLong also accepts a quoted numeric string such as "42", but it throws on
                    // a JSON null.
                    bean.id = jsonReader.nextLong();
                    break;
                case "createdAt":
                    bean.createdAt = jsonReader.nextLong();
                    break;
                case "createdById":
                    bean.createdById = jsonReader.nextLong();
                    break;
                case "createdByIdInfo":
                    bean.createdByIdInfo = userMetaAdapter.read(jsonReader);
                    break;
                case "customer":
                    // Numbers are accepted and returned as their text, and a JSON null leaves the
                    // field null.
                    bean.customer = readNullableString(jsonReader);
                    break;
                case "place":
                    bean.place = readNullableString(jsonReader);
                    break;
                case "title":
                    bean.title = readNullableString(jsonReader);
                    break;
                case "rootStatus":
                    // Narrowing to int keeps only the low 32 bits, so 4294967297 (2^32 + 1)
                    // becomes 1.
                    bean.rootStatus = (int)jsonReader.nextLong();
                    break;
                case "startToEnd":
                    bean.startToEnd = readNullableString(jsonReader);
                    break;
                case "leaveException":
                    bean.leaveException = (int)jsonReader.nextLong();
                    break;
                case "leaveExceptionDistance":
                    bean.leaveExceptionDistance = readNullableString(jsonReader);
                    break;
                case "tagList":
                    bean.tagList = labelListAdapter.read(jsonReader);
                    break;
                case "deviceAvailable":
                    // nextBoolean accepts only true or false and throws on anything else, null
                    // included.
                    bean.deviceAvailable = jsonReader.nextBoolean();
                    break;
                case "status":
                    bean.status = (int)jsonReader.nextLong();
                    break;
                case "outdoorType":
                    bean.outdoorType = readNullableString(jsonReader);
                    break;
                default:
                    // Unknown keys are skipped together with their whole value, nested objects
                    // included, so extra server fields do not break parsing.
                    jsonReader.skipValue();
                    break;
            }
        }
        // endObject consumes the closing brace so that the caller's reader is positioned after
        // this item.
        jsonReader.endObject();
        return bean;
    }

    /**
     * peek followed by nextNull consumes a JSON null and returns null. Otherwise nextString
     * returns the text of a string or number, and throws on an object, array or boolean.
     */
    private static String readNullableString(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        return jsonReader.nextString();
    }
}
