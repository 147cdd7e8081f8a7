/*
 * Wraps the CRM work-board HTTP endpoints. Each public static method turns a list of contacts into
 * a JSON body whose "scope" array holds their ids, adds paging, time or ordering fields, posts or
 * gets one endpoint, and maps the reply onto a CrmApiCallback. Failures reported by the HTTP layer
 * go to onFailure with its error text. Parsing problems are handled per method: some report a
 * fixed parse-error message, and others deliver an empty or partial list through onSuccess. The
 * class holds no state, so calls are independent and can be made in any order.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of request helpers. There are two request styles: the older
 * PelvaraRestClient.post/get with an IHttpResult that parses raw JSON by hand, and the builder
 * style (postRequest/getRequest ... enqueue) that hands typed WbgResponse objects to a
 * WbgResponseCallback.
 */
public class CrmPlatformApiController {

    /**
     * Builds the shared body used by the "present" feeds and the approval and outdoor feeds. For
     * contacts with ids 3 and 7, offset 20, limit 10 and time "t", the result is
     * {"scope":[3,7],"time":"t","limit":10,"offset":20}. An empty contact list still sends
     * "scope":[]. With org.json, putting a null time removes the key instead of storing a null.
     */
    private static JSONObject buildFeedParams(List<Contact> contacts, int offset, int limit, String time) {
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : contacts) {
                jsonArray.put(contact.getId());
            }
            params.put("scope", jsonArray);
            params.put("time", time);
            params.put("limit", limit);
            params.put("offset", offset);
        } catch (JSONException e) {
            // A JSONException is only printed, and whatever keys were already added are still
            // returned and sent.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Posts only the scope to the customer stats endpoint and returns four raw string fields
     * instead of a parsed model.
     */
    public static void fetchCustomerStats(Context context, List<Contact> contacts, final CrmApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : contacts) {
                jsonArray.put(contact.getId());
            }
            params.put("scope", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                // A non-empty error string from the HTTP layer means the request failed, and
                // jsonObject is not read at all.
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                // The local names do not match the keys they read. The callback receives, in this
                // order, the values of "ownedUnDeal", "retention", "ownedDeal" and "joint", and
                // optString yields "" for any key that is missing.
                String anyOwner = jsonObject.optString("ownedUnDeal");
                String joint = jsonObject.optString("retention");
                String publicSea = jsonObject.optString("ownedDeal");
                String help = jsonObject.optString("joint");
                callback.onSuccess(anyOwner, joint, publicSea, help);
            }
        };
        // A null third argument is passed and the body is the stringified JSON. String.valueOf
        // keeps this from throwing even if params were null.
        PelvaraRestClient.post(context, "crm/platform/stats/customer", null, String.valueOf(params), httpResult);
    }

    /**
     * statType is used twice: it selects the endpoint path segment and is echoed back to the
     * callback. This lets one callback tell apart several stat requests that are in flight at
     * once.
     */
    public static void fetchPresentStats(Object tag, List<Contact> contacts, final String statType, String time, final CrmApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : contacts) {
                jsonArray.put(contact.getId());
            }
            params.put("scope", jsonArray);
            params.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // FIRST_CACHE_THEN_REQUEST can invoke the callback twice for one call, first from
        // onCacheSuccess with the stored value and then from onSuccess with the network value. The
        // tag is passed through so the caller can group or cancel the request.
        PelvaraRestClient
                .postRequest(String.format("crm/platform/stats/present/%s", statType))
                .setJsonBody(params.toString())
                .setTag(tag)
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<Integer>>() {
                    // The server's Integer payload is handed over unchanged, together with the
                    // statType that requested it.
                    @Override
                    public void onSuccess(WbgResponse<Integer> response) {
                        callback.onSuccess(statType, response.data);
                    }

                    // The cached reply goes through the same onSuccess as the network reply, so
                    // callers cannot tell the two apart here. The layout fetch below passes a flag
                    // for that.
                    @Override
                    public void onCacheSuccess(WbgResponse<Integer> response) {
                        callback.onSuccess(statType, response.data);
                    }

                    // Only the message is forwarded; the error code is dropped.
                    @Override
                    public void onError(String code, String error) {
                        callback.onFailure(error);
                    }
                });
    }

    /**
     * Builds the scope, offset and limit body by hand instead of using buildFeedParams, so no
     * "time" key is sent. Each comment item is then parsed field by field into CrmCommentModel.
     */
    public static void fetchCommentFeed(Context context, List<Contact> list, int offset, int limit, final CrmApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : list) {
                jsonArray.put(contact.getId());
            }
            params.put("scope", jsonArray);
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any exception during parsing, including a failing Convert.fromJson, is reported as a
        // single fixed parse-error message. In that case no partial list is delivered.
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                try {
                    List<CrmCommentModel> result = new ArrayList<>();
                    // If "items" is missing or is not an array, the loop is skipped and an empty
                    // list is delivered as success.
                    JSONArray items = jsonObject.optJSONArray("items");
                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            // The opt* getters default absent numbers to 0 and absent strings to
                            // "", so a sparse item still produces a model rather than an error.
                            if (item != null) {
                                CrmCommentModel comment = new CrmCommentModel();
                                comment.setId(item.optLong("id"));
                                comment.setContent(item.optString("content"));
                                comment.setStatus(item.optInt("status"));
                                comment.setCreatedById(item.optLong("createdById"));
                                comment.setCreatedAt(item.optLong("createdAt"));
                                comment.setSubType(item.optInt("subType"));
                                comment.setSubId(item.optLong("subId"));
                                // Nested user info is converted only when present. Otherwise
                                // createdByIdInfo is left at whatever CrmCommentModel starts with.
                                JSONObject createdByIdInfo = item.optJSONObject("createdByIdInfo");
                                if (createdByIdInfo != null) {
                                    UserMeta userMeta = Convert.fromJson(createdByIdInfo.toString(), UserMeta.class);
                                    comment.setCreatedByIdInfo(userMeta);
                                }
                                comment.setAttachment(item.optString("attachment"));
                                JSONArray newAttachments = item.optJSONArray("newAttachments");
                                if (newAttachments != null) {
                                    // The anonymous TypeToken subclass captures the generic
                                    // List<CommonFileModel> type. Without it, the converter could
                                    // not know the element class.
                                    Type type = new TypeToken<List<CommonFileModel>>() {
                                    }.getType();
                                    List<CommonFileModel> fileModels = Convert.fromJson(newAttachments.toString(), type);
                                    comment.setNewAttachments(fileModels);
                                }
                                // "customerNames" is an array of plain strings and is converted
                                // the same way. An absent array leaves the field unset rather than
                                // empty.
                                JSONArray jsonArray1 = item.optJSONArray("customerNames");
                                if (jsonArray1 != null) {
                                    Type type = new TypeToken<List<String>>() {
                                    }.getType();
                                    List<String> string = Convert.fromJson(jsonArray1.toString(), type);
                                    comment.setCustomerNames(string);
                                }
                                result.add(comment);
                            }
                        }
                    }

                    // Successful parsing always ends here, even with zero items. The callback is
                    // not null-checked.
                    callback.onSuccess(result);
                } catch (Exception e) {
                    callback.onFailure("数据解析出错");
                    e.printStackTrace();
                }
            }
        };
        PelvaraRestClient.post(context, "crm/comment/feed/platform", null, String.valueOf(params), httpResult);
    }

    /**
     * offsetDays goes out as "days" next to the paging fields. The reply "items" is converted in
     * one step into UnfollowedCustomerModel objects.
     */
    public static void fetchUnfollowedCustomers(Context context, List<Contact> contacts, int offsetDays, int offset, int limit, final CrmApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : contacts) {
                jsonArray.put(contact.getId());
            }
            params.put("scope", jsonArray);
            params.put("offset", offset);
            params.put("limit", limit);
            params.put("days", offsetDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                // Nothing in this handler catches exceptions. A conversion failure would propagate
                // out of onResult instead of reaching callback.onFailure.
                List<UnfollowedCustomerModel> result = new ArrayList<>();
                JSONArray jsonArray1 = jsonObject.optJSONArray("items");
                if (jsonArray1 != null) {
                    Type type = new TypeToken<List<UnfollowedCustomerModel>>() {
                    }.getType();
                    List<UnfollowedCustomerModel> models = Convert.fromJson(jsonArray1.toString(), type);
                    // The converted list is copied into a fresh list, so a null or empty
                    // conversion still gives the caller an empty list, never null.
                    if (ArrayUtils.isNotEmpty(models)) {
                        result.addAll(models);
                    }
                }
                callback.onSuccess(result);
            }
        };
        PelvaraRestClient.post(context, "crm/platform/feed/customer/followed/un", null, String.valueOf(params), httpResult);
    }

    /**
     * Has the same body shape and parsing pattern as fetchUnfollowedCustomers, but targets unpaid
     * contract plans and converts to ContractPlan.
     */
    public static void fetchUnpaidContractPlans(Context context, List<Contact> contacts, int offsetDays, int offset, int limit, final CrmApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : contacts) {
                jsonArray.put(contact.getId());
            }
            params.put("scope", jsonArray);
            params.put("offset", offset);
            params.put("limit", limit);
            params.put("days", offsetDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                // When "items" is absent or empty, the callback receives an empty list.
                List<ContractPlan> result = new ArrayList<>();
                JSONArray jsonArray1 = jsonObject.optJSONArray("items");
                if (jsonArray1 != null) {
                    Type type = new TypeToken<List<ContractPlan>>() {
                    }.getType();
                    List<ContractPlan> models = Convert.fromJson(jsonArray1.toString(), type);
                    if (ArrayUtils.isNotEmpty(models)) {
                        result.addAll(models);
                    }
                }
                callback.onSuccess(result);
            }
        };
        PelvaraRestClient.post(context, "crm/platform/feed/contract/pay/un", null, String.valueOf(params), httpResult);
    }

    /**
     * A GET with no body and no scope. It reads six counters and passes them as ints, using optInt
     * so a missing key becomes 0.
     */
    public static void fetchCustomerAmounts(Context context, final CrmApiCallback callback) {
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }

                // The local names again differ from the keys. The counts read are owned, joint,
                // sub and retention customers, and they are passed in that order after the two
                // flags read below.
                int anyOwner = jsonObject.optInt("ownedCustomerCount");
                int joint = jsonObject.optInt("jointCustomerCount");
                int publicSea = jsonObject.optInt("subCustomerCount");
                int help = jsonObject.optInt("retention");
                // The explicit 0 fallback matches optInt's own default. These two values go first
                // in the callback argument list: approved, then unknown.
                int unknown = jsonObject.optInt("containsUnknownState", 0);
                int approved = jsonObject.optInt("approvedProcessingCount", 0);
                callback.onSuccess(approved, unknown, anyOwner, joint, publicSea, help);
            }
        };
        // The null argument is passed straight to PelvaraRestClient.get, and the result goes
        // through the same IHttpResult error check as the POST methods.
        PelvaraRestClient.get(context, "customer/statics/amount", null, httpResult);
    }

    /**
     * statType becomes the last path segment. The body asks for newest-first ordering by
     * createdAt, and the reply is decoded with a plain Gson instance rather than Convert.
     */
    public static void fetchCustomerStatisticsFeed(Context context, List<Contact> contacts, String statType, int offset, int limit, final CrmApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : contacts) {
                jsonArray.put(contact.getId());
            }
            params.put("scope", jsonArray);
            params.put("offset", offset);
            params.put("limit", limit);
            // The ordering is fixed inside this method. The caller chooses only scope, statType
            // and the page.
            params.put("orderDirection", "DESC");
            params.put("orderField", "createdAt");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                List<CustomerModel> customerModels = new ArrayList<>();
                try {
                    // getJSONArray throws when "items" is absent. That case is caught below and
                    // turns into an empty success, not a failure.
                    JSONArray jsonArray1 = jsonObject.getJSONArray("items");
                    Gson gson = new Gson();
                    List<CustomerModel> customerModelList = gson.fromJson(jsonArray1.toString(), new TypeToken<List<CustomerModel>>() {
                    }.getType());
                    if (customerModelList != null) {
                        customerModels.addAll(customerModelList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onSuccess is reached on both the normal path and the JSONException path, so an
                // empty list here can mean either no results or an unparseable reply.
                callback.onSuccess(customerModels);
            }
        };
        // For example, statType "NEW" posts to crm/customer/feed/platform/statistics/NEW. The
        // value is inserted unescaped.
        PelvaraRestClient.post(context, String.format("crm/customer/feed/platform/statistics/%s", statType), null, String.valueOf(params), httpResult);
    }

    /**
     * 当前客户列表
     */
    public static void fetchCustomerPresentFeed(Context context, List<Contact> contacts, int offset, int limit, String time, final CrmApiCallback callback) {
        // Starts from the shared scope/time/paging body and then adds newest-first ordering.
        // JsonHelp.putObject is used so no JSONException handling is needed here.
        JSONObject params = buildFeedParams(contacts, offset, limit, time);
        JsonHelp.putObject(params, "orderField", "createdAt");
        JsonHelp.putObject(params, "orderDirection", "DESC");

        // Parses exactly like fetchCustomerStatisticsFeed: a missing "items" gives an empty list,
        // while a Gson runtime exception is not caught by the JSONException clause.
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                List<CustomerModel> customerModels = new ArrayList<>();
                try {
                    JSONArray jsonArray1 = jsonObject.getJSONArray("items");
                    Gson gson = new Gson();
                    List<CustomerModel> customerModelList = gson.fromJson(jsonArray1.toString(), new TypeToken<List<CustomerModel>>() {
                    }.getType());
                    if (customerModelList != null) {
                        customerModels.addAll(customerModelList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(customerModels);
            }
        };
        // The path is fixed; unlike the statistics feed, nothing in the URL depends on the
        // arguments.
        PelvaraRestClient.post(context, "crm/customer/feed/platform/present", null, String.valueOf(params), httpResult);
    }

    public static void fetchContactPresentFeed(Context context, List<Contact> list, int offset, int limit, String time, final CrmApiCallback callback) {
        // Uses the same body as the customer present feed, including createdAt DESC ordering, but
        // it targets contacts and decodes with Convert.
        JSONObject params = buildFeedParams(list, offset, limit, time);
        JsonHelp.putObject(params, "orderField", "createdAt");
        JsonHelp.putObject(params, "orderDirection", "DESC");
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                // A missing "items" is swallowed and an empty list is delivered.
                List<ContactModel> models = new ArrayList<>();
                try {
                    JSONArray jsonArray1 = jsonObject.getJSONArray("items");
                    Type type = new TypeToken<List<ContactModel>>() {
                    }.getType();
                    List<ContactModel> contactModels = Convert.fromJson(jsonArray1.toString(), type);
                    if (contactModels != null) {
                        models.addAll(contactModels);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only this success path checks callback for null. The error branch above would
                // still throw on a null callback.
                if (callback != null) {
                    callback.onSuccess(models);
                }
            }
        };
        PelvaraRestClient.post(context, "crm/contact/feed/platform/present", null, String.valueOf(params), httpResult);
    }

    /**
     * 外勤跟进列表
     */
    public static void fetchOutdoorCommentStats(Context context, List<Contact> contacts, int offset, int limit, String time, final CrmApiCallback callback) {
        // Sends the shared body with no ordering fields. The endpoint name fixes the comment
        // category to OUTDOOR.
        JSONObject params = buildFeedParams(contacts, offset, limit, time);

        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                // The list holds CrmCommentModel objects despite its name. It is built
                // incrementally, so items parsed before a failure are kept.
                List<CrmCommentModel> customerModels = new ArrayList<>();
                try {
                    JSONArray jsonArray1 = jsonObject.getJSONArray("items");
                    // The length check only skips empty arrays. A missing "items" has already
                    // thrown from getJSONArray by this point.
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        int length = jsonArray1.length();
                        for (int i = 0; i < length; i++) {
                            // Unlike fetchCommentFeed, there is no null check on the item. A null
                            // or non-object entry throws here and ends the loop early.
                            JSONObject item = jsonArray1.getJSONObject(i);
                            CrmCommentModel comment = new CrmCommentModel();
                            comment.setId(item.optLong("id"));
                            comment.setContent(item.optString("content"));
                            comment.setStatus(item.optInt("status"));
                            comment.setCreatedById(item.optLong("createdById"));
                            comment.setCreatedAt(item.optLong("createdAt"));
                            comment.setSubType(item.optInt("subType"));
                            comment.setSubId(item.optLong("subId"));
                            JSONObject createdByIdInfo = item.optJSONObject("createdByIdInfo");
                            if (createdByIdInfo != null) {
                                UserMeta userMeta = Convert.fromJson(createdByIdInfo.toString(), UserMeta.class);
                                comment.setCreatedByIdInfo(userMeta);
                            }
                            comment.setAttachment(item.optString("attachment"));
                            JSONArray newAttachments = item.optJSONArray("newAttachments");
                            if (newAttachments != null) {
                                Type type = new TypeToken<List<CommonFileModel>>() {
                                }.getType();
                                List<CommonFileModel> fileModels = Convert.fromJson(newAttachments.toString(), type);
                                comment.setNewAttachments(fileModels);
                            }
                            JSONArray jsonArray2 = item.optJSONArray("customerNames");
                            if (jsonArray2 != null) {
                                Type type = new TypeToken<List<String>>() {
                                }.getType();
                                List<String> string = Convert.fromJson(jsonArray2.toString(), type);
                                comment.setCustomerNames(string);
                            }

                            // Each fully built comment is added before the next item is tried.
                            // This is what makes the partial result possible.
                            customerModels.add(comment);
                        }


                    }
                } catch (Exception e) {
                    // Every exception, including converter failures, is swallowed here. The caller
                    // still gets onSuccess with however many comments were added before the
                    // failure, for example 3 if the fourth item is malformed.
                    e.printStackTrace();
                }

                // This is reached on every non-error path, so the caller never receives onFailure
                // for a bad payload.
                callback.onSuccess(customerModels);
            }
        };
        PelvaraRestClient.post(context, "crm/comment/feed/platform/statistics/present/OUTDOOR", null, String.valueOf(params), httpResult);
    }

    /**
     * 当前审批列表
     */
    public static void fetchApprovalFeed(Context context, List<Contact> contacts, int offset, int limit, String time, final CrmApiCallback callback) {
        // Sends the scope/time/paging body with no ordering. The reply is decoded into CrmApproval
        // through an ArrayList TypeToken.
        JSONObject params = buildFeedParams(contacts, offset, limit, time);
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                // Any parsing exception leaves this list empty, and it is still delivered as
                // success.
                List<CrmApproval> models = new ArrayList<>();
                try {
                    JSONArray jsonArray1 = jsonObject.getJSONArray("items");
                    Type type = new TypeToken<ArrayList<CrmApproval>>() {
                    }.getType();
                    List<CrmApproval> approvalList = Convert.fromJson(jsonArray1.toString(), type);
                    // Checking for a non-empty list also covers a null result from the converter,
                    // so addAll never receives null.
                    if (ArrayUtils.isNotEmpty(approvalList)) {
                        models.addAll(approvalList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onSuccess(models);
            }
        };
        PelvaraRestClient.post(context, "crm/approval/deal/feed/platform/present", null, String.valueOf(params), httpResult);
    }

    /**
     * 当前合同列表
     */
    public static void fetchContractFeed(Context context, List<Contact> contacts, int offset, int limit, String time, final CrmApiCallback callback) {
        // Sends the same scope/time/paging body plus createdAt DESC as the customer and
        // opportunity present feeds, but decodes ContractModel.
        JSONObject params = buildFeedParams(contacts, offset, limit, time);
        JsonHelp.putObject(params, "orderField", "createdAt");
        JsonHelp.putObject(params, "orderDirection", "DESC");
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                // A missing "items" or a conversion failure both end in onSuccess with an empty
                // list.
                List<ContractModel> models = new ArrayList<>();
                try {
                    JSONArray jsonArray1 = jsonObject.getJSONArray("items");
                    Type type = new TypeToken<ArrayList<ContractModel>>() {
                    }.getType();
                    List<ContractModel> contractModelList = Convert.fromJson(jsonArray1.toString(), type);
                    if (ArrayUtils.isNotEmpty(contractModelList)) {
                        models.addAll(contractModelList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onSuccess(models);
            }
        };
        // A fixed endpoint; only the body varies between calls.
        PelvaraRestClient.post(context, "crm/contract/feed/platform/present", null, String.valueOf(params), httpResult);
    }

    /**
     * 当前商机列表
     */
    public static void fetchOpportunityFeed(Context context, List<Contact> contacts, int offset, int limit, String time, final CrmApiCallback callback) {
        // Mirrors fetchContractFeed, but posts to the opportunity endpoint and decodes into
        // OpportunityModel.
        JSONObject params = buildFeedParams(contacts, offset, limit, time);
        JsonHelp.putObject(params, "orderField", "createdAt");
        JsonHelp.putObject(params, "orderDirection", "DESC");

        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                // Parsing errors are swallowed and the caller receives an empty list.
                List<OpportunityModel> models = new ArrayList<>();
                try {
                    JSONArray jsonArray1 = jsonObject.getJSONArray("items");
                    Type type = new TypeToken<ArrayList<OpportunityModel>>() {
                    }.getType();
                    List<OpportunityModel> opportunityModels = Convert.fromJson(jsonArray1.toString(), type);
                    if (ArrayUtils.isNotEmpty(opportunityModels)) {
                        models.addAll(opportunityModels);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onSuccess(models);
            }
        };
        // Paging comes from offset and limit in the body; the URL takes no parameters.
        PelvaraRestClient.post(context, "crm/opportunity/feed/platform/present", null, String.valueOf(params), httpResult);
    }

    public static void fetchTourcCustomerStats(Context context, List<Contact> list, final CrmApiCallback callback) {
        // Sends only the scope. The reply items are reduced to name/value string pairs for
        // display.
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : list) {
                jsonArray.put(contact.getId());
            }
            params.put("scope", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                try {
                    // Each item becomes a two-entry map with keys "name" and "value". For an item
                    // {"name":"A","value":"5"}, the map is {name=A, value=5}. Non-string values
                    // become their string form through optString.
                    List<Map<String, String>> result = new ArrayList<>();
                    // Here a missing "items" throws and goes to onFailure with the parse-error
                    // message, not to an empty success. The null check below cannot catch that
                    // case.
                    JSONArray jsonArray1 = jsonObject.getJSONArray("items");
                    if (jsonArray1 != null) {
                        for (int i = 0, size = jsonArray1.length(); i < size; i++) {
                            JSONObject object = jsonArray1.getJSONObject(i);
                            String type = object.optString("name");
                            String number = object.optString("value");
                            Map<String, String> map = new HashMap<>();
                            map.put("name", type);
                            map.put("value", number);
                            result.add(map);
                        }
                    }
                    // Called once with the complete list after every item has been converted. A
                    // JSONException inside the loop skips this call entirely.
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    // Unlike the list feeds above, a parse problem here is reported as a failure,
                    // so the caller never receives a partial list.
                    e.printStackTrace();
                    callback.onFailure("数据解析出错");
                }
            }
        };
        PelvaraRestClient.post(context, "crm/platform/stats/tourc/customer", null, String.valueOf(params), httpResult);
    }

    public static void fetchTourcCustomerFeed(Context context, List<Contact> contacts, String type, int offset, int limit, final CrmApiCallback callback) {
        // type is not part of the body. It only picks the path segment, and results are ordered by
        // updatedAt instead of createdAt.
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : contacts) {
                jsonArray.put(contact.getId());
            }
            params.put("scope", jsonArray);
            params.put("orderField", "updatedAt");
            params.put("orderDirection", "DESC");
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                // A JSONException, such as a missing "items", reports failure and returns, so
                // onSuccess is skipped. A Gson exception is not caught by this clause.
                List<CustomerModel> customerModels = new ArrayList<>();
                try {
                    JSONArray jsonArray1 = jsonObject.getJSONArray("items");
                    Gson gson = new Gson();
                    List<CustomerModel> customerModelList = gson.fromJson(jsonArray1.toString(), new TypeToken<List<CustomerModel>>() {
                    }.getType());
                    if (customerModelList != null) {
                        customerModels.addAll(customerModelList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure("数据解析出错");
                    return;
                }
                callback.onSuccess(customerModels);
            }
        };
        // For example, type "A" posts to crm/customer/feed/platform/tourc/A.
        PelvaraRestClient.post(context, String.format("crm/customer/feed/platform/tourc/%s", type), null, String.valueOf(params), httpResult);
    }

    /**
     * 流失客户列表
     */
    public static void fetchRetentionFallCustomers(Context context, List<Contact> contacts, String type, int offset, int limit, final CrmApiCallback callback) {
        // Sends scope and paging only, with no time and no ordering. The type argument again
        // selects the path.
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : contacts) {
                jsonArray.put(contact.getId());
            }
            json.put("scope", jsonArray);
            json.put("offset", offset);
            json.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                // Catching Exception covers both a missing "items" and converter errors. Both end
                // in onFailure with the parse-error message and return early.
                List<CustomerModel> customerModels = new ArrayList<>();
                try {
                    JSONArray jsonArray1 = jsonObject.getJSONArray("items");
                    // This local Type shadows the String parameter named type inside this block.
                    // The URL built further down still uses the parameter, because it is outside
                    // the callback.
                    Type type = new TypeToken<List<CustomerModel>>() {
                    }.getType();
                    List<CustomerModel> customerModelList = Convert.fromJson(jsonArray1.toString(), type);
                    if (customerModelList != null) {
                        customerModels.addAll(customerModelList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("数据解析出错");
                    return;
                }
                callback.onSuccess(customerModels);
            }
        };
        // Posts to crm/customer/feed/platform/retention/fall/ followed by the type argument.
        PelvaraRestClient.post(context, String.format("crm/customer/feed/platform/retention/fall/%s", type), null, String.valueOf(json), httpResult);
    }

    /**
     * 获取工作看板的布局偏好
     */
    public static void fetchLayoutPreference(Context context, final CrmApiCallback callback) {
        // The GET is tagged with the context. With first-cache-then-request, a stored layout can
        // be shown at once and then replaced by the fresh one.
        PelvaraRestClient
                .getRequest("crm/preference/layout/feed")
                .setTag(context)
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<CrmPlatformLayoutApi>>() {
                    @Override
                    public void onSuccess(WbgResponse<CrmPlatformLayoutApi> response) {
                        // false marks a network result. Callers can use the flag to avoid treating
                        // a later refresh as the first load, or the other way round.
                        callback.onSuccess(false, response.data);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<CrmPlatformLayoutApi> response) {
                        // true marks a layout served from the cache, which arrives before any
                        // network reply.
                        callback.onSuccess(true, response.data);
                    }

                    @Override
                    public void onError(String code, String error) {
                        // The base onError runs first, so any default handling it performs still
                        // happens before the failure is forwarded.
                        super.onError(code, error);
                        callback.onFailure(error);
                    }
                });
    }

    /**
     * 保存布局偏好
     */
    public static void saveLayoutPreference(Context context, final CrmPlatformLayoutApi layoutApi, final CrmApiCallback callback) {
        // Serialises the given layout with toJsonObject and posts it. The server's Integer reply
        // decides whether the save is treated as successful.
        PelvaraRestClient
                .postRequest("crm/preference/layout")
                .setTag(context)
                .setJsonBody(String.valueOf(layoutApi.toJsonObject()))
                .enqueue(new WbgResponseCallback<WbgResponse<Integer>>() {
                    @Override
                    public void onSuccess(WbgResponse<Integer> response) {
                        // A positive count means success. Zero or a negative value is reported as
                        // a failure with a fixed message, even though the HTTP call itself
                        // succeeded.
                        if (response.data > 0) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure("工作看板视图调整失败");
                        }
                    }

                    @Override
                    public void onError(String code, String error) {
                        // Transport or server errors pass their message through unchanged; the
                        // code is ignored.
                        callback.onFailure(error);
                    }
                });
    }

    /**
     * 获取未完成商机
     */
    public static void fetchDoneOpportunities(Context context, List<Contact> contacts, int offsetDays, int offset, int limit, final CrmApiCallback callback) {
        // Has the same scope/paging/days body as the unfollowed-customer and unpaid-plan feeds,
        // but uses the typed builder, so the reply arrives already decoded as a list model.
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : contacts) {
                jsonArray.put(contact.getId());
            }
            params.put("scope", jsonArray);
            params.put("offset", offset);
            params.put("limit", limit);
            params.put("days", offsetDays);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No cache mode is set on this request, unlike the layout and present-stat requests.
        PelvaraRestClient
                .postRequest("crm/platform/feed/opportunity/done/un")
                .setTag(context)
                .setJsonBody(String.valueOf(params))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<OpportunityModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<OpportunityModel>> response) {
                        // Both a null data and null or empty items give an empty list, so the
                        // caller always receives a list.
                        List<OpportunityModel> result = new ArrayList<>();
                        if (response.data != null && ArrayUtils.isNotEmpty(response.data.items)) {
                            result.addAll(response.data.items);
                        }
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(String code, String error) {
                        callback.onFailure(error);
                    }
                });
    }

    /**
     * Annotation kept only in source and discarded at compile time. It declares no elements and no
     * value constraints, and nothing in this class applies it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FallAtType {
    }
}
