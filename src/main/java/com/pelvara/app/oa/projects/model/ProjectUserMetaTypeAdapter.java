/*
 * Converts ProjectUserMeta to and from a JSON object with Gson's streaming API, covering the
 * fields inherited from UserMeta plus the two role fields. There are no nested types, so the
 * constructor fetches no delegates and the adapter keeps no state. write omits null strings and
 * always writes type; read fills a new instance from the keys that are present and skips unknown
 * ones.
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
public class ProjectUserMetaTypeAdapter extends TypeAdapter<ProjectUserMeta> {

    public ProjectUserMetaTypeAdapter(Gson gson, TypeToken<ProjectUserMeta> type) {
    }

    @Override
    public void write(JsonWriter writer, ProjectUserMeta projectUserMeta) throws IOException {
        if (projectUserMeta == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // A null string produces no key, so on a round trip read leaves that field null.
        if (projectUserMeta.id != null) {
            writer.name("id");
            writer.value(projectUserMeta.id);
        }
        if (projectUserMeta.fullname != null) {
            writer.name("fullname");
            writer.value(projectUserMeta.fullname);
        }
        if (projectUserMeta.avatar != null) {
            writer.name("avatar");
            writer.value(projectUserMeta.avatar);
        }
        if (projectUserMeta.status != null) {
            writer.name("status");
            writer.value(projectUserMeta.status);
        }
        if (projectUserMeta.tenantId != null) {
            writer.name("tenantId");
            writer.value(projectUserMeta.tenantId);
        }
        if (projectUserMeta.access != null) {
            writer.name("access");
            writer.value(projectUserMeta.access);
        }
        // type is a primitive int, so it is always written, widened to long.
        writer.name("type");
        writer.value((long) projectUserMeta.type);
        if (projectUserMeta.role != null) {
            writer.name("role");
            writer.value(projectUserMeta.role);
        }
        if (projectUserMeta.roleName != null) {
            writer.name("roleName");
            writer.value(projectUserMeta.roleName);
        }
        writer.endObject();
    }

    @Override
    public ProjectUserMeta read(JsonReader reader) throws IOException {
        // A JSON null for the whole object reads back as null, mirroring write.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        ProjectUserMeta projectUserMeta = new ProjectUserMeta();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                // String keys use plain nextString, so a JSON null value for any of them throws
                // IllegalStateException, while a JSON number is accepted and kept as its text.
                case "id":
                    projectUserMeta.id = reader.nextString();
                    break;
                case "fullname":
                    projectUserMeta.fullname = reader.nextString();
                    break;
                case "avatar":
                    projectUserMeta.avatar = reader.nextString();
                    break;
                case "status":
                    projectUserMeta.status = reader.nextString();
                    break;
                case "tenantId":
                    projectUserMeta.tenantId = reader.nextString();
                    break;
                case "access":
                    projectUserMeta.access = reader.nextString();
                    break;
                case "type":
                    // The cast keeps only the low 32 bits of a value outside the int range.
                    projectUserMeta.type = (int) reader.nextLong();
                    break;
                case "role":
                    projectUserMeta.role = reader.nextString();
                    break;
                case "roleName":
                    projectUserMeta.roleName = reader.nextString();
                    break;
                default:
                    // Skips the full value of an unknown key, nested objects and arrays included.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return projectUserMeta;
    }
}
