/*
 * Serializes ContractModel to and from JSON by hand, field by field, handing nested objects and
 * lists to adapters fetched from the shared Gson instance. Writing always emits primitive fields
 * but leaves out any reference field that is null, so such keys are simply absent. Reading accepts
 * keys in any order, skips unknown ones and leaves absent keys at the model's defaults. The write
 * and read sides use the same key names, so a written model reads back with the same values. One
 * exception is customFields, which comes back as an empty list when it was null.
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

@WbgGsonGenerated
public class ContractModelTypeAdapter extends TypeAdapter<ContractModel> {
    /**
     * Delegate adapters are resolved once in the constructor and reused for every write and read.
     */
    private final TypeAdapter<ContractTypeModel> contractTypeAdapter;
    private final TypeAdapter<SupplierCustomer> supplierCustomerAdapter;
    /**
     * One list adapter serves the newAttachments, images and files fields alike, since all three
     * are lists of CommonFileModel.
     */
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<List<ContractApprovalHistory>> approvalHistoryListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<ContractFieldModel.CustomFieldsBean>> customFieldsListAdapter;
    private final TypeAdapter<ContractStat> contractStatAdapter;
    private final TypeAdapter<List<ContractSpec>> specListAdapter;
    /**
     * Adapter for primitive long; long fields are written through it, so they follow the Gson
     * instance's long handling, while read parses longs directly.
     */
    private final TypeAdapter<Long> longAdapter;
    /**
     * Parameterized List types are built with $Gson$Types because a class literal cannot express
     * List<X>. The unchecked casts restore the element type that getAdapter loses.
     */
    public ContractModelTypeAdapter(Gson gson, TypeToken<ContractModel> type) {
        contractTypeAdapter = gson.getAdapter(TypeToken.get(ContractTypeModel.class));
        supplierCustomerAdapter = gson.getAdapter(TypeToken.get(SupplierCustomer.class));
        commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        approvalHistoryListAdapter = (TypeAdapter<List<ContractApprovalHistory>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractApprovalHistory.class)));
        longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        customFieldsListAdapter = (TypeAdapter<List<ContractFieldModel.CustomFieldsBean>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractFieldModel.CustomFieldsBean.class)));
        contractStatAdapter = gson.getAdapter(TypeToken.get(ContractStat.class));
        specListAdapter = (TypeAdapter<List<ContractSpec>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractSpec.class)));
        // Obtained from long.class, so each long value is autoboxed when passed to write.
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter out, ContractModel value) throws IOException {
        // A null model becomes JSON null, which read turns back into null.
        if (value == null) {
            out.nullValue();
            return;
        }
        // Keys are written in a fixed order, but read does not depend on it.
        out.beginObject();
        // Null strings and objects are omitted rather than written as JSON null, which also keeps
        // read from meeting a null token for these keys.
        if (null != value.id) {
            out.name("id");
            out.value(value.id);
        }
        out.name("tenantId");
        // Dates, ids and times are longs, so a value of 0 is still written and not treated as
        // absent.
        longAdapter.write(out, value.tenantId);
        out.name("draft");
        // Booleans and ints go straight to the writer because they cannot be null.
        out.value(value.draft);
        if (null != value.supplierId) {
            out.name("supplierId");
            out.value(value.supplierId);
        }
        if (null != value.supplier) {
            out.name("supplier");
            supplierCustomerAdapter.write(out, value.supplier);
        }
        out.name("type");
        out.value(value.type);
        out.name("status");
        out.value(value.status);
        if (null != value.name) {
            out.name("name");
            out.value(value.name);
        }
        if (null != value.number) {
            out.name("number");
            out.value(value.number);
        }
        out.name("signDate");
        longAdapter.write(out, value.signDate);
        out.name("dueDate");
        longAdapter.write(out, value.dueDate);
        out.name("customDate");
        longAdapter.write(out, value.customDate);
        if (null != value.amount) {
            out.name("amount");
            out.value(value.amount);
        }
        out.name("projectId");
        longAdapter.write(out, value.projectId);
        if (null != value.projectName) {
            out.name("projectName");
            out.value(value.projectName);
        }
        out.name("permission");
        out.value(value.permission);
        out.name("signPsn");
        longAdapter.write(out, value.signPsn);
        if (null != value.customSigner) {
            out.name("customSigner");
            out.value(value.customSigner);
        }
        if (null != value.signPsnInfo) {
            out.name("signPsnInfo");
            userMetaAdapter.write(out, value.signPsnInfo);
        }
        out.name("createdById");
        longAdapter.write(out, value.createdById);
        if (null != value.createdByIdInfo) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, value.createdByIdInfo);
        }
        out.name("principalById");
        longAdapter.write(out, value.principalById);
        if (null != value.principalByIdInfo) {
            out.name("principalByIdInfo");
            userMetaAdapter.write(out, value.principalByIdInfo);
        }
        out.name("createdAt");
        longAdapter.write(out, value.createdAt);
        out.name("updatedById");
        longAdapter.write(out, value.updatedById);
        out.name("updatedAt");
        longAdapter.write(out, value.updatedAt);
        if (null != value.payReceive) {
            out.name("payReceive");
            contractStatAdapter.write(out, value.payReceive);
        }
        if (null != value.invoice) {
            out.name("invoice");
            contractStatAdapter.write(out, value.invoice);
        }
        if (null != value.remark) {
            out.name("remark");
            out.value(value.remark);
        }
        if (null != value.spec) {
            out.name("spec");
            specListAdapter.write(out, value.spec);
        }
        // A null customFields is omitted here. Reading that JSON keeps the model's empty-list
        // initializer, so null round-trips as an empty list.
        if (null != value.customFields) {
            out.name("customFields");
            customFieldsListAdapter.write(out, value.customFields);
        }
        if (null != value.attachments) {
            out.name("attachments");
            stringListAdapter.write(out, value.attachments);
        }
        if (null != value.newAttachments) {
            out.name("newAttachments");
            commonFileListAdapter.write(out, value.newAttachments);
        }
        if (null != value.reviews) {
            out.name("reviews");
            approvalHistoryListAdapter.write(out, value.reviews);
        }
        if (null != value.process) {
            out.name("process");
            longListAdapter.write(out, value.process);
        }
        if (null != value.images) {
            out.name("images");
            commonFileListAdapter.write(out, value.images);
        }
        if (null != value.files) {
            out.name("files");
            commonFileListAdapter.write(out, value.files);
        }
        // The contractType object goes through its own adapter, separate from the int type field
        // written above.
        if (null != value.contractType) {
            out.name("contractType");
            contractTypeAdapter.write(out, value.contractType);
        }
        // The two contract flags are written unconditionally, as false when unset.
        out.name("oldContract");
        out.value(value.oldContract);
        out.name("newContract");
        out.value(value.newContract);
        out.endObject();
    }

    @Override
    public ContractModel read(JsonReader in) throws IOException {
        // A JSON null yields a null model, and the null is consumed so the reader stays
        // positioned.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The new instance already holds an empty customFields list and zero/false/null for
        // everything else; keys missing from the JSON keep those values.
        ContractModel result = new ContractModel();
        in.beginObject();
        // Each iteration consumes one name and exactly one value, which keeps the reader in step
        // until the closing brace.
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "id":
                    // nextString also accepts a number token and returns its text, so a numeric id
                    // arrives as a string. A JSON null here throws.
                    result.id = in.nextString();
                    break;
                case "tenantId":
                    // nextLong also parses a quoted numeric string such as "12", but it throws on
                    // a fraction or on null.
                    result.tenantId = in.nextLong();
                    break;
                case "draft":
                    result.draft = in.nextBoolean();
                    break;
                case "supplierId":
                    result.supplierId = in.nextString();
                    break;
                case "supplier":
                    result.supplier = supplierCustomerAdapter.read(in);
                    break;
                case "type":
                    // Parsed as long, then narrowed to int; values outside int range wrap.
                    result.type = (int) in.nextLong();
                    break;
                case "status":
                    result.status = (int) in.nextLong();
                    break;
                case "name":
                    result.name = in.nextString();
                    break;
                case "number":
                    result.number = in.nextString();
                    break;
                case "signDate":
                    result.signDate = in.nextLong();
                    break;
                case "dueDate":
                    result.dueDate = in.nextLong();
                    break;
                case "customDate":
                    result.customDate = in.nextLong();
                    break;
                case "amount":
                    // The amount stays a string, so no precision is lost in parsing.
                    result.amount = in.nextString();
                    break;
                case "projectId":
                    result.projectId = in.nextLong();
                    break;
                case "projectName":
                    result.projectName = in.nextString();
                    break;
                case "permission":
                    result.permission = (int) in.nextLong();
                    break;
                case "signPsn":
                    result.signPsn = in.nextLong();
                    break;
                case "customSigner":
                    result.customSigner = in.nextString();
                    break;
                case "signPsnInfo":
                    // The three UserMeta fields share one adapter, and each key fills its own
                    // field.
                    result.signPsnInfo = userMetaAdapter.read(in);
                    break;
                case "createdById":
                    result.createdById = in.nextLong();
                    break;
                case "createdByIdInfo":
                    result.createdByIdInfo = userMetaAdapter.read(in);
                    break;
                case "principalById":
                    result.principalById = in.nextLong();
                    break;
                case "principalByIdInfo":
                    result.principalByIdInfo = userMetaAdapter.read(in);
                    break;
                case "createdAt":
                    result.createdAt = in.nextLong();
                    break;
                case "updatedById":
                    result.updatedById = in.nextLong();
                    break;
                case "updatedAt":
                    result.updatedAt = in.nextLong();
                    break;
                case "payReceive":
                    // payReceive and invoice have the same ContractStat shape, so they share a
                    // single adapter.
                    result.payReceive = contractStatAdapter.read(in);
                    break;
                case "invoice":
                    result.invoice = contractStatAdapter.read(in);
                    break;
                case "remark":
                    result.remark = in.nextString();
                    break;
                case "spec":
                    result.spec = specListAdapter.read(in);
                    break;
                case "customFields":
                    // Replaces the initial empty list with whatever the list adapter returns for
                    // this key.
                    result.customFields = customFieldsListAdapter.read(in);
                    break;
                case "attachments":
                    result.attachments = stringListAdapter.read(in);
                    break;
                case "newAttachments":
                    result.newAttachments = commonFileListAdapter.read(in);
                    break;
                case "reviews":
                    result.reviews = approvalHistoryListAdapter.read(in);
                    break;
                case "process":
                    result.process = longListAdapter.read(in);
                    break;
                case "images":
                    result.images = commonFileListAdapter.read(in);
                    break;
                case "files":
                    result.files = commonFileListAdapter.read(in);
                    break;
                case "contractType":
                    result.contractType = contractTypeAdapter.read(in);
                    break;
                case "oldContract":
                    result.oldContract = in.nextBoolean();
                    break;
                case "newContract":
                    result.newContract = in.nextBoolean();
                    break;
                // Unknown keys are skipped together with any nested content, so extra server
                // fields are tolerated.
                default:
                    in.skipValue();
                    break;
            }
        }
        // Consumes the closing brace so the caller's reader is positioned after this object.
        in.endObject();
        return result;
    }
}
