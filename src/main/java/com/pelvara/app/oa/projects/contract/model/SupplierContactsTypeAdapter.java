/*
 * Writes a SupplierContacts as a JSON object and reads one back, field by field. All four
 * properties are strings, so the adapter needs no nested adapters and the constructor keeps
 * nothing.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

/**
 * 该类的代码由 wbg-gson 生成的，请不要自行修改
 */
@WbgGsonGenerated
public class SupplierContactsTypeAdapter extends TypeAdapter<SupplierContacts> {

  public SupplierContactsTypeAdapter(Gson gson, TypeToken<SupplierContacts> typeToken) {
  }

  @Override
  public void write(JsonWriter out, SupplierContacts value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    // Null strings are left out rather than written as null. This matches read, where nextString
    // accepts a string or a number but throws on a null token.
    if (value.name != null) {
      out.name("name");
      out.value(value.name);
    }
    if (value.phone != null) {
      out.name("phone");
      out.value(value.phone);
    }
    if (value.email != null) {
      out.name("email");
      out.value(value.email);
    }
    if (value.remark != null) {
      out.name("remark");
      out.value(value.remark);
    }
    out.endObject();
  }

  @Override
  public SupplierContacts read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    SupplierContacts obj = new SupplierContacts();
    in.beginObject();
    while (in.hasNext()) {
      // Keys can come in any order and a repeated key keeps its last value. skipValue drops
      // anything unknown, and missing keys leave the field null.
      switch (in.nextName()) {
      case "name":
        obj.name = in.nextString();
        continue;
      case "phone":
        obj.phone = in.nextString();
        continue;
      case "email":
        obj.email = in.nextString();
        continue;
      case "remark":
        obj.remark = in.nextString();
        continue;
      default:
        in.skipValue();
      }
    }
    in.endObject();
    return obj;
  }
}
