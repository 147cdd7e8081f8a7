/*
 * Sends CRM statistics requests and turns the responses into model lists for a CrmApiCallback.
 * Each public method packs scope ids, year, a period-type name and method-specific fields into a
 * JSON body and posts it with PelvaraRestClient. In the result handler, non-empty a_res is treated
 * as an error message for onFailure, and otherwise a_body is parsed and handed to onSuccess. The
 * curve methods read named arrays or "items". The rating methods share buildRatingParams for the
 * body and buildRequest for posting and parsing. getExecutiveRank instead uses the builder-style
 * request with a typed response. getPeriodType and getScopeTypeName turn int codes into the names
 * placed in the body.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.model.DashBoardExecutiveRankModel;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmStatisticApiController {

    /**
     * 客户联系人联合迭代的图表数据
     */
    public static void getCustomerUnionCurve(Context context, int year, int periodType, List<Long> scope, final CrmApiCallback callback) {
        JSONObject obj = new JSONObject();

        JSONArray scopeArray = new JSONArray();
        // A null or empty scope becomes an empty "scope" array instead of failing.
        if (ArrayUtils.isNotEmpty(scope)) {
            for (Long id : scope) {
                scopeArray.put(id);
            }
        }

        // A JSONException is only logged, and the request is still posted with whatever fields
        // were already put.
        try {
            obj.put("scope", scopeArray);
            obj.put("year", year);
            obj.put("type", getPeriodType(periodType));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.post(context, "crm/customer/statistics/curve/union", null,
                String.valueOf(obj), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String a_res, JSONObject a_body, JSONArray a_bodys, String a_code) {
                        // A non-empty a_res is the error text. Empty or null means success, and
                        // a_body is parsed.
                        if (!TextUtils.isEmpty(a_res)) {
                            callback.onFailure(a_res);
                        } else {
                            // The lists reach onSuccess positionally, customers first and contacts
                            // second. A missing key gives an empty list rather than null.
                            List<CrmStatisticsModel> customerList = parseModelList(a_body, "customers");
                            List<CrmStatisticsModel> contactList = parseModelList(a_body, "contacts");
                            callback.onSuccess(customerList, contactList);
                        }
                    }
                });
    }

    /**
     * A missing or non-array key yields an empty list. Each element is stringified and converted
     * with Convert.fromJson, and the result is added without a null check, unlike in buildRequest.
     */
    private static List<CrmStatisticsModel> parseModelList(JSONObject a_body, String key) {
        List<CrmStatisticsModel> list = new ArrayList<>();
        JSONArray jsonArray = a_body.optJSONArray(key);
        if (jsonArray != null) {
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                CrmStatisticsModel model = Convert.fromJson(String.valueOf(obj), CrmStatisticsModel.class);
                list.add(model);
            }
        }
        return list;
    }

    /**
     * 工作总结的图表数据
     */
    public static void getCommentCurve(Context context, int year, int periodType, List<Long> scope, final CrmApiCallback callback) {
        JSONObject obj = new JSONObject();
        JSONArray scopeArray = new JSONArray();
        if (ArrayUtils.isNotEmpty(scope)) {
            for (Long id : scope) {
                scopeArray.put(id);
            }
        }

        try {
            obj.put("scope", scopeArray);
            obj.put("year", year);
            obj.put("type", getPeriodType(periodType));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.post(context, "crm/comment/statistics/curve", null, String.valueOf(obj), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String a_res, JSONObject a_body, JSONArray a_bodys, String a_code) {
                if (!TextUtils.isEmpty(a_res)) {
                    callback.onFailure(a_res);
                } else {
                    // The seven lists are passed to onSuccess in a fixed order, matching the keys
                    // normal, outdoor, report, task, schedule, project and approval. The callback
                    // must read them in that order.
                    List<CrmStatisticsModel> todayWorkList = parseModelList(a_body, "normal");
                    List<CrmStatisticsModel> outWorkList = parseModelList(a_body, "outdoor");
                    List<CrmStatisticsModel> contactList = parseModelList(a_body, "report");
                    List<CrmStatisticsModel> addTaskList = parseModelList(a_body, "task");
                    List<CrmStatisticsModel> addScheduleList = parseModelList(a_body, "schedule");
                    List<CrmStatisticsModel> addProjectList = parseModelList(a_body, "project");
                    List<CrmStatisticsModel> commonApprovalList = parseModelList(a_body, "approval");

                    callback.onSuccess(todayWorkList, outWorkList, contactList,
                            addTaskList, addScheduleList, addProjectList, commonApprovalList);
                }
            }
        });
    }

    /**
     * 到期合同金额 收款合同金额数据
     */
    public static void getContractAmountCurve(Context context, int year, int periodType, int scopeType, List<Long> scope, final CrmApiCallback callback) {
        JSONObject param = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Here scope is iterated with no empty check. A null scope throws inside the try, the
            // broad catch logs it, and the body is posted as an empty object because no field was
            // put yet.
            for (Long id : scope) {
                array.put(id);
            }
            param.put("scope", array);
            param.put("year", year);
            param.put("type", getPeriodType(periodType));
            param.put("scopeType", getScopeTypeName(scopeType));
        } catch (Exception e) {
            e.printStackTrace();
        }

        PelvaraRestClient.post(context, "crm/contract/statistics/amount/curve", null,
                String.valueOf(param), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String a_res, JSONObject a_body, JSONArray a_bodys, String a_code) {
                        if (!TextUtils.isEmpty(a_res)) {
                            callback.onFailure(a_res);
                        } else {
                            // Every object in "items" becomes one ContractStatisticModel, with
                            // count1 taken from paidAmount and count2 from totalAmount. An item
                            // lacking "statistics" is still added with default counts, which keeps
                            // positions aligned with items. Non-object entries are skipped. A
                            // missing amount field gives NaN from optDouble.
                            List<ContractStatisticModel> modelList = new ArrayList<>();
                            JSONArray array = a_body.optJSONArray("items");
                            if (array != null) {
                                int size = array.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    if (obj != null) {
                                        ContractStatisticModel model = new ContractStatisticModel();
                                        JSONObject statisticsObj = obj.optJSONObject("statistics");
                                        if (statisticsObj != null) {
                                            model.count1 = statisticsObj.optDouble("paidAmount");
                                            model.count2 = statisticsObj.optDouble("totalAmount");
                                        }
                                        modelList.add(model);
                                    }
                                }
                            }
                            callback.onSuccess(modelList);
                        }
                    }
                });
    }


    /**
     * 已收款合同金额的图表数据
     */
    public static void getPaidAmountCurve(Context context, int year, int periodType, int scopeType, List<Long> scope, final CrmApiCallback callback) {
        JSONObject param = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (Long id : scope) {
                array.put(id);
            }
            param.put("scope", array);
            param.put("year", year);
            param.put("type", getPeriodType(periodType));
            param.put("scopeType", getScopeTypeName(scopeType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "crm/contract/statistics/amount/paid/curve", null, String.valueOf(param), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String a_res, JSONObject a_body, JSONArray a_bodys, String a_code) {
                if (!TextUtils.isEmpty(a_res)) {
                    callback.onFailure(a_res);
                } else {
                    List<ContractStatisticModel> modelList = new ArrayList<>();
                    JSONArray array = a_body.optJSONArray("items");
                    if (array != null) {
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                ContractStatisticModel model = new ContractStatisticModel();
                                // Unlike the previous curve, this one also records each item's
                                // index and fills count2 from "receivable" instead of
                                // "totalAmount".
                                model.index = obj.optInt("index");
                                JSONObject statisticsObj = obj.optJSONObject("statistics");
                                if (statisticsObj != null) {
                                    model.count1 = statisticsObj.optDouble("paidAmount");
                                    model.count2 = statisticsObj.optDouble("receivable");
                                }
                                modelList.add(model);
                            }
                        }
                    }
                    callback.onSuccess(modelList);
                }
            }
        });
    }

    public static void getCustomerRating(Context context, int year, int periodType, int dateIndex, List<Long> scope, String orderDirection, int offset, int limit, CrmApiCallback callback) {
        // Customer and contact ratings differ only in endpoint. Both use the shared rating body
        // and the StatisticRankItem parsing in buildRequest.
        buildRequest(context, "crm/customer/statistics/rating", null,
                String.valueOf(buildRatingParams(year, periodType, dateIndex, scope, orderDirection, offset, limit)), callback);
    }

    public static void getContactRating(Context context, int year, int periodType, int dateIndex, List<Long> scope, String orderDirection, int offset, int limit, CrmApiCallback callback) {
        buildRequest(context, "crm/contact/statistics/rating", null,
                String.valueOf(buildRatingParams(year, periodType, dateIndex, scope, orderDirection, offset, limit)), callback);
    }

    /**
     * 按照团队员工的工作总结排名
     */
    public static void getCommentRatingByType(Context context, int year, int periodType, int dateIndex, List<Long> scope, String orderDirection, int offset, int limit, String orderType, CrmApiCallback callback) {
        // Adds orderType to the shared rating body so the server ranks by that work-summary type.
        JSONObject obj = buildRatingParams(year, periodType, dateIndex, scope, orderDirection, offset, limit);
        JsonHelp.putObject(obj, "orderType", orderType);
        buildRequest(context, "crm/comment/statistics/rating/type", null,
                String.valueOf(obj), callback);
    }

    public static void getContractRating(Context context, int year, int periodType, int dateIndex, List<Long> scope, String orderDirection, int offset, int limit, int scopeType, CrmApiCallback callback) {
        JSONObject obj = buildRatingParams(year, periodType, dateIndex, scope, orderDirection, offset, limit);
        // Contract rating adds the scopeType name, for example 2 gives "CONTRACT_SIGNED".
        JsonHelp.putObject(obj, "scopeType", getScopeTypeName(scopeType));
        buildRequest(context, "crm/contract/statistics/amount/rating", null,
                String.valueOf(obj), callback);
    }

    public static void getPaidContractRating(Context context, int year, int periodType, int dateIndex, List<Long> scope, String orderDirection, int offset, int limit, int scopeType, CrmApiCallback callback) {
        JSONObject obj = buildRatingParams(year, periodType, dateIndex, scope, orderDirection, offset, limit);
        JsonHelp.putObject(obj, "scopeType", getScopeTypeName(scopeType));
        buildRequest(context, "crm/contract/statistics/amount/paid/rating", null, String.valueOf(obj), callback);
    }

    /**
     * scope is iterated before the try and without a null check, so a null scope throws out of
     * this method to the caller. dateIndex selects one period within year, and offset and limit
     * page the ranking.
     */
    private static JSONObject buildRatingParams(int year, int periodType, int dateIndex, List<Long> scope, String orderDirection, int offset, int limit) {
        JSONObject param = new JSONObject();
        JSONArray array = new JSONArray();
        for (Long id : scope) {
            array.put(id);
        }

        try {
            param.put("scope", array);
            param.put("year", year);
            param.put("type", getPeriodType(periodType));
            param.put("dateIndex", dateIndex);
            param.put("offset", offset);
            param.put("limit", limit);
            param.put("orderDirection", orderDirection);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return param;
    }

    /**
     * params is passed through as query data, and every caller here passes null. For each object
     * in "items", the "index" value is read, the "rating" object is deserialized into a
     * StatisticRankItem, and index is copied onto it. Items whose conversion returns null are
     * dropped, so list positions need not match item positions.
     */
    private static void buildRequest(Context context, String path, Map<String, String> params, String body, final CrmApiCallback callback) {
        PelvaraRestClient.post(context, path, params, body, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String a_res, JSONObject a_body, JSONArray a_bodys, String a_code) {
                if (!TextUtils.isEmpty(a_res)) {
                    callback.onFailure(a_res);
                } else {
                    List<StatisticRankItem> modelList = new ArrayList<>();
                    JSONArray array = a_body.optJSONArray("items");
                    if (array != null) {
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                int index = obj.optInt("index");
                                JSONObject statisticsObj = obj.optJSONObject("rating");
                                StatisticRankItem model = Convert.fromJson(String.valueOf(statisticsObj), StatisticRankItem.class);
                                if (model != null) {
                                    model.index = index;
                                    modelList.add(model);
                                }
                            }
                        }
                    }
                    callback.onSuccess(modelList);
                }
            }
        });
    }

    /**
     * 执行及排名经营情况
     */
    public static void getExecutiveRank(Object tag, String year, String dateIndex, List<Long> scope, String orderDirection, final CrmApiCallback callback) {
        // Unlike the other methods, year and dateIndex arrive as strings and are put as strings.
        // The other fields are fixed: the top 3 by TOTAL, ordered by orderDirection. The literal
        // "Month" is written directly rather than produced by getPeriodType.
        JSONObject param = new JSONObject();
        JSONArray array = new JSONArray();
        if (ArrayUtils.isNotEmpty(scope)) {
            for (Long id : scope) {
                array.put(id);
            }
        }

        try {
            param.put("scope", array);
            param.put("orderType", "TOTAL");
            param.put("year", year);
            param.put("orderDirection", orderDirection);
            param.put("offset", 0);
            param.put("limit", 3);
            param.put("type", "Month");
            param.put("dateIndex", dateIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The tag passed in is attached to the request.
        PelvaraRestClient.postRequest("crm/comment/statistics/rating")
                .setJsonBody(String.valueOf(param))
                .setTag(tag)
                .enqueue(new WbgResponseCallback<WbgResponse<DashBoardExecutiveRankModel>>() {

                    @Override
                    public void onSuccess(WbgResponse<DashBoardExecutiveRankModel> response) {
                        // response.data is passed through unchanged.
                        DashBoardExecutiveRankModel item = response.data;
                        callback.onSuccess(item);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // Only the message reaches the callback, and the error code is dropped.
                        callback.onFailure(msg);
                    }
                });
    }


    /**
     * Turns the int period code into the server name. For example, 2 gives "WEEK" and 4 gives
     * "QUARTER", while 0 or any unlisted value falls back to "MONTH".
     */
    public static String getPeriodType(int type) {
        switch (type) {
            case 1:
                return "MONTH";
            case 2:
                return "WEEK";
            case 3:
                return "DAY";
            case 4:
                return "QUARTER";
            default:
                return "MONTH";
        }
    }

    /**
     * Code 2 gives "CONTRACT_SIGNED", and 1 or any other value gives "CUSTOMER_OWNER".
     */
    public static String getScopeTypeName(int scopeType) {
        switch (scopeType) {
            case 1:
                return "CUSTOMER_OWNER";
            case 2:
                return "CONTRACT_SIGNED";
            default:
                return "CUSTOMER_OWNER";
        }
    }

}
