package com.pelvara.app.oa.share.model;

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
public class UnreadCommentItemTypeAdapter extends TypeAdapter<UnreadCommentItem> {
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<ArrayList<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<Long> longAdapter;
    public UnreadCommentItemTypeAdapter(Gson gson, TypeToken<UnreadCommentItem> type) {
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
        commonFileListAdapter = (TypeAdapter<ArrayList<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, CommonFileModel.class)));
    }

    public void write(JsonWriter writer, UnreadCommentItem object) throws IOException {
        if (object == null) {
            writer.nullValue();
        } else {
            writer.beginObject();
            writer.name("createdAt");
            this.longAdapter.write(writer, object.createdAt);
            if (object.sourceIdInfo != null) {
                writer.name("sourceIdInfo");
                this.userMetaAdapter.write(writer, object.sourceIdInfo);
            }
            writer.name("objectId");
            this.longAdapter.write(writer, object.objectId);
            if (object.postShortCut != null) {
                writer.name("postShortCut");
                writer.value(object.postShortCut);
            }
            if (object.postAttachments != null) {
                writer.name("postAttachments");
                this.stringListAdapter.write(writer, object.postAttachments);
            }
            if (object.postCreatorIdInfo != null) {
                writer.name("postCreatorIdInfo");
                this.userMetaAdapter.write(writer, object.postCreatorIdInfo);
            }
            if (object.postNewAttachments != null) {
                writer.name("postNewAttachments");
                this.commonFileListAdapter.write(writer, object.postNewAttachments);
            }
            if (object.commentContent != null) {
                writer.name("commentContent");
                writer.value(object.commentContent);
            }
            if (object.commentAttachments != null) {
                writer.name("commentAttachments");
                this.stringListAdapter.write(writer, object.commentAttachments);
            }
            if (object.commentNewAttachments != null) {
                writer.name("commentNewAttachments");
                this.commonFileListAdapter.write(writer, object.commentNewAttachments);
            }
            if (object.commentAtUserInfo != null) {
                writer.name("commentAtUserInfo");
                this.userMetaListAdapter.write(writer, object.commentAtUserInfo);
            }
            if (object.commentAtGroupInfo != null) {
                writer.name("commentAtGroupInfo");
                this.userMetaListAdapter.write(writer, object.commentAtGroupInfo);
            }
            if (object.commentToContent != null) {
                writer.name("commentToContent");
                writer.value(object.commentToContent);
            }
            if (object.commentToAttachments != null) {
                writer.name("commentToAttachments");
                this.stringListAdapter.write(writer, object.commentToAttachments);
            }
            if (object.commentToNewAttachments != null) {
                writer.name("commentToNewAttachments");
                this.commonFileListAdapter.write(writer, object.commentToNewAttachments);
            }
            if (object.commentToUserIdInfo != null) {
                writer.name("commentToUserIdInfo");
                this.userMetaAdapter.write(writer, object.commentToUserIdInfo);
            }
            if (object.commentToAtUserInfo != null) {
                writer.name("commentToAtUserInfo");
                this.userMetaListAdapter.write(writer, object.commentToAtUserInfo);
            }
            if (object.commentToAtGroupInfo != null) {
                writer.name("commentToAtGroupInfo");
                this.userMetaListAdapter.write(writer, object.commentToAtGroupInfo);
            }
            writer.name("unread");
            this.longAdapter.write(writer, object.unread);
            writer.name("commentId");
            this.longAdapter.write(writer, object.commentId);
            writer.endObject();
        }
    }

    public UnreadCommentItem read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            UnreadCommentItem __result = new UnreadCommentItem();
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "createdAt":
                        __result.createdAt = reader.nextLong();
                        break;
                    case "sourceIdInfo":
                        __result.sourceIdInfo = this.userMetaAdapter.read(reader);
                        break;
                    case "objectId":
                        __result.objectId = reader.nextLong();
                        break;
                    case "postShortCut":
                        __result.postShortCut = reader.nextString();
                        break;
                    case "postAttachments":
                        __result.postAttachments = this.stringListAdapter.read(reader);
                        break;
                    case "postCreatorIdInfo":
                        __result.postCreatorIdInfo = this.userMetaAdapter.read(reader);
                        break;
                    case "postNewAttachments":
                        __result.postNewAttachments = this.commonFileListAdapter.read(reader);
                        break;
                    case "commentContent":
                        __result.commentContent = reader.nextString();
                        break;
                    case "commentAttachments":
                        __result.commentAttachments = this.stringListAdapter.read(reader);
                        break;
                    case "commentNewAttachments":
                        __result.commentNewAttachments = this.commonFileListAdapter.read(reader);
                        break;
                    case "commentAtUserInfo":
                        __result.commentAtUserInfo = this.userMetaListAdapter.read(reader);
                        break;
                    case "commentAtGroupInfo":
                        __result.commentAtGroupInfo = this.userMetaListAdapter.read(reader);
                        break;
                    case "commentToContent":
                        __result.commentToContent = reader.nextString();
                        break;
                    case "commentToAttachments":
                        __result.commentToAttachments = this.stringListAdapter.read(reader);
                        break;
                    case "commentToNewAttachments":
                        __result.commentToNewAttachments = this.commonFileListAdapter.read(reader);
                        break;
                    case "commentToUserIdInfo":
                        __result.commentToUserIdInfo = this.userMetaAdapter.read(reader);
                        break;
                    case "commentToAtUserInfo":
                        __result.commentToAtUserInfo = this.userMetaListAdapter.read(reader);
                        break;
                    case "commentToAtGroupInfo":
                        __result.commentToAtGroupInfo = this.userMetaListAdapter.read(reader);
                        break;
                    case "unread":
                        __result.unread = reader.nextLong();
                        break;
                    case "commentId":
                        __result.commentId = reader.nextLong();
                        break;
                    default:
                        reader.skipValue();
                }

            }
            reader.endObject();
            return __result;
        }
    }
}
