/*
 * Converts ContractModel to and from JSON field by field under fixed key names. The constructor
 * looks up Gson adapters for the nested types once, and write and read share them. Write always
 * emits the primitive fields and emits a reference field only when it is non-null. Read fills a
 * fresh model from whatever keys appear, in any order, and skips unknown ones, so a missing key
 * keeps the model's default value.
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
public class ContractModelTypeAdapter extends TypeAdapter<ContractModel> {
  private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
  private final TypeAdapter<List<String>> stringListAdapter;
  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<List<CrmCustomFieldModel>> crmCustomFieldListAdapter;
  private final TypeAdapter<Long> longAdapter;

  /**
   * Takes each nested adapter from the given Gson, so nested objects and lists follow that Gson's
   * own configuration; each lookup happens once per adapter instance, not once per model.
   */
  public ContractModelTypeAdapter(Gson gson, TypeToken<ContractModel> t) {
    commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    crmCustomFieldListAdapter = (TypeAdapter<List<CrmCustomFieldModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CrmCustomFieldModel.class)));
    longAdapter = gson.getAdapter(TypeToken.get(long.class)); //Type adapter for long
  }

  /**
   * A null model becomes a JSON null, and read turns that back into null.
   */
  @Override public void write(JsonWriter out, ContractModel model) throws IOException {
    if (model == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    out.name("id");
    // The long fields go through the boxed long adapter, while the int and double fields below are
    // written directly with out.value.
    longAdapter.write(out, model.id);
    out.name("createdAt");
    longAdapter.write(out, model.createdAt);
    out.name("updatedAt");
    longAdapter.write(out, model.updatedAt);
    // Leaving out a null key keeps the field null on read, because the fresh model starts with
    // null references.
    if (model.name != null) {
      out.name("name");
      out.value(model.name);
    }
    out.name("customerId");
    longAdapter.write(out, model.customerId);
    if (model.customerName != null) {
      out.name("customerName");
      out.value(model.customerName);
    }
    out.name("opportunityId");
    longAdapter.write(out, model.opportunityId);
    if (model.opportunityName != null) {
      out.name("opportunityName");
      out.value(model.opportunityName);
    }
    if (model.customerOwnerIdInfo != null) {
      out.name("customerOwnerIdInfo");
      userMetaAdapter.write(out, model.customerOwnerIdInfo);
    }
    // JsonWriter rejects NaN and infinite doubles unless it is lenient, so these four amounts must
    // be finite for write to succeed.
    out.name("paidAmount");
    out.value(model.paidAmount);
    out.name("unPaidAmount");
    out.value(model.unPaidAmount);
    out.name("totalAmount");
    out.value(model.totalAmount);
    out.name("discount");
    out.value(model.discount);
    out.name("signedDate");
    longAdapter.write(out, model.signedDate);
    if (model.signedPersonInfo != null) {
      out.name("signedPersonInfo");
      userMetaAdapter.write(out, model.signedPersonInfo);
    }
    if (model.customerSignedPerson != null) {
      out.name("customerSignedPerson");
      out.value(model.customerSignedPerson);
    }
    out.name("payType");
    out.value(model.payType);
    out.name("startDate");
    longAdapter.write(out, model.startDate);
    out.name("endDate");
    longAdapter.write(out, model.endDate);
    if (model.contractNum != null) {
      out.name("contractNum");
      out.value(model.contractNum);
    }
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
    out.name("dealStatus");
    out.value(model.dealStatus);
    out.name("lockEdit");
    out.value(model.lockEdit);
    // A null operations list is left out, so read keeps the model's default empty list rather than
    // restoring null.
    if (model.operations != null) {
      out.name("operations");
      stringListAdapter.write(out, model.operations);
    }
    if (model.crmCustomFieldModels != null) {
      out.name("crmCustomFieldModels");
      crmCustomFieldListAdapter.write(out, model.crmCustomFieldModels);
    }
    out.endObject();
  }

  /**
   * Key order in the input does not matter, since each name is matched on its own by the switch.
   */
  @Override public ContractModel read(com.google.gson.stream.JsonReader jsonReader) throws IOException {
    // Consumes the null token before returning, so the reader is positioned after it for the
    // caller.
    if (jsonReader.peek() == JsonToken.NULL) {
      jsonReader.nextNull();
      return null;
    }
    ContractModel model = new ContractModel();
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      String name = jsonReader.nextName();
      switch (name) {
        case "id":
          model.id = jsonReader.nextLong();
          break;
        case "createdAt":
          model.createdAt = jsonReader.nextLong();
          break;
        case "updatedAt":
          model.updatedAt = jsonReader.nextLong();
          break;
        case "name":
          // String fields take a JSON string or number; nextString throws on any other token,
          // including a JSON null.
          model.name = jsonReader.nextString();
          break;
        case "customerId":
          model.customerId = jsonReader.nextLong();
          break;
        case "customerName":
          model.customerName = jsonReader.nextString();
          break;
        case "opportunityId":
          model.opportunityId = jsonReader.nextLong();
          break;
        case "opportunityName":
          model.opportunityName = jsonReader.nextString();
          break;
        case "customerOwnerIdInfo":
          model.customerOwnerIdInfo = userMetaAdapter.read(jsonReader);
          break;
        case "paidAmount":
          model.paidAmount = jsonReader.nextDouble();
          break;
        case "unPaidAmount":
          model.unPaidAmount = jsonReader.nextDouble();
          break;
        case "totalAmount":
          model.totalAmount = jsonReader.nextDouble();
          break;
        case "discount":
          model.discount = jsonReader.nextDouble();
          break;
        case "signedDate":
          model.signedDate = jsonReader.nextLong();
          break;
        case "signedPersonInfo":
          model.signedPersonInfo = userMetaAdapter.read(jsonReader);
          break;
        case "customerSignedPerson":
          model.customerSignedPerson = jsonReader.nextString();
          break;
        case "payType":
          // Int fields are read as long and cast, so a value past the int range wraps: 4294967297
          // becomes 1.
          model.payType = (int) jsonReader.nextLong();
          break;
        case "startDate":
          model.startDate = jsonReader.nextLong();
          break;
        case "endDate":
          model.endDate = jsonReader.nextLong();
          break;
        case "contractNum":
          model.contractNum = jsonReader.nextString();
          break;
        case "description":
          model.description = jsonReader.nextString();
          break;
        case "attachments":
          model.attachments = jsonReader.nextString();
          break;
        case "newAttachments":
          model.newAttachments = commonFileListAdapter.read(jsonReader);
          break;
        case "dealStatus":
          model.dealStatus = (int) jsonReader.nextLong();
          break;
        case "lockEdit":
          model.lockEdit = (int) jsonReader.nextLong();
          break;
        case "operations":
          // An explicit JSON null here is passed to the list adapter, which can replace the
          // default empty list with null.
          model.operations = stringListAdapter.read(jsonReader);
          break;
        case "crmCustomFieldModels":
          model.crmCustomFieldModels = crmCustomFieldListAdapter.read(jsonReader);
          break;
        // Unknown keys are skipped whole, including nested objects and arrays, so new server
        // fields do not break reading.
        default:
          jsonReader.skipValue();
          break;
      }
    }
    // endObject requires that every name and value up to the closing brace has been consumed,
    // which the loop and skipValue ensure.
    jsonReader.endObject();
    return model;
  }
}
