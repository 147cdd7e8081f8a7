/*
 * Serialises CollectionModel to JSON and back. String fields are handled directly, and each nested
 * object is passed to an adapter obtained from the same Gson instance. The constructor resolves
 * the four nested adapters once, and every write and read call reuses them. write emits only
 * non-null fields in a fixed order. read accepts keys in any order, lets a later duplicate key
 * overwrite an earlier one, and skips unrecognised keys.
 */
package com.pelvara.app.oa.collection.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class CollectionModelTypeAdapter extends TypeAdapter<CollectionModel> {
    /**
     * These nested-type adapters are fetched in the constructor; userMetaAdapter serves both
     * createdByIdInfo and objectCreatedByIdInfo.
     */
    private final TypeAdapter<CollectionLinksObject> linksObjectAdapter;
    private final TypeAdapter<CollectionMsgObject> msgObjectAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<CollectionWorkObject> workObjectAdapter;

    /**
     * gson.getAdapter returns whatever adapter Gson holds for each type, and typeToken is not
     * used.
     */
    public CollectionModelTypeAdapter(Gson gson, TypeToken<CollectionModel> typeToken) {
        linksObjectAdapter = gson.getAdapter(TypeToken.get(CollectionLinksObject.class));
        msgObjectAdapter = gson.getAdapter(TypeToken.get(CollectionMsgObject.class));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        workObjectAdapter = gson.getAdapter(TypeToken.get(CollectionWorkObject.class));
    }

    @Override
    public void write(JsonWriter out, CollectionModel model) throws IOException {
        if (model == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        // Each null field is left out entirely, so reading this output back leaves those fields
        // null, the same state as a new CollectionModel.
        if (model.id != null) {
            out.name("id");
            out.value(model.id);
        }
        if (model.favoriteObjectId != null) {
            out.name("favoriteObjectId");
            out.value(model.favoriteObjectId);
        }
        // The nested adapter writes the whole value that follows the name written here, including
        // its own braces.
        if (model.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, model.createdByIdInfo);
        }
        if (model.createdAt != null) {
            out.name("createdAt");
            out.value(model.createdAt);
        }
        if (model.objectCreatedById != null) {
            out.name("objectCreatedById");
            out.value(model.objectCreatedById);
        }
        if (model.objectCreatedByIdInfo != null) {
            out.name("objectCreatedByIdInfo");
            userMetaAdapter.write(out, model.objectCreatedByIdInfo);
        }
        if (model.favoriteObjectType != null) {
            out.name("favoriteObjectType");
            out.value(model.favoriteObjectType);
        }
        if (model.favoriteWorkObject != null) {
            out.name("favoriteWorkObject");
            workObjectAdapter.write(out, model.favoriteWorkObject);
        }
        if (model.msgObject != null) {
            out.name("msgObject");
            msgObjectAdapter.write(out, model.msgObject);
        }
        if (model.linksObject != null) {
            out.name("linksObject");
            linksObjectAdapter.write(out, model.linksObject);
        }
        out.endObject();
    }

    @Override
    public CollectionModel read(JsonReader in) throws IOException {
        // Handles a top-level JSON null before beginObject, which would otherwise throw on it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        CollectionModel model = new CollectionModel();

        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "id":
                    // nextString stores a numeric value such as 12 as "12", but a JSON null or an
                    // object under a string key throws.
                    model.id = in.nextString();
                    break;
                case "favoriteObjectId":
                    model.favoriteObjectId = in.nextString();
                    break;
                case "createdByIdInfo":
                    // Each delegated read consumes the entire nested value, so the loop resumes at
                    // the next name.
                    model.createdByIdInfo = userMetaAdapter.read(in);
                    break;
                case "createdAt":
                    model.createdAt = in.nextString();
                    break;
                case "objectCreatedById":
                    model.objectCreatedById = in.nextString();
                    break;
                case "objectCreatedByIdInfo":
                    model.objectCreatedByIdInfo = userMetaAdapter.read(in);
                    break;
                case "favoriteObjectType":
                    model.favoriteObjectType = in.nextString();
                    break;
                case "favoriteWorkObject":
                    // The work, msg and links adapters check for JSON null first, so a null value
                    // under these keys leaves the field null instead of failing.
                    model.favoriteWorkObject = workObjectAdapter.read(in);
                    break;
                case "msgObject":
                    model.msgObject = msgObjectAdapter.read(in);
                    break;
                case "linksObject":
                    model.linksObject = linksObjectAdapter.read(in);
                    break;
                default:
                    // An unknown key's value is skipped whole, nested objects included, so new
                    // fields in the input do not break parsing.
                    in.skipValue();
                    break;
            }
        }
        // endObject confirms the object is closed and throws if the input ends before the closing
        // brace.
        in.endObject();
        return model;
    }

}
