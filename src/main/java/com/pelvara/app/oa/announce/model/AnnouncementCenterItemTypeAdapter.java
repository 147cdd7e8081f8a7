/*
 * Converts AnnouncementCenterItem to and from a flat JSON object field by field, without
 * reflection. write emits each non-null field under its own name. read fills a fresh instance from
 * whichever known names appear. A null field therefore survives a write-then-read round trip as an
 * absent key. The Gson instance passed to the constructor supplies only the adapter used to write
 * id.
 */
package com.pelvara.app.oa.announce.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class AnnouncementCenterItemTypeAdapter extends TypeAdapter<AnnouncementCenterItem> {
    /**
     * Fetched once at construction and reused for every write; read does not use it and parses id
     * with nextLong directly.
     */
    private final TypeAdapter<Long> longAdapter;
    public AnnouncementCenterItemTypeAdapter(Gson gson, TypeToken<AnnouncementCenterItem> type) {
        longAdapter = gson.getAdapter(TypeToken.get(Long.class));
    }

    @Override
    public void write(JsonWriter writer, AnnouncementCenterItem bean)
        throws IOException {
        // A null bean becomes a JSON null, which read turns back into null.
        if (bean == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Each field is written only when non-null, so an item with only id 7 set serializes as
        // {"id":7}.
        if (bean.id != null) {
            writer.name("id");
            longAdapter.write(writer, bean.id);
        }
        if (bean.title != null) {
            writer.name("title");
            writer.value(bean.title);
        }
        if (bean.annTypeId != null) {
            writer.name("annTypeId");
            writer.value(bean.annTypeId);
        }
        if (bean.annTypeName != null) {
            writer.name("annTypeName");
            writer.value(bean.annTypeName);
        }
        if (bean.icon != null) {
            writer.name("icon");
            writer.value(bean.icon);
        }
        writer.endObject();
    }

    @Override
    public AnnouncementCenterItem read(JsonReader reader) throws IOException {
        // Only a null for the whole object is handled here; a field holding JSON null reaches
        // nextLong or nextString, which throw IllegalStateException on it, since the loop has no
        // per-field null check.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        AnnouncementCenterItem bean = new AnnouncementCenterItem();
        reader.beginObject();
        while (reader.hasNext()) {
            String _name = reader.nextName();
            switch (_name) {
            case "id": {
                // nextLong also accepts a quoted whole number such as "7", and throws
                // NumberFormatException for a value that is fractional or does not fit a long.
                bean.id = reader.nextLong();
                break;
            }
            case "title": {
                bean.title = reader.nextString();
                break;
            }
            case "annTypeId": {
                bean.annTypeId = reader.nextString();
                break;
            }
            case "annTypeName": {
                bean.annTypeName = reader.nextString();
                break;
            }
            case "icon": {
                bean.icon = reader.nextString();
                break;
            }
            // Unknown names are skipped together with their whole value, nested objects included,
            // so extra keys in the input do not break parsing.
            default: {
                reader.skipValue();
            }
            }
        }
        // Consumes the closing brace so the reader is left just after this object for the caller.
        reader.endObject();
        return bean;
    }
}
