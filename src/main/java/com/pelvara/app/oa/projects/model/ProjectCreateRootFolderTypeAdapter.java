/*
 * Converts ProjectCreateRootFolder to and from JSON. write emits projectId, parentId, folderName,
 * rolesRelations and folderId in that fixed order, omitting any that are null. read accepts the
 * keys in any order and leaves absent fields null. rolesRelations is delegated to a list adapter,
 * so each AuthorityGroup element takes whatever shape Gson's adapter for that type gives it.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class ProjectCreateRootFolderTypeAdapter extends TypeAdapter<ProjectCreateRootFolder> {
  private final TypeAdapter<List<AuthorityGroup>> authorityGroupListAdapter;

  public ProjectCreateRootFolderTypeAdapter(Gson gson, TypeToken<ProjectCreateRootFolder> type) {
    // Builds the parameterized type List<AuthorityGroup> so that Gson returns a list adapter that
    // handles the elements; the cast is unchecked because getAdapter is typed from the runtime
    // Type.
    authorityGroupListAdapter = (TypeAdapter<List<AuthorityGroup>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AuthorityGroup.class)));
  }

  @Override
  public void write(JsonWriter out, ProjectCreateRootFolder value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }

    // Fields are written in a fixed order, but read does not depend on that order.
    out.beginObject();
    if (value.projectId != null) {
      out.name("projectId");
      out.value(value.projectId);
    }
    if (value.parentId != null) {
      out.name("parentId");
      out.value(value.parentId);
    }
    if (value.folderName != null) {
      out.name("folderName");
      out.value(value.folderName);
    }
    if (value.rolesRelations != null) {
      out.name("rolesRelations");
      authorityGroupListAdapter.write(out, value.rolesRelations);
    }
    if (value.folderId != null) {
      out.name("folderId");
      out.value(value.folderId);
    }
    out.endObject();
  }

  @Override
  public ProjectCreateRootFolder read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    // The instance is created before any key is read, so a JSON object of {} yields an object with
    // every field null.
    ProjectCreateRootFolder instance = new ProjectCreateRootFolder();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
        case "projectId":
          instance.projectId = in.nextString();
          break;
        case "parentId":
          instance.parentId = in.nextString();
          break;
        case "folderName":
          instance.folderName = in.nextString();
          break;
        case "rolesRelations":
          instance.rolesRelations = authorityGroupListAdapter.read(in);
          break;
        case "folderId":
          instance.folderId = in.nextString();
          break;
        default:
          // Unrecognised keys are skipped so the reader stays positioned on the next name.
          in.skipValue();
      }
    }
    in.endObject();
    return instance;
  }
}
