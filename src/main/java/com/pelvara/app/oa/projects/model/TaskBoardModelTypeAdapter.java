/*
 * Converts TaskBoardModel to and from JSON by hand, writing and reading each field by name. The
 * constructor looks up Gson adapters once, for the tasks list and for long values. write and read
 * then reuse them, and the list adapter hands each element to whatever adapter Gson holds for
 * TaskDetail.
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
public class TaskBoardModelTypeAdapter extends TypeAdapter<TaskBoardModel> {
    private final TypeAdapter<List<TaskDetail>> taskDetailListAdapter;

    private final TypeAdapter<Long> longAdapter;


    public TaskBoardModelTypeAdapter(Gson gson, TypeToken<TaskBoardModel> type) {
        // Builds a List type with TaskDetail as its argument and no owner, so Gson supplies a
        // collection adapter whose elements use the TaskDetail adapter.
        taskDetailListAdapter = (TypeAdapter<List<TaskDetail>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, TaskDetail.class)));

        longAdapter = gson.getAdapter(TypeToken.get(long.class));

    }

    @Override
    public void write(JsonWriter out, TaskBoardModel model) throws IOException {
        if (null == model) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("id");
        // id, sequence and projectId are always written, even when 0; title and tasks are left out
        // entirely when null rather than written as JSON null.
        longAdapter.write(out, model.id);
        if (null != model.title) {
            out.name("title");
            out.value(model.title);
        }
        out.name("sequence");
        out.value(model.sequence);
        out.name("projectId");
        longAdapter.write(out, model.projectId);
        if (null != model.tasks) {
            out.name("tasks");
            taskDetailListAdapter.write(out, model.tasks);
        }
        out.endObject();
    }

    @Override
    public TaskBoardModel read(JsonReader in) throws IOException {
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Keys absent from the input keep the values the no-argument constructor leaves; a
        // repeated key is assigned again, so its last value wins.
        TaskBoardModel model = new TaskBoardModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "id":
                    model.id = in.nextLong();
                    break;
                case "title":
                    model.title = in.nextString();
                    break;
                case "sequence":
                    // The cast keeps only the low 32 bits, so 4294967297 becomes 1.
                    model.sequence = (int) in.nextLong();
                    break;
                case "projectId":
                    model.projectId = in.nextLong();
                    break;
                case "tasks":
                    model.tasks = taskDetailListAdapter.read(in);
                    break;
                default:
                    // Unknown keys are consumed whole, nested objects included, so the reader
                    // stays positioned on the next name.
                    in.skipValue();
            }
        }
        in.endObject();
        return model;
    }
}
