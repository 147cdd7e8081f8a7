/*
 * Converts CollectionLinksObject to and from JSON by hand, writing only non-null url and title and
 * reading them back by key name. write and read mirror each other: a null model becomes JSON null,
 * and a JSON null becomes a null model. Fields left out on write stay null on read, so a round
 * trip keeps absent values absent. Unknown keys are skipped, so extra fields in the input do not
 * break parsing.
 */
package com.pelvara.app.oa.collection.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class CollectionLinksObjectTypeAdapter extends TypeAdapter<CollectionLinksObject> {

    /**
     * gson and typeToken are ignored because both fields are strings that are written and read
     * directly, with no nested adapters.
     */
    public CollectionLinksObjectTypeAdapter(Gson gson, TypeToken<CollectionLinksObject> typeToken) {
    }

    @Override
    public void write(JsonWriter out, CollectionLinksObject model) throws IOException {
        if (model == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        // A null field is left out rather than written as JSON null, so a model with only a title
        // produces {"title":"..."}.
        if (model.url != null) {
            out.name("url");
            out.value(model.url);
        }
        if (model.title != null) {
            out.name("title");
            out.value(model.title);
        }
        out.endObject();
    }

    @Override
    public CollectionLinksObject read(JsonReader in) throws IOException {
        // peek must come before beginObject, which would throw on a JSON null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        CollectionLinksObject model = new CollectionLinksObject();

        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "url":
                    // nextString returns numbers as their text, but a JSON null or nested value
                    // under url or title throws.
                    model.url = in.nextString();
                    break;
                case "title":
                    model.title = in.nextString();
                    break;
                // skipValue consumes the whole value of an unknown key and leaves the reader on
                // the next name.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return model;
    }

}
