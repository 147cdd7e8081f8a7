/*
 * Streams WifiListModel as a JSON object whose only known key, wifi_list, holds an array of
 * AttendanceWIFIModel entries. The array is handed to a list adapter that Gson resolves once, in
 * the constructor, so each element is encoded by whatever adapter Gson holds for
 * AttendanceWIFIModel. Other keys are skipped on read, and a null list is left out on write.
 */
package com.pelvara.app.oa.attendance.model;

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
 * Model type adapter for WifiListModel.
 */
@WbgGsonGenerated
public class WifiListModelTypeAdapter extends TypeAdapter<WifiListModel> {

    private final TypeAdapter<List<AttendanceWIFIModel>> wifiListAdapter;

    public WifiListModelTypeAdapter(Gson gson, TypeToken<WifiListModel> type) {
        // Builds the runtime type List<AttendanceWIFIModel> by hand, because a class literal
        // cannot carry the element type, and asks this Gson instance for its adapter; the cast is
        // unchecked.
        this.wifiListAdapter = (TypeAdapter<List<AttendanceWIFIModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceWIFIModel.class)));
    }

    @Override
    public void write(JsonWriter writer, WifiListModel value) throws IOException {
      if (value == null) {
         writer.nullValue();
         return;
      }

      writer.beginObject();
      if (value.wifi_list != null) {
        writer.name("wifi_list");
        wifiListAdapter.write(writer, value.wifi_list);
      }

      writer.endObject();
    }

    @Override
    public WifiListModel read(JsonReader reader) throws IOException {
      if (reader.peek() == JsonToken.NULL) {
         reader.nextNull();
         return null;
      }

      WifiListModel instance = new WifiListModel();
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        switch (name) {
          case "wifi_list":
            instance.wifi_list = wifiListAdapter.read(reader);
            break;
          default:
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
      return instance;
    }

}
