/*
 * Converts TaskRemindModel to and from a JSON object by hand, field by field. The reminder list is
 * handed to Gson's adapter for List of TaskRemindTime, which the constructor fetches once.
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
import java.util.List;

@WbgGsonGenerated
public class TaskRemindModelTypeAdapter extends TypeAdapter<TaskRemindModel> {

	private final TypeAdapter<List<TaskRemindModel.TaskRemindTime>> remindTimesAdapter;
	private final TypeAdapter<Long> longAdapter;
	public TaskRemindModelTypeAdapter(Gson gson, TypeToken<TaskRemindModel> type) {
		// The parameterized List<TaskRemindTime> type is built at runtime because Java has no
		// class literal for a generic type; the cast is unchecked.
		remindTimesAdapter = (TypeAdapter<List<TaskRemindModel.TaskRemindTime>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, TaskRemindModel.TaskRemindTime.class)));
		longAdapter = gson.getAdapter(TypeToken.get(long.class));
	}

	@Override
	public void write(JsonWriter writer, TaskRemindModel model) throws IOException {
		if (model == null) {
			writer.nullValue();
			return;
		}
		writer.beginObject();
		writer.name("id");
		longAdapter.write(writer, model.id);
		if (model.reminds != null) {
			writer.name("reminds");
			remindTimesAdapter.write(writer, model.reminds);
		}
		writer.name("remindPrincipal");
		writer.value(model.remindPrincipal);
		writer.name("remindCreator");
		writer.value(model.remindCreator);
		writer.name("remindScope");
		writer.value(model.remindScope);
		writer.endObject();
	}

	@Override
	public TaskRemindModel read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		TaskRemindModel modelValue = new TaskRemindModel();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			switch (name) {
				case "id":
					modelValue.id = reader.nextLong();
					break;
					case "reminds":
						modelValue.reminds = remindTimesAdapter.read(reader);
						break;
					case "remindPrincipal":
						modelValue.remindPrincipal = reader.nextBoolean();
						break;
					case "remindCreator":
						modelValue.remindCreator = reader.nextBoolean();
						break;
					case "remindScope":
						modelValue.remindScope = reader.nextBoolean();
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
