/*
 * Wraps the CRM server's sales-lead endpoints: lead lists and details, search conditions, customer
 * scores and score history, likes, nearby customers and weather. Each static method builds a path
 * plus either a query map (GET) or a JSON string body (POST) and issues an asynchronous call
 * through PelvaraRestClient. In the IHttpResult callback, a non-empty errorMsg is passed unchanged
 * to callback.onFailure; otherwise the JSONObject or top-level JSONArray is parsed into models and
 * handed to callback.onSuccess, whose argument list differs from method to method. The class keeps
 * no fields of its own; the current user and tenant come from the Account singleton, and customer
 * owners are resolved through the ContactDoc singleton.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.app.oa.crm.model.ClueIndustryModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.ClueProvinceModel;
import com.pelvara.app.oa.crm.model.CustomerInsightReasonModel;
import com.pelvara.app.oa.crm.model.CustomerInsightScoreModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.model.WeatherModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tourc S销的接口管理类
 */

public class TourcApiController {

    /**
     * 获取TourC套餐类型
     */
    public static void getTourcPackage(Context context, final CrmApiCallback callback) {
        // GET with no query parameters; the package type comes back as a single number under
        // "data".
        String url = "crm/package/tourc";
        PelvaraRestClient.get(context, url, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    // optInt yields 0 when "data" is missing or not numeric, so an absent field
                    // arrives as package type 0 rather than as a failure.
                    final int pkgType = obj.optInt("data");
                    callback.onSuccess(pkgType);
                }
            }
        });
    }

    /**
     * Asks for a customer's current score and reasons. The path is the same one
     * getCustomerScoreHistory uses, but this call POSTs the id in a JSON body and the server
     * replies with a score plus two reason arrays.
     */
    public static void getCustomerScore(Context context, String customerId, final CrmApiCallback callback) {
        String url = "api/tourc/score";
        JSONObject jsonObject = new JSONObject();
        JsonHelp.putObject(jsonObject, "customer_id", customerId);
        PelvaraRestClient.post(context,url,null,String.valueOf(jsonObject),new PelvaraRestClient.IHttpResult(){
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    // optDouble returns NaN when "score" is absent, so callers can receive NaN
                    // rather than a failure.
                    double firstScore = obj.optDouble("score");
                    List<CustomerInsightReasonModel> scoreReasonList = new ArrayList<>();
                    // getString can throw JSONException, so the parsing is wrapped; any exception
                    // drops the partial list and reports a fixed failure message. Because
                    // onSuccess is called inside the try, an exception thrown by the callback
                    // itself is also caught and followed by onFailure.
                    try{
                        JSONArray incReason = obj.optJSONArray("inc_reason");
                        if(incReason != null) {
                            for(int i = 0, len = incReason.length(); i < len; i ++) {
                                CustomerInsightReasonModel reason = new CustomerInsightReasonModel();
                                // 0：加分原因
                                reason.type = 0;
                                // Increase reasons are plain strings, so only the title is filled;
                                // content and operation keep the model's defaults.
                                reason.title = incReason.getString(i);
                                scoreReasonList.add(reason);
                            }
                        }

                        JSONArray decReason = obj.optJSONArray("dec_reason");
                        if(decReason != null) {
                            for(int i = 0, len = decReason.length(); i < len; i ++) {
                                CustomerInsightReasonModel reason = new CustomerInsightReasonModel();
                                // 1：减分原因
                                reason.type = 1;
                                // Decrease reasons must be objects. A non-object element gives
                                // null here and is skipped entirely, while increase reasons are
                                // never skipped.
                                JSONObject tmp = decReason.optJSONObject(i);
                                if(tmp != null) {
                                    reason.title = tmp.optString("title");
                                    reason.content = tmp.optString("content");
                                    reason.operation = tmp.optString("operation");
                                    // optString turns a JSON null into the literal text "null".
                                    // For example, {"operation": null} would otherwise reach the
                                    // UI as "null", so it is mapped back to a real null. Title and
                                    // content are not normalised this way.
                                    if(TextUtils.equals(reason.operation, "null")) {
                                        reason.operation =  null;
                                    }
                                    scoreReasonList.add(reason);
                                }
                            }
                        }
                        // The list holds every increase reason (type 0) first, then every decrease
                        // reason (type 1), in server order.
                        callback.onSuccess(firstScore, scoreReasonList);
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.onFailure("服务器数据错误");
                    }
                }
            }
        });
    }

    /**
     * Fetches the score history as a GET on the same path as getCustomerScore. The customer id is
     * a long here and goes in the query string.
     */
    public static void getCustomerScoreHistory(Context context, long customerId, final CrmApiCallback callback) {
        String url = "api/tourc/score";
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", String.valueOf(customerId));
        PelvaraRestClient.get(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    final List<CustomerInsightScoreModel> scoreHistoryList = new ArrayList<>();
                    // "scores" is expected to be an array of pairs shaped like [score, dateText].
                    JSONArray scoreArray = obj.optJSONArray("scores");
                    if (scoreArray != null) {
                        int size = scoreArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONArray tmp = scoreArray.optJSONArray(i);
                            // Pairs without exactly two elements are dropped silently, so the
                            // returned list can be shorter than the server array.
                            if (tmp != null && tmp.length() == 2) {
                                CustomerInsightScoreModel score = new CustomerInsightScoreModel();
                                // The double is converted through its string form. For example,
                                // 87.5 becomes "87.5" and then 87.5f; a missing value gives NaN,
                                // which parses back to Float NaN.
                                score.score = Float.parseFloat(String.valueOf(tmp.optDouble(0)));
                                // Keeps the first ten characters of a "YYYY-MM-DD…" text and
                                // appends 日. Indices 4 and 7, the two separators, are then
                                // overwritten with 年 and 月, giving "YYYY年MM月DD日". Text shorter
                                // than ten characters makes substring throw, and this callback has
                                // no catch for it.
                                char[] arr = (tmp.optString(1).substring(0, 10) + "日").toCharArray();
                                arr[4] = '年';
                                arr[7] = '月';
                                score.date = String.valueOf(arr);
                                scoreHistoryList.add(score);
                            }
                        }
                    }
                    // An absent "scores" array still succeeds, with an empty list.
                    callback.onSuccess(scoreHistoryList);
                }
            }
        });
    }

    /**
     * Searches recommended companies by name. The start argument is sent under the key "selected",
     * and the tenant id is read from the current Account.
     */
    public static void getRecommendCompanies(Context context, String keyword, int start, final CrmApiCallback callback) {
        String url = "api/tourc/recommend";
        Map<String, String> params = new HashMap<>();
        params.put("company_name", keyword);
        params.put("tenantId", Account.getInstance().getOrganizationId());
        params.put("selected", String.valueOf(start));
        PelvaraRestClient.get(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    // This endpoint returns a top-level array, so the array argument is parsed
                    // instead of obj. The conversion result is passed on as is, not copied into a
                    // non-null list as the clue methods do.
                    final List<SuccessExpCustomerModel> results = Convert.fromJson(String.valueOf(array), new TypeToken<List<SuccessExpCustomerModel>>() {
                    }.getType());
                    callback.onSuccess(results);
                }
            }
        });
    }

    /**
     * Asks which of the given ids the current user (pid) has liked.
     */
    public static void getLikes(Context context, List<String> tids, final CrmApiCallback callback) {
        String action = "rush/api/like/get";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", Account.getInstance().getUserId());
            JSONArray tidArray = new JSONArray();
            // A null or empty tids list still sends the request, with an empty "tid" array.
            if(ArrayUtils.isNotEmpty(tids)) {
                for(String tmp : tids) {
                    tidArray.put(tmp);
                }
            }
            jsonObject.put("tid", tidArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, action, null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    List<Integer> likedList = new ArrayList<Integer>();
                    // The liked ids come back as integers even though they are sent as strings.
                    // optInt turns any non-numeric entry into 0, and an absent "tid" yields an
                    // empty list.
                    JSONArray tidArray = obj.optJSONArray("tid");
                    if (tidArray != null) {
                        for (int i = 0, len = tidArray.length(); i < len; i++) {
                            likedList.add(tidArray.optInt(i));
                        }
                    }
                    callback.onSuccess(likedList);
                }
            }
        });
    }

    /**
     * Records a like value for one id on behalf of the current user. The value is sent as a
     * string, such as 1 becoming "1".
     */
    public static void setLike(Context context, String tid, int value, final CrmApiCallback callback) {
        String action = "rush/api/like/set";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", Account.getInstance().getUserId());
            jsonObject.put("tid", tid);
            jsonObject.put("value", String.valueOf(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, action, null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    // Success carries no data; the response body is ignored.
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 获取TOurC S销城市列表
     */
    public static void getCityList(Context context, final CrmApiCallback callback) {
        // Loads the provinces available for lead searches.
        String url = "api/tourc/clue/city";
        PelvaraRestClient.get(context, url, null, new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    List<ClueProvinceModel> cityList = new ArrayList<ClueProvinceModel>();
                    // The provinces sit under "province_list". Conversion happens only when that
                    // array exists.
                    JSONArray provinceArray = obj.optJSONArray("province_list");
                    if (provinceArray != null) {
                        List<ClueProvinceModel> provinceList = Convert.fromJson(String.valueOf(provinceArray), new TypeToken<List<ClueProvinceModel>>() {
                        }.getType());
                        // Copying into a fresh list means the callback always gets a non-null
                        // list, empty when the field is missing or converts to nothing.
                        if (ArrayUtils.isNotEmpty(provinceList)) {
                            cityList.addAll(provinceList);
                        }
                    }
                    callback.onSuccess(cityList);
                }
            }
        });
    }

    /**
     * 获取行业列表
     */
    public static void getIndustryList(Context context, final CrmApiCallback callback) {
        // Loads the industry options for lead searches.
        String url = "api/tourc/clue/industry";
        PelvaraRestClient.get(context, url, null, new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    List<ClueIndustryModel> industryList = new ArrayList<ClueIndustryModel>();
                    // Same wrapping as the city list: "industry_list" is converted when present,
                    // and the callback always receives a non-null list.
                    JSONArray modelArray = obj.optJSONArray("industry_list");
                    if (modelArray != null) {
                        List<ClueIndustryModel> modelList = Convert.fromJson(String.valueOf(modelArray), new TypeToken<List<ClueIndustryModel>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(modelList)) {
                            industryList.addAll(modelList);
                        }
                    }
                    callback.onSuccess(industryList);
                }
            }
        });
    }

    /**
     * 获取S销线索的数量和剩余有效天数描述语
     */
    public static void getLeftTime(Context context, final CrmApiCallback callback) {
        // Returns the remaining lead count together with a display text.
        String url = "api/tourc/clue/left_time";
        PelvaraRestClient.get(context, url, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    // The count defaults to 0 and the text to an empty string when a field is
                    // missing.
                    final int leftClueCount = obj.optInt("left_time");
                    final String leftClueDesc = obj.optString("left_desc");
                    callback.onSuccess(leftClueCount, leftClueDesc);
                }
            }
        });
    }

    /**
     * 获取S销线索搜索条件
     */
    public static void getCondition(Context context, final CrmApiCallback callback) {
        // Reads the saved search condition as display names plus their ids.
        String url = "api/tourc/clue/condition";
        PelvaraRestClient.get(context, url, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    final String areaId = obj.optString("area_id");
                    final String industryId = obj.optString("industry_id");
                    final String area = obj.optString("area");
                    final String industry = obj.optString("industry");
                    // The argument order is area, industry, areaId, industryId, which differs from
                    // the order the fields are read above; callers must match this order.
                    callback.onSuccess(area, industry, areaId, industryId);
                }
            }
        });
    }

    /**
     * 设置S销线索的搜索条件
     */
    public static void setCondition(Context context, String areaId, String industryId, final CrmApiCallback callback) {
        // Saves the search condition by POSTing the ids to the same path that getCondition reads
        // with GET.
        String url = "api/tourc/clue/condition";
        JSONObject param = new JSONObject();
        JsonHelp.putObject(param, "area_id", areaId);
        JsonHelp.putObject(param, "industry_id", industryId);
        PelvaraRestClient.post(context, url, null, String.valueOf(param), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 获取S销线索列表数据
     */
    public static void getClueList(Context context, int toSkip, int toReturn, boolean tag, final CrmApiCallback callback) {
        // Pages through leads using a skip/return window. For example, a skip of 20 and a return
        // of 10 asks for items 21 to 30.
        String url = "api/tourc/clue/list";
        Map<String, String> params = new HashMap<>();
        params.put("to_skip", String.valueOf(toSkip));
        params.put("to_return", String.valueOf(toReturn));
        // The boolean is sent as "1" or "0" rather than "true" or "false".
        params.put("tag", tag ? "1" : "0");
        PelvaraRestClient.get(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    List<ClueModel> clueList = new ArrayList<ClueModel>();
                    // The leads are under "clue_list"; a missing or empty array still gives an
                    // empty, non-null list.
                    JSONArray modelArray = obj.optJSONArray("clue_list");
                    if (modelArray != null) {
                        List<ClueModel> modelList = Convert.fromJson(String.valueOf(modelArray), new TypeToken<List<ClueModel>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(modelList)) {
                            clueList.addAll(modelList);
                        }
                    }
                    callback.onSuccess(clueList);
                }
            }
        });
    }

    /**
     * Loads one lead. The whole response is first converted to a ClueModel, then nested fields are
     * copied on top of it by hand.
     */
    public static void getClueDetail(Context context, String clueId, final CrmApiCallback callback) {
        String url = "api/tourc/clue/detail";
        Map<String, String> params = new HashMap<>();
        params.put("clue_id", clueId);
        PelvaraRestClient.get(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    // Starts from an empty model so that base_info and coordinates can still be
                    // applied when the whole-object conversion returns null.
                    ClueModel detail = new ClueModel();
                    ClueModel tmp = Convert.fromJson(String.valueOf(obj), ClueModel.class);
                    if (tmp != null) {
                        detail = tmp;
                    }
                    // When base_info is present, these five fields overwrite whatever the
                    // whole-object conversion produced. When it is absent, the converted values
                    // are left untouched.
                    JSONObject baseInfo = obj.optJSONObject("base_info");
                    if (baseInfo != null) {
                        detail.legalPerson = baseInfo.optString("legal_person");
                        detail.foundTime = baseInfo.optString("found_time");
                        detail.mainScope = baseInfo.optString("main_scope");
                        detail.regCapital = baseInfo.optString("reg_capital");
                        detail.sharedHolderInfo = baseInfo.optString("shareholder_info");
                    }
                    // Each address entry is expected to look like {"addr": ..., "coordinates":
                    // [lon, lat]}.
                    JSONArray coordinates = obj.optJSONArray("coordinate_addr");
                    if (coordinates != null) {
                        List<PoiData> pois = new ArrayList<>();
                        for (int i = 0, len = coordinates.length(); i < len; i++) {
                            PoiData poi = new PoiData();
                            // Each element is assumed to be an object. A non-object element leaves
                            // tmpObj null, and the next line throws.
                            JSONObject tmpObj = coordinates.optJSONObject(i);
                            poi.addressDetail = tmpObj.optString("addr");
                            JSONArray coors = tmpObj.optJSONArray("coordinates");
                            // Coordinates are ordered longitude then latitude. Without exactly two
                            // values, the point keeps its default coordinates but is still added
                            // with its address.
                            if (coors != null && coors.length() == 2) {
                                poi.longitude = coors.optDouble(0);
                                poi.latitude = coors.optDouble(1);
                            }
                            pois.add(poi);
                        }
                        // Replaces any address list the conversion set, but only when
                        // "coordinate_addr" exists.
                        detail.address = pois;
                    }
                    callback.onSuccess(detail);
                }
            }
        });
    }

    /**
     * 获取相关线索
     */
    public static void getSimilarClues(Context context, String clueId, int start, final CrmApiCallback callback) {
        // Finds leads similar to the given one. The start argument is sent under the key "number".
        String url = "api/tourc/clue/simrec";
        Map<String, String> params = new HashMap<>();
        params.put("clue_id", clueId);
        params.put("number", String.valueOf(start));
        PelvaraRestClient.get(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    List<ClueModel> clueList = new ArrayList<ClueModel>();
                    // Parsed the same way as the lead list, giving a non-null list of ClueModel
                    // from "clue_list".
                    JSONArray modelArray = obj.optJSONArray("clue_list");
                    if (modelArray != null) {
                        List<ClueModel> modelList = Convert.fromJson(String.valueOf(modelArray), new TypeToken<List<ClueModel>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(modelList)) {
                            clueList.addAll(modelList);
                        }
                    }
                    callback.onSuccess(clueList);
                }
            }
        });
    }

    /**
     * 获取S销线索联系方式列表
     */
    public static void getCluePhones(Context context, String clueId, final CrmApiCallback callback) {
        // Loads the contact entries for one lead.
        String url = "api/tourc/clue/contact_phone";
        Map<String, String> params = new HashMap<>();
        params.put("clue_id", clueId);
        PelvaraRestClient.get(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    List<ClueContactModel> contactList = new ArrayList<>();
                    // The entries are under "contact_info"; a missing or empty array gives an
                    // empty list.
                    JSONArray modelArray = obj.optJSONArray("contact_info");
                    if (modelArray != null) {
                        List<ClueContactModel> modelList = Convert.fromJson(String.valueOf(modelArray), new TypeToken<List<ClueContactModel>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(modelList)) {
                            contactList.addAll(modelList);
                        }
                    }
                    callback.onSuccess(contactList);
                }
            }
        });
    }

    /**
     * 获取最重要的几个客户
     */
    public static void getTopCustomers(Context context, final CrmApiCallback callback) {
        // Fetches the current user's most important customers, identified by the Account user id.
        String url = "api/tourc/topk";
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", Account.getInstance().getUserId());

        PelvaraRestClient.get(context, url, paramsMap, new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    List<CustomerModel> customers = new ArrayList<CustomerModel>();
                    // This endpoint answers with a top-level array, and each object element is
                    // mapped by hand.
                    if (array != null) {
                        for (int i = 0, len = array.length(); i < len; i++) {
                            // Elements that are not objects are skipped.
                            JSONObject tmp = array.optJSONObject(i);
                            if (tmp != null) {
                                CustomerModel customer = new CustomerModel();
                                customer.setId(tmp.optLong("id"));
                                customer.setName(tmp.optString("name"));
                                long owner = tmp.optLong("owner");
                                // The owner id is resolved against the local contact store. When
                                // no contact matches, the owner info is left unset while the
                                // customer is still added.
                                Contact contact = ContactDoc.getInstance().getContact(owner);
                                if (contact != null) {
                                    UserMeta userMeta = new UserMeta();
                                    userMeta.initWithContact(contact);
                                    customer.setOwnerInfo(userMeta);
                                }
                                // A missing score becomes NaN, which the float cast keeps as NaN.
                                customer.customerScore = (float) tmp.optDouble("customer_score");
                                customer.updatedAt = TimeUtils.parseDateTime(tmp.optString("updated_at"));
                                customer.setStatus(tmp.optInt("status"));
                                customers.add(customer);
                            }
                        }
                    }
                    callback.onSuccess(customers);
                }
            }
        });
    }
    /**
     * 获取推荐搜索数据
     */
    public static void getTourcRecommendClues(Context context, final CrmApiCallback callback) {
        // Loads the server's recommended leads for the search screen, with no parameters.
        String url = "api/tourc/clue/tourcrecomm";
        PelvaraRestClient.get(context, url, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    List<ClueModel> clueList = new ArrayList<ClueModel>();
                    // Parsed into a non-null ClueModel list from "clue_list", as in the other lead
                    // queries.
                    JSONArray modelArray = obj.optJSONArray("clue_list");
                    if (modelArray != null) {
                        List<ClueModel> modelList = Convert.fromJson(String.valueOf(modelArray), new TypeToken<List<ClueModel>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(modelList)) {
                            clueList.addAll(modelList);
                        }
                    }
                    callback.onSuccess(clueList);
                }
            }
        });
    }

    /**
     * 获取附近线索
     * @param industry 行业名
     * @param poiData 中心位置
     * @param maxDistance 距离
     */
    public static void getNearbyClues(Context context, String industry, PoiData poiData, double maxDistance, int toSkip, int toReturn, final CrmApiCallback callback) {
        // Leads near a point within maxDistance, paged with toSkip and toReturn. The keys here are
        // camelCase, unlike the snake_case keys in getClueList.
        String url = "api/tourc/clue/nearby";
        Map<String, String> params = new HashMap<>();
        params.put("industry", industry);
        // The location is written as "longitude,latitude", for example 116.4 and 39.9 become
        // "116.4,39.9". poiData is read directly, so it must be non-null.
        params.put("location", poiData.longitude + "," + poiData.latitude);
        params.put("maxDistance", String.valueOf(maxDistance));
        params.put("toSkip", String.valueOf(toSkip));
        params.put("toReturn", String.valueOf(toReturn));
        PelvaraRestClient.get(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    List<ClueModel> clueList = new ArrayList<ClueModel>();
                    // Results come back under "clue_list" and are wrapped in a non-null list.
                    JSONArray modelArray = obj.optJSONArray("clue_list");
                    if (modelArray != null) {
                        List<ClueModel> modelList = Convert.fromJson(String.valueOf(modelArray), new TypeToken<List<ClueModel>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(modelList)) {
                            clueList.addAll(modelList);
                        }
                    }
                    callback.onSuccess(clueList);
                }
            }
        });
    }

    /**
     * 获取临近任务：临近客户
     * @param location 作为中心位置
     */
    public static void getNearbyCustomers(Context context, PoiData location, String customerName, final CrmApiCallback callback) {
        // A null location returns immediately; the callback then receives neither success nor
        // failure.
        if(location == null) return;
        String url = "api/tourc/ia/nearby_customer";
        Map<String, String> params = new HashMap<>();
        // Uses the same "longitude,latitude" order as getNearbyClues.
        params.put("location", location.longitude + "," + location.latitude);
        // The company-name filter is sent only when a non-empty name is given; otherwise all
        // nearby customers are requested.
        if(!TextUtils.isEmpty(customerName)) {
            params.put("companyname", customerName);
        }
        PelvaraRestClient.get(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    List<ClueModel> clueList = new ArrayList<ClueModel>();
                    // Nearby customers are returned as ClueModel items under "clue_list", not as
                    // CustomerModel.
                    JSONArray modelArray = obj.optJSONArray("clue_list");
                    if (modelArray != null) {
                        List<ClueModel> modelList = Convert.fromJson(String.valueOf(modelArray), new TypeToken<List<ClueModel>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(modelList)) {
                            clueList.addAll(modelList);
                        }
                    }
                    callback.onSuccess(clueList);
                }
            }
        });
    }

    /**
     * 获通某个位置和时间的天气
     */
    public static void getWeather(Context context, PoiData poiData, long ms, final CrmApiCallback callback) {
        // A null location or a time of 0 returns without calling the callback at all.
        if(poiData == null || ms == 0) return;
        String url = "api/tourc/ia/weather";
        Map<String, String> params = new HashMap<>();
        // The place is sent by province, city and district names instead of coordinates, together
        // with the time in ms.
        params.put("province", poiData.province);
        params.put("city", poiData.city);
        params.put("district", poiData.district);
        params.put("ms", String.valueOf(ms));
        PelvaraRestClient.get(context, url, params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject obj, JSONArray array, String method) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onFailure(errorMsg);
                } else {
                    try {
                        // A missing "start" or "end" object is turned into the text "null" by
                        // String.valueOf before conversion, so the matching WeatherModel depends
                        // on how Convert treats that text.
                        WeatherModel start = Convert.fromJson(String.valueOf(obj.optJSONObject("start")), WeatherModel.class);
                        WeatherModel end = Convert.fromJson(String.valueOf(obj.optJSONObject("end")), WeatherModel.class);
                        // onSuccess runs inside the try, so an exception thrown by the callback is
                        // reported through onFailure with the same parse-error message.
                        callback.onSuccess(start, end);
                    }catch(Exception e) {
                        callback.onFailure("数据解析出错");
                    }
                }
            }
        });
    }
}
