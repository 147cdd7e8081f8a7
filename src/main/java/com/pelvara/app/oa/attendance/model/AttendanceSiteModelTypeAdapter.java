/*
 * Converts AttendanceSiteModel to and from JSON, handing the whole site_list array to a list
 * adapter that Gson supplies. Only the outer object and its single key are handled here.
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

@WbgGsonGenerated
public class AttendanceSiteModelTypeAdapter extends TypeAdapter<AttendanceSiteModel> {
	private final TypeAdapter<List<AttendanceSiteModel.SiteModel>> siteListAdapter;


	public AttendanceSiteModelTypeAdapter(Gson gson, TypeToken<AttendanceSiteModel> type) {
		// Builds the type List<SiteModel> at run time and asks Gson for its adapter, so element
		// conversion follows whatever Gson resolves for SiteModel.
		this.siteListAdapter = (TypeAdapter<List<AttendanceSiteModel.SiteModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceSiteModel.SiteModel.class)));
	}

	@Override
	public void write(JsonWriter jsonWriter, AttendanceSiteModel instance) throws IOException {
		if (instance == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.beginObject();
		
		// A null list is left out entirely, so writing an empty instance gives {}.
		if (instance.site_list != null) {
			jsonWriter.name("site_list");
			siteListAdapter.write(jsonWriter, instance.site_list);
		}
		jsonWriter.endObject();
	}

	@Override
	public AttendanceSiteModel read(JsonReader jsonReader) throws IOException {
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.nextNull();
			return null;
		}

		AttendanceSiteModel instance = new AttendanceSiteModel();
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			// Only site_list is read; other keys are skipped, and a missing key leaves site_list
			// null.
			switch (jsonReader.nextName()) {

				case "site_list": {
					instance.site_list = siteListAdapter.read(jsonReader);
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
