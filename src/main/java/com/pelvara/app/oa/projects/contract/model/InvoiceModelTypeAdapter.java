/*
 * Converts InvoiceModel to and from JSON by hand, reading and writing its public fields directly.
 * The constructor resolves one nested adapter per complex field type from the supplied Gson and
 * keeps them for every later call. write emits a fixed key order, and read accepts the keys in any
 * order. Unknown keys are skipped and missing keys leave the field untouched. Nested models, user
 * info and lists go through the cached adapters, while strings, numbers and booleans are handled
 * directly on the JsonWriter and JsonReader.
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
public class InvoiceModelTypeAdapter extends TypeAdapter<InvoiceModel> {
    /**
     * Each adapter is fetched once and shared by all reads and writes. contractTypeModelAdapter
     * serves both contractTypeInfo and invoiceTypeInfo, and userMetaAdapter serves both
     * createdByIdInfo and contractPrincipalInfo.
     */
    private final TypeAdapter<ContractTypeModel> contractTypeModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<List<ContractApprovalHistory>> approvalHistoryListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<ContractFieldModel.CustomFieldsBean>> customFieldsListAdapter;
    private final TypeAdapter<Long> longAdapter;

    /**
     * Looking the adapters up through gson means any adapter registered on that Gson for these
     * types is the one used for the nested values.
     */
    public InvoiceModelTypeAdapter(Gson gson, TypeToken<InvoiceModel> type) {
            contractTypeModelAdapter = gson.getAdapter(TypeToken.get(ContractTypeModel.class));
            // $Gson$Types builds the parameterized type List<CommonFileModel> with no owner type.
            // getAdapter returns an adapter typed only by wildcard, so the cast to the list
            // adapter type is unchecked; the same pattern repeats for the other lists.
            commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
            approvalHistoryListAdapter = (TypeAdapter<List<ContractApprovalHistory>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractApprovalHistory.class)));
            longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
            stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
            userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
            customFieldsListAdapter = (TypeAdapter<List<ContractFieldModel.CustomFieldsBean>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractFieldModel.CustomFieldsBean.class)));
            // Asking for the primitive long.class gives Gson's adapter for long values, so the
            // primitive fields are boxed when passed to write.
            longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(final JsonWriter out, final InvoiceModel object) throws IOException {
        // A null model becomes a JSON null rather than an empty object, which read turns back into
        // null.
        if (object == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Reference fields are written only when non-null, so a null leaves the key out entirely.
        // Primitive fields such as tenantId are always written, so an unset one appears as 0.
        if (object.id != null) {
            out.name("id");
            out.value(object.id);
        }
        out.name("tenantId");
        longAdapter.write(out, object.tenantId);
        out.name("createdById");
        longAdapter.write(out, object.createdById);
        if (object.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, object.createdByIdInfo);
        }
        out.name("createdAt");
        longAdapter.write(out, object.createdAt);
        out.name("updatedById");
        longAdapter.write(out, object.updatedById);
        out.name("updatedAt");
        longAdapter.write(out, object.updatedAt);
        if (object.amount != null) {
            out.name("amount");
            out.value(object.amount);
        }
        // The int is widened to long by JsonWriter.value(long); read narrows it back with a cast.
        out.name("status");
        out.value(object.status);
        if (object.number != null) {
            out.name("number");
            out.value(object.number);
        }
        if (object.contractId != null) {
            out.name("contractId");
            out.value(object.contractId);
        }
        if (object.contractName != null) {
            out.name("contractName");
            out.value(object.contractName);
        }
        out.name("type");
        out.value(object.type);
        if (object.invoiceType != null) {
            out.name("invoiceType");
            out.value(object.invoiceType);
        }
        if (object.invoiceTypeId != null) {
            out.name("invoiceTypeId");
            out.value(object.invoiceTypeId);
        }
        out.name("invoiceDate");
        longAdapter.write(out, object.invoiceDate);
        if (object.remark != null) {
            out.name("remark");
            out.value(object.remark);
        }
        if (object.reviews != null) {
            out.name("reviews");
            approvalHistoryListAdapter.write(out, object.reviews);
        }
        if (object.process != null) {
            out.name("process");
            longListAdapter.write(out, object.process);
        }
        if (object.attachments != null) {
            out.name("attachments");
            stringListAdapter.write(out, object.attachments);
        }
        if (object.newAttachments != null) {
            out.name("newAttachments");
            commonFileListAdapter.write(out, object.newAttachments);
        }
        out.name("permission");
        // Like status and type, permission is always present in the output, even when it is 0.
        out.value(object.permission);
        if (object.contractPrincipal != null) {
            out.name("contractPrincipal");
            out.value(object.contractPrincipal);
        }
        if (object.contractPrincipalInfo != null) {
            out.name("contractPrincipalInfo");
            userMetaAdapter.write(out, object.contractPrincipalInfo);
        }
        if (object.contractTypeInfo != null) {
            out.name("contractTypeInfo");
            contractTypeModelAdapter.write(out, object.contractTypeInfo);
        }
        out.name("newInvoice");
        // Always written as the literal true or false.
        out.value(object.newInvoice);
        if (object.invoiceTypeInfo != null) {
            out.name("invoiceTypeInfo");
            contractTypeModelAdapter.write(out, object.invoiceTypeInfo);
        }
        if (object.customFields != null) {
            out.name("customFields");
            customFieldsListAdapter.write(out, object.customFields);
        }
        if (object.projectId != null) {
            out.name("projectId");
            out.value(object.projectId);
        }
        if (object.projectName != null) {
            out.name("projectName");
            out.value(object.projectName);
        }
        // Closes the object after the last key; the key order above is fixed, but read does not
        // depend on it.
        out.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public InvoiceModel read(final JsonReader in) throws IOException {
        // The null token must be consumed with nextNull, or the reader would stay on it and the
        // caller would fail on the next read.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Any field whose key is absent from the JSON keeps the value the no-arg constructor gave
        // it.
        final InvoiceModel object = new InvoiceModel();
        in.beginObject();
        while (in.hasNext()) {
            String propName = in.nextName();
            // Keys are matched exactly and case-sensitively; "Id" would fall to the default branch
            // and be skipped.
            switch (propName) {
                case "id":
                    // nextString accepts a string or a number token, so "id": 42 yields "42"; a
                    // JSON null here makes it throw IllegalStateException.
                    object.id = in.nextString();
                    break;
                case "tenantId":
                    // nextLong accepts a number or a numeric string, so "17" gives 17; a
                    // fractional value such as 1.5 throws NumberFormatException.
                    object.tenantId = in.nextLong();
                    break;
                case "createdById":
                    object.createdById = in.nextLong();
                    break;
                case "createdByIdInfo":
                    object.createdByIdInfo = userMetaAdapter.read(in);
                    break;
                case "createdAt":
                    object.createdAt = in.nextLong();
                    break;
                case "updatedById":
                    object.updatedById = in.nextLong();
                    break;
                case "updatedAt":
                    object.updatedAt = in.nextLong();
                    break;
                case "amount":
                    // A number token is returned as its literal text, so 12.50 is kept as "12.50"
                    // with no rounding through a double.
                    object.amount = in.nextString();
                    break;
                case "status":
                    // The cast keeps only the low 32 bits: 4294967297 becomes 1.
                    object.status = (int) in.nextLong();
                    break;
                case "number":
                    object.number = in.nextString();
                    break;
                case "contractId":
                    object.contractId = in.nextString();
                    break;
                case "contractName":
                    object.contractName = in.nextString();
                    break;
                case "type":
                    object.type = (int) in.nextLong();
                    break;
                case "invoiceType":
                    object.invoiceType = in.nextString();
                    break;
                case "invoiceTypeId":
                    object.invoiceTypeId = in.nextString();
                    break;
                case "invoiceDate":
                    object.invoiceDate = in.nextLong();
                    break;
                case "remark":
                    object.remark = in.nextString();
                    break;
                case "reviews":
                    object.reviews = approvalHistoryListAdapter.read(in);
                    break;
                case "process":
                    object.process = longListAdapter.read(in);
                    break;
                case "attachments":
                    object.attachments = stringListAdapter.read(in);
                    break;
                case "newAttachments":
                    object.newAttachments = commonFileListAdapter.read(in);
                    break;
                case "permission":
                    object.permission = (int) in.nextLong();
                    break;
                case "contractPrincipal":
                    object.contractPrincipal = in.nextString();
                    break;
                case "contractPrincipalInfo":
                    object.contractPrincipalInfo = userMetaAdapter.read(in);
                    break;
                case "contractTypeInfo":
                    object.contractTypeInfo = contractTypeModelAdapter.read(in);
                    break;
                case "newInvoice":
                    // nextBoolean accepts only the literals true and false; a quoted "true"
                    // throws.
                    object.newInvoice = in.nextBoolean();
                    break;
                case "invoiceTypeInfo":
                    object.invoiceTypeInfo = contractTypeModelAdapter.read(in);
                    break;
                case "customFields":
                    object.customFields = customFieldsListAdapter.read(in);
                    break;
                case "projectId":
                    object.projectId = in.nextString();
                    break;
                case "projectName":
                    object.projectName = in.nextString();
                    break;
                default:
                    // skipValue consumes the whole value, including nested objects or arrays, so
                    // extra keys do not stop parsing.
                    in.skipValue();
                    break;
            }
        }
        // Consuming the closing brace leaves the reader just after this object, where an enclosing
        // adapter expects it.
        in.endObject();
        return object;
    }
}
