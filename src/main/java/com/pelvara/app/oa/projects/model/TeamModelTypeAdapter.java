/*
 * Converts TeamModel to and from a JSON object field by field. It reuses Gson adapters for the
 * project list, the string arrays and long values, and fetches all of them once when the adapter
 * is built.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;

@WbgGsonGenerated
public class TeamModelTypeAdapter extends TypeAdapter<TeamModel> {

	private final TypeAdapter<ArrayList<ProjectModel>> projectListAdapter;
	private final TypeAdapter<String[]> stringArrayAdapter;
	private final TypeAdapter<Long> longAdapter;
	public TeamModelTypeAdapter(Gson gson, TypeToken<TeamModel> type) {
		// The ArrayList<ProjectModel> type has to be assembled at runtime so Gson can be asked for
		// a matching adapter; the cast is unchecked.
		projectListAdapter = (TypeAdapter<ArrayList<ProjectModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, ProjectModel.class)));
		stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
		longAdapter = gson.getAdapter(TypeToken.get(long.class));
	}

	@Override
	public void write(JsonWriter writer, TeamModel model) throws IOException {
		if (model == null) {
			writer.nullValue();
			return;
		}
		writer.beginObject();
		writer.name("id");
		longAdapter.write(writer, model.id);
		if (model.title != null) {
			writer.name("title");
			writer.value(model.title);
		}
		if (model.leaders != null) {
			writer.name("leaders");
			stringArrayAdapter.write(writer, model.leaders);
		}
		if (model.participators != null) {
			writer.name("participators");
			stringArrayAdapter.write(writer, model.participators);
		}
		writer.name("ownerId");
		longAdapter.write(writer, model.ownerId);
		if (model.projects != null) {
			writer.name("projects");
			projectListAdapter.write(writer, model.projects);
		}
		writer.endObject();
	}

	@Override
	public TeamModel read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		TeamModel modelValue = new TeamModel();
		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "id":
					modelValue.id = reader.nextLong();
					break;
				case "title":
					modelValue.title = reader.nextString();
					break;
				case "leaders":
					modelValue.leaders = stringArrayAdapter.read(reader);
					break;
				case "participators":
					modelValue.participators = stringArrayAdapter.read(reader);
					break;
				case "ownerId":
					modelValue.ownerId = reader.nextLong();
					break;
				case "projects":
					modelValue.projects = projectListAdapter.read(reader);
					break;
				default:
					reader.skipValue();
					break;
			}
		}
		reader.endObject();
		return modelValue;
	}
}
