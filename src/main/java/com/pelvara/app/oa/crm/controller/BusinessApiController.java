/*
 * Static wrappers for two GET requests for company registration data: a paged name search and a
 * single-company detail lookup. Each one builds a query map and sends it through
 * PelvaraRestClient. In the asynchronous result callback it maps the JSON into BusinessModel
 * objects and then calls CrmApiCallback once per result, with either onSuccess or onFailure.
 * Neither method keeps state between calls.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 工商信息
 */

public class BusinessApiController {

    /**
     * 根据名称搜索企业
     * @param context
     * @param pageNum
     * @param keyword
     */
    public static void searchCompanyByName(Context context, final int pageNum, String keyword, final CrmApiCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(pageNum));
        param.put("keywords", keyword);
        PelvaraRestClient.get(context, "rush/api/shuidi/name/search", param, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray array, String msg) {
                if (TextUtils.isEmpty(errMsg)) {
                    // A missing docs array is not an error: the callback still receives an empty
                    // list together with numFound.
                    JSONArray jsonArray = response.optJSONArray("docs");
                    List<BusinessModel> searchCompanyModels = new ArrayList<>();
                    if (jsonArray != null) {
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            // If one item fails to parse, onFailure is reported once and the
                            // request ends without onSuccess.
                            try {
                                BusinessModel companyModel = new BusinessModel();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                companyModel.companyName = jsonObject.optString("name");
                                // Turns the server's <hl> markers into HTML font tags. For
                                // example, "Acme <hl>Tea</hl>" becomes "Acme <font
                                // color=\"#FF6450\">Tea</font>", so the matched part carries a
                                // color.
                                companyModel.hlCompanyName = jsonObject.optString("hl_name").replace("<hl>","<font color=\"#FF6450\">").replace("</hl>","</font>");
                                companyModel.legalPerson = jsonObject.optString("person");
                                companyModel.operatingState = jsonObject.optString("status");
                                searchCompanyModels.add(companyModel);
                            } catch (JSONException e) {
                                callback.onFailure("数据解析出错");
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                    // numFound is read from the response separately from the parsed list and
                    // defaults to 0 when it is absent.
                    int numFound = response.optInt("numFound");
                    callback.onSuccess(numFound, searchCompanyModels);
                } else{
                    // The client's generic unknown-error text is replaced with a prompt to enter a
                    // valid keyword; every other error message is passed through unchanged.
                    if(TextUtils.equals(errMsg, "未知的错误")){
                        callback.onFailure("请输入有效的关键字");
                    }else{
                        callback.onFailure(errMsg);
                    }
                }
            }
        });
    }

    /**
     * 获取工商信息
     * @param context
     * @param companyName 企业名称
     * @param callback
     */
    public static void getCompanyInfo(Context context, String companyName, final CrmApiCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The name goes in as given: HttpUtils.buildUrl encodes the query.
        param.put("name", companyName);
        PelvaraRestClient.get(context, "rush/api/shuidi/info/search", param, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray array, String msg) {
                if (TextUtils.isEmpty(errMsg)) {
                    BusinessModel companyModel = new BusinessModel();
                    // A response without result is treated as a parse failure, as is a result that
                    // is not a JSON object.
                    if(response.has("result")){
                        try {
                            JSONObject jsonObject = response.getJSONObject("result");
                            // The server keys are copied as they stand into the model fields;
                            // optString leaves "" for any key that is absent.
                            companyModel.companyName = jsonObject.optString("companyname");
                            companyModel.legalPerson = jsonObject.optString("fddb");
                            companyModel.address = jsonObject.optString("address");
                            companyModel.registerDate = jsonObject.optString("register_date");
                            companyModel.registerMoney = jsonObject.optString("zczb");
                            companyModel.operatingScope = jsonObject.optString("zyfw");
                            // onSuccess receives the single model here, whereas the search passes
                            // a count and a list.
                            callback.onSuccess(companyModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure("数据解析出错");
                        }
                    }
                    else{
                        callback.onFailure("数据解析出错");
                    }
                } else {
                    // Unlike the search, errors here pass through without any rewriting.
                    callback.onFailure(errMsg);
                }
            }
        });
    }

}
