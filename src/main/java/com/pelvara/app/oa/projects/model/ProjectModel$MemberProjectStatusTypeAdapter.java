/*
 * Converts a ProjectModel.MemberProjectStatus to and from a JSON object with a numeric "id" and an
 * optional "name" string. A null status is written as JSON null, and a JSON null is read back as
 * null.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ProjectModel$MemberProjectStatusTypeAdapter extends TypeAdapter<ProjectModel.MemberProjectStatus> {

  /**
   * Holds no state, so one instance can serve every call.
   */
  public ProjectModel$MemberProjectStatusTypeAdapter(Gson gson, TypeToken<ProjectModel.MemberProjectStatus> type) {
  }

  @Override
  public void write(JsonWriter out, ProjectModel.MemberProjectStatus value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
		    out.beginObject();
        out.name("id");
        out.value(value.id);
    // A null name is left out rather than written as null, so read leaves name null when the key
    // is absent.
    if (value.name != null) {
        out.name("name");
        out.value(value.name);
    }
		    out.endObject();
  }

  @Override
  public ProjectModel.MemberProjectStatus read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
		    
    ProjectModel.MemberProjectStatus _do = new ProjectModel.MemberProjectStatus();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
          case "id":
            // Narrows to int by dropping the high bits, e.g. 4294967297 is read as 1.
            _do.id = (int) in.nextLong();
            break;
          case "name":
            _do.name = in.nextString();
            break;
              // Keys other than id and name are skipped, so extra fields do not stop the read.
              default: {
                in.skipValue();
              }
            }
          };
        
        in.endObject();
        return _do;
  }
}
