/*
 * Converts a ReportManagerModel to and from JSON. Each nested part goes to an adapter obtained
 * from the Gson instance in the constructor: one for ReportListEntity, one for
 * List<CommittedUsersEntity> and one for ArrayList<UserMeta>. write emits reportList,
 * committedUsers and uncommittedUsersInfo only when they are non-null, then always emits committed
 * and uncommitted. read dispatches on each key in whatever order it arrives, hands nested values
 * to the matching adapter, skips unknown keys, and leaves absent fields at null or zero.
 */
package com.pelvara.app.oa.report.model;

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
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class ReportManagerModelTypeAdapter extends TypeAdapter<ReportManagerModel> {

  private final TypeAdapter<ReportManagerModel.ReportListEntity> reportListAdapter;
  private final TypeAdapter<List<ReportManagerModel.CommittedUsersEntity>> committedUsersAdapter;
  private final TypeAdapter<ArrayList<UserMeta>> uncommittedUsersInfoAdapter;

  public ReportManagerModelTypeAdapter(Gson gson, TypeToken<ReportManagerModel> typeToken) {
    reportListAdapter = gson.getAdapter(TypeToken.get(ReportManagerModel.ReportListEntity.class));
    committedUsersAdapter = (TypeAdapter<List<ReportManagerModel.CommittedUsersEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ReportManagerModel.CommittedUsersEntity.class)));
    // This type is requested as ArrayList rather than List because the field is declared as
    // ArrayList, so the collection Gson builds on read must be assignable to it.
    uncommittedUsersInfoAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
  }

  @Override public void write(JsonWriter writer, ReportManagerModel model) throws IOException {
    if (model == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    if (model.reportList != null) {
      writer.name("reportList");
      reportListAdapter.write(writer, model.reportList);
    }
    if (model.committedUsers != null) {
      writer.name("committedUsers");
      committedUsersAdapter.write(writer, model.committedUsers);
    }
    if (model.uncommittedUsersInfo != null) {
      writer.name("uncommittedUsersInfo");
      uncommittedUsersInfoAdapter.write(writer, model.uncommittedUsersInfo);
    }
    writer.name("committed");
    writer.value(model.committed);
    writer.name("uncommitted");
    writer.value(model.uncommitted);
    writer.endObject();
  }

  @Override public ReportManagerModel read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    // Fields missing from the input keep the constructor defaults. For example,
    // {"committed":3,"x":[1]} yields committed 3, uncommitted 0 and all three references null, and
    // skipValue consumes "x".
    ReportManagerModel model = new ReportManagerModel();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "reportList": {
          model.reportList = reportListAdapter.read(reader);
          break;
        }

        case "committedUsers": {
          model.committedUsers = committedUsersAdapter.read(reader);
          break;
        }

        case "uncommittedUsersInfo": {
          model.uncommittedUsersInfo = uncommittedUsersInfoAdapter.read(reader);
          break;
        }

        case "committed": {
          // If a key appears twice, the later value overwrites the earlier one, since each case
          // simply assigns.
          model.committed = (int)reader.nextLong();
          break;
        }

        case "uncommitted": {
          model.uncommitted = (int)reader.nextLong();
          break;
        }

        default: {
          reader.skipValue();
          break;
        }
      }
    }
    reader.endObject();
    return model;
  }
}
