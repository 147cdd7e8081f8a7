/*
 * Wraps the CRM contract endpoints as static calls that each build a request, send it through
 * PelvaraRestClient, and return the result through a ContractApiCallback. Read methods send query
 * maps or JSON filter bodies and turn the server reply into models, maps or Object arrays. Write
 * methods build a JSON body from a ContractModel or ContractPlan and report a plain success value.
 * Every response handler first checks the error string and forwards it to onFail when it is
 * non-empty. Most read handlers parse the item only when the returned "operations" list holds the
 * matching access flag. The class holds no fields, so the methods share no state and can be called
 * in any order.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers around PelvaraRestClient for contracts, their execution plans and change records.
 * Each call reports once through ContractApiCallback, and the type of the onSuccess payload
 * differs per method.
 */
public class ContractApiController {

    /**
     * Fetches the data a create-contract screen needs, optionally for one customer. On success the
     * payload is a Map<String, Object> with the keys isCreate, message and customFieldView. The
     * key fieldRule is added only when the server returns a fieldRule object.
     */
    public static void getCreateContractInfo(final Context context, long customerId,
                                             final ContractApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // A customerId of 0 means no customer, so the query parameter is left out entirely rather
        // than sent as "0".
        if (customerId != 0) {
            params.put("customerId", String.valueOf(customerId));
        }
        PelvaraRestClient.get(context, "crm/contract/create/pre", params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String time) {
                // A non-empty error string ends the call here, so the response object is never
                // read on the failure path.
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                try {
                    // optInt gives 0 and optString gives an empty string when a key is missing, so
                    // the first three map keys are filled even when the server omits them.
                    map.put("isCreate", response.optInt("isCreate"));
                    map.put("message", response.optString("message"));
                    map.put("customFieldView", response.optString("customFieldView"));
                    // fieldRule holds the raw JSON text of its "items" array, not a parsed list.
                    // optString turns the array into its JSON string, and yields an empty string
                    // when "items" is absent.
                    JSONObject fieldRuleJsonObject = response.optJSONObject("fieldRule");
                    if (fieldRuleJsonObject != null) {
                        map.put("fieldRule", fieldRuleJsonObject.optString("items"));
                    }
                    callback.onSuccess(map);
                } catch (Exception e) {
                    // Any exception thrown while reading the response is reported as the same
                    // fixed parse-error message, and the stack trace is logged.
                    callback.onFail("数据解析出错");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lists contracts for the given scope through a POST filter query. On success the payload is a
     * List<ContractModel>. offset and size page through the results, and size is sent under the
     * key "limit".
     */
    public static void listMyContracts(Context context, String scope, int offset, int size, CrmFilterCondition condition,
                                       final ContractApiCallback callback) {
        // The filter condition is turned into the base JSON body, and the paging and category keys
        // are added to it. If a put fails, the exception is only logged, and the request still
        // goes out with the keys set up to that point.
        JSONObject object = FilterUtils.toJsonObject(condition);
        try {
            object.put("category", scope);
            object.put("offset", offset);
            object.put("limit", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent as JSON text and no query map is passed, so every filter and paging
        // value travels in the body.
        PelvaraRestClient.post(context, "contract/web/filter/my", null, String.valueOf(object), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String time) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                    return;
                }
                List<ContractModel> list = new ArrayList<>();
                try {
                    // getJSONArray throws when "items" is missing. If Convert yields null, addAll
                    // throws instead. Either way the catch reports the parse-error message and
                    // returns before onSuccess.
                    List<ContractModel> datas = Convert.fromJson(String.valueOf(response.getJSONArray("items")),
                            new TypeToken<List<ContractModel>>() {
                            }.getType());
                    list.addAll(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("数据解析出错");
                    return;
                }

                // The list is copied out of the converted result, so the caller receives a fresh
                // ArrayList even when it is empty.
                callback.onSuccess(list);
            }
        });
    }

    /**
     * Works like listMyContracts, but without the "category" key and against the "sub" filter
     * endpoint. The payload is likewise a List<ContractModel>.
     */
    public static void listSubContracts(Context context, int offset, int size, CrmFilterCondition condition,
                                        final ContractApiCallback callback) {
        JSONObject object = FilterUtils.toJsonObject(condition);
        try {
            object.put("offset", offset);
            object.put("limit", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "contract/web/filter/sub", null, String.valueOf(object), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String time) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                    return;
                }
                List<ContractModel> list = new ArrayList<>();
                try {
                    List<ContractModel> datas = Convert.fromJson(String.valueOf(response.getJSONArray("items")),
                            new TypeToken<List<ContractModel>>() {
                            }.getType());
                    list.addAll(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("数据解析出错");
                    return;
                }

                callback.onSuccess(list);
            }
        });
    }

    /**
     * Loads one page of a customer's contract feed. The payload is a Map that can be empty:
     * "operations" is present only when the server sends that array, and "contracts" only when
     * contract access is granted and items exist.
     */
    public static void getCustomerContractFeed(Context context, long customerId, int offset, int size,
                                               final ContractApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("customerId", String.valueOf(customerId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(size));
        // The customer id goes into the path and also into the query map. For example, customerId
        // 42 gives the path "contract/feed/customer/42" with customerId=42 among the parameters.
        PelvaraRestClient.get(context, String.format("contract/feed/customer/%s", Long.valueOf(customerId)), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String time) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                    return;
                }
                List<ContractModel> list = new ArrayList<>();
                List<String> operations = new ArrayList<>();
                JSONArray oArray = response.optJSONArray("operations");
                Map<String, Object> map = new HashMap<>();
                if (oArray != null) {
                    for (int i = 0; i < oArray.length(); i++) {
                        // Each operation entry is read with optString, so a non-string element is
                        // stored as its string form.
                        operations.add(oArray.optString(i));
                    }
                    map.put("operations", operations);
                }
                JSONArray jsonArray = response.optJSONArray("items");
                // Contracts are parsed only with the CONTRACT_ACCESS flag. Without it the map has
                // no "contracts" key at all, so callers must check for that key instead of
                // expecting an empty list.
                if (operations.contains("CONTRACT_ACCESS") && jsonArray != null) {
                    List<ContractModel> datas = Convert.fromJson(jsonArray.toString(),
                            new TypeToken<List<ContractModel>>() {
                            }.getType());
                    // The null check keeps addAll from failing if the conversion yields nothing.
                    // The "contracts" entry is still added, as an empty list.
                    if (datas != null) {
                        list.addAll(datas);
                    }
                    map.put("contracts", list);
                }
                callback.onSuccess(map);
            }
        });
    }

    /**
     * Deletes one contract by id through an empty POST, for example "contract/42/delete" for id
     * 42. On success the payload is the Integer 0.
     */
    public static void deleteContract(Context context, long contractId, final ContractApiCallback callback) {
        PelvaraRestClient.post(context, String.format("contract/%s/delete", Long.valueOf(contractId)), null, null,
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        callback.onSuccess(0);
                    }
                });
    }

    /**
     * Fetches a contract's portal view. The payload is an Object[] of two elements: the
     * ContractModel, or null without access, and a message string.
     */
    public static void getContractPortal(final Context context, long contractId, final ContractApiCallback callback) {
        PelvaraRestClient.get(context, String.format("contract/%s/portal", Long.valueOf(contractId)), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String time) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                    return;
                }
                // When the reply has no "message", the localized no-permission text from resources
                // is used instead. This is why the method keeps the Context.
                String message = response.optString("message", context.getResources().getString(R.string.crm_no_permission_view_contract));
                List<String> operations = new ArrayList<>();
                JSONArray operationArray = response.optJSONArray("operations");
                // Each entry of the operations array is copied into a plain list, which is later
                // tested for access and attached to the model.
                if (operationArray != null && operationArray.length() > 0) {
                    int length = operationArray.length();
                    for (int i = 0; i < length; i++) {
                        operations.add(operationArray.optString(i));
                    }
                }
                JSONObject jsonObject = response.optJSONObject("item");
                ContractModel model = null;
                // model stays null unless CONTRACT_ACCESS is granted. The caller then reads
                // element 0 as null and can show the message from element 1.
                if (operations.contains("CONTRACT_ACCESS")) {
                    model = Convert.fromJson(jsonObject.toString(), ContractModel.class);
                    if (model != null) {
                        // The permission list is stored on the model, so later screens can check
                        // the allowed actions without a second request.
                        model.operations = operations;
                    }
                }

                // The order is fixed: index 0 is the model and index 1 is the message. Callers
                // index into the array by position.
                Object[] result = {model, message};
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Loads a full contract view with custom fields and field rules. The payload is a Map whose
     * "operation" key is always set. "contract" and "fieldRule" are added only when
     * CONTRACT_ACCESS is present.
     */
    public static void getContractView(final Context context, long contractId, final ContractApiCallback callback) {
        PelvaraRestClient.get(context, String.format("crm/contract/%s/view", Long.valueOf(contractId)), null,
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        Map<String, Object> map = new HashMap<>();
                        List<String> operation = new ArrayList<>();
                        // The raw-typed empty list is the fallback value for "fieldRule" when the
                        // server sends no rule object.
                        List list = new ArrayList<>();
                        try {
                            JSONArray operationArray = response.optJSONArray("operations");
                            if (operationArray != null && operationArray.length() > 0) {
                                int length = operationArray.length();
                                for (int i = 0; i < length; i++) {
                                    operation.add(operationArray.optString(i));
                                }
                            }
                            // "operation" is put before the access check, so it is present even
                            // when the list is empty and nothing else is returned.
                            map.put("operation", operation);
                            JSONObject jsonObject = response.optJSONObject("item");
                            if (operation.contains("CONTRACT_ACCESS")) {
                                // String.valueOf gives the text "null" when "item" is missing. The
                                // conversion then runs on that text instead of failing on a null
                                // reference.
                                ContractModel model = Convert.fromJson(String.valueOf(jsonObject), ContractModel.class);
                                if (model != null) {
                                    // The unpaid amount is derived locally and not read from the
                                    // server. For example, totalAmount 1000 and paidAmount 400
                                    // give unPaidAmount 600.
                                    model.unPaidAmount = model.totalAmount - model.paidAmount;
                                    // Custom fields are rebuilt from two strings in the item,
                                    // customFieldList and customField, and both are handed to
                                    // CrmCustomFieldController.
                                    model.crmCustomFieldModels = CrmCustomFieldController.parseCustomFields(jsonObject.optString("customFieldList"), jsonObject.optString("customField"));
                                }

                                map.put("contract", model);

                                JSONObject fieldRule = response.optJSONObject("fieldRule");
                                // The fieldRule items array is passed on as JSON text to be
                                // parsed. When the fieldRule object is absent, the shared empty
                                // list is stored, so the key still exists.
                                map.put("fieldRule", fieldRule != null ? CrmCustomFieldController.parseFieldRules(String.valueOf(fieldRule.optJSONArray("items"))) : list);

                            }
                            // onSuccess runs inside the try block, so an exception thrown by the
                            // callback itself also lands in the catch and is reported as onFail.
                            callback.onSuccess(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail("数据解析出错");
                        }

                    }
                });

    }

    /**
     * Builds the body for a new contract from the model and posts it. On success the payload is
     * the new contract id as a Long, or 0 when the reply carries no "data".
     */
    public static void createContract(Context context, ContractModel model, final ContractApiCallback callback) {
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("customerId", model.customerId);
            // A non-positive opportunityId means no linked opportunity, so the key is left out.
            if (model.opportunityId > 0) {
                jsob.put("opportunityId", model.opportunityId);
            }
            jsob.put("name", model.name);
            // The amount is sent as text with at most two decimals and US symbols, so the decimal
            // separator is always a dot. For example, 1234.567 becomes "1234.57", 1234.5 becomes
            // "1234.5" and 1000.0 becomes "1000".
            jsob.put("totalAmount", new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(model.totalAmount));
            // discount is always sent, unlike the optional keys below it.
            jsob.put("discount", model.discount);
            // -1 is the model's value for no payment type, and 0 is the value for an unset date.
            // Both cause the key to be left out of the body.
            if (model.payType != -1)
                jsob.put("payType", model.payType);
            if (model.signedDate != 0)
                jsob.put("signedDate", model.signedDate);
            // Only the id of the signing person is sent, not the whole person object.
            if (model.signedPersonInfo != null)
                jsob.put("signedPerson", model.signedPersonInfo.id);
            if (!TextUtils.isEmpty(model.customerSignedPerson))
                jsob.put("customerSignedPerson", model.customerSignedPerson);
            if (model.startDate != 0)
                jsob.put("startDate", model.startDate);
            if (model.endDate != 0)
                jsob.put("endDate", model.endDate);
            if (!TextUtils.isEmpty(model.contractNum))
                jsob.put("contractNum", model.contractNum);
            if (!TextUtils.isEmpty(model.description))
                jsob.put("description", model.description);
            // attachments is put as the model holds it, while newAttachments goes through Convert
            // to JSON text and back into a JSONArray. That way it is nested as an array and not as
            // a quoted string.
            if (model.attachments != null) {
                jsob.put("attachments", model.attachments);
            }
            if (model.newAttachments != null) {
                jsob.put("newAttachments", JSONUtils.parseJSONArray(Convert.toJson(model.newAttachments)));
            }
            // crmCustomFieldModels must hold an ArrayList or null, because of this cast. Any other
            // List type throws ClassCastException before the request is sent.
            ArrayList<CrmCustomFieldModel> list = (ArrayList<CrmCustomFieldModel>) model.crmCustomFieldModels;
            JSONArray jsonArray = new JSONArray();
            if (list != null) {
                for (CrmCustomFieldModel fieldModel : list) {
                    JSONObject object = new JSONObject();
                    int type = fieldModel.type;
                    // types 1, 4 and 7 carry a plain value; the others carry selected dictionary items
                    if (type == 1
                            || type == 4
                            || type == 7) {
                        object.put("id", fieldModel.id);
                        object.put("type", fieldModel.type);
                        object.put("value", fieldModel.value);
                    } else {
                        object.put("id", fieldModel.id);
                        object.put("type", fieldModel.type);
                        // For the dictionary types, optionList must be non-null, because it is
                        // dereferenced without a check.
                        List<DictItem> items = fieldModel.optionList.selectedItemList;
                        // When nothing is selected, the entry is sent with only id and type and no
                        // "value" key.
                        if (items != null && items.size() > 0) {
                            StringBuilder builder = new StringBuilder();
                            for (DictItem item : items) {
                                builder.append(item.getId()).append(",");
                            }
                            // Removes the trailing comma left by the loop. For example, selected
                            // ids 3 and 8 build "3,8," and send "3,8".
                            builder.deleteCharAt(builder.length() - 1);
                            object.put("value", builder.toString());
                        }
                    }
                    jsonArray.put(object);
                }
            }

            // customValueList is sent every time. With no custom fields it carries
            // {"customValueItemList":[]}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customValueItemList", jsonArray);
            jsob.put("customValueList", jsonObject);

        } catch (JSONException e) {
            // Only JSONException is caught, and the post below still runs with whatever keys were
            // added before the failure.
            e.printStackTrace();
        }

        PelvaraRestClient.post(context, "contract/create", null, String.valueOf(jsob),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        // optLong with a default of 0 yields 0 when "data" is absent, so callers
                        // can tell whether an id came back.
                        long id = response.optLong("data", 0);
                        callback.onSuccess(id);
                    }
                });
    }

    /**
     * Sends the same field set as createContract to the update endpoint for model.id. On success
     * the payload is the Integer 0, and nothing from the reply is read.
     */
    public static void updateContract(Context context, ContractModel model, final ContractApiCallback callback) {
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("customerId", model.customerId);
            if (model.opportunityId > 0) {
                jsob.put("opportunityId", model.opportunityId);
            }
            jsob.put("name", model.name);
            jsob.put("totalAmount", new DecimalFormat("#.##").format(model.totalAmount));
            jsob.put("discount", model.discount);
            if (model.payType != -1)
                jsob.put("payType", model.payType);
            if (model.signedDate != 0)
                jsob.put("signedDate", model.signedDate);
            if (model.signedPersonInfo != null)
                jsob.put("signedPerson", model.signedPersonInfo.id);
            if (!TextUtils.isEmpty(model.customerSignedPerson))
                jsob.put("customerSignedPerson", model.customerSignedPerson);
            if (model.startDate != 0)
                jsob.put("startDate", model.startDate);
            if (model.endDate != 0)
                jsob.put("endDate", model.endDate);
            if (!TextUtils.isEmpty(model.contractNum))
                jsob.put("contractNum", model.contractNum);
            if (!TextUtils.isEmpty(model.description))
                jsob.put("description", model.description);
            if (model.attachments != null) {
                jsob.put("attachments", model.attachments);
            }
            if (model.newAttachments != null) {
                jsob.put("newAttachments", JSONUtils.parseJSONArray(Convert.toJson(model.newAttachments)));
            }
            ArrayList<CrmCustomFieldModel> list = (ArrayList<CrmCustomFieldModel>) model.crmCustomFieldModels;
            JSONArray jsonArray = new JSONArray();

            if (list != null) {
                for (CrmCustomFieldModel fieldModel : list) {
                    JSONObject object = new JSONObject();
                    int type = fieldModel.type;
                    // types 1, 4 and 7 carry a plain value; the others carry selected dictionary items
                    if (type == 1
                            || type == 4
                            || type == 7) {
                        object.put("id", fieldModel.id);
                        object.put("type", fieldModel.type);
                        object.put("value", fieldModel.value);
                    } else {
                        object.put("id", fieldModel.id);
                        object.put("type", fieldModel.type);
                        List<DictItem> items = fieldModel.optionList.selectedItemList;
                        if (items != null && items.size() > 0) {
                            StringBuilder builder = new StringBuilder();
                            for (DictItem item : items) {
                                builder.append(item.getId()).append(",");
                            }
                            builder.deleteCharAt(builder.length() - 1);
                            object.put("value", builder.toString());
                        }
                    }
                    jsonArray.put(object);
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customValueItemList", jsonArray);
            jsob.put("customValueList", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The contract id goes only into the path, for example "contract/42/update". It is not
        // part of the body.
        PelvaraRestClient.post(context, String.format("contract/%s/update", Long.valueOf(model.id)), null, jsob.toString(),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        callback.onSuccess(0);
                    }
                });
    }

    /*合同执行情况*/
    public static void getContractPlanFeed(Context context, long contractId, final ContractApiCallback callback) {
        // Lists the execution-plan entries of one contract. Each element of "items" is converted
        // on its own into a ContractPlan, and the payload is the resulting List<ContractPlan>.
        PelvaraRestClient.get(context, String.format("contract/%s/plan/feed", Long.valueOf(contractId)), null,
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        try {
                            List<ContractPlan> list = new ArrayList<>();
                            JSONArray jsarray = response.optJSONArray("items");
                            // A missing or empty "items" array gives an empty list, and onSuccess
                            // is still called.
                            if (jsarray != null && jsarray.length() > 0) {
                                for (int i = 0; i < jsarray.length(); i++) {
                                    // getJSONObject throws if an element is not an object. That
                                    // aborts the whole list and reports the parse-error message.
                                    ContractPlan plan = Convert.fromJson(jsarray.getJSONObject(i).toString(), ContractPlan.class);
                                    if (plan != null)
                                        list.add(plan);
                                }
                            }
                            callback.onSuccess(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail("数据解析出错");
                        }
                    }
                });
    }

    /*合同跟进记录feed流*/
    public static void getContractFollowupFeed(Context context, long contractId, int offset, int size, final ContractApiCallback callback) {
        // Loads one page of follow-up comments for a contract. The payload is an Object[] of a
        // List<CrmCommentModel> and a List<String> of operations, in that order.
        Map<String, String> param = new HashMap<>();
        param.put("offset", String.valueOf(offset));
        param.put("limit", String.valueOf(size));
        PelvaraRestClient.get(context, String.format("followup/feed/contract/%s", Long.valueOf(contractId)), param, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String time) {
                if (!TextUtils.isEmpty(error)) {
                    if (callback != null)
                        callback.onFail(error);
                    return;
                }
                List<CrmCommentModel> list = new ArrayList<>();
                List<String> operations = new ArrayList<>();
                JSONArray items = response.optJSONArray("items");
                if (items != null && items.length() > 0) {
                    int length = items.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            // Each item is parsed inside its own try, so a JSONException on one
                            // element only skips that comment while the rest are still collected.
                            JSONObject object = items.getJSONObject(i);
                            CrmCommentModel crmCommentModel = new CrmCommentModel();
                            crmCommentModel.setId(object.optLong("id"));
                            crmCommentModel.setCreatedById(object.optLong("createdById"));
                            // The author info is converted only when it is a JSON object.
                            // Otherwise the comment keeps no author details.
                            JSONObject jsobj = object.optJSONObject("createdByIdInfo");
                            if (jsobj != null) {
                                UserMeta info = Convert.fromJson(jsobj.toString(), UserMeta.class);
                                crmCommentModel.setCreatedByIdInfo(info);
                            }
                            crmCommentModel.setCreatedAt(object.optLong("createdAt"));
                            crmCommentModel.setSubType(object.optInt("subType"));
                            crmCommentModel.setSubId(object.optLong("subId"));
                            // content and attachment default to empty strings, so the model never
                            // receives null for either of them.
                            crmCommentModel.setContent(object.optString("content", ""));
                            crmCommentModel.setAssociateId(object.optString("associateId"));
                            crmCommentModel.setAttachment(object.optString("attachment", ""));
                            crmCommentModel.setReplyCount(object.optInt("replyCount"));
                            crmCommentModel.setLikeCount(object.optInt("likeCount"));
                            crmCommentModel.setStatus(object.optInt("status"));
                            JSONArray jsnewArray = object.optJSONArray("newAttachments");
                            if (jsnewArray != null) {
                                // newAttachments is converted with a typed TypeToken, so the
                                // comment receives a List<CommonFileModel>.
                                List<CommonFileModel> attachs = Convert.fromJson(jsnewArray.toString(),
                                        new TypeToken<List<CommonFileModel>>() {
                                        }.getType());
                                crmCommentModel.setNewAttachments(attachs);
                            }

                            list.add(crmCommentModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The operations array is converted as a List<String>. When it is missing or
                // empty, the operations list stays empty.
                JSONArray permissions = response.optJSONArray("operations");
                if (permissions != null && permissions.length() > 0) {
                    operations.addAll((List<String>) Convert.fromJson(permissions.toString(),
                            new TypeToken<List<String>>() {
                            }.getType()));
                }
                // Index 0 is the comment list and index 1 is the operation list. Callers read the
                // array by position.
                Object[] result = {list, operations};
                callback.onSuccess(result);
            }
        });

    }

    /*联系人跟进记录列表*/
    public static void getContactFollowupFeed(Context context, long contractId, int offset, int size, final ContractApiCallback callback) {
        // Parses replies the same way as getContractFollowupFeed, but the id named contractId goes
        // into the "followup/feed/contact" path.
        Map<String, String> param = new HashMap<>();
        param.put("offset", String.valueOf(offset));
        param.put("limit", String.valueOf(size));
        PelvaraRestClient.get(context, String.format("followup/feed/contact/%s", Long.valueOf(contractId)), param, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String time) {
                if (!TextUtils.isEmpty(error)) {
                    if (callback != null)
                        callback.onFail(error);
                    return;
                }
                List<CrmCommentModel> list = new ArrayList<>();
                List<String> operations = new ArrayList<>();
                JSONArray items = response.optJSONArray("items");
                if (items != null && items.length() > 0) {
                    int length = items.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject object = items.getJSONObject(i);
                            CrmCommentModel crmCommentModel = new CrmCommentModel();
                            crmCommentModel.setId(object.optLong("id"));
                            crmCommentModel.setCreatedById(object.optLong("createdById"));
                            JSONObject jsobj = object.optJSONObject("createdByIdInfo");
                            if (jsobj != null) {
                                UserMeta info = Convert.fromJson(jsobj.toString(), UserMeta.class);
                                crmCommentModel.setCreatedByIdInfo(info);
                            }
                            crmCommentModel.setCreatedAt(object.optLong("createdAt"));
                            crmCommentModel.setSubType(object.optInt("subType"));
                            crmCommentModel.setSubId(object.optLong("subId"));
                            crmCommentModel.setContent(object.optString("content", ""));
                            crmCommentModel.setAssociateId(object.optString("associateId"));
                            crmCommentModel.setAttachment(object.optString("attachment", ""));
                            crmCommentModel.setReplyCount(object.optInt("replyCount"));
                            crmCommentModel.setLikeCount(object.optInt("likeCount"));
                            crmCommentModel.setStatus(object.optInt("status"));
                            JSONArray jsnewArray = object.optJSONArray("newAttachments");
                            if (jsnewArray != null) {
                                List<CommonFileModel> attachs = Convert.fromJson(jsnewArray.toString(),
                                        new TypeToken<List<CommonFileModel>>() {
                                        }.getType());
                                crmCommentModel.setNewAttachments(attachs);
                            }
                            list.add(crmCommentModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                JSONArray permissions = response.optJSONArray("operations");
                if (permissions != null && permissions.length() > 0) {
                    operations.addAll((List<String>) Convert.fromJson(permissions.toString(),
                            new TypeToken<List<String>>() {
                            }.getType()));
                }
                // The result keeps the same positional layout: the comment list first, then the
                // operations.
                Object[] result = {list, operations};
                callback.onSuccess(result);
            }
        });
    }

    /*合同的异动记录列表*/
    public static void getContractRecordFeed(Context context, long contractId, final ContractApiCallback callback) {
        // Lists a contract's change records. Each element of "items" is converted into a
        // ContractPlan, the same model the plan feed uses, and the payload is a
        // List<ContractPlan>.
        PelvaraRestClient.get(context, String.format("contract/%s/record/feed", Long.valueOf(contractId)), null,
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        try {
                            List<ContractPlan> list = new ArrayList<>();
                            JSONArray jsarray = response.optJSONArray("items");
                            // A missing or empty "items" array yields an empty list delivered
                            // through onSuccess.
                            if (jsarray != null && jsarray.length() > 0) {
                                for (int i = 0; i < jsarray.length(); i++) {
                                    ContractPlan plan = Convert.fromJson(jsarray.getJSONObject(i).toString(), ContractPlan.class);
                                    if (plan != null) {
                                        list.add(plan);
                                    }
                                }
                            }
                            callback.onSuccess(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Loads one execution plan and builds the ContractPlan field by field from "item". The payload
     * is that plan, or null when CONTRACT_PLAN_ACCESS is missing.
     */
    public static void getContractPlanView(Context context, long planId, final ContractApiCallback callback) {
        PelvaraRestClient.get(context, String.format("contract/plan/%s/view", Long.valueOf(planId)), null,
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        try {
                            List<String> operations = new ArrayList<>();
                            JSONArray jsonArray = response.optJSONArray("operations");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    String value = jsonArray.optString(i);
                                    operations.add(value);
                                }
                            }
                            ContractPlan plan = null;
                            // Without the plan access flag, plan stays null and onSuccess(null) is
                            // delivered instead of a failure.
                            if (operations.contains("CONTRACT_PLAN_ACCESS")) {
                                // getJSONObject throws when "item" is missing. The outer catch
                                // then logs it and reports onFail.
                                JSONObject jsobj = response.getJSONObject("item");
                                plan = new ContractPlan();
                                plan.id = jsobj.optLong("id");
                                plan.contractId = jsobj.optLong("contractId");
                                plan.stage = jsobj.optInt("stage");
                                plan.receivable = StringUtils.toDouble(jsobj.optString("receivable"));
                                // ownerInfo is required here. A missing object throws, which ends
                                // in the outer catch, and onFail is reported.
                                plan.ownerInfo = Convert.fromJson(jsobj.optJSONObject("ownerInfo").toString(), UserMeta.class);
                                plan.paidDate = jsobj.optLong("paidDate");
                                plan.description = jsobj.optString("description");
                                plan.customerName = jsobj.optString("customerName");
                                // attachments is set only when the key exists, so plan.attachments
                                // keeps its default value otherwise.
                                if (jsobj.has("attachments")) {
                                    plan.attachments = jsobj.optString("attachments");
                                }
                                // getJSONArray throws when "newAttachments" holds a non-array
                                // value, which leads to onFail. An empty array leaves
                                // plan.newAttachments unset.
                                if (jsobj.has("newAttachments")) {
                                    JSONArray attachs = jsobj.getJSONArray("newAttachments");
                                    if (attachs != null && attachs.length() > 0) {
                                        plan.newAttachments = Convert.fromJson(attachs.toString(),
                                                new TypeToken<List<CommonFileModel>>() {
                                                }.getType());
                                    }
                                }
                                // optDouble yields NaN when "paidAmount" is missing, not 0.
                                plan.paidAmount = jsobj.optDouble("paidAmount");
                                plan.operations = operations;
                            }
                            callback.onSuccess(plan);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail("数据解析出错");
                        }
                    }
                });
    }

    /**
     * Loads one change record into a ContractPlan. The payload is that plan, or null when
     * CONTRACT_RECORD_ACCESS is missing.
     */
    public static void getContractRecordView(Context context, long recordId, final ContractApiCallback callback) {
        PelvaraRestClient.get(context, String.format("contract/record/%s/view", Long.valueOf(recordId)), null,
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        try {
                            List<String> operations = new ArrayList<>();
                            JSONArray jsonArray = response.optJSONArray("operations");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    String value = jsonArray.optString(i);
                                    operations.add(value);
                                }
                            }
                            ContractPlan plan = null;
                            if (operations.contains("CONTRACT_RECORD_ACCESS")) {
                                // getJSONObject throws when "item" is missing, and the catch
                                // reports the parse-error message.
                                JSONObject jsobj = response.getJSONObject("item");
                                JSONArray attachmentArray = jsobj.optJSONArray("newAttachments");
                                // The attachments array is taken out before the generic conversion
                                // and converted on its own as a CommonFileModel list. The generic
                                // step never sees that key.
                                jsobj.remove("newAttachments");
                                plan = Convert.fromJson(jsobj.toString(), ContractPlan.class);
                                // plan is dereferenced here without a null check. If fromJson
                                // returns null, the resulting exception lands in the outer catch
                                // and onFail is reported.
                                if (attachmentArray != null) {
                                    plan.newAttachments = Convert.fromJson(attachmentArray.toString(),
                                            new TypeToken<List<CommonFileModel>>() {
                                            }.getType());
                                }
                                // The permission list is attached so the record screen can decide
                                // which actions it offers.
                                plan.operations = operations;
                            }
                            // plan is null here when access was not granted, and that null is
                            // delivered as a success.
                            callback.onSuccess(plan);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail("数据解析出错");
                        }
                    }
                });

    }

    /**
     * Deletes one execution plan by id through an empty POST, for example
     * "contract/plan/7/delete". On success the payload is the Integer 0.
     */
    public static void deleteContractPlan(Context context, long planId, final ContractApiCallback callback) {
        PelvaraRestClient.post(context, String.format("contract/plan/%s/delete", Long.valueOf(planId)), null, null,
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        callback.onSuccess(0);
                    }
                });
    }

    /**
     * Deletes one change record by id through an empty POST. On success the payload is the Integer
     * 0.
     */
    public static void deleteContractRecord(Context context, long recordId, final ContractApiCallback callback) {
        PelvaraRestClient.post(context, String.format("contract/record/%s/delete", Long.valueOf(recordId)), null, null,
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        callback.onSuccess(0);
                    }
                });
    }

    /**
     * 创建合同执行情况
     */
    public static void createContractPlan(Context context, ContractPlan plan, final ContractApiCallback callback) {
        // ownerInfo must be non-null. Dereferencing it throws a NullPointerException, which the
        // JSONException catch does not handle, so the exception reaches the caller before any
        // request is made.
        JSONObject object = new JSONObject();
        try {
            object.put("contractId", plan.contractId);
            object.put("stage", plan.stage);
            object.put("receivable", plan.receivable);
            object.put("owner", plan.ownerInfo.id);
            object.put("paidDate", plan.paidDate);
            // description is sent only when it is non-null. attachments and newAttachments follow
            // the same rule.
            if (plan.description != null)
                object.put("description", plan.description);
            if (plan.attachments != null) {
                object.put("attachments", plan.attachments);
            }
            if (plan.newAttachments != null) {
                object.put("newAttachments", JSONUtils.parseJSONArray(Convert.toJson(plan.newAttachments)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts the new plan. The payload is the Integer 0, and nothing from the reply is read.
        PelvaraRestClient.post(context, "contract/plan/create", null,
                object.toString(), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        callback.onSuccess(0);
                    }
                });

    }

    /**
     * Updates plan.id with the same fields as createContractPlan. The payload is the Integer 0,
     * and ownerInfo must be non-null here as well.
     */
    public static void updateContractPlan(Context context, ContractPlan plan, final ContractApiCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("stage", plan.stage);
            object.put("receivable", plan.receivable);
            object.put("owner", plan.ownerInfo.id);
            object.put("paidDate", plan.paidDate);
            // description is put without a check. org.json removes a key whose value is null, so a
            // null description is simply left out.
            object.put("description", plan.description);
            if (plan.attachments != null) {
                object.put("attachments", plan.attachments);
            }
            if (plan.newAttachments != null) {
                object.put("newAttachments", JSONUtils.parseJSONArray(Convert.toJson(plan.newAttachments)));
            }
            object.put("contractId", plan.contractId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The plan id goes only into the path, for example "contract/plan/7/update".
        PelvaraRestClient.post(context, String.format("contract/plan/%s/update", Long.valueOf(plan.id)), null,
                object.toString(), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        callback.onSuccess(0);
                    }
                });

    }

    /**
     * Posts a new change record built from a ContractPlan. It adds paidAmount, payType and
     * isInvoice to the plan fields. The payload is the Integer 0.
     */
    public static void createContractRecord(Context context, ContractPlan plan, final ContractApiCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("contractId", plan.contractId);
            object.put("stage", plan.stage);
            object.put("paidAmount", plan.paidAmount);
            object.put("payType", plan.payType);
            object.put("isInvoice", plan.isInvoice);
            object.put("owner", plan.ownerInfo.id);
            object.put("paidDate", plan.paidDate);
            object.put("description", plan.description);
            // A null attachments value removes the key, following the org.json rule for null
            // values.
            object.put("attachments", plan.attachments);
            // Unlike the other builders, an empty newAttachments list is left out of the body
            // here, not sent as an empty array.
            if (plan.newAttachments != null && !plan.newAttachments.isEmpty()) {
                object.put("newAttachments", JSONUtils.parseJSONArray(Convert.toJson(plan.newAttachments)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "contract/record/create", null,
                object.toString(), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        callback.onSuccess(0);
                    }
                });
    }

    /**
     * Updates change record plan.id. newAttachments is sent whenever it is non-null, so an empty
     * list is sent as an empty array. The payload is the Integer 0.
     */
    public static void updateContractRecord(Context context, @NonNull ContractPlan plan, final ContractApiCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("stage", plan.stage);
            object.put("paidAmount", plan.paidAmount);
            object.put("payType", plan.payType);
            object.put("isInvoice", plan.isInvoice);
            object.put("owner", plan.ownerInfo.id);
            object.put("description", plan.description);
            object.put("paidDate", plan.paidDate);
            object.put("attachments", plan.attachments);
            object.put("contractId", plan.contractId);
            if (plan.newAttachments != null) {
                object.put("newAttachments", JSONUtils.parseJSONArray(Convert.toJson(plan.newAttachments)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, String.format("contract/record/%s/update", Long.valueOf(plan.id)), null,
                object.toString(), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                            return;
                        }
                        callback.onSuccess(0);
                    }
                });

    }

    /**
     * Requests the contract amount ranking for the given scope ids and period. The payload is a
     * List<ContractModel>, sorted by the request in descending order of totalAmount.
     */
    public static void getAmountStatistics(Context context, List<Long> scopeIdList, int year, int period, int scope,
                                           int offset, int limit, int scopeType, final ContractApiCallback callback) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // scopeIdList must be non-null, because the loop iterates it directly. An empty list sends
        // "scope" as [].
        for (Long id : scopeIdList) {
            array.put(id);
        }
        try {
            object.put("scope", array);
            object.put("year", year);
            // The integer scope and scopeType values are turned into the server's names by
            // CrmStatisticApiController before they are put into the body.
            object.put("type", CrmStatisticApiController.getPeriodType(scope));
            object.put("dateIndex", period);
            object.put("offset", offset);
            object.put("limit", limit);
            object.put("scopeType", CrmStatisticApiController.getScopeTypeName(scopeType));
            // The sort order is fixed in the body, so callers cannot choose another field or
            // direction.
            object.put("orderField", "totalAmount");
            object.put("orderDirection", "DESC");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.post(context, "crm/contract/feed/statistics/amount",
                null, String.valueOf(object), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String time) {
                        if (TextUtils.isEmpty(error)) {
                            JSONArray items = response.optJSONArray("items");
                            // A missing "items" array becomes "[]", so the conversion yields an
                            // empty list instead of working on a null string.
                            String result = items != null ? items.toString() : "[]";
                            List<ContractModel> contractModelList = Convert.fromJson(result,
                                    new TypeToken<List<ContractModel>>() {
                                    }.getType());
                            callback.onSuccess(contractModelList);
                        } else {
                            callback.onFail(error);
                        }
                    }
                });
    }

    /**
     * Reads the project contract configuration. On success the payload is a Boolean: the "openCrm"
     * flag, or false when the flag is absent.
     */
    public static void getContractConfig(Context context, final ContractApiCallback callback) {
        PelvaraRestClient.get(context, "project/contract/config", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String time) {
                if (!TextUtils.isEmpty(error)) {

                    callback.onFail(error);
                    return;
                }
                boolean result = response.optBoolean("openCrm", false);
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Receives the outcome of every request in this class. onFail gets the server's error string
     * or the fixed parse-error message. The type of the onSuccess payload depends on the method: a
     * Map, a List, an Object[], a ContractPlan, a Long, a Boolean or the Integer 0.
     */
    public interface ContractApiCallback {
        void onSuccess(Object obj);

        void onFail(String errorMsg);
    }


}
