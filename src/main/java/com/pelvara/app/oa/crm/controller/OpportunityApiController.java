/*
 * Static helpers that send the app's opportunity (sales lead) requests through PelvaraRestClient
 * and report back through OpportunityApiCallback. Some methods use the typed
 * getRequest(...).enqueue style, where the response body arrives already converted into a
 * WbgResponse. The others use the post/get/delete style with IHttpResult, where raw JSON arrives
 * and is parsed here into models, lists or maps. fetchFeedRule also writes the level and stage
 * dictionaries into the shared OpportunityDictsManager singleton while passing the rule on. Each
 * method passes the caller's Context to the client, either as the request tag or as the first
 * argument.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.db.OpportunityDictsManager;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FeedRule;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.app.oa.crm.model.ProgressStageItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static request methods; it keeps no fields, so any state lives in the
 * callbacks or in OpportunityDictsManager.
 */
public class OpportunityApiController {

    /**
     * Single result channel for every request here; the runtime type of the success payload
     * depends on the method, for example PreModel, FeedRule, a List, a Map, a Long id, the Integer
     * 0 or an Opportunity that may be null.
     */
    public interface OpportunityApiCallback {
        void onSuccess(Object data);

        /**
         * Receives the server's error or message text, or a fixed Chinese string when the request
         * is refused locally or the response cannot be parsed.
         */
        void onFailed(String error);
    }

    /**
     * 获取创建商机预模型
     */
    public static void fetchCreatePreModel(Context context, final OpportunityApiCallback callback) {
        // The response body is unwrapped and result.data is passed on as is, without checks.
        PelvaraRestClient.getRequest("opportunity/create/pre")
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<PreModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<PreModel> result) {
                        callback.onSuccess(result.data);
                    }

                    @Override
                    public void onError(String error, String message) {
                        // Only the human-readable message is forwarded; the error code argument is
                        // dropped, as in every typed-callback method here.
                        callback.onFailed(message);
                    }
                });
    }

    /**
     * 获取商机列表规则，并缓存级别和阶段字典
     */
    public static void fetchFeedRule(Context context, final OpportunityApiCallback callback) {
        PelvaraRestClient.getRequest("opportunity/rule/feed")
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<FeedRule>>() {
                    @Override
                    public void onSuccess(WbgResponse<FeedRule> response) {
                        FeedRule data = response.data;

                        // Scans the field rules for the level dictionary; the stage dictionary is
                        // handled separately from progressView below.
                        if (ArrayUtils.isNotEmpty(data.fieldItems)) {
                            List<DictItem> dictItemList = new ArrayList<>();
                            // Because the list is cleared before each match, the options of the
                            // last non-empty "level" rule win. For example, level rules with [A,
                            // B] and then [C] store [C].
                            for (FieldRule rule : data.fieldItems) {
                                if (TextUtils.equals(rule.field, "level") && ArrayUtils.isNotEmpty(rule.options)) {
                                    dictItemList.clear();
                                    dictItemList.addAll(rule.options);
                                }
                            }
                            // Runs whenever fieldItems is non-empty, even if no level rule
                            // matched, in which case an empty list replaces whatever was cached
                            // before.
                            OpportunityDictsManager.getInstance().setTypeOneItems(dictItemList);
                        }
                        if (ArrayUtils.isNotEmpty(data.progressView)) {
                            // Only the first progress view's stages become the stage dictionary;
                            // any later views are ignored.
                            List<DictItem> dictList = ProgressStageItem.toDictItemList(data.progressView.get(0).progressStageItem);
                            OpportunityDictsManager.getInstance().setTypeZeroItems(dictList);
                        }

                        // A null callback is tolerated here, so this method can be called only to
                        // refresh the cached dictionaries.
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onFailed(message);
                        }
                    }
                });
    }

    /**
     * 我的商机列表
     */
    public static void fetchMyFeed(final Context context,
                                   CrmFilterCondition condition,
                                   int offset,
                                   int limit,
                                   final OpportunityApiCallback callback) {
        // The filter condition is serialized first and the paging fields are added on top. A
        // JSONException is only logged, and the request is still sent.
        JSONObject body = FilterUtils.toJsonObject(condition);
        try {
            body.put("offset", offset);
            body.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "opportunity/feed/my", null, String.valueOf(body), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray arr, String domain) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    try {
                        List<OpportunityModel> list = new ArrayList<>();
                        // A response without "items" is reported as success with an empty list
                        // rather than as an error.
                        if (data.has("items")) {
                            List<OpportunityModel> temp = Convert.fromJson(
                                    data.getJSONArray("items").toString(),
                                    new TypeToken<List<OpportunityModel>>() {
                                    }.getType());
                            // A null result from the conversion is treated like an empty page.
                            if (temp != null) {
                                list.addAll(temp);
                            }
                        }
                        callback.onSuccess(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed("数据解析出错");
                    }
                }
            }
        });
    }

    //我下属的商机
    public static void fetchSubFeed(final Context context,
                                    CrmFilterCondition condition,
                                    int offset,
                                    int limit,
                                    final OpportunityApiCallback callback) {
        // Same request and parsing as fetchMyFeed; only the endpoint differs, returning the
        // opportunities of subordinates.
        JSONObject body = FilterUtils.toJsonObject(condition);
        try {
            body.put("offset", offset);
            body.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "opportunity/feed/sub", null, String.valueOf(body), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray arr, String domain) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    try {
                        List<OpportunityModel> list = new ArrayList<>();
                        if (data.has("items")) {
                            List<OpportunityModel> temp = Convert.fromJson(
                                    data.getJSONArray("items").toString(),
                                    new TypeToken<List<OpportunityModel>>() {
                                    }.getType());
                            if (temp != null) {
                                list.addAll(temp);
                            }
                        }
                        callback.onSuccess(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed("数据解析出错");
                    }
                }
            }
        });
    }

    /**
     * 各部门下的商机
     */
    public static void fetchScopeProgressFeed(final Context context,
                                              int stageId,
                                              List<Long> departmentIdList,
                                              String time,
                                              int offset,
                                              int limit,
                                              OpportunityApiCallback callback) {
        JSONObject json = new JSONObject();
        JSONArray deptArray = new JSONArray();
        // departmentIdList must be non-null; an empty list sends an empty "scope" array.
        for (Long id : departmentIdList) {
            deptArray.put(id);
        }

        JSONArray stageArray = new JSONArray();
        // -1 means no stage filter and leaves "stage" as an empty array. For example, stageId 3
        // sends "stage":[3].
        if (stageId != -1) {
            stageArray.put(stageId);
        }

        JsonHelp.putObject(json, "scope", deptArray);
        JsonHelp.putObject(json, "stage", stageArray);
        JsonHelp.putInt(json, "offset", offset);
        JsonHelp.putInt(json, "limit", limit);
        JsonHelp.putObject(json, "time", time);

        PelvaraRestClient.post(context, "opportunity/feed/scope/progress", null, json.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray arr, String domain) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    List<OpportunityModel> opportunityList = new ArrayList<>();
                    try {
                        // Unlike the two feed methods above, a null data object here yields an
                        // empty list and a success.
                        if (data != null && data.has("items")) {
                            JSONArray itemsArray = data.getJSONArray("items");
                            for (int i = 0, size = itemsArray.length(); i < size; i++) {
                                JSONObject tmpJson = itemsArray.getJSONObject(i);
                                // Each item is converted on its own and added in response order,
                                // so the list order matches the server's.
                                OpportunityModel opportunity = Convert.fromJson(tmpJson.toString(), OpportunityModel.class);
                                opportunityList.add(opportunity);
                            }
                        }
                        callback.onSuccess(opportunityList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed("数据解析出错");
                    }
                }
            }
        });
    }

    //删除商机
    public static void deleteOpportunity(final Context context,
                                         long opportunityId,
                                         final OpportunityApiCallback callback) {
        // The id is formatted into the path, so 42 becomes "opportunity/42/delete", and an empty
        // JSON object is sent as the body.
        PelvaraRestClient.delete(context, String.format("opportunity/%s/delete", opportunityId), null, "{}", new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray arr, String domain) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    // Success carries the Integer 0; the response body is not read.
                    callback.onSuccess(0);
                }
            }
        });
    }

    //获取商机，商机的操作项
    public static void fetchOpportunityPortal(Context context,
                                              long opportunityId,
                                              final OpportunityApiCallback callback) {
        PelvaraRestClient.getRequest(String.format("opportunity/%s/portal", opportunityId))
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<Opportunity>>() {
                    @Override
                    public void onSuccess(WbgResponse<Opportunity> response) {
                        Opportunity opportunity = response.data;
                        // Custom fields are parsed before the permission check. This needs
                        // response.data, its item and its operations to be present.
                        opportunity.item.analysisCustomField();
                        // Without OPPORTUNITY_ACCESS the call still succeeds, but with null, so
                        // callers must treat null as "no access" rather than as an error.
                        if (opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                            callback.onSuccess(opportunity);
                        } else {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        callback.onFailed(message);
                    }
                });
    }

    //获取商机的跟进列表
    public static void fetchFollowupFeed(Context context,
                                         long opportunityId,
                                         int offset,
                                         int limit,
                                         final OpportunityApiCallback callback) {
        // The opportunity id is sent both in the path and as a query parameter, together with the
        // paging values as strings.
        Map<String, String> params = new HashMap<>();
        params.put("opportunityId", String.valueOf(opportunityId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        PelvaraRestClient
                .get(context, String.format("followup/feed/opportunity/%s", opportunityId), params, new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject data, JSONArray arr, String domain) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFailed(error);
                        } else {
                            try {
                                List<CrmCommentModel> commentList = new ArrayList<>();//跟进列表
                                List<String> permissionList = new ArrayList<>();//权限列表
                                Map<String, Object> resultMap = new HashMap<>();

                                // The "operations" key is put into the result map only when the
                                // server sends a non-empty permission array.
                                JSONArray permission = data.optJSONArray("operations");
                                if (permission != null && permission.length() > 0) {
                                    for (int i = 0, size = permission.length(); i < size; i++) {
                                        permissionList.add(permission.optString(i));
                                    }
                                    resultMap.put("operations", permissionList);
                                }
                                // Follow-up items are parsed only when COMMENT_ACCESS is granted;
                                // otherwise the map has no "opportunityCommentList" key.
                                if (permissionList.contains("COMMENT_ACCESS")) {
                                    JSONArray feedItems = data.optJSONArray("items");
                                    // When access is granted, the items array is expected. If it
                                    // is absent, the resulting exception is caught below and
                                    // reported as the parse-error failure.
                                    for (int i = 0, size = feedItems.length(); i < size; i++) {
                                        JSONObject tmpJson = feedItems.getJSONObject(i);
                                        // Fields are copied one by one with opt getters, so
                                        // missing numbers become 0 and missing strings become "".
                                        CrmCommentModel comment = new CrmCommentModel();
                                        comment.setId(tmpJson.optLong("id"));
                                        comment.setCustomerId(tmpJson.optLong("customerId"));
                                        comment.setCreatedById(tmpJson.optLong("createdById"));
                                        comment.setContent(tmpJson.optString("content"));
                                        comment.setCreatedAt(tmpJson.optLong("createdAt"));
                                        comment.setSubType(tmpJson.optInt("subType"));
                                        comment.setOwnerId(tmpJson.optLong("ownerId"));
                                        comment.setStatus(tmpJson.optInt("status"));

                                        // The creator's profile is optional; without it,
                                        // createdByIdInfo is left unset on the comment.
                                        JSONObject metaJson = tmpJson.optJSONObject("createdByIdInfo");
                                        if (metaJson != null) {
                                            UserMeta createdByIdInfo = Convert.fromJson(metaJson.toString(), UserMeta.class);
                                            comment.setCreatedByIdInfo(createdByIdInfo);
                                        }

                                        comment.setAttachment(tmpJson.optString("attachment"));
                                        comment.setSubId(tmpJson.optLong("subId"));
                                        comment.setReplyCount(tmpJson.optInt("replyCount"));
                                        comment.setLikeCount(tmpJson.optInt("likeCount"));

                                        // Attachments are converted with Gson only when
                                        // "newAttachments" is a JSON array.
                                        JSONArray attachments = tmpJson.optJSONArray("newAttachments");
                                        if (attachments != null) {
                                            List<CommonFileModel> attachmentList = Convert.fromJson(
                                                    attachments.toString(),
                                                    new TypeToken<List<CommonFileModel>>() {
                                                    }.getType());
                                            comment.setNewAttachments(attachmentList);
                                        }

                                        commentList.add(comment);
                                    }
                                    resultMap.put("opportunityCommentList", commentList);
                                }
                                // Success delivers a Map that may hold "operations" (List<String>)
                                // and "opportunityCommentList" (List<CrmCommentModel>); either key
                                // can be absent.
                                callback.onSuccess(resultMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFailed("数据解析出错");
                            }
                        }
                    }
                });
    }

    //获取商机和权限
    public static void fetchOpportunityView(Context context,
                                            long opportunityId,
                                            final OpportunityApiCallback callback) {
        // Same flow as fetchOpportunityPortal, but it calls the "view" endpoint and also repeats
        // the id as a query parameter.
        PelvaraRestClient.getRequest(String.format("opportunity/%s/view", opportunityId))
                .setTag(context)
                .addParam("opportunityId", String.valueOf(opportunityId))
                .enqueue(new WbgResponseCallback<WbgResponse<Opportunity>>() {
                    @Override
                    public void onSuccess(WbgResponse<Opportunity> response) {
                        Opportunity opportunity = response.data;
                        opportunity.item.analysisCustomField();
                        if (opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                            callback.onSuccess(opportunity);
                        } else {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        callback.onFailed(message);
                    }
                });
    }

    //创建商机
    public static void createOpportunity(Context context,
                                         OpportunityModel opportunity,
                                         final OpportunityApiCallback callback) {
        // A null model fails at once with "请求发生错误", and no request is sent.
        if (opportunity == null) {
            callback.onFailed("请求发生错误");
            return;
        }
        // The request body comes from OpportunityModel.buildCreateJson, the same builder that
        // updateOpportunity uses.
        PelvaraRestClient.post(context, "opportunity/create", null, String.valueOf(OpportunityModel.buildCreateJson(opportunity)), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray arr, String domain) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    // The new id is read from the "data" field of the response object. If that
                    // field is absent, optLong gives 0, which is still reported as a success with
                    // a Long.
                    long opportunityId = data.optLong("data");
                    callback.onSuccess(opportunityId);
                }
            }
        });
    }

    //更新商机
    public static void updateOpportunity(Context context,
                                         OpportunityModel opportunity,
                                         final OpportunityApiCallback callback) {
        if (opportunity == null) {
            callback.onFailed("请求发生错误");
            return;
        }
        // Update reuses the create body; the target is chosen only by opportunity.getId() in the
        // path.
        JSONObject body = OpportunityModel.buildCreateJson(opportunity);
        PelvaraRestClient.post(context, String.format("opportunity/%s/update", opportunity.getId()), null, String.valueOf(body), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray arr, String domain) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    // Success carries the Integer 0; the response body is ignored.
                    callback.onSuccess(0);
                }
            }
        });
    }

    //商机阶段，阶段标签
    public static void updateOpportunityProgress(Context context,
                                                 Opportunity opportunity,
                                                 final OpportunityApiCallback callback) {
        // There is no null guard here, unlike create and update, so the opportunity and its item
        // must be non-null. The body is {"progressId":…, "stageId":…}.
        JSONObject body = new JSONObject();
        JsonHelp.putInt(body, "progressId", opportunity.item.progressId);
        JsonHelp.putInt(body, "stageId", opportunity.item.stageId);
        // This endpoint is the only one in the class with a "crm/" prefix, and the id comes from
        // item.id.
        PelvaraRestClient.post(context, String.format("crm/opportunity/%s/progress/update", opportunity.item.id), null, body.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray arr, String domain) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    callback.onSuccess(0);
                }
            }
        });
    }

    //客户下的商机列表
    public static void fetchCustomerFeed(Context context,
                                         final long customerId,
                                         int offset,
                                         int limit,
                                         final OpportunityApiCallback callback) {
        // The customer id goes both into the path and into the query parameters.
        Map<String, String> params = new HashMap<>();
        params.put("customerId", String.valueOf(customerId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        PelvaraRestClient.get(context, String.format("opportunity/feed/customer/%s", customerId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray arr, String domain) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    try {
                        Map<String, Object> result = new HashMap<>();
                        List<OpportunityModel> list = new ArrayList<>();
                        List<String> operations = new ArrayList<>();

                        JSONArray opArray = data.optJSONArray("operations");
                        // Unlike the follow-up feed, "operations" is added whenever the array
                        // exists, even if it is empty.
                        if (opArray != null) {
                            for (int i = 0; i < opArray.length(); i++) {
                                operations.add(opArray.optString(i));
                            }
                            result.put("operations", operations);
                        }

                        JSONArray itemArray = data.optJSONArray("items");
                        // "opportunityList" is present only when the response has an items array,
                        // so callers must check for the key.
                        if (itemArray != null) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject item = itemArray.getJSONObject(i);
                                OpportunityModel model = Convert.fromJson(item.toString(), OpportunityModel.class);
                                // The customer id from the request is stamped onto each model,
                                // regardless of what the item JSON says.
                                model.setCustomerId(customerId);
                                // The expected amount is re-read from its string form, with "0"
                                // when the key is missing, and this overrides the value Gson set.
                                // For example, "1200.50" becomes 1200.5.
                                model.setExpectedAmount(StringUtils.toDouble(item.optString("expectedAmount", "0")));
                                list.add(model);
                            }
                            result.put("opportunityList", list);
                        }
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed("数据解析出错");
                    }
                }
            }
        });
    }

    //获取商机和权限
    public static void fetchOpportunityPortalByObjectId(Context context,
                                                        String objectId,
                                                        final OpportunityApiCallback callback) {
        // Looks up an opportunity by object id rather than by numeric id. It sends the id in both
        // the path and the query, then applies the same custom-field parsing and
        // OPPORTUNITY_ACCESS check as the portal call.
        PelvaraRestClient.getRequest(String.format("opportunity/objectId/%s/portal", objectId))
                .setTag(context)
                .addParam("objectId", objectId)
                .enqueue(new WbgResponseCallback<WbgResponse<Opportunity>>() {
                    @Override
                    public void onSuccess(WbgResponse<Opportunity> response) {
                        Opportunity opportunity = response.data;
                        opportunity.item.analysisCustomField();
                        if (opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                            callback.onSuccess(opportunity);
                        } else {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        callback.onFailed(message);
                    }
                });
    }
}
