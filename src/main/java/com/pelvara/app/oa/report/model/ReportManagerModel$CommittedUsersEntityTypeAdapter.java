/*
 * Converts a CommittedUsersEntity to and from a JSON object with the keys "userIdInfo" and
 * "delayed". The constructor fetches the UserMeta adapter from the Gson instance once, and both
 * write and read reuse it for the nested user object. write leaves out userIdInfo when it is null
 * but always emits delayed. read accepts the keys in any order, skips unknown ones, and leaves
 * absent fields at their defaults of null and false.
 */
package com.pelvara.app.oa.report.model;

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
public class ReportManagerModel$CommittedUsersEntityTypeAdapter extends TypeAdapter<ReportManagerModel.CommittedUsersEntity> {

  private final TypeAdapter<UserMeta> userMetaAdapter;

  public ReportManagerModel$CommittedUsersEntityTypeAdapter(Gson gson, TypeToken<ReportManagerModel.CommittedUsersEntity> typeToken) {
    userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
  }

  @Override public void write(JsonWriter writer, ReportManagerModel.CommittedUsersEntity model) throws IOException {
    if (model == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    if (model.userIdInfo != null) {
      writer.name("userIdInfo");
      userMetaAdapter.write(writer, model.userIdInfo);
    }
    writer.name("delayed");
    writer.value(model.delayed);
    writer.endObject();
  }

  @Override public ReportManagerModel.CommittedUsersEntity read(JsonReader reader) throws IOException {
    // A JSON null gives back a null entity rather than an object with defaults, which matches
    // write emitting nullValue for a null model.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    ReportManagerModel.CommittedUsersEntity model = new ReportManagerModel.CommittedUsersEntity();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "userIdInfo": {
          model.userIdInfo = userMetaAdapter.read(reader);
          break;
        }

        case "delayed": {
          // nextBoolean accepts only a JSON true or false, so a quoted "true" makes it throw an
          // IllegalStateException.
          model.delayed = reader.nextBoolean();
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
