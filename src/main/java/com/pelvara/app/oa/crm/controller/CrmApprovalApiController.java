/*
 * Wraps the CRM approval HTTP endpoints as static calls. Each method builds a JSON body or a query
 * map, sends it through PelvaraRestClient, and turns the response into CrmApproval, UserMeta or
 * string lists with Convert.fromJson. Results come back through CrmApiCallback: onFailure carries
 * the error text or a fixed message, and the payload passed to onSuccess differs by method. Create
 * calls report the new id, process and update calls report nothing, and the feed calls report the
 * approvals and the operation list together. No state is kept between calls.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批流相关
 */
public class CrmApprovalApiController {

    public static String submittedStatus = "SUBMITTED";

    public static String approvedStatus = "APPROVED";

    public static String processingStatus = "PROCESSING";

    public static String completedStatus = "COMPLETED";

    /**
     * 根据审批类型和审批状态获取审批列表
     */
    public static void getApprovalsByStatus(Context context, String category, String status, int offset, int limit, final CrmApiCallback callback) {
        // Offset and limit are written into the body as strings, not numbers; with offset 20 and
        // limit 10 the body carries "20" and "10".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category", category);
            jsonObject.put("status", status);
            jsonObject.put("offset", String.valueOf(offset));
            jsonObject.put("limit", String.valueOf(limit));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "crm-platform/schedule/approval/deal", null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray errors, String message) {
                // An empty error string counts as success here, the same as null.
                if (TextUtils.isEmpty(error)) {
                    // 获取成功
                    List<CrmApproval> list = new ArrayList<>();
                    CrmApproval crmApproval;
                    // A missing items array still yields onSuccess with an empty list.
                    JSONArray array = result.optJSONArray("items");
                    if (array != null) {
                        JSONObject object;
                        for (int i = 0, size = array.length(); i < size; i++) {
                            object = array.optJSONObject(i);
                            // Each item is serialized back to text and converted on its own, so
                            // the list holds whatever Convert returns for each entry.
                            crmApproval = Convert.fromJson(String.valueOf(object), CrmApproval.class);
                            list.add(crmApproval);
                        }
                    }
                    callback.onSuccess(list);
                } else callback.onFailure(error);
            }
        });
    }

    /**
     * 获取 我授权占用的 员工
     *
     * @param callback UserMeta 列表
     */
    public static void getMyApprovals(Context context, final CrmApiCallback callback) {
        PelvaraRestClient.get(context, "customer/auth/approval/my", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray errors, String message) {
                if (TextUtils.isEmpty(error)) {
                    List<UserMeta> metaList = new ArrayList<>();
                    UserMeta userMeta;
                    // A missing items array throws here. The exception is only logged, and
                    // onSuccess still runs below with the entries collected so far.
                    try {
                        JSONArray array = result.getJSONArray("items");
                        if (array != null && array.length() > 0) {
                            JSONObject object;
                            for (int i = 0, size = array.length(); i < size; i++) {
                                object = array.getJSONObject(i);
                                // Entries without principalIdInfo are skipped, so for items
                                // [{principalIdInfo:{...}}, {}] the callback gets one UserMeta.
                                if (!object.has("principalIdInfo")) {
                                    continue;
                                }
                                userMeta = Convert.fromJson(String.valueOf(object.optJSONObject("principalIdInfo")), UserMeta.class);
                                metaList.add(userMeta);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(metaList);
                } else callback.onFailure(error);
            }
        });
    }

    /**
     * 创建新的审批流
     *
     * @param callback long approvalId
     */
    public static void createApproval(Context context, @NonNull CrmApproval approval, final CrmApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customerId", approval.customerId);
            jsonObject.put("contractId", approval.contractId);
            jsonObject.put("approvedById", approval.approvedById);
            jsonObject.put("description", approval.description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "customer/approval/deal/create", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray errors, String message) {
                if (TextUtils.isEmpty(error)) {
                    // 创建成功
                    long approvalId = result.optLong("data", 0);
                    if (approvalId > 0) {
                        callback.onSuccess(approvalId);
                    } else callback.onFailure("新建失败");
                } else callback.onFailure(error);
            }
        });
    }

    /**
     * 获取审批流动态
     */
    public static void getApprovalFeed(Context context, long processInstanceId, int offset, int limit, final CrmApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        // processInstanceId is formatted into the path with %s, so 42 becomes
        // customer/approval/deal/feed/42. Offset and limit travel as query parameters.
        PelvaraRestClient.get(context, String.format("customer/approval/deal/feed/%s", processInstanceId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray errors, String message) {
                // Only a null error counts as success here, so an empty error string is passed to
                // onFailure, unlike the isEmpty checks elsewhere in this class.
                if (error != null) {
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                } else {
                    // A null result reports nothing, so the caller receives neither callback.
                    if (result != null) {
                        List<CrmApproval> approvals = new ArrayList<>();
                        List<String> operations = new ArrayList<>();
                        // If items is missing, the exception also skips the operations step, and
                        // onSuccess still runs with both lists empty.
                        try {
                            // 审批流列表
                            String jsonList = result.getJSONArray("items").toString();
                            List<CrmApproval> list = Convert.fromJson(jsonList, new TypeToken<ArrayList<CrmApproval>>() {
                            }.getType());
                            if (ArrayUtils.isNotEmpty(list)) {
                                approvals.addAll(list);
                            }

                            // operations is optional; without it the caller gets an empty list
                            // rather than a failure.
                            if (result.has("operations")) {
                                // 操作权限标识列表
                                String jsonOperations = result.getJSONArray("operations").toString();
                                List<String> list2 = Convert.fromJson(jsonOperations, new TypeToken<ArrayList<String>>() {
                                }.getType());
                                if (ArrayUtils.isNotEmpty(list2)) {
                                    operations.addAll(list2);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            // Two arguments are passed: the approval list first, then the
                            // operation identifiers.
                            callback.onSuccess(approvals, operations);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取审批流详情
     */
    public static void getApprovalDetail(Context context, long processInstanceId, final CrmApiCallback callback) {
        // Success is reported only after the operations array parses. If it is missing, the
        // exception is logged and failure is reported.
        PelvaraRestClient.get(context, String.format("customer/approval/deal/%s", processInstanceId), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray errors, String message) {
                if (TextUtils.isEmpty(error)) {
                    List<String> list = new ArrayList<>();
                    // item is serialized back with String.valueOf, so a missing item reaches
                    // Convert as the text "null". A null approval from the conversion is reported
                    // as a parse failure.
                    CrmApproval approval = Convert.fromJson(String.valueOf(result.optJSONObject("item")), CrmApproval.class);
                    if (approval != null) {
                        try {
                            String jsonOperations = result.getJSONArray("operations").toString();
                            list.addAll(Convert.fromJson(jsonOperations, new TypeToken<List<String>>() {
                            }.getType()));
                            // The operation list is attached to the approval itself, so the caller
                            // reads it from approval.operations rather than from a second
                            // argument.
                            approval.operations = list;
                            callback.onSuccess(approval);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure("数据解析出错");
                        }

                    } else callback.onFailure("数据解析出错");
                } else callback.onFailure(error);
            }
        });
    }

    /**
     * 审批处理
     */
    public static void processApproval(Context context, long approvalId, String action, String rejectedReason, final CrmApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("approvalId", approvalId);
            jsonObject.put("action", action);
            // org.json drops a key whose value is null, so a null rejectedReason is left out of
            // the body rather than sent as null.
            jsonObject.put("rejectedReason", rejectedReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "customer/approval/deal/process", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray errors, String message) {
                if (TextUtils.isEmpty(error)) {
                    // 处理成功
                    int data = result.optInt("data", 0);
                    if (data > 0) {
                        callback.onSuccess();
                    } else callback.onFailure("操作失败");
                } else callback.onFailure(error);
            }
        });
    }

    /**
     * 更新备注
     */
    public static void updateApproval(Context context, CrmApproval approval, final CrmApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The approval id goes out under approvalId, whereas the create calls send no id. The
            // remaining fields mirror createApproval, plus rejectedReason.
            jsonObject.put("approvalId", approval.id);
            jsonObject.put("customerId", approval.customerId);
            jsonObject.put("contractId", approval.contractId);
            jsonObject.put("approvedById", approval.approvedById);
            jsonObject.put("description", approval.description);
            jsonObject.put("rejectedReason", approval.rejectedReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "customer/approval/deal/update", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray errors, String message) {
                if (TextUtils.isEmpty(error)) {
                    // 更新成功
                    int data = result.optInt("data", 0);
                    if (data > 0) {
                        callback.onSuccess();
                    } else callback.onFailure("更新备注失败");
                } else callback.onFailure(error);
            }
        });
    }

    /**
     * 创建退款审批
     */
    public static void createRefundApproval(Context context, CrmApproval approval, final CrmApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customerId", approval.customerId);
            jsonObject.put("contractId", approval.contractId);
            // Same body as createApproval plus contractAmount. This catch takes any Exception, not
            // just JSONException.
            jsonObject.put("contractAmount", approval.contractAmount);
            jsonObject.put("approvedById", approval.approvedById);
            jsonObject.put("description", approval.description);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "customer/approval/deal/refund/create", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray errors, String message) {
                if (TextUtils.isEmpty(error)) {
                    // As in createApproval, the new id must be positive to count as created.
                    long approvalId = result.optLong("data", 0);
                    if (approvalId > 0) {
                        callback.onSuccess(approvalId);
                    } else callback.onFailure("新建失败");
                } else callback.onFailure(error);
            }
        });
    }

    /**
     * 获取退款审批流动态
     */
    public static void getRefundApprovalFeed(Context context, long processInstanceId, int offset, int limit, final CrmApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.get(context, String.format("customer/approval/deal/refund/feed/%s", processInstanceId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray errors, String message) {
                // Mirrors getApprovalFeed but tests with isEmpty, so an empty error string is
                // treated as success here.
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                    return;
                }
                // A null result ends the call with no callback.
                if (result == null) {
                    return;
                }
                List<CrmApproval> approvals = new ArrayList<>();
                List<String> operations = new ArrayList<>();
                // A missing items array also skips operations parsing, and success is still
                // reported with empty lists.
                try {
                    // 退款审批流列表
                    String jsonList = result.getJSONArray("items").toString();
                    List<CrmApproval> list = Convert.fromJson(jsonList, new TypeToken<ArrayList<CrmApproval>>() {
                    }.getType());
                    if (ArrayUtils.isNotEmpty(list)) {
                        approvals.addAll(list);
                    }

                    if (result.has("operations")) {
                        // 操作权限标识列表
                        String jsonOperations = result.getJSONArray("operations").toString();
                        List<String> list2 = Convert.fromJson(jsonOperations, new TypeToken<ArrayList<String>>() {
                        }.getType());
                        if (ArrayUtils.isNotEmpty(list2)) {
                            operations.addAll(list2);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSuccess(approvals, operations);
                }
            }
        });
    }

    /**
     * 退款审批处理
     */
    public static void processRefundApproval(Context context, long approvalId, String action, String rejectedReason, final CrmApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("approvalId", approvalId);
            jsonObject.put("action", action);
            jsonObject.put("rejectedReason", rejectedReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same request fields and the same positive-data rule as processApproval, sent to the
        // refund endpoint.
        PelvaraRestClient.post(context, "customer/approval/deal/refund/process", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray errors, String message) {
                if (TextUtils.isEmpty(error)) {
                    // 处理成功
                    int data = result.optInt("data", 0);
                    if (data > 0) {
                        callback.onSuccess();
                    } else callback.onFailure("操作失败");
                } else callback.onFailure(error);
            }
        });
    }
}
