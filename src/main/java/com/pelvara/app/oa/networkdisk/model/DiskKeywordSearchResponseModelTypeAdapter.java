/*
 * Converts a DiskKeywordSearchResponseModel to and from a JSON object with two array members,
 * folders and fileMetaDataDTOs. Each array goes through a list adapter that the constructor
 * obtains from Gson. That adapter in turn serializes every element with the adapter Gson holds for
 * FolderModel or NetDiskFileModel. This adapter only routes members to those delegates and skips
 * everything else.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class DiskKeywordSearchResponseModelTypeAdapter extends TypeAdapter<DiskKeywordSearchResponseModel> {
    private final TypeAdapter<List<NetDiskFileModel>> fileMetaDataDTOsAdapter;
    private final TypeAdapter<List<FolderModel>> foldersAdapter;

    public DiskKeywordSearchResponseModelTypeAdapter(Gson gson, TypeToken<DiskKeywordSearchResponseModel> type) {
        // The type is built as List<NetDiskFileModel> at runtime because a class literal cannot
        // express a generic list, and the unchecked cast matches the requested type.
        this.fileMetaDataDTOsAdapter = (TypeAdapter<List<NetDiskFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NetDiskFileModel.class)));
        this.foldersAdapter = (TypeAdapter<List<FolderModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, FolderModel.class)));
    }

    @Override
    public void write(JsonWriter out, DiskKeywordSearchResponseModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Only non-null lists are written. An empty list becomes [], while a null one is left out,
        // so read later leaves that field null.
        if (value.folders != null) {
            out.name("folders");
            this.foldersAdapter.write(out, value.folders);
        }
        if (value.fileMetaDataDTOs != null) {
            out.name("fileMetaDataDTOs");
            this.fileMetaDataDTOsAdapter.write(out, value.fileMetaDataDTOs);
        }
        out.endObject();
    }

    @Override
    public DiskKeywordSearchResponseModel read(JsonReader in) throws IOException {
        // A top-level JSON null yields a null model instead of an empty one.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        DiskKeywordSearchResponseModel result = new DiskKeywordSearchResponseModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "folders":
                    result.folders = this.foldersAdapter.read(in);
                    break;
                case "fileMetaDataDTOs":
                    result.fileMetaDataDTOs = this.fileMetaDataDTOsAdapter.read(in);
                    break;
                // Any member besides the two arrays is skipped, so the model holds only these
                // lists.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
