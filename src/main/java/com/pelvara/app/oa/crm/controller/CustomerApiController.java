/*
 * Static calls that build request bodies or query parameters for customer endpoints, send them
 * through PelvaraRestClient, turn the replies into models with org.json, Gson and Convert, and
 * report back through CustomerApiCallback (one call uses CrmApiCallback instead). Most calls use
 * the post/get style with an IHttpResult whose error string, when non-empty, ends handling with
 * onError; the view-list and pre-create calls use the getRequest/enqueue style with a typed
 * WbgResponseCallback. The three "my customers" list calls funnel into one private method that
 * differs only by a category string. Create and update share the same field mapping, and the
 * pre-create and view-list calls share addDefaultView, which fillCustomFieldViews runs before it
 * binds fields to views. No state is kept between calls; the value -2 marks "no view" both in
 * request builders and in the synthetic default view.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.model.CustomerCheckingModel;
import com.pelvara.app.oa.crm.model.CustomerDetailModel;
import com.pelvara.app.oa.crm.model.CustomerDictResponseModel;
import com.pelvara.app.oa.crm.model.CustomerDistributionModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerPreModel;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.SearchCustomerCondition;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.model.ViewModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmMapUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户api
 */
public class CustomerApiController {

    /**
     * 获取所有客户
     */
    public static void listAllCustomers(final Context mContext, final CrmFilterCondition filterCondition,
                          int start, int limit, final CustomerApiCallback callback) {
        // Passes the fixed category "ALL"; the three public list calls differ only in this string,
        // which ends up under the "category" key of the request body.
        listCustomersByCategory(mContext, filterCondition, "ALL", start, limit, callback);
    }

    /**
     * Same request as listAllCustomers but with category "OWNED"; offset and limit are written
     * into the body unchanged for paging.
     */
    public static void listOwnedCustomers(final Context mContext, final CrmFilterCondition mFilterCondition,
                         int offset, int limit, final CustomerApiCallback callback) {
        // The filter condition object is handed through untouched; all JSON building happens in
        // listCustomersByCategory.
        listCustomersByCategory(mContext, mFilterCondition, "OWNED", offset, limit, callback);
    }

    /**
     * Same request as listAllCustomers but with category "JOINT"; the result arrives as a single
     * List<CustomerModel> argument to onSuccess.
     */
    public static void listJointCustomers(final Context mContext, final CrmFilterCondition mFilterCondition,
                         int offset, int limit, final CustomerApiCallback callback) {
        listCustomersByCategory(mContext, mFilterCondition, "JOINT", offset, limit, callback);
    }

    /**
     * 按分类(全部/负责/共享)筛选我的客户列表
     */

    private static void listCustomersByCategory(final Context mContext, final CrmFilterCondition mFilterCondition,
                                                String category, int offset, int limit,
                                                final CustomerApiCallback callback) {
        // The filter is converted first and the category and paging keys are added to that same
        // object afterwards, so any key of the same name that FilterUtils produced is replaced by
        // these puts.
        JSONObject jsonObject = FilterUtils.toJsonObject(mFilterCondition);
        // If a put fails the exception is only logged and the request is still sent with whatever
        // keys were already in the object.
        try {
            jsonObject.put("category", category);
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body is posted as a JSON string, and the null argument means no query parameters are
        // sent.
        String url = "customer/web/filter/my";
        // The callback gets either a non-empty error or the parsed result; the list and paging
        // arguments are not read by this method.
        PelvaraRestClient.post(mContext, url, null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {

                // ******************** 统一的失败回调

                if (!TextUtils.isEmpty(error)) {
                    // A non-empty error ends handling here, so the caller gets only the message
                    // and no data.
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }

                // ******************** 解析数据

                List<CustomerModel> customerList = new ArrayList<>();

                // A null result and an items key that is missing or unparsable both reach
                // onSuccess with an empty list. To the caller they look like an empty page.
                if (result == null) {
                    if (callback != null) {
                        callback.onSuccess(customerList);
                    }
                    return;
                }

                try {
                    // getJSONArray throws when "items" is missing or is not an array; the catch
                    // below only logs it, and control still reaches onSuccess with the empty list.
                    JSONArray jsonArray = result.getJSONArray("items");
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                    // CustomerModel elements instead of generic maps.
                    Gson gson = new Gson();
                    List<CustomerModel> newCustomerList = gson.fromJson(jsonArray.toString(),
                            new TypeToken<List<CustomerModel>>() {
                            }.getType());
                    // Results are copied into customerList, so onSuccess always receives the same
                    // non-null list even when Gson returns nothing.
                    if (newCustomerList != null) {
                        customerList.addAll(newCustomerList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onSuccess(customerList);
                }
            }

        });
    }


    /**
     * 获取客户下属列表
     */
    public static void listSubordinateCustomers(final Context mContext, final CrmFilterCondition filterCondition,
                          int offset, int limit, final CustomerApiCallback callback) {
        // The body and the parsing match listCustomersByCategory except that no category key is
        // added and the request goes to the subordinate endpoint.
        JSONObject jsonObject = FilterUtils.toJsonObject(filterCondition);
        try {
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The paging keys come after the filter keys, so offset and limit here replace any keys of
        // the same name from the filter.
        String url = "customer/web/filter/sub";
        PelvaraRestClient.post(mContext, url, null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }

                // ******************** 解析数据

                List<CustomerModel> customerList = new ArrayList<>();

                if (result == null) {
                    // Unlike listCustomersByCategory, the success paths here call the callback
                    // without a null check, so a callback must always be supplied.
                    callback.onSuccess(customerList);
                    return;
                }

                try {
                    // A missing or non-array "items" key is logged and falls through to onSuccess
                    // with an empty list, the same as a null result.
                    JSONArray jsonArray = result.getJSONArray("items");
                    Gson gson = new Gson();
                    List<CustomerModel> newCustomerList = gson.fromJson(jsonArray.toString(),
                            new TypeToken<List<CustomerModel>>() {
                            }.getType());
                    if (newCustomerList != null) {
                        customerList.addAll(newCustomerList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.onSuccess(customerList);
            }
        });

    }


    /**
     * 创建客户
     */
    public static void createCustomer(final Context mContext, CustomerModel customerModel, List<ContactModel> contacts, List<ContactModel> newContacts,
                          int viewId, final CustomerApiCallback callback) {
        // The body is built before the request is sent; with a null customerModel the builder
        // returns an empty object and "{}" is still posted.
        JSONObject jsonObject = buildCreateCustomerJson(customerModel, contacts, newContacts, viewId);
        String url = "customer/create";
        // On success the reply is expected to hold the new customer's id under "data".
        PelvaraRestClient.post(mContext, url, null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }
                // optLong falls back to 0 when "data" is absent or not a number, so the caller
                // receives 0 as the id in that case.
                long customerId = result.optLong("data", 0);
                if (callback != null) {
                    // onSuccess carries one argument, the new customer's id as a long.
                    callback.onSuccess(customerId);
                }
            }
        });
    }

    /**
     * 添加新客户
     *
     * @param customerModel 客户对象
     * @param contacts      现有联系人
     * @param newContacts   新建联系人
     */
    private static JSONObject buildCreateCustomerJson(CustomerModel customerModel, List<ContactModel> contacts, List<ContactModel> newContacts,
                                                      int viewId) {
        // The object is created before the null check, so a null model yields an empty object
        // rather than null.
        JSONObject jsonObject = new JSONObject();
        if (customerModel == null) {
            return jsonObject;
        }

        try {
            // 传-2不传， 传viewId其他情况， 默认不传
            if (viewId != -2) {
                // For example viewId 3 writes "viewId":3 and -2 leaves the key out, while any
                // other value, including -1, is sent as it is.
                jsonObject.put("viewId", viewId);
            }
            // These values are put without checks; org.json's put with a null value removes the
            // key, so a null getter result leaves that key out of the body instead of sending JSON
            // null.
            jsonObject.put("phone", customerModel.getPhone()); // 电话
            jsonObject.put("qq", customerModel.getQq()); // QQ
            jsonObject.put("weChat", customerModel.getWeChat()); // 微信
            jsonObject.put("fax", customerModel.getFax()); // 传真
            jsonObject.put("address", customerModel.getAddress()); // 详细地址
            jsonObject.put("url", customerModel.getUrl()); // 公司网址
            jsonObject.put("zipcode", customerModel.getZipcode()); // 邮政编码
            jsonObject.put("description", customerModel.getDescription()); // 客户描述
            jsonObject.put("name", customerModel.getName()); // 客户名字
            // Unlike buildUpdateCustomerJson, the four dictionary ids are always written here,
            // including when they are 0.
            jsonObject.put("level", customerModel.getLevel()); // 客户级别
            jsonObject.put("source", customerModel.getSource()); // 客户来源
            jsonObject.put("category", customerModel.getCategory()); // 客户分类
            jsonObject.put("status", customerModel.getStatus()); // 客户状态
            // Location keys are only written when CrmMapUtils.hasProvinceOrCity accepts the POI;
            // normalizeMunicipality gets the model's own PoiData instance, and province, city and
            // district are read only after it returns.
            if (CrmMapUtils.hasProvinceOrCity(customerModel.getPoiData())) {
                PoiData poiData = customerModel.getPoiData();
                CrmMapUtils.normalizeMunicipality(poiData);
                jsonObject.put("poiProvince", poiData.province);
                jsonObject.put("poiCity", poiData.city); // 客户城市
                jsonObject.put("poiDistrict", poiData.district); // 客户区域
                double latitude = poiData.latitude;//纬度
                double longitude = poiData.longitude;//经度
                String addressDetail = poiData.addressDetail;//具体地址名称
                // Both coordinates must be non-zero and a place name present; e.g. latitude 31.23
                // with longitude 0.0 sends neither "coordinate" nor "place". The "lat,lng" text
                // format is the same one that getCustomerDetail and getCustomerView split back
                // apart.
                if (latitude != 0.0 && longitude != 0.0 && !TextUtils.isEmpty(addressDetail)) {
                    jsonObject.put("coordinate", latitude + "," + longitude); // 定位坐标
                    jsonObject.put("place", addressDetail); // 位置详细
                }
            }
            // attachments is put as the object the field holds, whereas newAttachments is
            // serialized by Convert and then parsed back into a JSONArray so that it nests as a
            // real array rather than as a quoted string.
            if (customerModel.attachments != null) {
                jsonObject.put("attachments", customerModel.attachments); // 附件字段,可空
            }
            if (customerModel.newAttachments != null) {
                jsonObject.put("newAttachments", JSONUtils.parseJSONArray(Convert.toJson(customerModel.newAttachments)));
            }
            // 附加字段
            List<CrmCustomFieldModel> customFields = customerModel.getCrmCustomFieldModels();
            // Each custom field becomes one object with id and type, and the value depends on the
            // type; a null field list still sends an empty array.
            JSONArray customValueItemList = new JSONArray();
            if (customFields != null) {
                for (CrmCustomFieldModel field : customFields) {
                    JSONObject object = new JSONObject();
                    // 类型 1、4、7 直接提交 value，其余类型提交选中项的 id
                    if (field.type == 1 || field.type == 4 ||
                            field.type == 7) {
                        object.put("id", field.id);
                        object.put("type", field.type);
                        object.put("value", field.value);
                    } else {
                        object.put("id", field.id);
                        object.put("type", field.type);
                        // For types other than 1, 4 and 7, field.optionList is dereferenced
                        // without a check, so it must be set; an empty or null selection leaves
                        // the object with only id and type.
                        if (field.optionList.selectedItemList != null && field.optionList.selectedItemList.size() > 0) {
                            StringBuilder itemIdBuilder = new StringBuilder();
                            for (DictItem value : field.optionList.selectedItemList) {
                                itemIdBuilder.append(value.getId());
                                itemIdBuilder.append(",");
                            }
                            // Drops the trailing comma; e.g. selected items with ids 12 and 15
                            // build "12,15," and become "12,15". The length is at least 1 here
                            // because the list was checked to be non-empty.
                            itemIdBuilder.deleteCharAt(itemIdBuilder.length() - 1);
                            object.put("value", itemIdBuilder.toString());
                        }
                    }
                    customValueItemList.put(object);
                }
            }
            // The array is wrapped one level deep, giving
            // {"customValueList":{"customValueItemList":[...]}}.
            JSONObject fieldItemList = new JSONObject();
            fieldItemList.put("customValueItemList", customValueItemList);
            jsonObject.put("customValueList", fieldItemList); // 客户自定义字段

            // 新建联系人
            JSONArray contactArr = new JSONArray();
            // New contacts are sent in full through ContactApiController.buildContactJson, while
            // existing contacts below are sent by id only; both keys are always written, as empty
            // arrays when ArrayUtils.isNotEmpty rejects the list.
            if (ArrayUtils.isNotEmpty(newContacts)) {
                for (ContactModel contactModel : newContacts) {
                    contactArr.put(ContactApiController.buildContactJson(contactModel));
                }
            }
            jsonObject.put("newContacts", contactArr);

            // 现有联系人
            JSONArray ownedContactsArr = new JSONArray();
            if (ArrayUtils.isNotEmpty(contacts)) {
                for (ContactModel contactModel : contacts) {
                    ownedContactsArr.put(contactModel.getId());
                }
            }
            jsonObject.put("ownedContacts", ownedContactsArr);

        } catch (JSONException e) {
            // A failed put stops filling at that point; the keys added so far stay, and the partly
            // filled object is returned and posted.
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * The id goes into the path, e.g. id 1024 gives "customer/1024/update"; getId is called on
     * customerModel here, so it must be non-null even though the builder checks for null.
     * onSuccess takes no arguments.
     */
    public static void updateCustomer(final Context mContext, CustomerModel customerModel, int viewId, final CustomerApiCallback callback) {
        JSONObject jsonObject = buildUpdateCustomerJson(customerModel, viewId);
        String url = String.format("customer/%s/update", customerModel.getId());
        PelvaraRestClient.post(mContext, url, null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 编辑客户构建json
     *
     * @param customerModel 客户对象
     * @param viewId        传-2不传， 传viewId其他情况， 默认不传
     * @return
     */
    private static JSONObject buildUpdateCustomerJson(CustomerModel customerModel, int viewId) {
        // Mirrors buildCreateCustomerJson except that the dictionary ids are skipped when 0 and no
        // contact keys are written.
        JSONObject jsonObject = new JSONObject();
        if (customerModel == null) {
            return jsonObject;
        }

        try {
            // 传-2不传， 传viewId其他情况， 默认不传
            if (viewId != -2) {
                jsonObject.put("viewId", viewId);
            }

            jsonObject.put("phone", customerModel.getPhone()); // 电话
            jsonObject.put("qq", customerModel.getQq()); // QQ
            jsonObject.put("weChat", customerModel.getWeChat()); // 微信
            jsonObject.put("fax", customerModel.getFax()); // 传真
            jsonObject.put("address", customerModel.getAddress()); // 详细地址
            jsonObject.put("url", customerModel.getUrl()); // 公司网址
            jsonObject.put("zipcode", customerModel.getZipcode()); // 邮政编码
            jsonObject.put("description", customerModel.getDescription()); // 客户描述
            jsonObject.put("name", customerModel.getName()); // 客户名字
            // A value of 0 is never sent for level, source, category or status; e.g. level 0 with
            // source 3 writes only "source":3.
            if (customerModel.getLevel() != 0) {
                jsonObject.put("level", customerModel.getLevel()); // 客户级别
            }
            if (customerModel.getSource() != 0) {
                jsonObject.put("source", customerModel.getSource()); // 客户来源
            }
            if (customerModel.getCategory() != 0) {
                jsonObject.put("category", customerModel.getCategory()); // 客户分类
            }
            if (customerModel.getStatus() != 0) {
                jsonObject.put("status", customerModel.getStatus()); // 客户状态
            }
            // Uses the same location gate and coordinate rule as the create body, including the
            // in-place normalizeMunicipality call on the model's PoiData.
            if (CrmMapUtils.hasProvinceOrCity(customerModel.getPoiData())) {
                PoiData poiData = customerModel.getPoiData();
                CrmMapUtils.normalizeMunicipality(poiData);
                jsonObject.put("poiProvince", poiData.province);
                jsonObject.put("poiCity", poiData.city); // 客户城市
                jsonObject.put("poiDistrict", poiData.district); // 客户区域
                double latitude = poiData.latitude;//纬度
                double longitude = poiData.longitude;//经度
                String addressDetail = poiData.addressDetail;//具体地址名称
                if (latitude != 0.0 && longitude != 0.0 && !TextUtils.isEmpty(addressDetail)) {
                    jsonObject.put("coordinate", latitude + "," + longitude); // 定位坐标
                    jsonObject.put("place", addressDetail); // 位置详细
                }
            }
            if (customerModel.attachments != null) {
                jsonObject.put("attachments", customerModel.attachments); // 附件字段,可空
            }
            if (customerModel.newAttachments != null) {
                jsonObject.put("newAttachments", JSONUtils.parseJSONArray(Convert.toJson(customerModel.newAttachments)));
            }
            // 附加字段
            List<CrmCustomFieldModel> customFields = customerModel.getCrmCustomFieldModels();
            JSONArray customValueItemList = new JSONArray();
            if (customFields != null) {
                for (CrmCustomFieldModel field : customFields) {
                    JSONObject object = new JSONObject();
                    // 类型 1、4、7 直接提交 value，其余类型提交选中项的 id
                    if (field.type == 1 || field.type == 4 ||
                            field.type == 7) {
                        object.put("id", field.id);
                        object.put("type", field.type);
                        object.put("value", field.value);
                    } else {
                        object.put("id", field.id);
                        object.put("type", field.type);
                        // As in the create body, non-value types need optionList to be set; the
                        // selected ids are joined into a comma list with the last comma removed.
                        if (field.optionList.selectedItemList != null && field.optionList.selectedItemList.size() > 0) {
                            StringBuilder itemIdBuilder = new StringBuilder();
                            for (DictItem value : field.optionList.selectedItemList) {
                                itemIdBuilder.append(value.getId());
                                itemIdBuilder.append(",");
                            }
                            itemIdBuilder.deleteCharAt(itemIdBuilder.length() - 1);
                            object.put("value", itemIdBuilder.toString());
                        }
                    }
                    customValueItemList.put(object);
                }
            }
            JSONObject fieldItemList = new JSONObject();
            fieldItemList.put("customValueItemList", customValueItemList);
            jsonObject.put("customValueList", fieldItemList); // 客户自定义字段
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * 客户重命名
     */
    public static void renameCustomer(final Context mContext, long customerId, String name, final CustomerApiCallback callback) {
        // The body holds only the name key, and it is posted to the same update path as
        // updateCustomer; e.g. id 77 gives "customer/77/update".
        JSONObject jsonObject = new JSONObject();
        JsonHelp.putObject(jsonObject, "name", name);
        String url = String.format("customer/%s/update", customerId);
        PelvaraRestClient.post(mContext, url, null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }
                // Rename success reports no data; the caller already holds the new name.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }


    /**
     * 客户详情
     */
    public static void getCustomerDetail(final Context context, long customerId, @NonNull final CustomerApiCallback callback) {
        // A plain GET on the customer path with no query parameters; the callback is marked
        // NonNull and is called without checks.
        String url = String.format("customer/%s", customerId);
        PelvaraRestClient.get(context, url, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }
                CustomerDetailModel customerDetailModel = null;
                String message = "";
                try {
                    // Without an "item" key the model stays null, while the operations and message
                    // handling below still run.
                    if (result.has("item")) {
                        JSONObject jsonObject = result.getJSONObject("item");
                        customerDetailModel = Convert.fromJson(jsonObject.toString(), CustomerDetailModel.class);
                        // The coordinate text is split on the comma, and only exactly two parts
                        // build a PoiData; e.g. "30.5,114.3" gives latitude 30.5 and longitude
                        // 114.3, while "30.5" or "" leaves poiData as Convert produced it.
                        if (jsonObject.has("coordinate") && customerDetailModel != null) {
                            String poiData = jsonObject.optString("coordinate");
                            String[] latLong = poiData.split(",");
                            if (latLong.length == 2) {//纬度，经度
                                PoiData poiData1 = new PoiData();
                                poiData1.latitude = StringUtils.toDouble(latLong[0]);//纬度
                                poiData1.longitude = StringUtils.toDouble(latLong[1]);//经度
                                // The place name is only set when coordinates parsed, so a place
                                // without a valid coordinate is not attached here.
                                if (jsonObject.has("place")) {
                                    poiData1.addressDetail = jsonObject.optString("place");//具体地址名称
                                }
                                customerDetailModel.poiData = poiData1;
                            }
                        }
                    }

                    List<String> operations = new ArrayList<>();
                    // Operations are attached only when the item was parsed into a model. Without
                    // an item, onSuccess receives a null model and the message.
                    if (customerDetailModel != null && result.has("operations")) {
                        JSONArray opsJsonArr = result.getJSONArray("operations");
                        for (int i = 0; i < opsJsonArr.length(); i++) {
                            String operation = opsJsonArr.getString(i);
                            operations.add(operation);
                        }
                        customerDetailModel.operations = operations;
                    }

                    // message stays "" when the key is absent, so onSuccess always receives a
                    // non-null message.
                    if (result.has("message")) {
                        message = result.getString("message");
                    }
                    callback.onSuccess(customerDetailModel, message);
                } catch (JSONException e) {
                    // A JSONException in this block, for example a non-string entry in operations,
                    // replaces onSuccess with onError and a fixed parse-error text.
                    e.printStackTrace();
                    callback.onError("数据解析出错");
                }
            }
        });
    }


    /**
     * 获取客户视图列表
     */
    public static void getCustomerViewList(final Context mContext, final CustomerApiCallback callback) {
        // Uses the typed request API: the generic type of the callback decides how response.data
        // is deserialized, and setTag attaches the context to the request.
        String url = "crm/view/customer/view/my";
        PelvaraRestClient.getRequest(url)
                .setTag(mContext)
                .enqueue(new WbgResponseCallback<WbgResponse<List<ViewModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<ViewModel>> response) {
                        List<ViewModel> viewList = response.data;
                        // A null list becomes an empty list, so addDefaultView and the caller
                        // always get a list; with zero or one view addDefaultView inserts nothing.
                        if (viewList == null) {
                            viewList = new ArrayList<>();
                        }
                        addDefaultView(viewList);
                        callback.onSuccess(viewList);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // Only the message is forwarded; errorCode is dropped.
                        callback.onError(errorMsg);
                    }
                });
    }


    /**
     * 获取客户字段配置信息和字段权限
     * 获取客户详情
     *
     * @param mContext
     * @param customerId
     * @param viewId     传-2不传， 传viewId其他情况， 默认不传
     */
    public static void getCustomerView(final Context mContext, final long customerId, final int viewId, final CustomerApiCallback callback) {
        // With viewId -2 the params map stays null and no query is sent; otherwise e.g. viewId 4
        // becomes the query parameter viewId=4.
        Map<String, String> params = null;
        if (viewId != -2) {
            params = new HashMap<>();
            params.put("viewId", String.valueOf(viewId));
        }

        String url = String.format("customer/%s/view", customerId);
        PelvaraRestClient.get(mContext, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }

                CustomerModel customerModel = null;
                List<String> operations = new ArrayList<>();
                List<FieldRule> fieldRules = new ArrayList<>();
                String message = null;
                int code = 0;
                try {
                    // Operations are read first because the customer is only built when they
                    // contain "CUSTOMER_ACCESS"; a missing array leaves the list empty.
                    JSONArray opsArray = result.optJSONArray("operations");
                    if (opsArray != null) {
                        for (int i = 0; i < opsArray.length(); i++) {
                            String op = opsArray.optString(i);
                            operations.add(op);
                        }
                    }
                    // optInt and optString give 0 and "" when code or message is missing, so
                    // neither is null at onSuccess when the block completes.
                    code = result.optInt("code");
                    message = result.optString("message");

                    JSONObject itemJsonObj = result.optJSONObject("item");

                    // The customer is built only when the operations grant "CUSTOMER_ACCESS" and
                    // an item is present. Otherwise customerModel stays null, but onSuccess still
                    // fires with the operations, field rules, message and code, so callers must
                    // accept a null model. Argument order is model, operations, fieldRules,
                    // message, code.
                    if (operations.contains("CUSTOMER_ACCESS") && itemJsonObj != null) {
                        customerModel = new CustomerModel();
                        // Fields are copied one by one with opt getters, so missing keys become 0
                        // or "" rather than null.
                        customerModel.setId(itemJsonObj.optLong("id"));
                        customerModel.setName(itemJsonObj.optString("name"));
                        customerModel.setStatus(itemJsonObj.optInt("status"));
                        customerModel.setSource(itemJsonObj.optInt("source"));
                        customerModel.setCategory(itemJsonObj.optInt("category"));
                        customerModel.setLevel(itemJsonObj.optInt("level"));
                        // The timestamps are read as text and converted with StringUtils.toLong,
                        // so the value is read as a string whether it was sent as a number or as a
                        // string.
                        customerModel.createdAt = StringUtils.toLong(itemJsonObj.optString("createdAt"));
                        customerModel.updatedAt = StringUtils.toLong(itemJsonObj.optString("updatedAt"));
                        customerModel.setPhone(itemJsonObj.optString("phone")); // 电话
                        customerModel.setQq(itemJsonObj.optString("qq")); // QQ
                        customerModel.setWeChat(itemJsonObj.optString("weChat")); // 微信
                        customerModel.setFax(itemJsonObj.optString("fax")); // 传真
                        customerModel.setAddress(itemJsonObj.optString("address")); //详细地址
                        customerModel.setUrl(itemJsonObj.optString("url")); //公司网址
                        customerModel.setZipcode(itemJsonObj.optString("zipcode")); // 邮政编码
                        customerModel.setDescription(itemJsonObj.optString("description")); //客户描述
                        JSONObject createdJson = itemJsonObj.optJSONObject("createdByIdInfo");
                        if (createdJson != null) {
                            // The creator is only set when createdByIdInfo is an object; it is
                            // deserialized through a TypeToken of UserMeta.
                            customerModel.createdByIdInfo = Convert.fromJson(String.valueOf(createdJson),
                                    new TypeToken<UserMeta>() {
                                    }.getType());
                        }
                        // Same "lat,lng" split as getCustomerDetail: only two parts produce a
                        // PoiData, and the place is attached only in that case.
                        if (itemJsonObj.has("coordinate")) {
                            String poiData = itemJsonObj.optString("coordinate");
                            String[] latLong = poiData.split(",");
                            if (latLong.length == 2) {//纬度，经度
                                PoiData poiData1 = new PoiData();
                                double latitude = StringUtils.toDouble(latLong[0]);//纬度
                                double longitude = StringUtils.toDouble(latLong[1]);//经度
                                poiData1.latitude = latitude;
                                poiData1.longitude = longitude;
                                if (itemJsonObj.has("place")) {
                                    poiData1.addressDetail = itemJsonObj.optString("place");//具体地址名称
                                }
                                customerModel.setPoiData(poiData1);
                            }
                        }
                        if (itemJsonObj.has("attachments")) {
                            // attachments is kept as raw text, matching how the request builders
                            // put the field back.
                            customerModel.attachments = itemJsonObj.optString("attachments"); // 附件地址
                        }
                        if (itemJsonObj.has("newAttachments")) {
                            // getJSONArray throws when the key holds something other than an
                            // array; the catch below logs it, and the model keeps only the fields
                            // set before this point.
                            JSONArray newAttachmentsArray = itemJsonObj.getJSONArray("newAttachments");
                            if (newAttachmentsArray != null && newAttachmentsArray.length() > 0) {
                                Type newAttachmentsType = new TypeToken<List<CommonFileModel>>() {
                                }.getType();
                                customerModel.newAttachments = Convert.fromJson(newAttachmentsArray.toString(), newAttachmentsType);
                            }
                        }
                        // Custom fields are built from two strings, customFieldList and
                        // customField; optString passes "" for a missing key.
                        customerModel.setCrmCustomFieldModels(CrmCustomFieldController.parseCustomFields(itemJsonObj.optString(
                                "customFieldList"), itemJsonObj.optString("customField")));
                    }

                    JSONObject fieldRuleObj = result.optJSONObject("fieldRule");
                    if (fieldRuleObj != null) {
                        JSONArray jsonArray = fieldRuleObj.optJSONArray("items");
                        // String.valueOf turns a missing items array into the text "null", and
                        // that text is what parseFieldRules receives.
                        fieldRules = CrmCustomFieldController.parseFieldRules(String.valueOf(jsonArray));
                    }
                } catch (JSONException e) {
                    // A JSONException only cuts parsing short; onSuccess below still fires with
                    // whatever model, operations and rules were built so far.
                    e.printStackTrace();
                }
                if (callback != null) {
                    // onSuccess gets five arguments in the fixed order model, operations,
                    // fieldRules, message, code, and the model may be null.
                    callback.onSuccess(customerModel, operations, fieldRules, message, code);
                }
            }
        });
    }


    /**
     * 客户创建预处理
     */
    public static void preCreateCustomer(final Context mContext, final CustomerApiCallback callback) {
        // Fetches what the create form needs: the permission flag, field definitions, field rules
        // and the view list, all in one CustomerPreModel.
        String url = "customer/create/pre";
        PelvaraRestClient.getRequest(url)
                .setTag(mContext)
                .enqueue(new WbgResponseCallback<WbgResponse<CustomerPreModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<CustomerPreModel> response) {
                        CustomerPreModel customerPreModel = response.data;
                        // Null data is reported as a parse error. isCreateCustomer 0 means
                        // creation is refused, and the server message goes to onError. Only the
                        // remaining case binds fields to views before onSuccess.
                        if (customerPreModel == null) {
                            callback.onError("数据解析出错");
                        } else if (customerPreModel.isCreateCustomer == 0) {
                            callback.onError(customerPreModel.message);
                        } else {
                            // fillCustomFieldViews changes the view list inside customerPreModel,
                            // so the caller receives views that already carry their fields.
                            fillCustomFieldViews(customerPreModel);
                            callback.onSuccess(customerPreModel);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorMsg);
                    }
                });
    }


    /**
     * 填充客户字段和视图列表对应字段
     *
     * @param customerPreModel
     */
    private static void fillCustomFieldViews(@NonNull CustomerPreModel customerPreModel) {
        // Both lists must be non-empty; otherwise the method returns before the default view is
        // added or any field is bound.
        List<CrmCustomFieldModel> customFieldItems = customerPreModel.customFieldView;
        List<ViewModel> viewModels = customerPreModel.viewList;

        if (!ArrayUtils.isNotEmpty(customFieldItems)) {
            return;
        }

        if (!ArrayUtils.isNotEmpty(viewModels)) {
            return;
        }

        // 增加全部视图
        addDefaultView(viewModels);

        // 视图绑定数据
        SparseArray<CrmCustomFieldModel> fieldSparseArray = new SparseArray<>();
        // Indexes the fields by id for lookup; if two fields share an id, the later one replaces
        // the earlier.
        for (CrmCustomFieldModel field :
                customFieldItems) {
            fieldSparseArray.put(field.id, field);
        }

        for (ViewModel model : viewModels) {
            // The -2 view is the one addDefaultView inserts; it gets every field plus the rule
            // items, so customerPreModel.fieldRule must be non-null when such a view is present.
            if (model.viewId == -2) {
                model.fieldRule = customerPreModel.fieldRule.items;
                model.customFieldList = customFieldItems;
                continue;
            }

            // Views with no customField entries keep their customFieldList as it was.
            if (!ArrayUtils.isNotEmpty(model.customField)) {
                continue;
            }

            // customFieldList 可能为 null
            for (ViewModel.CustomField customField : model.customField) {
                // The list is created only when needed, and matches are appended to any entries it
                // already holds, in the order of the view's customField entries.
                if (model.customFieldList == null) {
                    model.customFieldList = new ArrayList<>();
                }
                // Ids with no matching field are skipped; e.g. view entries for fields 3 and 9
                // with only field 3 defined give a list holding field 3 alone.
                CrmCustomFieldModel matchFieldItem = fieldSparseArray.get(customField.fieldId);
                if (matchFieldItem != null) {
                    model.customFieldList.add(matchFieldItem);
                }
            }

        }

    }

    /**
     * 视图列表增加全部视图
     */
    private static void addDefaultView(List<ViewModel> viewModels) {
        // 已有 viewId 为 -1 的视图时不增加全部视图
        boolean isDefaultView = false;
        // Looks for a view with id -1; finding one blocks the insertion, while an existing -2 view
        // does not.
        for (ViewModel viewModel : viewModels) {
            if (viewModel.viewId == -1) {
                isDefaultView = true;
                break;
            }
        }
        // Inserts at index 0 only when there are at least two views and none has id -1; e.g. views
        // [5, 8] become [-2, 5, 8], while [5] or [-1, 5] stay unchanged. The list passed in must
        // be modifiable.
        if (!isDefaultView && viewModels.size() > 1) {
            ViewModel defaultModel = new ViewModel();
            // -2 is the same value the request builders treat as "send no viewId" and
            // fillCustomFieldViews treats as the all-fields view.
            defaultModel.viewId = -2;
            defaultModel.viewName = "全部视图";
            viewModels.add(0, defaultModel);
        }
    }


    /**
     * 公海
     */
    public static void getCustomerPoolRule(Context context, final CustomerApiCallback callback) {
        // Loads the pool rules; result is dereferenced without a null check on the success path.
        String url = "crm/customer/rule/feed";
        PelvaraRestClient.get(context, url, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }

                // customFieldItems is passed on as a raw JSONArray and is null when the key is
                // missing.
                JSONArray customFieldItems = result.optJSONArray("customFieldItems");
                // A missing fieldItems array reaches Convert as the text "null"; a null result is
                // replaced by an empty list below.
                List<FieldRule> fieldItems = Convert.fromJson(String.valueOf(result.optJSONArray("fieldItems")),
                        new TypeToken<List<FieldRule>>() {
                        }.getType());
                if (fieldItems == null) {
                    fieldItems = new ArrayList<>();
                }

                int isRetentionFall = result.optInt("isRetentionFall", 0);
                int isRetentionFallComment = result.optInt("isRetentionFallComment", 0);

                // Four arguments in order: raw custom field array, field rule list, and the two
                // flags, which default to 0 when absent.
                callback.onSuccess(customFieldItems, fieldItems, isRetentionFall, isRetentionFallComment);
                return;
            }

        });
    }


    /**
     * 模糊查询重复性查询客户
     */
    public static void checkExistingCustomers(Context mContext, String term, int offset, int limit, final CustomerApiCallback callback) {
        // The search term and paging are the whole body; a null term makes put remove the key, so
        // the body then holds only paging.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("term", term); // 搜索词
            jsonObject.put("offset", offset); // 分页参数
            jsonObject.put("limit", limit); // 分页参数
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "crm/customer/feed/exist";
        PelvaraRestClient.post(mContext, url, null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }

                try {
                    // A missing items key throws, and the caller gets the fixed parse-error text
                    // instead of a list.
                    JSONArray itemList = result.getJSONArray("items");
                    Type listType = new TypeToken<List<CustomerCheckingModel>>() {
                    }.getType();
                    // The converted list is passed on as it is, without an empty-list fallback.
                    List<CustomerCheckingModel> customerList = Convert.fromJson(itemList.toString(), listType);
                    callback.onSuccess(customerList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("数据解析出错");
                }
            }

        });
    }


    /**
     * 获取全部自定义字典
     *
     * @param context
     * @param callback
     */
    public static void getCustomerDict(Context context, final CustomerApiCallback callback) {
        // The locally stored sync version for "customer_dict" is appended to the path as a query
        // string; this method only reads it, and the server's version comes back in
        // customerDictResponseModel.version.
        String url = "customer/dict?version=" + SyncVersionManager.getInstance().getVersion("customer_dict");
        PelvaraRestClient.get(context, url, null, new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }
                JSONArray sourceJsonArray = null;
                JSONArray categoryJsonArray = null;
                JSONArray levelJsonArray = null;
                JSONArray statusJsonArray = null;
                CustomerDictResponseModel customerDictResponseModel = new CustomerDictResponseModel();
                // With a null result the model keeps its defaults and the arrays stay null, so
                // onSuccess still fires with empty lists.
                if (result != null) {
                    sourceJsonArray = result.optJSONArray("source");
                    categoryJsonArray = result.optJSONArray("category");
                    levelJsonArray = result.optJSONArray("level");
                    statusJsonArray = result.optJSONArray("status");

                    customerDictResponseModel.version = result.optInt("version");
                    customerDictResponseModel.statusDefault = result.optInt("statusDefault");
                    // The optString fallback supplies the built-in label when the server sends no
                    // name.
                    customerDictResponseModel.categoryName = result.optString("categoryName", "客户分类");
                    customerDictResponseModel.sourceName = result.optString("sourceName", "客户来源");
                    customerDictResponseModel.levelName = result.optString("levelName", "客户级别");
                    customerDictResponseModel.statusName = result.optString("statusName", "客户状态");
                }

                // One try covers all four arrays. A failing entry stops parsing of every later
                // entry and array, and onSuccess is then not reached.
                try {
                    // Each entry is converted on its own with Convert into a DictItem and appended
                    // in server order.
                    if (sourceJsonArray != null) {
                        for (int i = 0; i < sourceJsonArray.length(); i++) {
                            JSONObject jsonObject = sourceJsonArray.getJSONObject(i);
                            DictItem sourceItem = Convert.fromJson(jsonObject.toString(), DictItem.class);
                            customerDictResponseModel.sourceList.add(sourceItem);
                        }
                    }

                    if (categoryJsonArray != null) {
                        for (int i = 0; i < categoryJsonArray.length(); i++) {
                            JSONObject jsonObject = categoryJsonArray.getJSONObject(i);
                            DictItem categoryItem = Convert.fromJson(jsonObject.toString(), DictItem.class);
                            customerDictResponseModel.categoryList.add(categoryItem);
                        }
                    }

                    if (levelJsonArray != null) {
                        for (int i = 0; i < levelJsonArray.length(); i++) {
                            JSONObject jsonObject = levelJsonArray.getJSONObject(i);
                            DictItem levelItem = Convert.fromJson(jsonObject.toString(), DictItem.class);
                            customerDictResponseModel.levelList.add(levelItem);
                        }
                    }

                    if (statusJsonArray != null) {
                        for (int i = 0; i < statusJsonArray.length(); i++) {
                            JSONObject jsonObject = statusJsonArray.getJSONObject(i);
                            DictItem statusItem = Convert.fromJson(jsonObject.toString(), DictItem.class);
                            customerDictResponseModel.statusList.add(statusItem);
                        }
                    }
                    // onSuccess gets the single dictionary model.
                    callback.onSuccess(customerDictResponseModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * 查询客户及联系人手机号
     *
     * @param context
     * @param customerId
     * @param callback
     */
    public static void getCustomerPhones(Context context, String customerId, final CustomerApiCallback callback) {

        // The customer id is sent both in the path and as a query parameter.
        Map<String, String> params = new HashMap<>();
        params.put("customerId", customerId);

        String url = String.format("customer/%s/mobile", customerId);
        PelvaraRestClient.get(context, url, params, new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }

                // ******************** 解析数据
                if (result == null) {
                    // error is empty at this point, so onError receives an empty message for a
                    // null result.
                    callback.onError(error);
                    return;
                }

                List<CustomerAndContactPhone> customerPhones = new ArrayList<>();
                List<CustomerAndContactPhone> contactPhones = new ArrayList<>();

                // The customer's own phone becomes one entry with an empty name; a missing or
                // empty phone adds nothing.
                String customerPhone = result.optString("phone");
                if (!TextUtils.isEmpty(customerPhone)) {
                    CustomerAndContactPhone phone = new CustomerAndContactPhone();
                    phone.setName("");
                    phone.setPhone(customerPhone);
                    customerPhones.add(phone);
                }

                JSONArray contactArray = result.optJSONArray("contactPhone");
                // Without contactPhone the call ends early with the customer phones and an empty
                // contact list.
                if (contactArray == null) {
                    callback.onSuccess(customerPhones, contactPhones);
                    return;
                }
                for (int i = 0; i < contactArray.length(); i++) {
                    try {
                        // phoneTemp stays "" when a contact has no phone, which splits into a
                        // single empty piece and adds no entry.
                        String phoneTemp = "";
                        if (contactArray.getJSONObject(i).has("phone")) {
                            phoneTemp = contactArray.getJSONObject(i).getString("phone");
                        }
                        // A contact without "name" throws here, and only that contact is skipped
                        // by the catch; the loop goes on to the next.
                        String name = contactArray.getJSONObject(i).getString("name");

                        // One contact can hold several numbers separated by commas; e.g.
                        // "138,,139" yields two entries that share the contact's name, and the
                        // empty middle piece is skipped.
                        for (String phone : phoneTemp.split(",")) {
                            if (!TextUtils.isEmpty(phone)) {
                                CustomerAndContactPhone p = new CustomerAndContactPhone();
                                p.setName(name);
                                p.setPhone(phone);

                                contactPhones.add(p);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // onSuccess gets two lists: customer phones, then contact phones.
                callback.onSuccess(customerPhones, contactPhones);
            }

        });
    }

    /**
     * 筛选查询客户
     *
     * @param mSearchCustomerCondition 筛选条件
     */
    public static void searchCustomers(Context mContext, SearchCustomerCondition mSearchCustomerCondition, int offset,
                          int limit, final CustomerApiCallback callback) {
        // The contact list and all four dictionary lists are iterated directly, so each must be
        // non-null; empty lists are sent as empty arrays.
        JSONObject jsonObject = new JSONObject();
        try {
            // 所属-团队成员
            List<Contact> contacts = mSearchCustomerCondition.getContacts();
            JSONArray contactArr = new JSONArray();
            for (Contact contact : contacts) {
                contactArr.put(contact.getId()); // 团队成员--id
            }
            jsonObject.put("scope", contactArr); // 所属团队成员


            // 状态-source,category,level,status
            List<DictItem> sources = mSearchCustomerCondition.getSources();
            JSONArray sourcesArr = new JSONArray();
            for (DictItem dictItem : sources) {
                sourcesArr.put(dictItem.getId());
            }
            jsonObject.put("source", sourcesArr); // 客户来源

            List<DictItem> categories = mSearchCustomerCondition.getCategories();
            JSONArray categoriesArr = new JSONArray();
            for (DictItem dictItem : categories) {
                categoriesArr.put(dictItem.getId());
            }
            jsonObject.put("category", categoriesArr); // 客户分类

            List<DictItem> levels = mSearchCustomerCondition.getLevels();
            JSONArray levelsArr = new JSONArray();
            for (DictItem dictItem : levels) {
                levelsArr.put(dictItem.getId());
            }
            jsonObject.put("level", levelsArr); // 客户级别

            List<DictItem> statuses = mSearchCustomerCondition.getStatuses();
            JSONArray statusesArr = new JSONArray();
            for (DictItem dictItem : statuses) {
                statusesArr.put(dictItem.getId());
            }
            jsonObject.put("status", statusesArr); // 客户状态


            // 排序
            jsonObject.put("orderType", 2);
            // Both sort keys are fixed at 2 for every search, and callers cannot change the order.
            jsonObject.put("orderDirection", 2);
            // 分页参数
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "customer/search/all";
        PelvaraRestClient.post(mContext, url, null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }
                // ******************** 解析数据
                List<CustomerModel> customerModels = new ArrayList<>();
                try {
                    // Each element is converted on its own; any failure, including a missing items
                    // key, replaces the whole result with onError and no partial list.
                    JSONArray jsonArray = result.getJSONArray("items");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        customerModels.add(Convert.fromJson(jsonArray.get(i).toString(), CustomerModel.class));
                    }
                    callback.onSuccess(customerModels);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError("数据解析出错");
                }

            }

        });
    }

    /**
     * 获取成员的有效工作分值
     */
    public static void getOwnedCustomerRating(Context mContext, List<Long> scopes, int offset, int limit, int orderDirection, final CrmApiCallback callback) {
        // Reports through CrmApiCallback, whose failure method is onFailure, not onError.
        JSONObject jsonObject = new JSONObject();

        JSONArray contactArr = new JSONArray();
        // scopes must be non-null; the ids are sent in the order given.
        for (int i = 0; i < scopes.size(); i++) {
            contactArr.put(scopes.get(i));
        }

        try {
            jsonObject.put("scope", contactArr);
            jsonObject.put("orderDirection", orderDirection);
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sortedUrl = "customer/search/owned/rating";
        PelvaraRestClient.post(mContext, sortedUrl, null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error); // err代表服务器返回结构errmsg
                    return;
                }

                List<StatisticRankItem> mRatingItemList = new ArrayList<>();
                // A missing ratingItemList key gives onSuccess with an empty list.
                if (result.has("ratingItemList")) {
                    try {
                        JSONArray ratingItemList = result.getJSONArray("ratingItemList");
                        for (int i = 0; i < ratingItemList.length(); i++) {
                            StatisticRankItem item = Convert.fromJson(ratingItemList.getJSONObject(i).toString(), StatisticRankItem.class);
                            // Each item's index is overwritten with its rating value before it is
                            // added.
                            item.index = item.rating;
                            mRatingItemList.add(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onSuccess(mRatingItemList);
            }

        });

    }

    /**
     * 我的客户状态统计
     *
     * @param mContext
     * @param mSearchCustomerCondition 筛选条件
     */
    public static void getCustomerStatusStatistics(Context mContext, SearchCustomerCondition mSearchCustomerCondition, final CustomerApiCallback callback) {
        // Builds the same scope and dictionary filter as searchCustomers but without sort or
        // paging keys; the same non-null rule applies to the condition's lists.
        JSONObject jsonObject = new JSONObject();
        try {
            // 所属-团队成员
            List<Contact> contacts = mSearchCustomerCondition.getContacts();
            JSONArray contactArr = new JSONArray();
            for (Contact contact : contacts) {
                contactArr.put(contact.getId()); // 团队成员--id
            }
            jsonObject.put("scope", contactArr); // 所属团队成员


            // 状态-source,category,level,status
            List<DictItem> sources = mSearchCustomerCondition.getSources();
            JSONArray sourcesArr = new JSONArray();
            for (DictItem dictItem : sources) {
                sourcesArr.put(dictItem.getId());
            }
            jsonObject.put("source", sourcesArr); // 客户来源

            List<DictItem> categories = mSearchCustomerCondition.getCategories();
            JSONArray categoriesArr = new JSONArray();
            for (DictItem dictItem : categories) {
                categoriesArr.put(dictItem.getId());
            }
            jsonObject.put("category", categoriesArr); // 客户分类

            List<DictItem> levels = mSearchCustomerCondition.getLevels();
            JSONArray levelsArr = new JSONArray();
            for (DictItem dictItem : levels) {
                levelsArr.put(dictItem.getId());
            }
            jsonObject.put("level", levelsArr); // 客户级别

            List<DictItem> statuses = mSearchCustomerCondition.getStatuses();
            JSONArray statusesArr = new JSONArray();
            for (DictItem dictItem : statuses) {
                statusesArr.put(dictItem.getId());
            }
            jsonObject.put("status", statusesArr); // 客户状态
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sortedUrl = "customer/statics";
        PelvaraRestClient.post(mContext, sortedUrl, null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }
                // ******************** 解析数据
                if (result == null || !result.has("items")) {
                    // A null result or missing items is reported as a parse error rather than as
                    // an empty list.
                    callback.onError("数据解析出错");
                    return;
                }
                List<CustomerStatusModel> customerStatusModelList = new ArrayList<>();
                try {
                    JSONArray statusArray = result.getJSONArray("items");
                    int length = statusArray.length();
                    for (int i = 0; i < length; i++) {
                        customerStatusModelList.add(Convert.fromJson(statusArray.get(i).toString(), CustomerStatusModel.class));
                    }
                    callback.onSuccess(customerStatusModelList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }


    /**
     * 根据objectId搜客户
     */
    public static void getCustomerByObjectId(Context mContext, String objectId, final CustomerApiCallback callback) {
        // The object id is sent both in the path and as a query parameter.
        Map<String, String> params = new HashMap<>();
        params.put("objectId", objectId);

        String url = String.format("customer/object/%s", objectId);
        PelvaraRestClient.get(mContext, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }

                //解析数据
                CustomerModel customerModel = new CustomerModel();
                if (result != null) {
                    JSONObject itemJson = result.optJSONObject("item");
                    if (itemJson != null) {
                        customerModel = Convert.fromJson(itemJson.toString(), CustomerModel.class);
                    }
                    JSONArray operationArray = result.optJSONArray("operations");
                    // Operations are only set when the array is non-empty; otherwise the model's
                    // operations stay as Convert or the constructor left them.
                    if (operationArray != null && operationArray.length() > 0) {
                        List<String> operations = new ArrayList<>();
                        for (int i = 0, size = operationArray.length(); i < size; i++) {
                            String operation = operationArray.optString(i);
                            operations.add(operation);
                        }
                        customerModel.setOperations(operations);
                    }
                }
                callback.onSuccess(customerModel);
            }
        });
    }


    /**
     * 周边客户
     *
     * @param context         容器
     * @param onResultListner 回调监听
     */
    public static void getNearbyCustomers(Context context, final PoiData poiData, double distance, String item, String category, int offset, int limit, final CustomerApiCallback onResultListner) {
        // Queries around the caller's own position with type 0, which also sends the category.
        queryNearbyCustomers(context, poiData, distance, item, category, offset, limit, 0, onResultListner);
    }

    /**
     * 下属周边客户
     */
    public static void getNearbySubordinateCustomers(Context context, final PoiData poiData, double distance, String item, int offset, int limit, final CustomerApiCallback onResultListner) {
        // Type 1 targets the subordinate endpoint; the empty category is never put because only
        // type 0 writes it.
        queryNearbyCustomers(context, poiData, distance, item, "", offset, limit, 1, onResultListner);
    }

    // type 为 0 查询我的周边客户并提交分类，否则查询下属周边客户
    private static void queryNearbyCustomers(Context context, final PoiData poiData, double distance, String item, String category, int offset, int limit,
                                             int type, final CustomerApiCallback onResultListner) {
        // Any type other than 0 selects the subordinate endpoint.
        String url = type == 0 ? "customer/lbs/my" : "customer/lbs/sub";
        // Without a position the call fails at once and no request is sent.
        if (poiData == null) {
            onResultListner.onError("位置信息为空");
            return;
        }
        // e.g. latitude 31.2 and longitude 121.5 give "31.2,121.5"; distance, item and paging go
        // in beside it.
        String coordinate = poiData.latitude + "," + poiData.longitude;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("coordinate", coordinate);
            jsonObject.put("distance", distance);
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
            jsonObject.put("item", item);
            if (type == 0) {
                jsonObject.put("category", category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.post(context, url, null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                if (TextUtils.isEmpty(error)) {
                    // total comes from the server and can differ from the size of the returned
                    // page.
                    int total = result.optInt("total");
                    List<CustomerModel> customerModelList = new ArrayList<>();
                    JSONArray itemList = result.optJSONArray("items");
                    if (itemList != null && itemList.length() > 0) {
                        int size = itemList.length();
                        for (int i = 0; i < size; i++) {
                            try {
                                JSONObject object = itemList.getJSONObject(i);
                                CustomerModel customerModel = Convert.fromJson(object.toString(), CustomerModel.class);
                                // Every customer gets a fresh PoiData; latitude and longitude stay
                                // 0 unless the coordinate splits into exactly two parts, while the
                                // place is set whenever present.
                                PoiData poiData1 = new PoiData();
                                String coordinate = object.optString("coordinate");
                                String[] split = coordinate.split(",");
                                if (split.length == 2) {
                                    double latitude = StringUtils.toDouble(split[0]);
                                    double longitude = StringUtils.toDouble(split[1]);
                                    poiData1.latitude = latitude;
                                    poiData1.longitude = longitude;
                                }
                                if (object.has("place")) {
                                    poiData1.addressDetail = object.optString("place");
                                }
                                customerModel.setPoiData(poiData1);
                                customerModelList.add(customerModel);
                            } catch (JSONException e) {
                                // A failing item triggers onError, but the loop continues and
                                // onSuccess still follows, so one response can produce both
                                // callbacks.
                                e.printStackTrace();
                                onResultListner.onError("数据解析出错");
                            }
                        }
                    }
                    // onSuccess gets two arguments: the server total, then the parsed list.
                    onResultListner.onSuccess(total, customerModelList);
                } else {
                    // The error branch comes last here; the success branch runs only for an empty
                    // error.
                    onResultListner.onError(error);
                }
            }
        });
    }


    /**
     * 更新定位信息
     */
    public static void updateCustomerLocation(final Context context, @NonNull final CustomerModel customerModel, final PoiData poiData, final CustomerApiCallback callback) {
        // The model's PoiData is replaced before the request is sent and whatever the outcome, so
        // the caller sees the new location even if the update fails.
        customerModel.setPoiData(poiData);
        JSONObject object = new JSONObject();
        try {
            object.put("customerId", customerModel.getId());
            // When the POI has no province or city only customerId is sent; otherwise the same
            // location keys and coordinate rule as the create body apply.
            if (CrmMapUtils.hasProvinceOrCity(poiData)) {
                CrmMapUtils.normalizeMunicipality(poiData);
                object.put("poiProvince", poiData.province);
                object.put("poiCity", poiData.city); // 客户城市
                object.put("poiDistrict", poiData.district); // 客户区域
                double latitude = poiData.latitude;//纬度
                double longitude = poiData.longitude;//经度
                String addressDetail = poiData.addressDetail;//具体地址名称
                if (latitude != 0.0 && longitude != 0.0 && !TextUtils.isEmpty(addressDetail)) {
                    object.put("coordinate", latitude + "," + longitude); // 定位坐标
                    object.put("place", addressDetail); // 位置详细
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "customer/coordinate/update";
        PelvaraRestClient.post(context, url, null, String.valueOf(object), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }


    /**
     * 获取地图搜索的分布情况
     */
    public static void getRegionStatistics(Context mContext, ArrayList<Long> custIds, @NonNull PoiData searchPoi, final CustomerApiCallback callback) {
        // scope is only written for a non-empty id list, and include is always true.
        JSONObject jsonObject = new JSONObject();
        try {
            //需要搜索的客户
            if (ArrayUtils.isNotEmpty(custIds)) {
                JSONArray contactArr = new JSONArray();
                for (Long id : custIds) {
                    contactArr.put(id);
                }
                jsonObject.put("scope", contactArr);
            }
            jsonObject.put("include", true);
            // searchPoi is normalized in place, then each of province, city and district is sent
            // only when non-empty.
            CrmMapUtils.normalizeMunicipality(searchPoi);
            if (!TextUtils.isEmpty(searchPoi.province)) {
                jsonObject.put("poiProvince", searchPoi.province); // poi省
            }
            if (!TextUtils.isEmpty(searchPoi.city)) {
                jsonObject.put("poiCity", searchPoi.city); // poi市
            }
            if (!TextUtils.isEmpty(searchPoi.district)) {
                jsonObject.put("poiDistrict", searchPoi.district); // poi区
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "customer/lbs/region/statistics";
        PelvaraRestClient.post(mContext, url, null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }
                List<CustomerDistributionModel> data = new ArrayList<>();
                // A non-zero count of customers without a location is placed first as an "未标记"
                // entry; e.g. 3 such customers plus two regions give three entries.
                int unknownPoiTotal = result.optInt("unknownPoiTotal"); // 未标记数
                if (unknownPoiTotal != 0) {
                    data.add(new CustomerDistributionModel("未标记", unknownPoiTotal));
                }
                JSONArray staticsArray = result.optJSONArray("statics");
                if (staticsArray != null) {
                    // Convert's result is added directly after the optional leading entry.
                    data.addAll(Convert.fromJson(String.valueOf(staticsArray),
                            new TypeToken<ArrayList<CustomerDistributionModel>>() {
                            }.getType()));
                }
                // 告知页面数据加载完成
                callback.onSuccess(data);
            }
        });
    }


    /**
     * 获取分布情况下的客户列表
     */
    public static void getRegionCustomers(final Context mContext, List<Long> custIds, PoiData searchPoi, int offset,
                          int limit, @NonNull final CustomerApiCallback callback) {
        // Same scope, include and region keys as getRegionStatistics plus paging; searchPoi is
        // dereferenced without a check, so it must be non-null.
        JSONObject jsonObject = new JSONObject();
        try {
            //需要搜索的客户
            if (ArrayUtils.isNotEmpty(custIds)) {
                JSONArray contactArr = new JSONArray();
                for (Long id : custIds) {
                    contactArr.put(id);
                }
                jsonObject.put("scope", contactArr);
            }
            jsonObject.put("include", true);
            CrmMapUtils.normalizeMunicipality(searchPoi);
            if (!TextUtils.isEmpty(searchPoi.province)) {
                jsonObject.put("poiProvince", searchPoi.province); // poi省
            }
            if (!TextUtils.isEmpty(searchPoi.city)) {
                jsonObject.put("poiCity", searchPoi.city); // poi市
            }
            if (!TextUtils.isEmpty(searchPoi.district)) {
                jsonObject.put("poiDistrict", searchPoi.district); // poi区
            }

            // 分页参数
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "customer/lbs/region/feed";
        PelvaraRestClient.post(mContext, url, null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }

                // ******************** 解析数据

                List<CustomerModel> customerList = new ArrayList<>();

                // Same empty-list fallback as the other list calls: a null result or a missing
                // items key gives onSuccess with an empty list.
                if (result == null) {
                    callback.onSuccess(customerList);
                    return;
                }

                try {

                    // A missing items key is logged and onSuccess still gets the empty list.
                    JSONArray jsonArray = result.getJSONArray("items");
                    Gson gson = new Gson();
                    List<CustomerModel> newCustomerList = gson.fromJson(jsonArray.toString(),
                            new TypeToken<List<CustomerModel>>() {
                            }.getType());
                    if (newCustomerList != null) {
                        customerList.addAll(newCustomerList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.onSuccess(customerList);
            }
        });
    }

    /**
     * 获取客户的地址和联系人
     */
    public static void fillCustomerAddressAndContacts(Context context, List<CustomerModel> customerModels, final CustomerApiCallback callback) {
        // The ids of all passed models are sent; an empty or rejected list sends an empty
        // customerIds array.
        JSONObject jsonParams = new JSONObject();
        JSONArray customerIds = new JSONArray();
        if (ArrayUtils.isNotEmpty(customerModels)) {
            for (CustomerModel model : customerModels) {
                customerIds.put(model.getId());
            }
        }
        JsonHelp.putObject(jsonParams, "customerIds", customerIds);
        String url = "customer/feed/groups/aggr";
        PelvaraRestClient.post(context, url, null, String.valueOf(jsonParams), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                // ******************** 统一的失败回调
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error); // err代表服务器返回结构errmsg
                    return;
                }
                // With no items the models are left unchanged and onSuccess still fires.
                JSONArray itemArray = result.optJSONArray("items");
                if (itemArray != null && itemArray.length() > 0) {
                    int size = itemArray.length();
                    for (int i = 0; i < size; i++) {
                        // The models are updated in place and matched by id, so every model with
                        // that id gets the data. onSuccess carries no arguments, and callers read
                        // the changed customerModels.
                        JSONObject object = (JSONObject) itemArray.opt(i);
                        long customerId = object.optLong("id");
                        for (CustomerModel model : customerModels) {
                            if (customerId == model.getId()) {
                                // The address is always overwritten, with "" when the item has
                                // none, while contacts are replaced only when the parsed list is
                                // non-empty.
                                model.setAddress(object.optString("address"));
                                // 具体的客户联系人
                                List<ContactModel> contactModels = Convert.fromJson(String.valueOf(object.optJSONArray("contacts")),
                                        new TypeToken<List<ContactModel>>() {
                                        }.getType());
                                if (ArrayUtils.isNotEmpty(contactModels)) {
                                    model.setContact(contactModels);
                                }
                            }
                        }
                    }
                }
                callback.onSuccess();
                return;
            }
        });
    }


    /**
     * 获取客户场景列表
     */
    public static void getCustomerScenes(Context mContext, int offset, int limit, final CustomerApiCallback callback) {
        // Paging is sent as query parameters, unlike the list calls that post it in the body.
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        String url = "crm/preference/scene/customer/feed/my";
        PelvaraRestClient.get(mContext, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray list, String paging) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                List<CustomerSceneModel> scenes = new ArrayList<>();

                JSONArray itemArray = result.optJSONArray("items");
                if (itemArray != null) {
                    int size = itemArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject object = itemArray.optJSONObject(i);
                        // Entries that are not objects are skipped, so the returned list can be
                        // shorter than the array.
                        if (object == null) {
                            continue;
                        }
                        CustomerSceneModel sceneModel = new CustomerSceneModel();
                        sceneModel.id = object.optLong("id");
                        sceneModel.name = object.optString("name");
                        sceneModel.isDefault = object.optInt("isDefault");

                        JSONObject sceneObject = object.optJSONObject("scene");
                        if (sceneObject != null) {
                            // The scene's condition is kept as the raw JSONObject under
                            // scene.items, or stays unset when there is no scene object.
                            sceneModel.condition = sceneObject.optJSONObject("items");
                        }

                        scenes.add(sceneModel);
                    }
                }
                // onSuccess gets the single scene list, which is empty when items is missing.
                callback.onSuccess(scenes);
            }
        });

    }


    /**
     * Every call reports through these two methods. The count and order of onSuccess's arguments
     * depend on the call: none for update, rename and location, (model, message) for detail,
     * (total, list) for nearby customers, and (customerPhones, contactPhones) for phones.
     */
    public interface CustomerApiCallback {
        /**
         * Callers read the varargs by position and cast each one to the type the call sends, such
         * as a List, a long id, a model or an int.
         */
        void onSuccess(Object... result);

        /**
         * Some paths pass the server's error text and others a fixed parse-error message;
         * getCustomerPhones can also pass an empty string.
         */
        void onError(String des);
    }
}
