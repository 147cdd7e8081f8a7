/*
 * Converts AttendancePlaceModel to and from JSON. write emits longitude, latitude, allow_distance,
 * id and name in that order and leaves out every null field, so absent values stay absent through
 * a round trip. read fills a new instance from whichever keys appear.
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
public class AttendancePlaceModelTypeAdapter extends TypeAdapter<AttendancePlaceModel> {


	public AttendancePlaceModelTypeAdapter(Gson gson, TypeToken<AttendancePlaceModel> type) {
	}

	@Override
	public void write(JsonWriter jsonWriter, AttendancePlaceModel instance) throws IOException {
		if (instance == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.beginObject();
		
		if (instance.longitude != null) {
			jsonWriter.name("longitude");
			// The boxed Double binds to JsonWriter.value(Number), which writes it as a JSON
			// number.
			jsonWriter.value(instance.longitude);
		}
		if (instance.latitude != null) {
			jsonWriter.name("latitude");
			jsonWriter.value(instance.latitude);
		}
		if (instance.allow_distance != null) {
			jsonWriter.name("allow_distance");
			jsonWriter.value(instance.allow_distance);
		}
		if (instance.id != null) {
			jsonWriter.name("id");
			jsonWriter.value(instance.id);
		}
		if (instance.name != null) {
			jsonWriter.name("name");
			jsonWriter.value(instance.name);
		}
		jsonWriter.endObject();
	}

	@Override
	public AttendancePlaceModel read(JsonReader jsonReader) throws IOException {
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.nextNull();
			return null;
		}

		AttendancePlaceModel instance = new AttendancePlaceModel();
		jsonReader.beginObject();
		// Missing keys keep null, repeated keys overwrite, and unknown keys are skipped with
		// skipValue.
		while (jsonReader.hasNext()) {
			switch (jsonReader.nextName()) {

				case "longitude": {
					// nextDouble also parses a quoted numeric string such as "116.3"; a JSON null
					// here throws.
					instance.longitude = jsonReader.nextDouble();
					break;
				}
				case "latitude": {
					instance.latitude = jsonReader.nextDouble();
					break;
				}
				case "allow_distance": {
					instance.allow_distance = jsonReader.nextDouble();
					break;
				}
				case "id": {
					// id is read as a string even if the JSON holds a bare number.
					instance.id = jsonReader.nextString();
					break;
				}
				case "name": {
					instance.name = jsonReader.nextString();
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
