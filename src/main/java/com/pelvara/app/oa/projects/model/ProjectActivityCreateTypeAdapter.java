/*
 * Converts ProjectActivityCreate to and from JSON for Gson. write emits an object holding only the
 * non-null fields, id and projectNews, and read fills a new instance from whichever of those keys
 * appear, in any order. The nested projectNews value goes through the BasicCreateModel adapter, so
 * its JSON shape is set by that adapter rather than here.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ProjectActivityCreateTypeAdapter extends TypeAdapter<ProjectActivityCreate> {
  private final TypeAdapter<BasicCreateModel> basicCreateModelAdapter;

  public ProjectActivityCreateTypeAdapter(Gson gson, TypeToken<ProjectActivityCreate> type) {
    // The nested adapter is looked up once per instance and reused by every read and write call.
    basicCreateModelAdapter = gson.getAdapter(TypeToken.get(BasicCreateModel.class));
  }

  @Override
  public void write(JsonWriter out, ProjectActivityCreate value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }

    out.beginObject();
    if (value.id != null) {
      out.name("id");
      out.value(value.id);
    }
    if (value.projectNews != null) {
      out.name("projectNews");
      basicCreateModelAdapter.write(out, value.projectNews);
    }
    out.endObject();
  }

  @Override
  public ProjectActivityCreate read(JsonReader in) throws IOException {
    // A JSON null becomes a null result, and the token is consumed so the enclosing reader stays
    // in step.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    ProjectActivityCreate instance = new ProjectActivityCreate();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
        case "id":
          instance.id = in.nextString();
          break;
        case "projectNews":
          instance.projectNews = basicCreateModelAdapter.read(in);
          break;
        // Unknown keys are skipped whole, including nested objects, so extra server fields do not
        // break parsing.
        default:
          in.skipValue();
      }
    }
    in.endObject();
    return instance;
  }
}
