/*
 * Converts ChatContent to and from JSON for Gson, field by field, with keys spelled exactly like
 * the Java field names. write() emits an object in field-declaration order, leaving out any null
 * string field but always writing editable. read() starts from a new ChatContent, fills whichever
 * known keys appear in any order, and skips the rest. A field added to ChatContent must be added
 * to both methods, or it is silently dropped on output and skipped on input.
 */
package com.pelvara.app.oa.chat.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ChatContentTypeAdapter extends TypeAdapter<ChatContent> {

    /**
     * Both arguments are unused: every field is a String or a boolean, so no nested adapter has to
     * be looked up.
     */
    public ChatContentTypeAdapter(Gson gson, TypeToken<ChatContent> typeToken) {
    }

    @Override
    public void write(JsonWriter jsonWriter, ChatContent value) throws IOException {
        // A null ChatContent becomes a JSON null rather than an empty object, and read() turns
        // that back into null.
        if (value == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.beginObject();
        // Null string fields are omitted instead of written as null, so read() never meets a null
        // value for a key produced here.
        if (value.localPath != null) {
            jsonWriter.name("localPath");
            jsonWriter.value(value.localPath);
        }
        if (value.text != null) {
            jsonWriter.name("text");
            jsonWriter.value(value.text);
        }
        if (value.type != null) {
            jsonWriter.name("type");
            jsonWriter.value(value.type);
        }
        // version starts as "1" on new objects, so it is written unless it was explicitly set to
        // null.
        if (value.version != null) {
            jsonWriter.name("version");
            jsonWriter.value(value.version);
        }
        if (value.width != null) {
            jsonWriter.name("width");
            jsonWriter.value(value.width);
        }
        if (value.height != null) {
            jsonWriter.name("height");
            jsonWriter.value(value.height);
        }
        if (value.length != null) {
            jsonWriter.name("length");
            jsonWriter.value(value.length);
        }
        if (value.id != null) {
            jsonWriter.name("id");
            jsonWriter.value(value.id);
        }
        if (value.name != null) {
            jsonWriter.name("name");
            jsonWriter.value(value.name);
        }
        if (value.url != null) {
            jsonWriter.name("url");
            jsonWriter.value(value.url);
        }
        if (value.duration != null) {
            jsonWriter.name("duration");
            jsonWriter.value(value.duration);
        }
        if (value.audioType != null) {
            jsonWriter.name("audioType");
            jsonWriter.value(value.audioType);
        }
        // Written unconditionally because a boolean cannot be null, so an object whose editable is
        // false still carries "editable": false.
        jsonWriter.name("editable");
        jsonWriter.value(value.editable);
        if (value.title != null) {
            jsonWriter.name("title");
            jsonWriter.value(value.title);
        }
        if (value.datetime != null) {
            jsonWriter.name("datetime");
            jsonWriter.value(value.datetime);
        }
        if (value.image != null) {
            jsonWriter.name("image");
            jsonWriter.value(value.image);
        }
        if (value.content != null) {
            jsonWriter.name("content");
            jsonWriter.value(value.content);
        }
        if (value.avatar != null) {
            jsonWriter.name("avatar");
            jsonWriter.value(value.avatar);
        }
        if (value.groupName != null) {
            jsonWriter.name("groupName");
            jsonWriter.value(value.groupName);
        }
        if (value.token != null) {
            jsonWriter.name("token");
            jsonWriter.value(value.token);
        }
        if (value.groupId != null) {
            jsonWriter.name("groupId");
            jsonWriter.value(value.groupId);
        }
        if (value.applicantName != null) {
            jsonWriter.name("applicantName");
            jsonWriter.value(value.applicantName);
        }
        if (value.applicantId != null) {
            jsonWriter.name("applicantId");
            jsonWriter.value(value.applicantId);
        }
        if (value.status != null) {
            jsonWriter.name("status");
            jsonWriter.value(value.status);
        }
        if (value.approvalId != null) {
            jsonWriter.name("approvalId");
            jsonWriter.value(value.approvalId);
        }
        if (value.approvalType != null) {
            jsonWriter.name("approvalType");
            jsonWriter.value(value.approvalType);
        }
        if (value.lati != null) {
            jsonWriter.name("lati");
            jsonWriter.value(value.lati);
        }
        if (value.longi != null) {
            jsonWriter.name("longi");
            jsonWriter.value(value.longi);
        }
        if (value.objectType != null) {
            jsonWriter.name("objectType");
            jsonWriter.value(value.objectType);
        }
        if (value.subType != null) {
            jsonWriter.name("subType");
            jsonWriter.value(value.subType);
        }
        if (value.attach != null) {
            jsonWriter.name("attach");
            jsonWriter.value(value.attach);
        }
        if (value.reportBeginDate != null) {
            jsonWriter.name("reportBeginDate");
            jsonWriter.value(value.reportBeginDate);
        }
        if (value.reportEndDate != null) {
            jsonWriter.name("reportEndDate");
            jsonWriter.value(value.reportEndDate);
        }
        // All the pairs above sit inside this object, and the writer needs the closing call to
        // produce complete JSON.
        jsonWriter.endObject();
    }

    @Override
    public ChatContent read(JsonReader jsonReader) throws IOException {
        // peek() leaves the token in place, and nextNull() then consumes it so the reader is
        // positioned after the value.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }

        // A fresh instance keeps its defaults for missing keys, so version stays "1" when absent,
        // unlike in ChatContent.builder().
        ChatContent obj = new ChatContent();
        jsonReader.beginObject();
        // Loops until the object's closing brace. Each pass must consume exactly one name and one
        // value, which every case does, or the reader would fall out of step.
        while (jsonReader.hasNext()) {
            // Keys are matched case-sensitively, and if a key repeats, the later value wins.
            String name = jsonReader.nextName();
            switch (name) {
                case "localPath":
                    // nextString() also accepts a JSON number and returns its text, so "width":
                    // 640 reads as "640". A null, boolean, object or array value throws
                    // IllegalStateException.
                    obj.localPath = jsonReader.nextString();
                    break;
                case "text":
                    obj.text = jsonReader.nextString();
                    break;
                case "type":
                    obj.type = jsonReader.nextString();
                    break;
                case "version":
                    obj.version = jsonReader.nextString();
                    break;
                case "width":
                    obj.width = jsonReader.nextString();
                    break;
                case "height":
                    obj.height = jsonReader.nextString();
                    break;
                case "length":
                    obj.length = jsonReader.nextString();
                    break;
                case "id":
                    obj.id = jsonReader.nextString();
                    break;
                case "name":
                    obj.name = jsonReader.nextString();
                    break;
                case "url":
                    obj.url = jsonReader.nextString();
                    break;
                case "duration":
                    obj.duration = jsonReader.nextString();
                    break;
                case "audioType":
                    obj.audioType = jsonReader.nextString();
                    break;
                case "editable":
                    // nextBoolean() needs a literal true or false; a quoted "true" throws
                    // IllegalStateException.
                    obj.editable = jsonReader.nextBoolean();
                    break;
                case "title":
                    obj.title = jsonReader.nextString();
                    break;
                case "datetime":
                    obj.datetime = jsonReader.nextString();
                    break;
                case "image":
                    obj.image = jsonReader.nextString();
                    break;
                case "content":
                    obj.content = jsonReader.nextString();
                    break;
                case "avatar":
                    obj.avatar = jsonReader.nextString();
                    break;
                case "groupName":
                    obj.groupName = jsonReader.nextString();
                    break;
                case "token":
                    obj.token = jsonReader.nextString();
                    break;
                case "groupId":
                    obj.groupId = jsonReader.nextString();
                    break;
                case "applicantName":
                    obj.applicantName = jsonReader.nextString();
                    break;
                case "applicantId":
                    obj.applicantId = jsonReader.nextString();
                    break;
                case "status":
                    obj.status = jsonReader.nextString();
                    break;
                case "approvalId":
                    obj.approvalId = jsonReader.nextString();
                    break;
                case "approvalType":
                    obj.approvalType = jsonReader.nextString();
                    break;
                case "lati":
                    obj.lati = jsonReader.nextString();
                    break;
                case "longi":
                    obj.longi = jsonReader.nextString();
                    break;
                case "objectType":
                    obj.objectType = jsonReader.nextString();
                    break;
                case "subType":
                    obj.subType = jsonReader.nextString();
                    break;
                case "attach":
                    obj.attach = jsonReader.nextString();
                    break;
                case "reportBeginDate":
                    obj.reportBeginDate = jsonReader.nextString();
                    break;
                case "reportEndDate":
                    obj.reportEndDate = jsonReader.nextString();
                    break;
                // Unknown keys are skipped together with any nested object or array, so extra
                // fields from the sender do not break parsing.
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        // Consumes the closing brace so the caller's reader continues right after this object.
        jsonReader.endObject();
        return obj;
    }
}
