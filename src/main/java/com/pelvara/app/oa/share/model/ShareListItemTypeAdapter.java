package com.pelvara.app.oa.share.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class ShareListItemTypeAdapter extends TypeAdapter<ShareListItem> {
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    private final TypeAdapter<List<ShareListItem.LikeIds>> likeListAdapter;
    private final TypeAdapter<Long> longAdapter;
    public ShareListItemTypeAdapter(Gson gson, TypeToken<ShareListItem> type) {
        likeListAdapter = (TypeAdapter<List<ShareListItem.LikeIds>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ShareListItem.LikeIds.class)));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
        commonFileListAdapter = (TypeAdapter<ArrayList<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, CommonFileModel.class)));
    }

    public void write(JsonWriter writer, ShareListItem object) throws IOException {
        if (object == null) {
            writer.nullValue();
        } else {
            writer.beginObject();
            if (object.id != null) {
                writer.name("id");
                writer.value(object.id);
            }
            if (object.createdByIdInfo != null) {
                writer.name("createdByIdInfo");
                this.userMetaAdapter.write(writer, object.createdByIdInfo);
            }
            writer.name("createdAt");
            this.longAdapter.write(writer, object.createdAt);
            writer.name("commentCount");
            this.longAdapter.write(writer, object.commentCount);
            writer.name("likeCount");
            this.longAdapter.write(writer, object.likeCount);
            writer.name("unread");
            this.longAdapter.write(writer, object.unread);
            if (object.newAttachments != null) {
                writer.name("newAttachments");
                this.commonFileListAdapter.write(writer, object.newAttachments);
            }
            if (object.attachments != null) {
                writer.name("attachments");
                this.stringListAdapter.write(writer, object.attachments);
            }
            if (object.content != null) {
                writer.name("content");
                writer.value(object.content);
            }
            if (object.likeList != null) {
                writer.name("likeList");
                this.likeListAdapter.write(writer, object.likeList);
            }
            writer.name("isLikedByMe");
            writer.value(object.isLikedByMe);
            if (object.tagList != null) {
                writer.name("tagList");
                this.labelListAdapter.write(writer, object.tagList);
            }
            writer.endObject();
        }
    }

    public ShareListItem read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            ShareListItem __result = new ShareListItem();
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "id":
                        __result.id = reader.nextString();
                        break;
                    case "createdByIdInfo":
                        __result.createdByIdInfo = this.userMetaAdapter.read(reader);
                        break;
                    case "createdAt":
                        __result.createdAt = reader.nextLong();
                        break;
                    case "commentCount":
                        __result.commentCount = reader.nextLong();
                        break;
                    case "likeCount":
                        __result.likeCount = reader.nextLong();
                        break;
                    case "unread":
                        __result.unread = reader.nextLong();
                        break;
                    case "newAttachments":
                        __result.newAttachments = this.commonFileListAdapter.read(reader);
                        break;
                    case "attachments":
                        __result.attachments = this.stringListAdapter.read(reader);
                        break;
                    case "content":
                        __result.content = reader.nextString();
                        break;
                    case "likeList":
                        __result.likeList = this.likeListAdapter.read(reader);
                        break;
                    case "isLikedByMe":
                        __result.isLikedByMe = reader.nextBoolean();
                        break;
                    case "tagList":
                        __result.tagList = this.labelListAdapter.read(reader);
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
