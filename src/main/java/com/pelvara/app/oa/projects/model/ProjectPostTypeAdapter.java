/*
 * Converts ProjectPost to and from a JSON object with Gson's streaming API, one field at a time.
 * The constructor asks the Gson instance once for delegate adapters for the nested list and array
 * types, and write and read hand each nested value to its delegate. write emits every non-null
 * reference field and always emits the five int fields, so a zero still appears in the output.
 * read fills a fresh ProjectPost from whichever known keys appear, in any order, and skips the
 * rest, so absent keys keep the field defaults of ProjectPost.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class ProjectPostTypeAdapter extends TypeAdapter<ProjectPost> {
    /**
     * Each delegate handles one nested type, element conversion included, and is built once per
     * adapter instance rather than on every write or read.
     */
    private final TypeAdapter<List<CommonFileModel>> fileListAdapter;
    private final TypeAdapter<List<AdditionModel>> additionListAdapter;
    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
    /**
     * Serves both atUserInfo and atGroupInfo, which share the type ArrayList of UserMeta.
     */
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;

    public ProjectPostTypeAdapter(Gson gson, TypeToken<ProjectPost> type) {
        // newParameterizedTypeWithOwner builds the runtime Type for List of CommonFileModel with a
        // null owner because List is a top-level type. getAdapter on such a token returns a
        // wildcard-typed adapter, which is why the unchecked cast is needed.
        this.fileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.additionListAdapter = (TypeAdapter<List<AdditionModel>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, AdditionModel.class)));
        this.likerListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
        this.userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        // A plain array class needs no parameterized Type, so TypeToken.get on the class is
        // enough.
        this.stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    }

    @Override
    public void write(JsonWriter writer, ProjectPost projectPost) throws IOException {
        // A null post becomes a JSON null, which read turns back into null.
        if (projectPost == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Reference fields are written only when non-null, so a null field produces no key at all
        // rather than a JSON null.
        if (projectPost.id != null) {
            writer.name("id");
            writer.value(projectPost.id);
        }
        if (projectPost.createdById != null) {
            writer.name("createdById");
            writer.value(projectPost.createdById);
        }
        if (projectPost.createdAt != null) {
            writer.name("createdAt");
            writer.value(projectPost.createdAt);
        }
        // Primitive ints are always written, widened to long for JsonWriter.value, so a count of 0
        // still appears as 0.
        writer.name("commentCount");
        writer.value((long) projectPost.commentCount);
        writer.name("likeCount");
        writer.value((long) projectPost.likeCount);
        if (projectPost.attachments != null) {
            // The key must be written before the delegate runs so that the delegate's array
            // becomes this key's value.
            writer.name("attachments");
            stringArrayAdapter.write(writer, projectPost.attachments);
        }
        if (projectPost.content != null) {
            writer.name("content");
            writer.value(projectPost.content);
        }
        if (projectPost.atUserInfo != null) {
            writer.name("atUserInfo");
            userMetaListAdapter.write(writer, projectPost.atUserInfo);
        }
        if (projectPost.atGroupInfo != null) {
            writer.name("atGroupInfo");
            userMetaListAdapter.write(writer, projectPost.atGroupInfo);
        }
        if (projectPost.likeList != null) {
            writer.name("likeList");
            likerListAdapter.write(writer, projectPost.likeList);
        }
        if (projectPost.newAttachments != null) {
            writer.name("newAttachments");
            fileListAdapter.write(writer, projectPost.newAttachments);
        }
        writer.name("version");
        writer.value((long) projectPost.version);
        if (projectPost.addition != null) {
            writer.name("addition");
            additionListAdapter.write(writer, projectPost.addition);
        }
        if (projectPost.oldContent != null) {
            writer.name("oldContent");
            writer.value(projectPost.oldContent);
        }
        if (projectPost.title != null) {
            writer.name("title");
            writer.value(projectPost.title);
        }
        if (projectPost.objectId != null) {
            writer.name("objectId");
            writer.value(projectPost.objectId);
        }
        writer.name("relatedType");
        writer.value((long) projectPost.relatedType);
        writer.name("relatedStatus");
        writer.value((long) projectPost.relatedStatus);
        if (projectPost.type != null) {
            writer.name("type");
            writer.value(projectPost.type);
        }
        writer.endObject();
    }

    @Override
    public ProjectPost read(JsonReader reader) throws IOException {
        // The explicit JSON null is consumed so the reader moves past it, mirroring the null case
        // in write.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        ProjectPost projectPost = new ProjectPost();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys may arrive in any order, and a key repeated in the input overwrites the earlier
            // value.
            switch (name) {
                case "id":
                    // nextString also accepts a JSON number and keeps its text. An explicit JSON
                    // null here leaves the field null.
                    projectPost.id = readNullableString(reader);
                    break;
                case "createdById":
                    projectPost.createdById = readNullableString(reader);
                    break;
                case "createdAt":
                    projectPost.createdAt = readNullableString(reader);
                    break;
                case "commentCount":
                    // nextLong accepts a JSON number or a numeric string. The cast to int keeps
                    // only the low 32 bits, so 4294967297 becomes 1. A JSON null for this key
                    // makes nextLong throw IllegalStateException.
                    projectPost.commentCount = (int) reader.nextLong();
                    break;
                case "likeCount":
                    projectPost.likeCount = (int) reader.nextLong();
                    break;
                case "attachments":
                    // The delegate consumes the whole array value, nested elements included, and
                    // leaves the reader at the next key.
                    projectPost.attachments = stringArrayAdapter.read(reader);
                    break;
                case "content":
                    projectPost.content = readNullableString(reader);
                    break;
                case "atUserInfo":
                    projectPost.atUserInfo = userMetaListAdapter.read(reader);
                    break;
                case "atGroupInfo":
                    projectPost.atGroupInfo = userMetaListAdapter.read(reader);
                    break;
                case "likeList":
                    projectPost.likeList = likerListAdapter.read(reader);
                    break;
                case "newAttachments":
                    projectPost.newAttachments = fileListAdapter.read(reader);
                    break;
                case "version":
                    projectPost.version = (int) reader.nextLong();
                    break;
                case "addition":
                    projectPost.addition = additionListAdapter.read(reader);
                    break;
                case "oldContent":
                    projectPost.oldContent = readNullableString(reader);
                    break;
                case "title":
                    projectPost.title = readNullableString(reader);
                    break;
                case "objectId":
                    projectPost.objectId = readNullableString(reader);
                    break;
                case "relatedType":
                    projectPost.relatedType = (int) reader.nextLong();
                    break;
                case "relatedStatus":
                    projectPost.relatedStatus = (int) reader.nextLong();
                    break;
                case "type":
                    projectPost.type = readNullableString(reader);
                    break;
                default:
                    // The whole value of an unknown key is skipped, nested objects and arrays
                    // included, so extra keys do not break parsing.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return projectPost;
    }

    /**
     * Lets string fields accept an explicit JSON null, which plain nextString rejects with
     * IllegalStateException; any other token goes to nextString unchanged.
     */
    private static String readNullableString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextString();
    }
}
