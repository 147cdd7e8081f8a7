/*
 * Converts UserMeta to and from JSON with Gson's streaming API, handling each field explicitly
 * instead of using reflection. The constructor ignores its Gson and TypeToken arguments.
 */
package com.lanritor.contact;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class UserMetaTypeAdapter extends TypeAdapter<UserMeta> {

	public UserMetaTypeAdapter(Gson gson, TypeToken<UserMeta> type) {
	}

	public void write(JsonWriter writer, UserMeta object) throws IOException{
		if (object == null) {
			writer.nullValue();
			return;
		}
		writer.beginObject();
		// Null string fields are left out of the output, while type is always written, e.g. a
		// fresh UserMeta writes only {"type":0}.
		if (object.id != null) {
			writer.name("id");
			writer.value(object.id);
		}
		if (object.fullname != null) {
			writer.name("fullname");
			writer.value(object.fullname);
		}
		if (object.avatar != null) {
			writer.name("avatar");
			writer.value(object.avatar);
		}
		if (object.status != null) {
			writer.name("status");
			writer.value(object.status);
		}
		if (object.tenantId != null) {
			writer.name("tenantId");
			writer.value(object.tenantId);
		}
		if (object.access != null) {
			writer.name("access");
			writer.value(object.access);
		}
		writer.name("type");
		writer.value(object.type);
		writer.endObject();
	}

	public UserMeta read(JsonReader reader) throws IOException{
		// A JSON null becomes a null UserMeta rather than an empty one.
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		UserMeta result = new UserMeta();
		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "id":
					result.id = reader.nextString();
					break;
				case "fullname":
					result.fullname = reader.nextString();
					break;
				case "avatar":
					result.avatar = reader.nextString();
					break;
				case "status":
					result.status = reader.nextString();
					break;
				case "tenantId":
					result.tenantId = reader.nextString();
					break;
				case "access":
					result.access = reader.nextString();
					break;
				case "type":
					// Read as a long and narrowed to int. Unknown keys are skipped, and missing
					// keys leave the defaults: null strings and type 0.
					result.type = (int)reader.nextLong();
					break;
				default:
					reader.skipValue();
					break;
			}
		}
		reader.endObject();
		return result;
	}

}
