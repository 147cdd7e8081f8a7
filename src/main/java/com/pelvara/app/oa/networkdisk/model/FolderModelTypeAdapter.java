/*
 * Converts a FolderModel to and from JSON with Gson's streaming API. The constructor resolves six
 * delegate adapters for the collection and user-info fields. write leaves out reference fields
 * that are null but always writes level, topMarked, isProjectFolderRoot and total. read sets only
 * the keys that are present and skips unknown ones. Nested children go through whatever adapter
 * Gson returns for List<FolderModel>, so the tree is parsed recursively, and read does not call
 * initChildren, so parentId and folderId are set only when the JSON carries them.
 */
package com.pelvara.app.oa.networkdisk.model;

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
import java.util.Set;

@WbgGsonGenerated
public class FolderModelTypeAdapter extends TypeAdapter<FolderModel> {

    /**
     * Delegates for nested values; each is resolved once in the constructor and used by both write
     * and read.
     */
    private final TypeAdapter<List<NetDiskFileModel>> netDiskFileModelsAdapter;
    private final TypeAdapter<List<AuthorityGroup>> authorityGroupsAdapter;
    private final TypeAdapter<List<Integer>> accessAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<FolderModel>> childrenAdapter;
    private final TypeAdapter<Set<Integer>> currentUserAuthoritiesAdapter;

    @SuppressWarnings("unchecked")
    public FolderModelTypeAdapter(Gson gson, TypeToken<FolderModel> type) {
        // Erasure means List<NetDiskFileModel> cannot be named as a class literal, so the
        // parameterized type is built at runtime and cast without a check.
        TypeToken<List<NetDiskFileModel>> netDiskFileModelsTypeToken = (TypeToken<List<NetDiskFileModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NetDiskFileModel.class));
        netDiskFileModelsAdapter = gson.getAdapter(netDiskFileModelsTypeToken);
        TypeToken<List<AuthorityGroup>> authorityGroupsTypeToken = (TypeToken<List<AuthorityGroup>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AuthorityGroup.class));
        authorityGroupsAdapter = gson.getAdapter(authorityGroupsTypeToken);
        TypeToken<List<Integer>> accessTypeToken = (TypeToken<List<Integer>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Integer.class));
        accessAdapter = gson.getAdapter(accessTypeToken);
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // The element type is FolderModel itself, which is how child folders at any depth get
        // serialized.
        TypeToken<List<FolderModel>> childrenTypeToken = (TypeToken<List<FolderModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, FolderModel.class));
        childrenAdapter = gson.getAdapter(childrenTypeToken);
        // A Set type rather than List, matching the field, so a duplicate authority index in the
        // input is stored once.
        TypeToken<Set<Integer>> currentUserAuthoritiesTypeToken = (TypeToken<Set<Integer>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Set.class, Integer.class));
        currentUserAuthoritiesAdapter = gson.getAdapter(currentUserAuthoritiesTypeToken);
    }

    @Override
    public void write(JsonWriter out, FolderModel value) throws IOException {
        // A null FolderModel is written as JSON null, not as an empty object.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        // A null list is left out rather than written as null, so reading the output back leaves
        // that field null, while an empty list is written as [].
        if (value.authorityGroups != null) {
            out.name("authorityGroups");
            authorityGroupsAdapter.write(out, value.authorityGroups);
        }
        if (value.access != null) {
            out.name("access");
            accessAdapter.write(out, value.access);
        }
        if (value.currentUserAuthorities != null) {
            out.name("currentUserAuthorities");
            currentUserAuthoritiesAdapter.write(out, value.currentUserAuthorities);
        }
        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }
        // level is a primitive, so it is always written, as 0 when unset.
        out.name("level");
        out.value(value.level);
        if (value.fileMetaDataDTOs != null) {
            out.name("fileMetaDataDTOs");
            netDiskFileModelsAdapter.write(out, value.fileMetaDataDTOs);
        }
        if (value.children != null) {
            out.name("children");
            childrenAdapter.write(out, value.children);
        }
        if (value.parentId != null) {
            out.name("parentId");
            out.value(value.parentId);
        }
        if (value.creatorIdInfo != null) {
            out.name("creatorIdInfo");
            userMetaAdapter.write(out, value.creatorIdInfo);
        }
        if (value.createdOrUpdatedAt != null) {
            out.name("createdOrUpdatedAt");
            out.value(value.createdOrUpdatedAt);
        }
        if (value.parentName != null) {
            out.name("parentName");
            out.value(value.parentName);
        }
        // The three primitives are written even when false or 0, so they always appear in the
        // output.
        out.name("topMarked");
        out.value(value.topMarked);
        out.name("isProjectFolderRoot");
        out.value(value.isProjectFolderRoot);
        out.name("total");
        out.value(value.total);
        out.endObject();
    }

    @Override
    public FolderModel read(JsonReader in) throws IOException {
        // A JSON null at the top gives a null FolderModel, and inside children a null element
        // gives a null entry.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        FolderModel result = new FolderModel();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "id":
                    // nextString throws on a JSON null token, so a null string field here fails
                    // the read instead of leaving the field null.
                    result.id = in.nextString();
                    break;
                case "name":
                    result.name = in.nextString();
                    break;
                case "authorityGroups":
                    result.authorityGroups = authorityGroupsAdapter.read(in);
                    break;
                case "access":
                    result.access = accessAdapter.read(in);
                    break;
                case "currentUserAuthorities":
                    result.currentUserAuthorities = currentUserAuthoritiesAdapter.read(in);
                    break;
                case "type":
                    result.type = in.nextString();
                    break;
                case "level":
                    // Read as a long and narrowed, so values outside the int range keep only their
                    // low 32 bits; total at key "total" works the same way.
                    result.level = (int) in.nextLong();
                    break;
                case "fileMetaDataDTOs":
                    result.fileMetaDataDTOs = netDiskFileModelsAdapter.read(in);
                    break;
                case "children":
                    // Child folders are parsed through the delegate, and their parentId stays
                    // unset unless the JSON includes it or initChildren runs later.
                    result.children = childrenAdapter.read(in);
                    break;
                case "parentId":
                    result.parentId = in.nextString();
                    break;
                case "creatorIdInfo":
                    result.creatorIdInfo = userMetaAdapter.read(in);
                    break;
                case "createdOrUpdatedAt":
                    result.createdOrUpdatedAt = in.nextString();
                    break;
                case "parentName":
                    result.parentName = in.nextString();
                    break;
                case "topMarked":
                    // nextBoolean accepts only a true or false literal, so a quoted "true" or a
                    // number fails the read.
                    result.topMarked = in.nextBoolean();
                    break;
                case "isProjectFolderRoot":
                    result.isProjectFolderRoot = in.nextBoolean();
                    break;
                case "total":
                    result.total = (int) in.nextLong();
                    break;
                default:
                    // Unknown keys and their nested values are consumed so the loop stays on name
                    // tokens.
                    in.skipValue();
                    break;
            }
        }
        // Reached only after hasNext reports no more names, which endObject requires.
        in.endObject();
        return result;
    }
}
