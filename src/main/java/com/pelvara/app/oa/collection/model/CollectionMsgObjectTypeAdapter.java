/*
 * Converts CollectionMsgObject to and from JSON with one branch per field and treats every value
 * as a JSON string. write skips null fields, so each message carries only the keys it sets. read
 * fills fields by key name in whatever order the keys arrive. A top-level JSON null maps to a null
 * object in both directions, and unrecognised keys are skipped. A field added to
 * CollectionMsgObject needs a matching branch in both write and read, or it is neither written nor
 * read back.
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
public class CollectionMsgObjectTypeAdapter extends TypeAdapter<CollectionMsgObject> {

    /**
     * No nested adapters are needed because all fields are strings, so gson and typeToken go
     * unused.
     */
    public CollectionMsgObjectTypeAdapter(Gson gson, TypeToken<CollectionMsgObject> typeToken) {
    }

    @Override
    public void write(JsonWriter out, CollectionMsgObject model) throws IOException {
        if (model == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        // Null fields are omitted, so a message with only title and url set produces exactly those
        // two keys.
        if (model.title != null) {
            out.name("title");
            out.value(model.title);
        }
        if (model.text != null) {
            out.name("text");
            out.value(model.text);
        }
        if (model.duration != null) {
            out.name("duration");
            out.value(model.duration);
        }
        if (model.url != null) {
            out.name("url");
            out.value(model.url);
        }
        if (model.length != null) {
            out.name("length");
            out.value(model.length);
        }
        if (model.name != null) {
            out.name("name");
            out.value(model.name);
        }
        if (model.id != null) {
            out.name("id");
            out.value(model.id);
        }
        if (model.audioType != null) {
            out.name("audioType");
            out.value(model.audioType);
        }
        if (model.datetime != null) {
            out.name("datetime");
            out.value(model.datetime);
        }
        // width and height go out as JSON strings such as "640", not as numbers, because the model
        // stores them as text.
        if (model.width != null) {
            out.name("width");
            out.value(model.width);
        }
        if (model.height != null) {
            out.name("height");
            out.value(model.height);
        }
        if (model.content != null) {
            out.name("content");
            out.value(model.content);
        }
        if (model.image != null) {
            out.name("image");
            out.value(model.image);
        }
        // lati and longi are written independently, so one can appear in the output without the
        // other.
        if (model.lati != null) {
            out.name("lati");
            out.value(model.lati);
        }
        if (model.longi != null) {
            out.name("longi");
            out.value(model.longi);
        }
        out.endObject();
    }

    @Override
    public CollectionMsgObject read(JsonReader in) throws IOException {
        // A null message is handled before beginObject, which would throw on JSON null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        CollectionMsgObject model = new CollectionMsgObject();

        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // When a key repeats, the later value overwrites the earlier one in the model.
            switch (name) {
                case "title":
                    // nextString also accepts JSON numbers and returns their text, so a numeric
                    // duration of 15 is stored as "15"; a JSON null or nested value under any of
                    // these keys throws instead.
                    model.title = in.nextString();
                    break;
                case "text":
                    model.text = in.nextString();
                    break;
                case "duration":
                    model.duration = in.nextString();
                    break;
                case "url":
                    model.url = in.nextString();
                    break;
                case "length":
                    model.length = in.nextString();
                    break;
                case "name":
                    model.name = in.nextString();
                    break;
                case "id":
                    model.id = in.nextString();
                    break;
                case "audioType":
                    model.audioType = in.nextString();
                    break;
                case "datetime":
                    model.datetime = in.nextString();
                    break;
                case "width":
                    model.width = in.nextString();
                    break;
                case "height":
                    model.height = in.nextString();
                    break;
                case "content":
                    model.content = in.nextString();
                    break;
                case "image":
                    model.image = in.nextString();
                    break;
                case "lati":
                    model.lati = in.nextString();
                    break;
                case "longi":
                    model.longi = in.nextString();
                    break;
                default:
                    // skipValue consumes an unknown key's full value, nested or not, so the reader
                    // stays aligned on the next name.
                    in.skipValue();
                    break;
            }
        }
        // The object must be fully closed here, or endObject throws.
        in.endObject();
        return model;
    }

}
