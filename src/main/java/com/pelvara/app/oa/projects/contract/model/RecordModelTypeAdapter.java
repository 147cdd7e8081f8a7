/*
 * Converts RecordModel objects to and from JSON one property at a time, without reflection. The
 * constructor asks the given Gson for the adapters of each nested object and list type once and
 * keeps them in final fields, which write and read then share across all calls. write emits keys
 * in a fixed order: it leaves out reference fields that are null but always emits the numeric and
 * boolean ones. read accepts keys in any order, fills a fresh RecordModel and skips keys it does
 * not know.
 */
package com.pelvara.app.oa.projects.contract.model;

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

/**
 * 该类的代码由 wbg-gson 生成的，请不要自行修改
 */
@WbgGsonGenerated
public class RecordModelTypeAdapter extends TypeAdapter<RecordModel> {

  /**
   * Serves both contractTypeInfo and specTypeInfo, so one adapter instance handles two properties.
   */
  private final TypeAdapter<ContractTypeModel> contractTypeModelAdapter;
  private final TypeAdapter<ContractSpec> contractSpecAdapter;
  private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
  private final TypeAdapter<List<ContractApprovalHistory>> approvalHistoryListAdapter;
  private final TypeAdapter<List<Long>> longListAdapter;
  private final TypeAdapter<List<String>> stringListAdapter;
  /**
   * Shared by createdByIdInfo, payPsnInfo and contractPrincipalInfo.
   */
  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<List<ContractFieldModel.CustomFieldsBean>> customFieldsListAdapter;
  /**
   * Resolved from long.class and used only by write, where the values it receives come out as JSON
   * numbers; read calls nextLong directly instead.
   */
  private final TypeAdapter<Long> longAdapter;

  public RecordModelTypeAdapter(Gson gson, TypeToken<RecordModel> typeToken) {
    contractTypeModelAdapter = gson.getAdapter(TypeToken.get(ContractTypeModel.class));
    contractSpecAdapter = gson.getAdapter(TypeToken.get(ContractSpec.class));
    // newParameterizedTypeWithOwner builds List<CommonFileModel> as a runtime Type, so Gson
    // returns a list adapter whose elements go through the CommonFileModel adapter. getAdapter on
    // that TypeToken yields TypeAdapter<?>, which is why the cast is unchecked.
    commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types
        .newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    approvalHistoryListAdapter = (TypeAdapter<List<ContractApprovalHistory>>) gson.getAdapter(TypeToken.get($Gson$Types
        .newParameterizedTypeWithOwner(null, List.class, ContractApprovalHistory.class)));
    longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types
        .newParameterizedTypeWithOwner(null, List.class, Long.class)));
    stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types
        .newParameterizedTypeWithOwner(null, List.class, String.class)));
    userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    customFieldsListAdapter = (TypeAdapter<List<ContractFieldModel.CustomFieldsBean>>) gson.getAdapter(TypeToken.get($Gson$Types
        .newParameterizedTypeWithOwner(null, List.class, ContractFieldModel.CustomFieldsBean.class)));
    longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  public void write(JsonWriter out, RecordModel value) throws IOException {
    // A null record becomes JSON null, which read turns back into null.
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    // Each reference-typed property is written only when non-null, so an absent key stands for
    // null and read never meets an explicit null for these strings.
    if (value.id != null) {
      out.name("id");
      out.value(value.id);
    }
    if (value.name != null) {
      out.name("name");
      out.value(value.name);
    }
    if (value.contractId != null) {
      out.name("contractId");
      out.value(value.contractId);
    }
    if (value.contractName != null) {
      out.name("contractName");
      out.value(value.contractName);
    }
    if (value.projectId != null) {
      out.name("projectId");
      out.value(value.projectId);
    }
    if (value.projectName != null) {
      out.name("projectName");
      out.value(value.projectName);
    }
    if (value.specId != null) {
      out.name("specId");
      out.value(value.specId);
    }
    if (value.contractSpec != null) {
      out.name("contractSpec");
      contractSpecAdapter.write(out, value.contractSpec);
    }
    // tenantId and the other properties written without a guard appear in every non-null output
    // object, whatever value they hold.
    out.name("tenantId");
    longAdapter.write(out, value.tenantId);
    out.name("createdById");
    longAdapter.write(out, value.createdById);
    if (value.createdByIdInfo != null) {
      out.name("createdByIdInfo");
      userMetaAdapter.write(out, value.createdByIdInfo);
    }
    out.name("createdAt");
    longAdapter.write(out, value.createdAt);
    out.name("updatedById");
    longAdapter.write(out, value.updatedById);
    out.name("updatedAt");
    longAdapter.write(out, value.updatedAt);
    out.name("status");
    out.value(value.status);
    out.name("type");
    out.value(value.type);
    if (value.amount != null) {
      out.name("amount");
      out.value(value.amount);
    }
    if (value.payType != null) {
      out.name("payType");
      out.value(value.payType);
    }
    if (value.payTypeId != null) {
      out.name("payTypeId");
      out.value(value.payTypeId);
    }
    out.name("payDate");
    longAdapter.write(out, value.payDate);
    out.name("payPsn");
    longAdapter.write(out, value.payPsn);
    if (value.payPsnInfo != null) {
      out.name("payPsnInfo");
      userMetaAdapter.write(out, value.payPsnInfo);
    }
    if (value.remark != null) {
      out.name("remark");
      out.value(value.remark);
    }
    out.name("permission");
    out.value(value.permission);
    if (value.reviews != null) {
      out.name("reviews");
      approvalHistoryListAdapter.write(out, value.reviews);
    }
    if (value.process != null) {
      out.name("process");
      longListAdapter.write(out, value.process);
    }
    if (value.attachments != null) {
      out.name("attachments");
      stringListAdapter.write(out, value.attachments);
    }
    if (value.newAttachments != null) {
      out.name("newAttachments");
      commonFileListAdapter.write(out, value.newAttachments);
    }
    if (value.contractPrincipal != null) {
      out.name("contractPrincipal");
      out.value(value.contractPrincipal);
    }
    if (value.contractPrincipalInfo != null) {
      out.name("contractPrincipalInfo");
      userMetaAdapter.write(out, value.contractPrincipalInfo);
    }
    if (value.contractTypeInfo != null) {
      out.name("contractTypeInfo");
      contractTypeModelAdapter.write(out, value.contractTypeInfo);
    }
    out.name("newPayRecord");
    out.value(value.newPayRecord);
    if (value.specTypeInfo != null) {
      out.name("specTypeInfo");
      contractTypeModelAdapter.write(out, value.specTypeInfo);
    }
    if (value.customFields != null) {
      out.name("customFields");
      customFieldsListAdapter.write(out, value.customFields);
    }
    out.endObject();
  }

  @Override
  public RecordModel read(JsonReader in) throws IOException {
    // The null token is consumed so the reader moves past it before null is returned.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    // Keys missing from the input keep whatever the RecordModel no-arg constructor left in those
    // fields.
    RecordModel obj = new RecordModel();
    in.beginObject();
    while (in.hasNext()) {
      // Keys may arrive in any order and a repeated key overwrites the earlier value; each case
      // ends with continue to go straight to the next name.
      switch (in.nextName()) {
      case "id":
        // nextString also accepts a number token and returns its text, but it throws on a JSON
        // null, so these string keys must be absent rather than null.
        obj.id = in.nextString();
        continue;
      case "name":
        obj.name = in.nextString();
        continue;
      case "contractId":
        obj.contractId = in.nextString();
        continue;
      case "contractName":
        obj.contractName = in.nextString();
        continue;
      case "projectId":
        obj.projectId = in.nextString();
        continue;
      case "projectName":
        obj.projectName = in.nextString();
        continue;
      case "specId":
        obj.specId = in.nextString();
        continue;
      case "contractSpec":
        obj.contractSpec = contractSpecAdapter.read(in);
        continue;
      case "tenantId":
        // nextLong takes a number or a quoted number; a fractional value such as 1.5 throws
        // NumberFormatException rather than being truncated.
        obj.tenantId = in.nextLong();
        continue;
      case "createdById":
        obj.createdById = in.nextLong();
        continue;
      case "createdByIdInfo":
        obj.createdByIdInfo = userMetaAdapter.read(in);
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
      case "status":
        // The long is narrowed to int, so out-of-range input wraps: 4294967297 becomes 1.
        obj.status = (int) in.nextLong();
        continue;
      case "type":
        obj.type = (int) in.nextLong();
        continue;
      case "amount":
        obj.amount = in.nextString();
        continue;
      case "payType":
        obj.payType = in.nextString();
        continue;
      case "payTypeId":
        obj.payTypeId = in.nextString();
        continue;
      case "payDate":
        obj.payDate = in.nextLong();
        continue;
      case "payPsn":
        obj.payPsn = in.nextLong();
        continue;
      case "payPsnInfo":
        obj.payPsnInfo = userMetaAdapter.read(in);
        continue;
      case "remark":
        obj.remark = in.nextString();
        continue;
      case "permission":
        obj.permission = (int) in.nextLong();
        continue;
      case "reviews":
        obj.reviews = approvalHistoryListAdapter.read(in);
        continue;
      case "process":
        obj.process = longListAdapter.read(in);
        continue;
      case "attachments":
        obj.attachments = stringListAdapter.read(in);
        continue;
      case "newAttachments":
        obj.newAttachments = commonFileListAdapter.read(in);
        continue;
      case "contractPrincipal":
        obj.contractPrincipal = in.nextString();
        continue;
      case "contractPrincipalInfo":
        obj.contractPrincipalInfo = userMetaAdapter.read(in);
        continue;
      case "contractTypeInfo":
        obj.contractTypeInfo = contractTypeModelAdapter.read(in);
        continue;
      case "newPayRecord":
        // nextBoolean needs a literal true or false token; the string "true" is rejected.
        obj.newPayRecord = in.nextBoolean();
        continue;
      case "specTypeInfo":
        obj.specTypeInfo = contractTypeModelAdapter.read(in);
        continue;
      case "customFields":
        obj.customFields = customFieldsListAdapter.read(in);
        continue;
      default:
        // An unknown key has its whole value skipped, nested objects included, so extra keys do
        // not break parsing.
        in.skipValue();
      }
    }
    // hasNext is false here, so endObject consumes the closing brace and leaves the reader just
    // after this object for the caller.
    in.endObject();
    return obj;
  }
}
