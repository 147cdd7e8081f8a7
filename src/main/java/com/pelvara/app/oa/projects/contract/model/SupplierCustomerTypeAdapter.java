/*
 * Turns a SupplierCustomer into a JSON object and back. The constructor fetches two delegates from
 * the given Gson once: a list adapter for the contacts, whose elements go through the
 * SupplierContacts adapter, and a long adapter that write uses for the audit fields. write emits
 * keys in a fixed order, dropping null strings and a null contacts list but always emitting the
 * numbers and booleans. read takes keys in any order into a new SupplierCustomer and skips unknown
 * ones.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

/**
 * 该类的代码由 wbg-gson 生成的，请不要自行修改
 */
@WbgGsonGenerated
public class SupplierCustomerTypeAdapter extends TypeAdapter<SupplierCustomer> {

  private final TypeAdapter<List<SupplierContacts>> contactsListAdapter;
  private final TypeAdapter<Long> longAdapter;

  public SupplierCustomerTypeAdapter(Gson gson, TypeToken<SupplierCustomer> typeToken) {
    // newParameterizedTypeWithOwner builds List<SupplierContacts> as a runtime Type. getAdapter
    // then returns TypeAdapter<?>, hence the unchecked cast.
    contactsListAdapter = (TypeAdapter<List<SupplierContacts>>) gson.getAdapter(TypeToken.get($Gson$Types
        .newParameterizedTypeWithOwner(null, List.class, SupplierContacts.class)));
    longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  public void write(JsonWriter out, SupplierCustomer value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    if (value.id != null) {
      out.name("id");
      out.value(value.id);
    }
    // tenantId, the audit ids and timestamps, type, status and the three flags are written without
    // a guard, so they appear in every non-null output object.
    out.name("tenantId");
    longAdapter.write(out, value.tenantId);
    if (value.name != null) {
      out.name("name");
      out.value(value.name);
    }
    out.name("createdById");
    longAdapter.write(out, value.createdById);
    out.name("createdAt");
    longAdapter.write(out, value.createdAt);
    out.name("updatedById");
    longAdapter.write(out, value.updatedById);
    out.name("updatedAt");
    longAdapter.write(out, value.updatedAt);
    if (value.number != null) {
      out.name("number");
      out.value(value.number);
    }
    out.name("type");
    out.value(value.type);
    if (value.supplierType != null) {
      out.name("supplierType");
      out.value(value.supplierType);
    }
    // A null contacts list leaves the key out; an empty list is written as [].
    if (value.contacts != null) {
      out.name("contacts");
      contactsListAdapter.write(out, value.contacts);
    }
    if (value.phoneNumber != null) {
      out.name("phoneNumber");
      out.value(value.phoneNumber);
    }
    if (value.taxpayerNumber != null) {
      out.name("taxpayerNumber");
      out.value(value.taxpayerNumber);
    }
    if (value.accountBank != null) {
      out.name("accountBank");
      out.value(value.accountBank);
    }
    if (value.accountNumber != null) {
      out.name("accountNumber");
      out.value(value.accountNumber);
    }
    if (value.remark != null) {
      out.name("remark");
      out.value(value.remark);
    }
    out.name("status");
    out.value(value.status);
    out.name("openCrm");
    out.value(value.openCrm);
    out.name("isFromControl");
    out.value(value.isFromControl);
    out.name("isCanDelete");
    out.value(value.isCanDelete);
    out.endObject();
  }

  @Override
  public SupplierCustomer read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    // Absent keys keep the defaults of a new SupplierCustomer: null for the strings and the list,
    // 0 or false for the primitives.
    SupplierCustomer obj = new SupplierCustomer();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
      case "id":
        obj.id = in.nextString();
        continue;
      case "tenantId":
        // nextLong accepts a number or a numeric string, but it throws on a fraction such as 1.5
        // and on null.
        obj.tenantId = in.nextLong();
        continue;
      case "name":
        obj.name = in.nextString();
        continue;
      case "createdById":
        obj.createdById = in.nextLong();
        continue;
      case "createdAt":
        obj.createdAt = in.nextLong();
        continue;
      case "updatedById":
        obj.updatedById = in.nextLong();
        continue;
      case "updatedAt":
        obj.updatedAt = in.nextLong();
        continue;
      case "number":
        obj.number = in.nextString();
        continue;
      case "type":
        // type and status are read as long and narrowed to int, so 2147483648 wraps to
        // -2147483648.
        obj.type = (int) in.nextLong();
        continue;
      case "supplierType":
        obj.supplierType = in.nextString();
        continue;
      case "contacts":
        // A JSON null here goes to the list adapter, which yields a null list.
        obj.contacts = contactsListAdapter.read(in);
        continue;
      case "phoneNumber":
        obj.phoneNumber = in.nextString();
        continue;
      case "taxpayerNumber":
        obj.taxpayerNumber = in.nextString();
        continue;
      case "accountBank":
        obj.accountBank = in.nextString();
        continue;
      case "accountNumber":
        obj.accountNumber = in.nextString();
        continue;
      case "remark":
        obj.remark = in.nextString();
        continue;
      case "status":
        obj.status = (int) in.nextLong();
        continue;
      case "openCrm":
        // The three flags require literal true or false tokens; a missing key leaves the flag
        // false.
        obj.openCrm = in.nextBoolean();
        continue;
      case "isFromControl":
        obj.isFromControl = in.nextBoolean();
        continue;
      case "isCanDelete":
        obj.isCanDelete = in.nextBoolean();
        continue;
      default:
        // An unrecognized key is skipped together with its full value, so extra fields do not stop
        // the parse.
        in.skipValue();
      }
    }
    in.endObject();
    return obj;
  }
}
