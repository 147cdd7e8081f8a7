/*
 * Static request helpers for CRM contacts: create, update, detail, phone-book import, per-customer
 * feed, create-form prerequisites and two filtered list queries. Most report through
 * OnContactApiCallback, whose varargs onResult carries a different shape for each request, so
 * callers must know each method's argument order. The two list queries use CrmApiCallback instead.
 * Create and update share the body built by buildContactJson. The detail call passes custom-field
 * and rule data to CrmCustomFieldController, while the pre-info call hands the same kind of data
 * back to the caller as raw strings. No method keeps state between calls.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.PhoneContact;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactApiController {
    /**
     * onResult's arguments by request: createContact passes one Long id and updateContact passes
     * none. getContactDetail passes operations, model and rule list, and importContacts passes a
     * list of names. getCustomerContactFeed passes contacts and operations, and getCreatePreInfo
     * passes two strings.
     */
    public interface OnContactApiCallback {
        void onError(String error);
        void onResult(Object... dataList);
    }

    /**
     * Source-retention annotation with no elements, so the compiler discards it and it has no
     * effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContactType {
    }

    /**
     * 新建联系人
     *
     * @param context
     * @param model
     * @param callback
     */
    public static void createContact(Context context,
                                     ContactModel model,
                                     final OnContactApiCallback callback) {
        // The same body builder serves updateContact.
        JSONObject param = buildContactJson(model);
        PelvaraRestClient.post(context, "contact/create", null, param.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                // The callback may be null here; both branches check it before calling.
                if (errMsg != null) {
                    if (callback != null) {
                        callback.onError(errMsg);
                    }
                } else {
                    // optLong falls back to 0 when data is missing or not a number, so a 0 id
                    // arrives through onResult as a boxed Long.
                    long contactId = response.optLong("data", 0);
                    if (callback != null) {
                        callback.onResult(contactId);
                    }
                }
            }
        });
    }

    /**
     * 编辑联系人
     *
     * @param context
     * @param model
     * @param callback
     */
    public static void updateContact(Context context,
                                     ContactModel model,
                                     @NonNull final OnContactApiCallback callback) {
        JSONObject param = buildContactJson(model);
        // The id is formatted with %s, so id 42 gives "contact/42/update"; the body itself carries
        // no contact id.
        String url = String.format("contact/%s/update", model.getId());
        PelvaraRestClient.post(context, url, null, param.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                if (TextUtils.isEmpty(errMsg)) {
                    // Success carries no data, so onResult receives an empty varargs array.
                    callback.onResult();
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }

    /**
     * Builds the create/update body: fixed contact fields plus a customValueList object that wraps
     * one entry per custom field. A JSONException stops the filling, and the partly built object
     * is still returned.
     */
    public static JSONObject buildContactJson(ContactModel model) {
        // 基本信息
        JSONObject param = new JSONObject();
        try {
            // customerId is left out for 0 and -1; a value such as 15 is sent, while 0 and -1
            // produce no key.
            if (model.getCustomerId() != 0 && model.getCustomerId() != -1) {
                param.put("customerId", model.getCustomerId());
            }
            // org.json's put removes the key when the value is null, so unset fields are omitted
            // rather than sent as null.
            param.put("name", model.getName());
            param.put("phone", model.getPhone());
            param.put("title", model.getTitle());
            param.put("email", model.getEmail());
            param.put("description", model.getDescription());
            param.put("department", model.getDepartment());
            param.put("address", model.getAddress());
            param.put("card", model.getCard());

            // 自定义字段
            ArrayList<CrmCustomFieldModel> fieldModels = model.getCrmCustomFieldModels();
            JSONArray valueItemListArray = new JSONArray();

            if (fieldModels != null) {
                for (CrmCustomFieldModel customFieldModel : fieldModels) {
                    JSONObject valueItem = new JSONObject();
                    // 类型 1、4、7 直接提交 value，其余类型提交所选项的 id 列表
                    switch (customFieldModel.type) {
                        case 1:
                        case 4:
                        case 7:
                            valueItem.put("id", customFieldModel.id);
                            valueItem.put("type", customFieldModel.type);
                            valueItem.put("value", customFieldModel.value);
                            break;
                        default:
                            valueItem.put("id", customFieldModel.id);
                            valueItem.put("type", customFieldModel.type);
                            // For every other type, optionList must be non-null. With no selected
                            // items, the entry keeps only id and type and has no value key.
                            List<DictItem> dictItems = customFieldModel.optionList.selectedItemList;
                            if(dictItems!=null && dictItems.size()>0){
                                StringBuilder value = new StringBuilder();
                                for(DictItem dictItem : dictItems){
                                    value.append(dictItem.getId()).append(",");
                                }
                                // Removes the trailing comma; ids 3 and 8 build "3,8," and end as
                                // "3,8".
                                value.deleteCharAt(value.length() - 1);
                                valueItem.put("value", value.toString());
                            }
                            break;
                    }
                    // Every custom field yields one entry, even one without a value.
                    valueItemListArray.put(valueItem);
                }
            }

            // The wrapper is always added, with an empty customValueItemList when the model has no
            // custom fields.
            JSONObject customValueObject = new JSONObject();
            customValueObject.put("customValueItemList", valueItemListArray);
            param.put("customValueList", customValueObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * @param context
     * @param id
     * @param callback
     */
    public static void getContactDetail(Context context, long id, @NonNull final OnContactApiCallback callback) {
        // The long id is formatted with %s, so 7 gives "crm/contact/7/view"; no query parameters
        // are sent.
        PelvaraRestClient.get(context, String.format("crm/contact/%s/view", id), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                if (TextUtils.isEmpty(errMsg)) {
                    ContactModel contactModel = null;
                    List<String> operations = new ArrayList<>();
                    List<FieldRule> fieldRuleList = new ArrayList<>();
                    try {
                        JSONArray operationArray = response.optJSONArray("operations");
                        // Missing operations leave the list empty, which also denies
                        // CONTACT_ACCESS below.
                        if (operationArray != null && operationArray.length() > 0) {
                            int length = operationArray.length();
                            for (int i = 0; i < length; i++) {
                                operations.add(operationArray.optString(i));
                            }
                        }

                        // 联系人
                        JSONObject contactJson = response.optJSONObject("item");
                        // Without CONTACT_ACCESS, neither the model nor the rules are parsed, and
                        // the callback receives the operations, a null model and an empty rule
                        // list.
                        if (operations.contains("CONTACT_ACCESS")) {
                            // String.valueOf turns a missing item into the text "null" before
                            // Convert parses it.
                            contactModel = Convert.fromJson(String.valueOf(contactJson), ContactModel.class);
                            if (contactModel != null) {
                                contactModel.setOperations(operations);
                                // Custom fields come from two strings of the item, customFieldList
                                // and customField; optString gives "" for an absent key.
                                contactModel.setCrmCustomFieldModels(
                                        CrmCustomFieldController.parseCustomFields(contactJson.optString("customFieldList"),
                                        contactJson.optString("customField")));
                            }

                            JSONObject fieldRuleObject = response.optJSONObject("fieldRule");
                            if (fieldRuleObject != null) {
                                // Rules come from the items array inside fieldRule; without a
                                // fieldRule object the list stays empty.
                                fieldRuleList = CrmCustomFieldController.parseFieldRules(String.valueOf(fieldRuleObject.optJSONArray("items")));
                            }
                        }
                        callback.onResult(operations, contactModel, fieldRuleList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                    }
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }

    /**
     * 导入通讯录
     *
     * @param context
     * @param dataList
     * @param callback
     */
    public static void importContacts(Context context, List<PhoneContact> dataList, @NonNull final OnContactApiCallback callback) {
        // A null list is swapped for an empty one, so a request is still sent, with the body
        // {"items":[]}.
        if (dataList == null) {
            dataList = Collections.emptyList();
        }

        JSONObject param = new JSONObject();
        JSONArray importArray = new JSONArray();
        try {
            for (PhoneContact phoneContact : dataList) {
                // Each contact serialises itself. A JSONException from any of them skips the
                // remaining contacts and the items key, so the body sent is {}.
                JSONObject item = phoneContact.toJsonObject();
                importArray.put(item);
            }
            param.put("items", importArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.post(context, "contact/import", null, param.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                if (TextUtils.isEmpty(errMsg)) {
                    // The response array is read as strings. Entries that getString rejects are
                    // logged and skipped, and the others are still reported as uploadedNameList.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int length = jsonArray.length();
                        List<String> uploadedNameList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            try {
                                uploadedNameList.add(jsonArray.getString(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onResult(uploadedNameList);
                    }
                } else {
                    // Server errors go to onError unchanged.
                    callback.onError(errMsg);
                }
            }
        });
    }

    /**
     * 联系人动态
     * @param context
     * @param customerId
     * @param fromIndex
     * @param pageSize
     * @param callback
     */
    public static void getCustomerContactFeed(Context context,
                                              String customerId,
                                              int fromIndex,
                                              int pageSize,
                                              final OnContactApiCallback callback){
        Map<String, String> param = new HashMap<>();
        // customerId is sent both in the query map and in the path.
        param.put("customerId",customerId);
        // offset and limit are sent as strings, so fromIndex 20 and pageSize 10 become "20" and
        // "10".
        param.put("offset",String.valueOf(fromIndex));
        param.put("limit",String.valueOf(pageSize));
        String url = String.format("contact/feed/customer/%s",customerId);
        PelvaraRestClient.get(context, url, param, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray array, String msg) {
                if (TextUtils.isEmpty(errMsg)) {
                    List<ContactModel> contactModels = new ArrayList<>();
                    List<String> operations = new ArrayList<>();
                    // 解析权限
                    JSONArray operationArray = response.optJSONArray("operations");
                    // Operations are read with optString, which does not throw, so this part sits
                    // outside the try.
                    if (operationArray != null) {
                        int length = operationArray.length();
                        for (int i = 0; i < length; i++) {
                            operations.add(operationArray.optString(i));
                        }
                    }

                    try {
                        JSONArray jsonArray = response.optJSONArray("items");
                        if (jsonArray != null) {
                            // The whole items array is converted in one call, with Gson's
                            // TypeToken carrying the List<ContactModel> type; a null result leaves
                            // the list empty.
                            List<ContactModel> list = Convert.fromJson(jsonArray.toString(), new TypeToken<List<ContactModel>>(){}.getType());
                            if(list != null) contactModels.addAll(list);
                        }
                        // Arguments are contacts, then operations. If parsing throws, the error is
                        // logged and reported through onError.
                        callback.onResult(contactModels, operations);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                    }
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }

    /**
     * 新建联系人前置信息
     *
     * @param context
     * @param customerId
     * @param callback
     */
    public static void getCreatePreInfo(Context context,
                                        long customerId,
                                        @NonNull final OnContactApiCallback callback) {
        Map<String, String> param = new HashMap<>();
        // customerId 0 sends no customerId parameter; any other value is sent as text.
        if (customerId != 0) {
            param.put("customerId", String.valueOf(customerId));
        }
        PelvaraRestClient.get(context, "crm/contact/create/pre", param, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                if (errMsg != null) {
                    callback.onError(errMsg);
                } else {
                    int isCreate = response.optInt("isCreate", 0);
                    // Any nonzero isCreate grants creation; a missing key defaults to 0 and so
                    // denies it.
                    boolean hasPermission = isCreate != 0;
                    if (hasPermission) {
                        String fieldView = response.optString("customFieldView");
                        JSONObject fieldRuleObj = response.optJSONObject("fieldRule");
                        String fieldRules = "";
                        if (fieldRuleObj != null) {
                            // fieldRules is the raw text of items, or "" when fieldRule is absent;
                            // the caller parses both strings.
                            fieldRules = fieldRuleObj.optString("items");
                        }
                        callback.onResult(fieldView, fieldRules);
                    } else {
                        // On denial, the server's message goes to onError; optString yields "" if
                        // message is absent.
                        callback.onError(response.optString("message"));
                    }
                }
            }
        });
    }

    /**
     * 根据过滤条件获取联系人
     * @param context
     * @param filterCondition
     * @param callback
     */
    public static void getFilteredContacts(Context context, CrmFilterCondition filterCondition, String type, int offset, int limit, final CrmApiCallback callback){
        JSONObject param = FilterUtils.toJsonObject(filterCondition);
        JsonHelp.putObject(param, "type", type);
        JsonHelp.putInt(param, "offset", offset);
        JsonHelp.putInt(param, "limit", limit);
        PelvaraRestClient.post(context, "contact/filter/my", null, String.valueOf(param), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                if (errMsg != null) {
                    if (callback != null) {
                        callback.onFailure(errMsg);
                    }
                } else {
                    List<ContactModel> contactModelList = new ArrayList<>();
                    try {
                        // A missing or non-array items key throws JSONException, which is logged,
                        // and onSuccess still receives an empty list.
                        List<ContactModel> models = Convert.fromJson(response.getJSONArray("items").toString(), new TypeToken<List<ContactModel>>(){}.getType());
                        if(models != null) contactModelList.addAll(models);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onSuccess(contactModelList);
                    }
                }
            }
        });
    }

    /**
     * 根据过滤条件获取联系人
     * @param context
     * @param filterCondition
     * @param callback
     */
    public static void searchSubordinateContacts(Context context, CrmFilterCondition filterCondition, String type, int offset, int limit, final CrmApiCallback callback){
        // Same body fields as getFilteredContacts, but put directly and sent through the request
        // builder instead of the IHttpResult API.
        JSONObject params = FilterUtils.toJsonObject(filterCondition);
        try {
            params.put("type",type);
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The builder's typed callback delivers an already parsed response, so no JSON is read by
        // hand here.
        PelvaraRestClient.postRequest("crm/contact/search/my/sub")
                .setTag(context)
                .setJsonBody(params.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ContactModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContactModel>> listWbgResponse) {
                        // A null response or null data is reported as a parse failure; otherwise
                        // data.items is passed on as it is.
                        if(listWbgResponse == null || listWbgResponse.data == null){
                            callback.onFailure("数据解析出错");
                        }
                        else{
                            callback.onSuccess(listWbgResponse.data.items);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        // Only the message reaches the caller; the error code is dropped.
                        callback.onFailure(message);
                    }
                });
    }
}
