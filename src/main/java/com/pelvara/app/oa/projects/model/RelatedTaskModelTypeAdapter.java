/*
 * Converts RelatedTaskModel to and from a JSON object with Gson's streaming API. Every field
 * except the two strings is primitive, so write always emits taskId, relatedTaskId, type, status,
 * delay, both flags and both update fields, and only id and relatedTaskName can be missing. The
 * long fields are written through the Gson instance's adapter for primitive long but are read
 * directly with nextLong.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class RelatedTaskModelTypeAdapter extends TypeAdapter<RelatedTaskModel> {
    /**
     * Looked up once for Long.TYPE, the primitive long class, so any long serialization policy set
     * on the Gson instance applies to the long fields that write emits.
     */
    private final TypeAdapter<Long> longAdapter;

    public RelatedTaskModelTypeAdapter(Gson gson, TypeToken<RelatedTaskModel> type) {
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
    }

    @Override
    public void write(JsonWriter writer, RelatedTaskModel relatedTaskModel) throws IOException {
        if (relatedTaskModel == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        if (relatedTaskModel.id != null) {
            writer.name("id");
            writer.value(relatedTaskModel.id);
        }
        writer.name("taskId");
        // Boxed with Long.valueOf because the adapter is typed to Long.
        this.longAdapter.write(writer, Long.valueOf(relatedTaskModel.taskId));
        writer.name("relatedTaskId");
        this.longAdapter.write(writer, Long.valueOf(relatedTaskModel.relatedTaskId));
        if (relatedTaskModel.relatedTaskName != null) {
            writer.name("relatedTaskName");
            writer.value(relatedTaskModel.relatedTaskName);
        }
        writer.name("type");
        writer.value((long) relatedTaskModel.type);
        writer.name("status");
        writer.value((long) relatedTaskModel.status);
        writer.name("delay");
        this.longAdapter.write(writer, Long.valueOf(relatedTaskModel.delay));
        // Booleans are written as JSON true or false and are never omitted.
        writer.name("creatorLimit");
        writer.value(relatedTaskModel.creatorLimit);
        writer.name("principalLimit");
        writer.value(relatedTaskModel.principalLimit);
        // updatedById is written before updatedAt, the reverse of the field order; read accepts
        // either order.
        writer.name("updatedById");
        this.longAdapter.write(writer, Long.valueOf(relatedTaskModel.updatedById));
        writer.name("updatedAt");
        this.longAdapter.write(writer, Long.valueOf(relatedTaskModel.updatedAt));
        writer.endObject();
    }

    @Override
    public RelatedTaskModel read(JsonReader reader) throws IOException {
        // A JSON null for the whole object reads back as null, mirroring write.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        RelatedTaskModel relatedTaskModel = new RelatedTaskModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    relatedTaskModel.id = reader.nextString();
                    break;
                case "taskId":
                    // nextLong accepts a JSON number or a numeric string, so a long that the
                    // adapter wrote as a string still reads back.
                    relatedTaskModel.taskId = reader.nextLong();
                    break;
                case "relatedTaskId":
                    relatedTaskModel.relatedTaskId = reader.nextLong();
                    break;
                case "relatedTaskName":
                    relatedTaskModel.relatedTaskName = reader.nextString();
                    break;
                case "type":
                    // The cast keeps only the low 32 bits of an out-of-range value.
                    relatedTaskModel.type = (int) reader.nextLong();
                    break;
                case "status":
                    relatedTaskModel.status = (int) reader.nextLong();
                    break;
                case "delay":
                    relatedTaskModel.delay = reader.nextLong();
                    break;
                case "creatorLimit":
                    // nextBoolean requires a JSON boolean, and a number, string or null throws
                    // IllegalStateException.
                    relatedTaskModel.creatorLimit = reader.nextBoolean();
                    break;
                case "principalLimit":
                    relatedTaskModel.principalLimit = reader.nextBoolean();
                    break;
                case "updatedById":
                    relatedTaskModel.updatedById = reader.nextLong();
                    break;
                case "updatedAt":
                    relatedTaskModel.updatedAt = reader.nextLong();
                    break;
                default:
                    // Skips the whole value of an unknown key so the loop stays on key boundaries.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return relatedTaskModel;
    }
}
