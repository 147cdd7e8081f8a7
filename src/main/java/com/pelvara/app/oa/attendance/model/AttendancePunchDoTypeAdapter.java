/*
 * Converts AttendancePunchDo to and from a JSON object with a single punch_time key. write emits
 * the key only when its value is non-null, giving {} otherwise. read returns null for a JSON null;
 * otherwise it returns a new instance with punch_time set if the key was present.
 */
package com.pelvara.app.oa.attendance.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class AttendancePunchDoTypeAdapter extends TypeAdapter<AttendancePunchDo> {


	public AttendancePunchDoTypeAdapter(Gson gson, TypeToken<AttendancePunchDo> type) {
	}

	@Override
	public void write(JsonWriter jsonWriter, AttendancePunchDo instance) throws IOException {
		if (instance == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.beginObject();
		
		if (instance.punch_time != null) {
			jsonWriter.name("punch_time");
			jsonWriter.value(instance.punch_time);
		}
		jsonWriter.endObject();
	}

	@Override
	public AttendancePunchDo read(JsonReader jsonReader) throws IOException {
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.nextNull();
			return null;
		}

		AttendancePunchDo instance = new AttendancePunchDo();
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			// Every key other than punch_time is skipped, and a duplicate punch_time keeps the
			// last value.
			switch (jsonReader.nextName()) {

				case "punch_time": {
					instance.punch_time = jsonReader.nextString();
					break;
				}
				default:
					jsonReader.skipValue();
					break;
			}
		}
		jsonReader.endObject();
		return instance;
	}
}
