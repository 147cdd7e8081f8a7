/*
 * Wraps the CRM comment (follow-up) REST endpoints: fetching one comment's detail and mapping its
 * JSON into a CrmCommentModel, liking a comment, listing and posting general comments, creating
 * follow-ups tied to a customer, contract, contact or opportunity, and reading the follow-up
 * permission. Each public static method builds a JSON body or query map, sends one asynchronous
 * request through PelvaraRestClient, and reports back through CrmApiCallback. Failures go to
 * onFailure with the error text. Successes go to onSuccess with parsed data, a new id, or nothing.
 * The create methods share buildCommentJson for their body, and four of them go through
 * postCrmComment, which formats the target id into a path template; nothing is stored between
 * calls.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.Associations;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.FollowUpPermission;
import com.pelvara.app.oa.crm.model.LikeModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowupApiController {
    /**
     * Sends a GET to crm/comment/{id}/view and copies the response into a new model key by key, so
     * missing scalar keys fall back to the optXxx defaults (0 or an empty string) instead of
     * throwing.
     */
    public static void getCommentDetail(Context context, long id, final CrmApiCallback callback) {
        PelvaraRestClient.get(context, String.format("crm/comment/%s/view", id), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray arr, String title) {
                // A non-null error means failure; this is the one method where callback may be
                // null, so both outcomes are guarded.
                if (error != null) {
                    if (callback != null) callback.onFailure(error);
                } else {
                    CrmCommentModel model = new CrmCommentModel();
                    try {
                        model.setId(object.optLong("id"));
                        model.setCustomerId(object.optLong("customerId"));
                        model.setCreatedById(object.optLong("createdById"));
                        model.setContent(object.optString("content"));
                        model.setCreatedAt(object.optLong("createdAt"));
                        model.setSubType(object.optInt("subType"));
                        model.setOwnerId(object.optLong("ownerId"));
                        model.setSenderName(object.optString("senderName"));
                        model.setAvatarUrl(object.optString("avatarUrl"));
                        model.setAttachment(object.optString("attachment"));
                        model.setSubId(object.optLong("subId"));
                        model.setReplyCount(object.optInt("replyCount"));
                        model.setLikeCount(object.optInt("likeCount"));
                        model.setIsLike(object.optInt("isLike"));

                        // The nested user object is turned back into a string and converted to
                        // UserMeta; when the key is absent the model's createdByIdInfo is left
                        // unset.
                        JSONObject createdByIdInfo = object.optJSONObject("createdByIdInfo");
                        if (createdByIdInfo != null)
                            model.setCreatedByIdInfo(Convert.fromJson(createdByIdInfo.toString(), UserMeta.class));
                        model.setCustomerName(object.optString("customerName"));
                        model.setOpportunityName(object.optString("opportunityName"));

                        // Only parsed when present; an absent key leaves newAttachments unset on
                        // the model rather than empty.
                        JSONArray arrNewAttachments = object.optJSONArray("newAttachments");
                        if (arrNewAttachments != null) {
                            List<CommonFileModel> newAttachments = Convert.fromJson(arrNewAttachments.toString(), new TypeToken<List<CommonFileModel>>() {
                            }.getType());
                            model.setNewAttachments(newAttachments);
                        }

                        // Each of the four association arrays is read on its own, so a response
                        // with only "customer" fills just that field and leaves the other three
                        // unset; note that the JSON key "contact" feeds the field contacts.
                        JSONObject jsonObject = object.optJSONObject("associations");
                        if (jsonObject != null) {
                            Associations associations = new Associations();
                            JSONArray opportunity = jsonObject.optJSONArray("opportunity");
                            JSONArray contract = jsonObject.optJSONArray("contract");
                            JSONArray customer = jsonObject.optJSONArray("customer");
                            JSONArray contacts = jsonObject.optJSONArray("contact");

                            if (opportunity != null) {
                                List<OpportunityModel> opportunityList = Convert.fromJson(opportunity.toString(), new TypeToken<List<OpportunityModel>>() {
                                }.getType());
                                associations.opportunity = opportunityList;
                            }
                            if (contract != null) {
                                List<ContractModel> contractList = Convert.fromJson(contract.toString(), new TypeToken<List<ContractModel>>() {
                                }.getType());
                                associations.contract = contractList;
                            }
                            if (customer != null) {
                                List<CustomerModel> customerList = Convert.fromJson(customer.toString(), new TypeToken<List<CustomerModel>>() {
                                }.getType());
                                associations.customer = customerList;
                            }
                            if (contacts != null) {
                                List<ContactModel> contactList = Convert.fromJson(contacts.toString(), new TypeToken<List<ContactModel>>() {
                                }.getType());
                                associations.contacts = contactList;
                            }

                            model.setAssociations(associations);
                        }
                        // likeList is always set to a non-null list, which is empty when the key
                        // is missing; getJSONArray throws JSONException when the value is not an
                        // array.
                        List<LikeModel> likeModelList = new ArrayList<>();
                        if (object.has("likeList")) {
                            JSONArray jsonArray = object.getJSONArray("likeList");
                            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                likeModelList.add(Convert.fromJson(String.valueOf(jsonArray.get(i)), LikeModel.class));
                            }
                        }
                        model.setLikeList(likeModelList);
                        // The server's isLike value read above is overwritten here by a local
                        // check against the signed-in account. For example, a likeList containing
                        // an entry whose createdById equals the account's user id gives 1, and an
                        // empty list gives 0.
                        if (isLikedByCurrentUser(model)) {
                            model.setIsLike(1);
                        } else {
                            model.setIsLike(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) callback.onSuccess(model);
                }
            }
        });
    }

    /**
     * Scans the like list linearly and stops at the first entry whose createdById string equals
     * the current account's user id; a null list yields false.
     */
    private static boolean isLikedByCurrentUser(CrmCommentModel model) {
        boolean isLikedByCurrentUser = false;
        if (model.getLikeList() != null) {
            String currentUserId = Account.getInstance().getUserId();
            for (LikeModel like : model.getLikeList()) {
                if (like.createdById.equals(currentUserId)) {
                    isLikedByCurrentUser = true;
                    break;
                }
            }
        }
        return isLikedByCurrentUser;
    }

    /**
     * Posts objectId and objectType, both as strings, to "likes". Success is decided by
     * TextUtils.isEmpty, so both null and "" count as no error, and no data is passed to
     * onSuccess.
     */
    public static void addLike(Context context, long commentId, @NonNull final CrmApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("objectId", String.valueOf(commentId));
            params.put("objectType", String.valueOf(407));
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "likes", null, "" + params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray arr, String title) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                } else {
                    callback.onSuccess();
                }
            }
        });

    }

    /**
     * Uses query parameters with the same objectType value as addLike, and gets a typed
     * WbgResponse whose data list is handed to onSuccess as is.
     */
    public static void getCommentList(Context context, long objectId, @NonNull final CrmApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("objectId", String.valueOf(objectId));
        params.put("objectType", String.valueOf(407));
        PelvaraRestClient.get(context, "comments/list/withLog", params, new WbgResponseCallback<WbgResponse<List<Comment>>>() {
            @Override
            public void onSuccess(WbgResponse<List<Comment>> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String s, String s1) {
                // The base handler runs first; then only the second error string is forwarded as
                // the failure message.
                super.onError(s, s1);
                callback.onFailure(s1);
            }
        });
    }

    /**
     * Builds the body from a Comment. The reply and comment-to targets are optional and are
     * dropped when empty or "0", so "0" is treated like no target.
     */
    public static void postComment(Context context, Comment comment, @NonNull final CrmApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("objectId", comment.objectId);
            params.put("objectType", comment.objectType);
            params.put("content", comment.content);
            // Example: replyToIdInfo.id "0" adds no replyToId key, while "15" adds replyToId "15";
            // a null replyToIdInfo is skipped before its id is read.
            if (null != comment.replyToIdInfo && !TextUtils.isEmpty(comment.replyToIdInfo.id)
                    && !TextUtils.equals(comment.replyToIdInfo.id, "0")) {
                params.put("replyToId", "" + comment.replyToIdInfo.id);
            }
            if (!TextUtils.isEmpty(comment.commentToId) && !TextUtils.equals(comment.commentToId, "0")) {
                params.put("commentToId", "" + comment.commentToId);
            }

            List<String> attachments = comment.attachments;
            // Attachment id strings are copied into a JSONArray only when the list has at least
            // one item, so an empty list sends no key.
            if (null != attachments && attachments.size() > 0) {
                JSONArray array = new JSONArray();
                for (String item : attachments) {
                    array.put(item);
                }
                params.put("attachments", array);
            }

            List<CommonFileModel> newAttachments = comment.newAttachments;
            if (newAttachments != null && newAttachments.size() > 0) {
                // The list is serialized with Convert and parsed back into a JSONArray so that it
                // nests in the body as JSON and not as a quoted string.
                params.put("newAttachments", JSONUtils.parseJSONArray(Convert.toJson(newAttachments)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "comments", null, params.toString(), new PelvaraRestClient.IHttpResult() {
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
     * The body is the shared comment JSON plus contactIds, holding each contact's id in list
     * order; an empty list sends []. The contacts list is iterated directly, so it must be
     * non-null.
     */
    public static void createCustomerContactsComment(Context context, CrmCommentModel followupInfoModel, long id, List<ContactModel> contacts, final CrmApiCallback callback) {
        JSONObject params = buildCommentJson(followupInfoModel);
        JSONArray contactIds = new JSONArray();
        for (ContactModel item : contacts) {
            contactIds.put(item.getId());
        }
        JsonHelp.putObject(params, "contactIds", contactIds);

        PelvaraRestClient.post(context, String.format("crm/comment/create/customer/%s/contact", id), null, "" + params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray arr, String title) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                } else {
                    // optLong with default 0 yields 0 when "data" is missing or not numeric, so
                    // callers get 0 instead of an exception.
                    long id = object.optLong("data", 0);
                    callback.onSuccess(id);
                }
            }
        });
    }

    /**
     * The four create methods differ only in path template; the id replaces %s, so customerId 42
     * gives "customer/42/comment".
     */
    public static void createCustomerComment(Context context, CrmCommentModel followupInfoModel, long customerId, final CrmApiCallback callback) {
        postCrmComment(context, "customer/%s/comment", followupInfoModel, customerId, callback);
    }

    public static void createContractComment(Context context, CrmCommentModel followupInfoModel, long contractId, final CrmApiCallback callback) {
        postCrmComment(context, "contract/%s/comment", followupInfoModel, contractId, callback);
    }

    public static void createContactComment(Context context, CrmCommentModel followupInfoModel, long contactId, final CrmApiCallback callback) {
        postCrmComment(context, "crm/contact/%s/comment", followupInfoModel, contactId, callback);
    }

    public static void createOpportunityComment(Context context, CrmCommentModel followupInfoModel, long opportunityId, final CrmApiCallback callback) {
        postCrmComment(context, "opportunity/%s/comment", followupInfoModel, opportunityId, callback);
    }

    /**
     * url must be a format string with exactly one %s for the id. On success the new comment id is
     * read from "data", with 0 as fallback, just as createCustomerContactsComment does.
     */
    private static void postCrmComment(Context context, String url, CrmCommentModel followupInfoModel, long id, final CrmApiCallback callback) {
        JSONObject params = buildCommentJson(followupInfoModel);
        PelvaraRestClient.post(context, String.format(url, id), null, "" + params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray arr, String title) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailure(error);
                } else {
                    long id = object.optLong("data", 0);
                    callback.onSuccess(id);
                }
            }
        });
    }

    /**
     * content is always put. attachment is added only when non-null. newAttachments is added
     * whenever the list is non-null, even if it is empty, which sends [] and differs from
     * postComment, which skips empty lists.
     */
    private static JSONObject buildCommentJson(CrmCommentModel followupInfoModel) {
        JSONObject params = new JSONObject();
        try {
            params.put("content", followupInfoModel.getContent());
            if (followupInfoModel.getAttachment() != null) {
                params.put("attachment", followupInfoModel.getAttachment());
            }

            List<CommonFileModel> newAttachments = followupInfoModel.getNewAttachments();
            if (newAttachments != null) {
                params.put("newAttachments", JSONUtils.parseJSONArray(Convert.toJson(newAttachments)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Uses the builder-style request with the context as its tag. Unlike getCommentList, onError
     * forwards the second string without calling the base onError.
     */
    public static void getFollowupPermission(Context context, final CrmApiCallback callback) {
        PelvaraRestClient.getRequest("crm/auth/comment/relation")
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<FollowUpPermission>>() {
                    @Override
                    public void onSuccess(WbgResponse<FollowUpPermission> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String s, String s1) {
                        callback.onFailure(s1);
                    }
                });
    }
}
