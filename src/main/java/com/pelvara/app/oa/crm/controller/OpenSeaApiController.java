/*
 * Wraps the open-sea customer endpoints: listing the customers in a group together with the
 * operations offered, listing open-sea resources, putting a customer into an open sea, and
 * acquiring one from it. Each static method builds a JSON body, makes one asynchronous call
 * through PelvaraRestClient and reports through CrmApiCallback. The two list methods turn any
 * parsing exception into onFailure with a fixed message. acquireCustomer chains a second request
 * to reduceOpenSeaScore, whose result is ignored, only after its own onSuccess has run.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerResourceModel;
import com.pelvara.app.oa.crm.model.GetCustomerResourceType;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSeaApiController {

    /**
     * Builds the filter and paging body from type. An id of -1 means no group filter and sends an
     * empty ids array, while id 7 sends [7]; offset and limit are passed through unchanged.
     */
    public static void getCustomerGroupList(Context context, GetCustomerResourceType type, final CrmApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            if (type.getId() != -1) {
                ids.put(type.getId());
            }
            params.put("ids", ids);
            params.put("orderType", type.getOrderType());
            params.put("orderDirection", type.getOrderDirection());
            params.put("offset", type.getOffset());
            params.put("limit", type.getLimit());
            params.put("item", type.getItem());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.post(context, "opensea/customer/grouplist", null, params.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray arr, String title) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                } else {
                    // Both result lists start empty, so onSuccess always receives non-null lists,
                    // even when the response has neither key.
                    List<CustomerModel> customerList = new ArrayList<>();
                    List<String> operates = new ArrayList<>();
                    if (object != null) {
                        try {
                            // A missing "items" array leaves the customer list empty; operations
                            // are still read.
                            JSONArray itemsArr = object.optJSONArray("items");
                            if (itemsArr != null && itemsArr.length() > 0) {
                                for (int i = 0; i < itemsArr.length(); i++) {
                                    // getJSONObject throws when an entry is not an object; the
                                    // catch below turns that into onFailure. Only seven fields are
                                    // copied, and optDouble yields NaN for a missing score or
                                    // star.
                                    JSONObject customerJson = itemsArr.getJSONObject(i);
                                    CustomerModel customerModel = new CustomerModel();
                                    customerModel.setId(customerJson.optLong("id"));
                                    customerModel.setName(customerJson.optString("name"));
                                    customerModel.createdAt = customerJson.optLong("createdAt");
                                    customerModel.updatedAt = customerJson.optLong("updatedAt");
                                    customerModel.setOpenseaId(customerJson.optLong("openseaId"));
                                    customerModel.setOpenSeaScore(customerJson.optDouble("openSeaScore"));
                                    customerModel.setOpenSeaStar(customerJson.optDouble("openSeaStar"));
                                    customerList.add(customerModel);
                                }
                            }

                            JSONArray operationsArr = object.optJSONArray("operations");
                            if (operationsArr != null && operationsArr.length() > 0) {
                                for (int i = 0, len = operationsArr.length(); i < len; i++) {
                                    operates.add(operationsArr.optString(i));
                                }
                            }
                            // Operations come first and customers second in the success arguments.
                            callback.onSuccess(operates, customerList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure("数据解析出错");
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends a GET to "opensea" and converts the whole "items" array in one Gson pass using a
     * TypeToken, not entry by entry.
     */
    public static void getOpenSeaResources(Context context, final CrmApiCallback callback) {
        PelvaraRestClient.get(context, "opensea", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray arr, String title) {
                if (TextUtils.isEmpty(error)) {
                    List<CustomerResourceModel> dataList = new ArrayList<>();
                    if (object != null) {
                        try {
                            // A missing "items" key leaves the list empty.
                            JSONArray array = object.optJSONArray("items");
                            if (array != null && array.length() > 0) {
                                Type type = new TypeToken<ArrayList<CustomerResourceModel>>() {
                                }.getType();
                                List<CustomerResourceModel> models = (ArrayList<CustomerResourceModel>) Convert.fromJson(array.toString(), type);
                                // A null or empty conversion result still counts as success, and
                                // an empty list is delivered.
                                if (models != null && !models.isEmpty()) {
                                    dataList.addAll(models);
                                }
                            }
                            callback.onSuccess(dataList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure("数据解析出错");
                        }
                    }
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Both ids are sent as JSON numbers, while reduceOpenSeaScore sends its id as a string.
     */
    public static void putCustomerToOpenSea(Context context, long customerId, long openSeaId, final CrmApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("customerId", customerId);
            params.put("openseaId", openSeaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "opensea/customer/put", null, params.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray arr, String title) {
                if (TextUtils.isEmpty(error)) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * context and customerId are final because the anonymous callback uses them to start the
     * follow-up request.
     */
    public static void acquireCustomer(final Context context, final long customerId, long openSeaId, final CrmApiCallback callback) {
        JSONObject params = new JSONObject();
        JsonHelp.putLong(params, "customerId", customerId);
        JsonHelp.putLong(params, "openseaId", openSeaId);
        PelvaraRestClient.post(context, "opensea/customer/acquire", null, params.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray arr, String title) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                } else {
                    // onSuccess runs before the score request is started; on failure no score
                    // request is sent.
                    callback.onSuccess();
                    reduceOpenSeaScore(context, customerId);
                }
            }
        });
    }

    // The result of this request is ignored.
    private static void reduceOpenSeaScore(Context context, long customerId) {
        JSONObject par = new JSONObject();
        // The customer id is sent under "id" as a string, e.g. 42 becomes "42".
        JsonHelp.putObject(par, "id", String.valueOf(customerId));
        PelvaraRestClient.post(context, "rush/api/opensea/reduce/score", null, String.valueOf(par), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray arr, String title) {
            }
        });
    }

}
