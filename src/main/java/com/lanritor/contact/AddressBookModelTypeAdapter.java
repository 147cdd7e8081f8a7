/*
 * Gson TypeAdapter that turns an AddressBookModel into a JSON object and back, one field per key.
 * write always emits the number and boolean fields and emits a string or array field only when it
 * is non-null. read starts from a fresh AddressBookModel, skips JSON nulls and unknown keys, and
 * sets only the fields whose keys appear. The two array fields and the long fields are delegated
 * to adapters fetched from the Gson instance once, in the constructor; strings and booleans go
 * straight to the reader and writer. Output from write reads back to equal field values.
 */
package com.lanritor.contact;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class AddressBookModelTypeAdapter extends TypeAdapter<AddressBookModel> {

    /**
     * Fetched once per adapter instance so write and read do not look them up from Gson for every
     * object.
     */
    private final TypeAdapter<long[]> longArrayAdapter;
    private final TypeAdapter<int[]> intArrayAdapter;
    private final TypeAdapter<Long> longAdapter;

    public AddressBookModelTypeAdapter(Gson gson, TypeToken<AddressBookModel> type) {
        this.longArrayAdapter = gson.getAdapter(TypeToken.get(long[].class));
        this.intArrayAdapter = gson.getAdapter(TypeToken.get(int[].class));
        // TypeToken.get(long.class) asks Gson for its adapter for the primitive long, which writes
        // the value as a JSON number.
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter jsonWriter, AddressBookModel obj) throws IOException {
        // A null model becomes a JSON null, which read turns back into a null result.
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        }
        // Keys are written in field order. Example: an entry with id 7 and every reference field
        // null gives
        // {"id":7,"managerId":0,"root":false,"joinedAt":0,"parentId":0,"weight":0,"hide":false}.
        jsonWriter.beginObject();
        jsonWriter.name("id");
        this.longAdapter.write(jsonWriter, obj.id);
        // Omitting the key, rather than writing null, keeps the output compact; read treats a JSON
        // null like a missing key. Leaving the key out keeps the field null on read.
        if (obj.fullname != null) {
            jsonWriter.name("fullname");
            jsonWriter.value(obj.fullname);
        }
        if (obj.avatar != null) {
            jsonWriter.name("avatar");
            jsonWriter.value(obj.avatar);
        }
        if (obj.type != null) {
            jsonWriter.name("type");
            jsonWriter.value(obj.type);
        }
        if (obj.status != null) {
            jsonWriter.name("status");
            jsonWriter.value(obj.status);
        }
        // Primitive fields cannot be null, so their keys are always present, even when the value
        // is 0 or false.
        jsonWriter.name("managerId");
        this.longAdapter.write(jsonWriter, obj.managerId);
        // Null arrays are omitted; an empty array is written as [] and reads back as an empty
        // array, not null.
        if (obj.userIds != null) {
            jsonWriter.name("userIds");
            this.longArrayAdapter.write(jsonWriter, obj.userIds);
        }
        if (obj.roles != null) {
            jsonWriter.name("roles");
            this.intArrayAdapter.write(jsonWriter, obj.roles);
        }
        jsonWriter.name("root");
        jsonWriter.value(obj.root);
        if (obj.mobile != null) {
            jsonWriter.name("mobile");
            jsonWriter.value(obj.mobile);
        }
        if (obj.email != null) {
            jsonWriter.name("email");
            jsonWriter.value(obj.email);
        }
        if (obj.jobTitle != null) {
            jsonWriter.name("jobTitle");
            jsonWriter.value(obj.jobTitle);
        }
        if (obj.qq != null) {
            jsonWriter.name("qq");
            jsonWriter.value(obj.qq);
        }
        if (obj.sn != null) {
            jsonWriter.name("sn");
            jsonWriter.value(obj.sn);
        }
        if (obj.birthday != null) {
            jsonWriter.name("birthday");
            jsonWriter.value(obj.birthday);
        }
        jsonWriter.name("joinedAt");
        this.longAdapter.write(jsonWriter, obj.joinedAt);
        if (obj.introduction != null) {
            jsonWriter.name("introduction");
            jsonWriter.value(obj.introduction);
        }
        if (obj.phone != null) {
            jsonWriter.name("phone");
            jsonWriter.value(obj.phone);
        }
        if (obj.sex != null) {
            jsonWriter.name("sex");
            jsonWriter.value(obj.sex);
        }
        jsonWriter.name("parentId");
        this.longAdapter.write(jsonWriter, obj.parentId);
        jsonWriter.name("weight");
        this.longAdapter.write(jsonWriter, obj.weight);
        jsonWriter.name("hide");
        jsonWriter.value(obj.hide);
        jsonWriter.endObject();
    }

    @Override
    public AddressBookModel read(JsonReader jsonReader) throws IOException {
        // A top-level JSON null is consumed so the reader is left positioned after it, and no
        // model is created.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // Fields not named in the input keep their Java defaults: null for strings and arrays, 0
        // and false for primitives.
        AddressBookModel result = new AddressBookModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // If a key repeats, the later non-null value overwrites the earlier one.
            String name = jsonReader.nextName();
            // The null must be consumed with nextNull before moving on; otherwise the next
            // nextName call would find a value instead of a name and throw.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                continue;
            }
            switch (name) {
            case "id":
                // nextLong throws if the value is not a whole number that fits in a long, for
                // example 1.5 or true, and that aborts the whole read.
                result.id = jsonReader.nextLong();
                break;
            case "fullname":
                result.fullname = jsonReader.nextString();
                break;
            case "avatar":
                result.avatar = jsonReader.nextString();
                break;
            case "type":
                result.type = jsonReader.nextString();
                break;
            case "status":
                result.status = jsonReader.nextString();
                break;
            case "managerId":
                result.managerId = jsonReader.nextLong();
                break;
            case "userIds":
                // The array adapter consumes the whole JSON array, leaving the reader at the next
                // key.
                result.userIds = this.longArrayAdapter.read(jsonReader);
                break;
            case "roles":
                result.roles = this.intArrayAdapter.read(jsonReader);
                break;
            case "root":
                result.root = jsonReader.nextBoolean();
                break;
            case "mobile":
                result.mobile = jsonReader.nextString();
                break;
            case "email":
                result.email = jsonReader.nextString();
                break;
            case "jobTitle":
                result.jobTitle = jsonReader.nextString();
                break;
            case "qq":
                result.qq = jsonReader.nextString();
                break;
            case "sn":
                result.sn = jsonReader.nextString();
                break;
            case "birthday":
                result.birthday = jsonReader.nextString();
                break;
            case "joinedAt":
                result.joinedAt = jsonReader.nextLong();
                break;
            case "introduction":
                result.introduction = jsonReader.nextString();
                break;
            case "phone":
                result.phone = jsonReader.nextString();
                break;
            case "sex":
                result.sex = jsonReader.nextString();
                break;
            case "parentId":
                result.parentId = jsonReader.nextLong();
                break;
            case "weight":
                result.weight = jsonReader.nextLong();
                break;
            case "hide":
                result.hide = jsonReader.nextBoolean();
                break;
            // Unknown keys are skipped together with their whole value, even a nested object or
            // array, so extra server fields do not break parsing.
            default:
                jsonReader.skipValue();
            }
        }
        // endObject requires hasNext to have returned false, which the loop guarantees.
        jsonReader.endObject();
        return result;
    }
}
