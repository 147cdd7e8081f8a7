/*
 * Converts AttendanceLogin to and from JSON with Gson's streaming API. write emits the four string
 * fields in a fixed order, leaving out any that are null, then always writes timestamp. read
 * creates an empty instance and fills fields as their keys arrive, in any order.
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
public class AttendanceLoginTypeAdapter extends TypeAdapter<AttendanceLogin> {
	private final TypeAdapter<Long> longAdapter;


	public AttendanceLoginTypeAdapter(Gson gson, TypeToken<AttendanceLogin> type) {
		// Gson's adapter for primitive long, used only when writing timestamp.
		this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
	}

	@Override
	public void write(JsonWriter jsonWriter, AttendanceLogin instance) throws IOException {
		if (instance == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.beginObject();
		
		if (instance.access_token != null) {
			jsonWriter.name("access_token");
			jsonWriter.value(instance.access_token);
		}
		if (instance.role != null) {
			jsonWriter.name("role");
			jsonWriter.value(instance.role);
		}
		if (instance.if_cut != null) {
			jsonWriter.name("if_cut");
			jsonWriter.value(instance.if_cut);
		}
		if (instance.company_id != null) {
			jsonWriter.name("company_id");
			jsonWriter.value(instance.company_id);
		}
		// timestamp is a primitive, so it is written even when never set, as 0.
		jsonWriter.name("timestamp");
		longAdapter.write(jsonWriter, instance.timestamp);
		jsonWriter.endObject();
	}

	@Override
	public AttendanceLogin read(JsonReader jsonReader) throws IOException {
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.nextNull();
			return null;
		}

		AttendanceLogin instance = new AttendanceLogin();
		jsonReader.beginObject();
		// Keys absent from the input leave null or 0. A repeated key overwrites the earlier value,
		// and unknown keys are skipped whole, nested objects included.
		while (jsonReader.hasNext()) {
			switch (jsonReader.nextName()) {

				case "access_token": {
					// Gson's nextString also accepts a bare number, but a JSON null here throws
					// instead of leaving the field null.
					instance.access_token = jsonReader.nextString();
					break;
				}
				case "role": {
					instance.role = jsonReader.nextString();
					break;
				}
				case "if_cut": {
					instance.if_cut = jsonReader.nextString();
					break;
				}
				case "company_id": {
					instance.company_id = jsonReader.nextString();
					break;
				}
				case "timestamp": {
					instance.timestamp = jsonReader.nextLong();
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
