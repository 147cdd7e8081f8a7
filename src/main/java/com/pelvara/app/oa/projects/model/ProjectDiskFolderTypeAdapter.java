/*
 * Converts ProjectDiskFolder to and from JSON. The object fields id, name, createdOrUpdatedAt and
 * creatorIdInfo are written only when non-null. The primitives creatorId and topMarked are always
 * written, so a folder with id "f1" and nothing else set serialises as
 * {"id":"f1","creatorId":0,"topMarked":false}. On read, missing keys keep Java defaults: null, 0
 * and false.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ProjectDiskFolderTypeAdapter extends TypeAdapter<ProjectDiskFolder> {
  private final TypeAdapter<UserMeta> userMetaAdapter;
  /**
   * Obtained for the primitive long type and used only to write creatorId, with the value boxed on
   * the way in.
   */
  private final TypeAdapter<Long> longAdapter;

  public ProjectDiskFolderTypeAdapter(Gson gson, TypeToken<ProjectDiskFolder> type) {
    userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  public void write(JsonWriter out, ProjectDiskFolder value) throws IOException {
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
    // Written without a null check because a primitive long always has a value, 0 when unset.
    out.name("creatorId");
    longAdapter.write(out, value.creatorId);
    if (value.createdOrUpdatedAt != null) {
      out.name("createdOrUpdatedAt");
      out.value(value.createdOrUpdatedAt);
    }
    out.name("topMarked");
    out.value(value.topMarked);
    if (value.creatorIdInfo != null) {
      out.name("creatorIdInfo");
      userMetaAdapter.write(out, value.creatorIdInfo);
    }
    out.endObject();
  }

  @Override
  public ProjectDiskFolder read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    ProjectDiskFolder instance = new ProjectDiskFolder();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
        case "id":
          instance.id = in.nextString();
          break;
        case "name":
          instance.name = in.nextString();
          break;
        case "creatorId":
          // nextLong also accepts a numeric string token, so "12" and 12 both give 12.
          instance.creatorId = in.nextLong();
          break;
        case "createdOrUpdatedAt":
          instance.createdOrUpdatedAt = in.nextString();
          break;
        case "topMarked":
          instance.topMarked = in.nextBoolean();
          break;
        case "creatorIdInfo":
          // Nested creator details go through Gson's UserMeta adapter; a JSON null here gives
          // null.
          instance.creatorIdInfo = userMetaAdapter.read(in);
          break;
        default:
          in.skipValue();
      }
    }
    in.endObject();
    return instance;
  }
}
