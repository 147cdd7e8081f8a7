/*
 * Converts WorkReportModel to and from a JSON object by hand, one field at a time. The constructor
 * resolves a Gson adapter for List<ProjectDetailBean> once; write and read both hand the nested
 * list to it and handle the three int counters directly.
 */
package com.pelvara.app.oa.workreport.Model;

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

/**
 * 可在build项目后生成
 */

@WbgGsonGenerated
public class WorkReportModelTypeAdapter extends TypeAdapter<WorkReportModel> {

  private final TypeAdapter<List<ProjectDetailBean>> projectDetailAdapter;

  public WorkReportModelTypeAdapter(Gson gson, TypeToken<WorkReportModel> type) {
    // Building the parameterized type List<ProjectDetailBean> lets this Gson instance pick its
    // collection adapter for that element type; the cast is unchecked.
    projectDetailAdapter = (TypeAdapter<List<ProjectDetailBean>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ProjectDetailBean.class)));
  }

  @Override
  public void write(JsonWriter out, WorkReportModel object) throws IOException {
    if (object == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    out.name("total");
    out.value(object.total);
    out.name("offset");
    out.value(object.offset);
    out.name("limit");
    out.value(object.limit);
    // A null list is left out of the object rather than written as JSON null, while the counters
    // are always written, 0 included.
    if (object.projectDetail != null) {
      out.name("projectDetail");
      projectDetailAdapter.write(out, object.projectDetail);
    }
    out.endObject();
  }

  @Override
  public WorkReportModel read(JsonReader in) throws IOException {
    // A JSON null gives a null model, matching what write emits for null.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    WorkReportModel object = new WorkReportModel();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
        case "total":
          // Each counter is read as a long and cast down, so a value beyond int range wraps, for
          // example 4294967297 becomes 1.
          object.total = (int) in.nextLong();
          break;
        case "offset":
          object.offset = (int) in.nextLong();
          break;
        case "limit":
          object.limit = (int) in.nextLong();
          break;
        case "projectDetail":
          object.projectDetail = projectDetailAdapter.read(in);
          break;
        default:
          // Keys may come in any order; unknown ones are skipped, and absent ones leave the
          // counters at 0 and projectDetail null.
          in.skipValue();
          break;
      }
    }
    in.endObject();
    return object;
  }
}
