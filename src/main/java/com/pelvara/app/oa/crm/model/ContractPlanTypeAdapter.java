/*
 * Converts ContractPlan to and from JSON field by field, using nested Gson adapters for user info,
 * attachment lists and the operations list. Write emits every primitive field and only the
 * non-null reference fields. Read starts from a new plan, fills the fields whose keys appear in
 * any order and skips all other keys. A round trip therefore restores null references as null,
 * except that a missing operations key restores the default empty list.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class ContractPlanTypeAdapter extends TypeAdapter<ContractPlan> {
  private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
  private final TypeAdapter<List<String>> stringListAdapter;
  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<Long> longAdapter;

  /**
   * The adapters for nested types are looked up once here from the given Gson and reused for every
   * plan.
   */
  public ContractPlanTypeAdapter(Gson gson, TypeToken<ContractPlan> t) {
    commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    longAdapter = gson.getAdapter(TypeToken.get(long.class)); //Type adapter for long
  }

  /**
   * A null plan is written as JSON null and read back as null.
   */
  @Override public void write(JsonWriter out, ContractPlan model) throws IOException {
    if (model == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    out.name("id");
    // The owner and the two date or id longs are written through the boxed long adapter, while the
    // stage, pay type, invoice flag and amounts use out.value directly.
    longAdapter.write(out, model.id);
    out.name("contractId");
    longAdapter.write(out, model.contractId);
    if (model.contractName != null) {
      out.name("contractName");
      out.value(model.contractName);
    }
    out.name("stage");
    out.value(model.stage);
    out.name("receivable");
    // receivable and paidAmount must be finite, because JsonWriter refuses NaN and infinity unless
    // it is lenient.
    out.value(model.receivable);
    out.name("owner");
    longAdapter.write(out, model.owner);
    if (model.ownerInfo != null) {
      out.name("ownerInfo");
      userMetaAdapter.write(out, model.ownerInfo);
    }
    out.name("paidDate");
    longAdapter.write(out, model.paidDate);
    if (model.description != null) {
      out.name("description");
      out.value(model.description);
    }
    if (model.attachments != null) {
      out.name("attachments");
      out.value(model.attachments);
    }
    if (model.newAttachments != null) {
      out.name("newAttachments");
      commonFileListAdapter.write(out, model.newAttachments);
    }
    out.name("paidAmount");
    out.value(model.paidAmount);
    out.name("payType");
    out.value(model.payType);
    out.name("isInvoice");
    out.value(model.isInvoice);
    if (model.customerName != null) {
      out.name("customerName");
      out.value(model.customerName);
    }
    if (model.operations != null) {
      out.name("operations");
      stringListAdapter.write(out, model.operations);
    }
    out.endObject();
  }

  /**
   * Expects a JSON object or null; any other top-level token makes beginObject throw.
   */
  @Override public ContractPlan read(com.google.gson.stream.JsonReader jsonReader) throws IOException {
    if (jsonReader.peek() == JsonToken.NULL) {
      jsonReader.nextNull();
      return null;
    }
    ContractPlan model = new ContractPlan();
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      String name = jsonReader.nextName();
      switch (name) {
        case "id":
          model.id = jsonReader.nextLong();
          break;
        case "contractId":
          model.contractId = jsonReader.nextLong();
          break;
        case "contractName":
          model.contractName = jsonReader.nextString();
          break;
        case "stage":
          // stage, payType and isInvoice are read as long and cast to int, so an out-of-range
          // value wraps instead of failing.
          model.stage = (int) jsonReader.nextLong();
          break;
        case "receivable":
          model.receivable = jsonReader.nextDouble();
          break;
        case "owner":
          model.owner = jsonReader.nextLong();
          break;
        case "ownerInfo":
          model.ownerInfo = userMetaAdapter.read(jsonReader);
          break;
        case "paidDate":
          model.paidDate = jsonReader.nextLong();
          break;
        case "description":
          // nextString rejects a JSON null, so these string keys must hold a string or a number
          // when present.
          model.description = jsonReader.nextString();
          break;
        case "attachments":
          model.attachments = jsonReader.nextString();
          break;
        case "newAttachments":
          model.newAttachments = commonFileListAdapter.read(jsonReader);
          break;
        case "paidAmount":
          model.paidAmount = jsonReader.nextDouble();
          break;
        case "payType":
          model.payType = (int) jsonReader.nextLong();
          break;
        case "isInvoice":
          model.isInvoice = (int) jsonReader.nextLong();
          break;
        case "customerName":
          model.customerName = jsonReader.nextString();
          break;
        case "operations":
          // A present key replaces the default empty list with whatever the list adapter returns.
          model.operations = stringListAdapter.read(jsonReader);
          break;
        default:
          // Skipping unknown keys lets a payload carry extra fields without making read fail.
          jsonReader.skipValue();
          break;
      }
    }
    jsonReader.endObject();
    return model;
  }
}
