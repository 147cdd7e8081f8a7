/*
 * Maps a CopyFilesResponseModel to one JSON object. The object combines two string fields and a
 * files list declared on BaseFileOperationResponse with the folders list declared on the model
 * itself. The lists go through Gson adapters for List<FilesEntity> and List<FoldersEntity>, which
 * are built once in the constructor. Each list element is then handled by the adapter Gson finds
 * for its element type, which for FoldersEntity leads into the nested folder adapters. Scalar
 * fields are written and read directly.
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
public class CopyFilesResponseModelTypeAdapter extends TypeAdapter<CopyFilesResponseModel> {
    private final TypeAdapter<List<BaseFileOperationResponse.FilesEntity>> filesAdapter;
    private final TypeAdapter<List<CopyFilesResponseModel.FoldersEntity>> foldersAdapter;

    public CopyFilesResponseModelTypeAdapter(Gson gson, TypeToken<CopyFilesResponseModel> type) {
        // The parameterized List type is built at runtime because a class literal cannot carry a
        // generic element type, and the unchecked cast restores the generic type that getAdapter's
        // signature loses.
        this.filesAdapter = (TypeAdapter<List<BaseFileOperationResponse.FilesEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, BaseFileOperationResponse.FilesEntity.class)));
        this.foldersAdapter = (TypeAdapter<List<CopyFilesResponseModel.FoldersEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CopyFilesResponseModel.FoldersEntity.class)));
    }

    @Override
    public void write(JsonWriter out, CopyFilesResponseModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Output order is hasDuplicate, to, files, folders, and any null field is omitted rather
        // than written as null.
        if (value.hasDuplicate != null) {
            out.name("hasDuplicate");
            out.value(value.hasDuplicate);
        }
        if (value.to != null) {
            out.name("to");
            out.value(value.to);
        }
        if (value.files != null) {
            out.name("files");
            this.filesAdapter.write(out, value.files);
        }
        if (value.folders != null) {
            out.name("folders");
            this.foldersAdapter.write(out, value.folders);
        }
        out.endObject();
    }

    @Override
    public CopyFilesResponseModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CopyFilesResponseModel result = new CopyFilesResponseModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "hasDuplicate":
                    // This value is read with nextString, so a numeric value comes back as its
                    // text, while a boolean or JSON null token makes nextString throw
                    // IllegalStateException.
                    result.hasDuplicate = in.nextString();
                    break;
                case "to":
                    result.to = in.nextString();
                    break;
                case "files":
                    result.files = this.filesAdapter.read(in);
                    break;
                case "folders":
                    // A JSON null here goes to Gson's collection adapter, which yields a null
                    // list.
                    result.folders = this.foldersAdapter.read(in);
                    break;
                // Unrecognized members are skipped along with their whole value.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return result;
    }
}
