/*
 * Converts Comment to and from JSON for Gson field by field, without reflection. Nested user and
 * file values go through adapters fetched once from the Gson instance in the constructor, so that
 * Gson's configuration governs them. write emits only non-null fields. read fills a fresh Comment
 * from whatever keys appear, in any order, and skips keys it does not know.
 */
package com.pelvara.app.oa.comment.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;

@WbgGsonGenerated
public class CommentTypeAdapter extends TypeAdapter<Comment> {

    /**
     * Shared by replyToIdInfo and createdByIdInfo, for both writing and reading.
     */
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    /**
     * Used for all three user lists: atUserInfo, atGroupInfo and validAtInfo.
     */
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<ArrayList<CommonFileModel>> fileModelListAdapter;

    /**
     * Element adapters are looked up once here and reused for every later write and read.
     */
    public CommentTypeAdapter(Gson gson, TypeToken<Comment> typeToken) {

        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // Gson's getAdapter is typed by the token, so the ArrayList<String> parameterized type is
        // built explicitly and the result is cast; the cast matches the type the token describes.
        stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        fileModelListAdapter = (TypeAdapter<ArrayList<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, CommonFileModel.class)));
    }

    /**
     * A null comment becomes a JSON null. Every other field is written only when non-null, so a
     * null field is absent from the output rather than written as null. For example, a comment
     * with only id and content set yields an object with just those two keys. Keys come out in the
     * order of the statements below, not the field order in Comment.
     */
    @Override
    public void write(JsonWriter jsonWriter, Comment o) throws IOException {
        if (o == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        if (o.id != null) {
            jsonWriter.name("id");
            jsonWriter.value(o.id);
        }
        if (o.content != null) {
            jsonWriter.name("content");
            jsonWriter.value(o.content);
        }
        if (o.createdAt != null) {
            jsonWriter.name("createdAt");
            jsonWriter.value(o.createdAt);
        }
        if (o.unread != null) {
            jsonWriter.name("unread");
            jsonWriter.value(o.unread);
        }
        if (o.objectId != null) {
            jsonWriter.name("objectId");
            jsonWriter.value(o.objectId);
        }
        if (o.replyToIdInfo != null) {
            jsonWriter.name("replyToIdInfo");
            userMetaAdapter.write(jsonWriter, o.replyToIdInfo);
        }
        if (o.commentToId != null) {
            jsonWriter.name("commentToId");
            jsonWriter.value(o.commentToId);
        }
        if (o.createdByIdInfo != null) {
            jsonWriter.name("createdByIdInfo");
            userMetaAdapter.write(jsonWriter, o.createdByIdInfo);
        }
        if (o.attachments != null) {
            jsonWriter.name("attachments");
            stringListAdapter.write(jsonWriter, o.attachments);
        }
        if (o.newAttachments != null) {
            jsonWriter.name("newAttachments");
            fileModelListAdapter.write(jsonWriter, o.newAttachments);
        }
        if (o.atUserInfo != null) {
            jsonWriter.name("atUserInfo");
            userMetaListAdapter.write(jsonWriter, o.atUserInfo);
        }
        if (o.atGroupInfo != null) {
            jsonWriter.name("atGroupInfo");
            userMetaListAdapter.write(jsonWriter, o.atGroupInfo);
        }
        if (o.validAtInfo != null) {
            jsonWriter.name("validAtInfo");
            userMetaListAdapter.write(jsonWriter, o.validAtInfo);
        }
        if (o.objectType != null) {
            jsonWriter.name("objectType");
            jsonWriter.value(o.objectType);
        }
        if (o.isSystemComment != null) {
            jsonWriter.name("isSystemComment");
            jsonWriter.value(o.isSystemComment);
        }
        if (o.systemCommentType != null) {
            jsonWriter.name("systemCommentType");
            jsonWriter.value(o.systemCommentType);
        }
        // addition is written as a plain JSON string, not as a nested array. read takes it back
        // with nextString, and Comment.parsingObj parses it later.
        if (o.addition != null) {
            jsonWriter.name("addition");
            jsonWriter.value(o.addition);
        }

        jsonWriter.endObject();
    }

    /**
     * Reads one JSON object, or null, into a new Comment. Keys may come in any order, and a key
     * seen twice keeps its last value. Fields whose keys are missing stay null.
     */
    @Override
    public Comment read(JsonReader jsonReader) throws IOException {
        // The null token must be consumed with nextNull, or the reader would stay positioned on it
        // for the caller.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }

        Comment mClass = new Comment();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();

            switch (name) {
                case "id":
                    // Gson's nextString accepts JSON strings and numbers, returning a number as
                    // its text. It throws on booleans, null or nested values, so a JSON null in
                    // any string field fails the whole read.
                    mClass.id = jsonReader.nextString();
                    break;
                case "content":
                    mClass.content = jsonReader.nextString();
                    break;
                case "createdAt":
                    mClass.createdAt = jsonReader.nextString();
                    break;
                case "unread":
                    mClass.unread = jsonReader.nextString();
                    break;
                case "objectId":
                    mClass.objectId = jsonReader.nextString();
                    break;
                case "replyToIdInfo":
                    mClass.replyToIdInfo = userMetaAdapter.read(jsonReader);
                    break;
                case "commentToId":
                    mClass.commentToId = jsonReader.nextString();
                    break;
                case "createdByIdInfo":
                    mClass.createdByIdInfo = userMetaAdapter.read(jsonReader);
                    break;
                case "attachments":
                    mClass.attachments = stringListAdapter.read(jsonReader);
                    break;
                case "newAttachments":
                    mClass.newAttachments = fileModelListAdapter.read(jsonReader);
                    break;
                case "atUserInfo":
                    mClass.atUserInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "atGroupInfo":
                    mClass.atGroupInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "validAtInfo":
                    mClass.validAtInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "objectType":
                    mClass.objectType = jsonReader.nextString();
                    break;
                case "isSystemComment":
                    mClass.isSystemComment = jsonReader.nextString();
                    break;
                case "systemCommentType":
                    mClass.systemCommentType = jsonReader.nextString();
                    break;
                case "addition":
                    mClass.addition = jsonReader.nextString();
                    break;

                // Unknown keys are skipped together with their whole value, including nested
                // objects and arrays, which keeps the reader in step.
                default:
                    jsonReader.skipValue();
                    break;
            }

        }
        // hasNext returned false, so every member has been consumed and the closing brace must
        // come next.
        jsonReader.endObject();

        return mClass;
    }
}
