/*
 * Serializes UserMeta with Gson as a JSON object of four string fields (id, fullname, avatar,
 * status) and reads the same object back one field at a time.
 */
package com.pelvara.app.oa.approval.util;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;

public class UserMetaTypeAdapter extends TypeAdapter<UserMeta> {
    @Override
    public void write(JsonWriter out, UserMeta value) throws IOException {
        // A null UserMeta is written as a JSON null, not as an empty object.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject()
                .name("id")
                .value(value.id)
                .name("fullname")
                .value(value.fullname)
                .name("avatar")
                .value(value.avatar)
                .name("status")
                .value(value.status);
        out.endObject();
    }

    /**
     * A JSON null is read as a new, empty UserMeta rather than null, so a null written by write
     * comes back as an object with unset fields. Each known field is read with nextString. Unknown
     * names are skipped, so extra fields in the input do not stop parsing.
     */
    @Override
    public UserMeta read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        if (peek == JsonToken.NULL) {
            in.nextNull();
            return new UserMeta();
        }
        UserMeta data = new UserMeta();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (TextUtils.equals("id", name)) {
                data.id = in.nextString();
            } else if (TextUtils.equals("fullname", name)) {
                data.fullname = in.nextString();
            } else if (TextUtils.equals("avatar", name)) {
                data.avatar = in.nextString();
            } else if (TextUtils.equals("status", name)) {
                data.status = in.nextString();
            } else {
                in.skipValue();
            }
        }
        in.endObject();
        return data;
    }
}
