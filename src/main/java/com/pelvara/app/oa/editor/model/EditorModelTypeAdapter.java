/*
 * Serializes EditorModel to and from JSON with Gson's streaming API, one key per public field. The
 * constructor fetches adapters for List<UserMeta>, List<String> and UserMeta once, and write and
 * read reuse them for the list and nested user fields. write leaves out null fields. read starts
 * from a new EditorModel, sets only the keys present and skips any it does not know, so absent
 * fields stay null or 0.
 */
package com.pelvara.app.oa.editor.model;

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
import java.util.List;

@WbgGsonGenerated
public class EditorModelTypeAdapter extends TypeAdapter<EditorModel> {

    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;

    public EditorModelTypeAdapter(Gson gson, TypeToken<EditorModel> type) {
        // Parameterized List types are built at runtime so Gson returns list adapters that know
        // the element type; List.class alone would lose it.
        this.userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    }

    @Override
    public void write(final JsonWriter writer, final EditorModel value) throws IOException {
        // A null model becomes JSON null, which read turns back into null.
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Null strings and lists are left out instead of written as null, so read leaves those
        // fields null and the round trip keeps them null.
        if (null != value.name) {
            writer.name("name");
            writer.value(value.name);
        }
        if (null != value.tenantId) {
            writer.name("tenantId");
            writer.value(value.tenantId);
        }
        if (null != value.createdAt) {
            writer.name("createdAt");
            writer.value(value.createdAt);
        }
        if (null != value.updatedAt) {
            writer.name("updatedAt");
            writer.value(value.updatedAt);
        }
        if (null != value.creatorId) {
            writer.name("creatorId");
            writer.value(value.creatorId);
        }
        if (null != value.collators) {
            writer.name("collators");
            stringListAdapter.write(writer, value.collators);
        }
        if (null != value.readableUsers) {
            writer.name("readableUsers");
            stringListAdapter.write(writer, value.readableUsers);
        }
        if (null != value.type) {
            writer.name("type");
            writer.value(value.type);
        }
        // shareType has no null state and is always written, with 0 meaning SHARED_TYPE_PUBLIC.
        writer.name("shareType");
        writer.value((long) value.shareType);
        // Key order does not matter to read, which switches on each name as it comes.
        if (null != value.fileId) {
            writer.name("fileId");
            writer.value(value.fileId);
        }
        if (null != value.creatorInfo) {
            writer.name("creatorInfo");
            userMetaAdapter.write(writer, value.creatorInfo);
        }
        if (null != value.collatorsInfo) {
            writer.name("collatorsInfo");
            userMetaListAdapter.write(writer, value.collatorsInfo);
        }
        if (null != value.readableUsersInfo) {
            writer.name("readableUsersInfo");
            userMetaListAdapter.write(writer, value.readableUsersInfo);
        }
        writer.endObject();
    }

    @Override
    public EditorModel read(final JsonReader reader) throws IOException {
        // Accepts JSON null in place of the object, so a null element in a list or a null
        // creatorInfo reads back as null.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        EditorModel object_ = new EditorModel();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "name":
                    // nextString throws when the value is JSON null or an object, so a string key
                    // sent as null fails the whole read; numbers are accepted and returned as
                    // text.
                    object_.name = reader.nextString();
                    break;
                case "tenantId":
                    object_.tenantId = reader.nextString();
                    break;
                case "createdAt":
                    object_.createdAt = reader.nextString();
                    break;
                case "updatedAt":
                    object_.updatedAt = reader.nextString();
                    break;
                case "creatorId":
                    object_.creatorId = reader.nextString();
                    break;
                case "collators":
                    object_.collators = stringListAdapter.read(reader);
                    break;
                case "readableUsers":
                    object_.readableUsers = stringListAdapter.read(reader);
                    break;
                case "type":
                    object_.type = reader.nextString();
                    break;
                case "shareType":
                    // The cast truncates values outside int range, and a number with a fractional
                    // part makes nextLong throw.
                    object_.shareType = (int) reader.nextLong();
                    break;
                case "fileId":
                    object_.fileId = reader.nextString();
                    break;
                case "creatorInfo":
                    object_.creatorInfo = userMetaAdapter.read(reader);
                    break;
                case "collatorsInfo":
                    object_.collatorsInfo = userMetaListAdapter.read(reader);
                    break;
                case "readableUsersInfo":
                    object_.readableUsersInfo = userMetaListAdapter.read(reader);
                    break;
                default:
                    // skipValue consumes the whole value, nested objects included, keeping the
                    // reader on the next name.
                    reader.skipValue();
                    break;
            }
        }
        // Consumes the closing brace; without it an enclosing list adapter would continue from the
        // wrong position.
        reader.endObject();
        return object_;
    }
}
