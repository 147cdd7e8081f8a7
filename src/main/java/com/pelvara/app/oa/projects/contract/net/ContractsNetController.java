/*
 * Builds and sends the HTTP calls for contracts, their payment records, invoices and specs,
 * approval queues, customer and supplier lists, and statistics, one static method per call. Each
 * method chains a PelvaraRestClient request builder with a path, then query params or a JSON body
 * and, for some lists, a cache mode and key. It enqueues the request with an anonymous
 * WbgResponseCallback that forwards errors and completion to the caller's IResponseData. List
 * calls unwrap a WbgListModel and pass on its items, or null when the envelope holds no data.
 * Several list paths get a viewType suffix from appendViewType, which reads the shared static
 * ContractConstant.count, so that value at call time decides which view the server is asked for. A
 * few methods also show a toast before forwarding an error.
 */
package com.pelvara.app.oa.projects.contract.net;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.projects.contract.model.ContractApprovalModel;
import com.pelvara.app.oa.projects.contract.model.ContractHomeStatModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractRequestFilterModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.ContractStat;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.utils.ContractConstant;
import com.pelvara.app.oa.projects.model.ContractSubPersonModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static wrappers around PelvaraRestClient for contract, payment record, invoice and spec
 * endpoints. Each method hands the response's data field to IResponseData.onSuccess and forwards
 * onError and onFinish, so callers never see the WbgResponse envelope. Paged lists ask for 50 rows
 * per call.
 */
public class ContractsNetController {
    /**
     * The view is chosen from shared static state. A ContractConstant.count of exactly 0 gives
     * viewType=1, and any other value, negative ones included, gives viewType=2. The suffix starts
     * with "?", so the url passed in must not have a query string yet. For example,
     * "project/contract/spec/list" with count 3 becomes "project/contract/spec/list?viewType=2".
     * Every caller in this class adds its other params through the request builder, not by
     * appending to the returned string.
     */
    public static String appendViewType(String url) {
        if (ContractConstant.count == 0) {
            return url + "?viewType=1";
        } else {
            return url + "?viewType=2";
        }
    }

    /**
     * @param contractId 合同ID
     */
    public static void getContract(String contractId, final IResponseData<ContractModel> callback) {
        // contractId is joined straight into the path with no encoding here, so an id containing
        // "/" or "?" would change the path that is requested.
        PelvaraRestClient.getRequest("project/contract/" + contractId)
                .enqueue(new WbgResponseCallback<WbgResponse<ContractModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractModel> responseContent) {
                        // responseContent is dereferenced without a check, and data is passed on
                        // as it is, so the callback can receive null when the envelope carries no
                        // contract.
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * ownerType is sent as the offset, and the page size is fixed at 50. extraParams must not be
     * null: containsKey is called on it before anything else. Unlike the pay record, invoice and
     * spec list methods, this one does not swap in an empty map.
     */
    public static void getContractList(Map<String, String> extraParams, int ownerType, final IResponseData<List<ContractModel>> callback) {
        // This is computed before the branch because it also begins the cache key below, even
        // when the request itself goes to the bare URL. The key ends with the params and offset, so
        // a failed request reads back only its own list.
        String viewType = appendViewType("project/contract/list");
        // 参数中已带 viewType 时不再追加
        String url = extraParams.containsKey("viewType") ? "project/contract/list" : viewType;
        // The cache key copies extraParams into a TreeMap so its keys print in sorted order, and
        // the same filter built in any insertion order maps to one key. Worked example: count 0,
        // params {status=2} and ownerType 50 give the key
        // "project/contract/list?viewType=1_{status=2}_50".
        PelvaraRestClient.getRequest(url)
                .addParams(extraParams)
                .addParam("offset", String.valueOf(ownerType))
                .addParam("limit", String.valueOf(50))
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .setCacheKey(viewType + "_" + new TreeMap<>(extraParams) + "_" + ownerType)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ContractModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContractModel>> responseContent) {
                        final WbgListModel<ContractModel> data = responseContent.data;
                        // A missing envelope data field and a present WbgListModel whose items are
                        // null both reach the callback as null, not as an empty list, so callers
                        // must null-check before iterating.
                        callback.onSuccess(data == null ? null : data.items);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ContractModel>> responseContent) {
                        // Cached envelopes go through the same unwrapping as live ones, so the
                        // callback gets the same items shape and cannot tell a cached list from a
                        // fresh one.
                        onSuccess(responseContent);
                    }

                    @Override
                    public void onFinish() {
                        // Forwarded as-is, so any cleanup the caller does in onFinish runs for
                        // this request as it does for the others here.
                        callback.onFinish();
                    }
                });

    }

    /**
     * 搜索合同
     */
    public static void searchContracts(String param, final IResponseData<List<ContractModel>> callback) {
        // param is used unchanged as the JSON body, so the caller builds the whole search
        // document. No query params, paging or cache key are added here, so any offset or limit
        // has to be inside that JSON.
        PelvaraRestClient.postRequest("api/project/contract/search/list")
                .setJsonBody(param)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ContractModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContractModel>> responseContent) {
                        final WbgListModel<ContractModel> data = responseContent.data;
                        // As with the other list calls, the callback gets the items, or null when
                        // the response has no data.
                        callback.onSuccess(data == null ? null : data.items);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ContractModel>> responseContent) {
                        onSuccess(responseContent);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 筛选合同
     */
    public static void filterContracts(ContractRequestFilterModel params, int ownerType, final IResponseData<List<ContractModel>> callback) {
        // The whole filter model is serialized with Convert.toJson and posted as the body, so
        // every filter field the model holds travels in the JSON. No query params are added.
        String json = Convert.toJson(params);
        PelvaraRestClient.postRequest("project/contract/search/list")
                .setJsonBody(json)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ContractModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContractModel>> responseContent) {
                        final WbgListModel<ContractModel> data = responseContent.data;
                        // Only the items list reaches the callback; any other fields of the
                        // WbgListModel are dropped here.
                        callback.onSuccess(data == null ? null : data.items);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ContractModel>> responseContent) {
                        onSuccess(responseContent);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 通过审核
     *
     * @param highApproval 是否是高级审批
     */
    public static void grantContract(boolean highApproval, String id, final IResponseData<ContractModel> callback) {
        // highApproval picks one of two PUT endpoints, and the id string is passed as the JSON
        // body exactly as given, not wrapped in an object. For example, false with id "12" sends
        // "12" to api/project/contract/grant.
        String grantUrl = highApproval ? "api/project/contract/highApproval/grant" : "api/project/contract/grant";
        PelvaraRestClient.putRequest(grantUrl)
                .setJsonBody(id)
                .enqueue(new WbgResponseCallback<WbgResponse<ContractModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractModel> responseContent) {
                        // The callback gets the ContractModel from the response data, which may be
                        // null if the server returns none.
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 撤回审核
     *
     * @param highApproval 是否是高级撤回
     * @param id           合同ID
     */
    public static void retractContract(boolean highApproval, String id, final IResponseData<ContractModel> callback) {
        // Unlike grantContract, this is a POST, and the id goes both into the path and into an
        // "id" param. Worked example: highApproval false with id "88" requests
        // api/project/contract/retract/88 with id=88.
        String grantUrl = highApproval ? "api/project/contract/highApproval/retract/" + id : "api/project/contract/retract/" + id;
        PelvaraRestClient.postRequest(grantUrl)
                .addParam("id", id)
                .enqueue(new WbgResponseCallback<WbgResponse<ContractModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractModel> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }


    /**
     * @param contractId 合同ID
     */
    public static void deleteContract(String contractId, final IResponseData callback) {
        // Raw IResponseData and raw WbgResponse are used, so onSuccess receives whatever the
        // envelope's data holds, untyped. Callers should treat the call reaching onSuccess, not
        // the value, as the result.
        PelvaraRestClient.deleteRequest("project/contract/delete/" + contractId)
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * A null extraParams is replaced by a new HashMap. A map the caller passes in is written to
     * directly, so after the call it still holds queryId and listType. If that map is reused for a
     * later call with an empty queryId, the earlier queryId is sent again.
     */
    public static void getPayRecordList(Map<String, String> extraParams, int ownerType, String queryId, int listType, final IResponseData<List<RecordModel>> callback) {
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        // TextUtils.isEmpty is true for both null and "", so queryId is added only when it has at
        // least one character.
        if (!TextUtils.isEmpty(queryId)) {
            extraParams.put("queryId", queryId);
        }
        // listType is always added, and it replaces any listType the caller already put in
        // extraParams. For example, listType 2 is sent as "2".
        extraParams.put("listType", String.valueOf(listType));
        // Unlike getContractList, this request sets no cache mode or cache key.
        PelvaraRestClient.getRequest(appendViewType("project/contract/payRecordList"))
                .addParams(extraParams)
                // -1 时偏移量传空
                .addParam("offset", ownerType == -1 ? "" : String.valueOf(ownerType))
                .addParam("limit", String.valueOf(50))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<RecordModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<RecordModel>> responseContent) {
                        final WbgListModel<RecordModel> data = responseContent.data;
                        // Callers get a null list when the envelope has no data, so they need the
                        // same null check as for contract lists.
                        callback.onSuccess(data == null ? null : data.items);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<RecordModel>> responseContent) {
                        // Any cached envelope is unwrapped the same way as a live one.
                        onSuccess(responseContent);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 查看付款详情
     */
    public static void getPayRecord(String payId, final IResponseData<RecordModel> callback) {
        // payId is used twice, once in the path and once as the "id" query param.
        PelvaraRestClient.getRequest("project/contract/payRecord/" + payId)
                .addParam("id", payId)
                .enqueue(new WbgResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordModel> responseContent) {
                        // The RecordModel is passed on unchecked and may be null.
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 撤销审核
     */
    public static void retractPayRecord(String payId, final IResponseData<RecordModel> callback) {
        // A POST with no high-approval variant, unlike grantPayRecord. payId goes into the path
        // and is also sent as the "id" param.
        PelvaraRestClient.postRequest("project/contract/payRecord/retract/" + payId)
                .addParam("id", payId)
                .enqueue(new WbgResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordModel> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 通过审核
     *
     * @param highApproval 是否是高级审批
     */
    public static void grantPayRecord(boolean highApproval, String id, final IResponseData<RecordModel> callback) {
        // The two endpoints sit under different path families: the high one under funds/highGrant,
        // the normal one under payRecord/grant. Both are PUTs that take the id as the JSON body.
        String grantUrl = highApproval ? "api/project/contract/funds/highGrant" : "api/project/contract/payRecord/grant";
        PelvaraRestClient.putRequest(grantUrl)
                .setJsonBody(id)
                .enqueue(new WbgResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordModel> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }


    /**
     * @param payRecordId 付款ID
     */
    public static void deletePayRecord(String payRecordId, final IResponseData callback) {
        // Same untyped shape as deleteContract: only reaching onSuccess or onError carries
        // meaning.
        PelvaraRestClient.deleteRequest("project/contract/payRecord/delete/" + payRecordId)
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * A null map is replaced. contractId is always put, even when id is null or empty, unlike
     * getContractSpecList, which skips an empty id. It also replaces any contractId already in the
     * caller's map, which keeps the entry afterwards. ownerType is the offset and the limit is 50,
     * with no cache set.
     */
    public static void getInvoiceList(Map<String, String> extraParams, String id, int ownerType, final IResponseData<List<InvoiceModel>> callback) {
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        extraParams.put("contractId", id);
        PelvaraRestClient.getRequest(appendViewType("project/contract/invoice/list"))
                .addParams(extraParams)
                .addParam("offset", String.valueOf(ownerType))
                .addParam("limit", String.valueOf(50))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<InvoiceModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<InvoiceModel>> responseContent) {
                        final WbgListModel<InvoiceModel> data = responseContent.data;
                        // The invoice items, or null when the response data is missing.
                        callback.onSuccess(data == null ? null : data.items);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<InvoiceModel>> responseContent) {
                        onSuccess(responseContent);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 通过审核
     *
     * @param highApproval 是否是高级审批
     */
    public static void grantInvoice(Boolean highApproval, String id, final IResponseData<Object> callback) {
        // highApproval is a boxed Boolean, and the ternary unboxes it, so passing null throws
        // NullPointerException before any request is built. Callers must pass true or false.
        String grantUrl = highApproval ? "api/project/contract/invoice/highGrant" : "project/contract/invoice/grant";
        PelvaraRestClient.putRequest(grantUrl)
                .setJsonBody(id)
                .enqueue(new WbgResponseCallback<WbgResponse<Object>>() {
                    @Override
                    public void onSuccess(WbgResponse<Object> responseContent) {
                        // The data is typed Object, so the callback gets whatever the JSON parser
                        // produced, with no model conversion.
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }


    public static void getInvoice(String id, final IResponseData<InvoiceModel> callback) {
        // Unlike getPayRecord, the id goes only into the path; no "id" query param is added.
        PelvaraRestClient.getRequest("project/contract/invoice/" + id)
                .enqueue(new WbgResponseCallback<WbgResponse<InvoiceModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<InvoiceModel> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    public static void deleteInvoice(String id, final IResponseData callback) {
        // Untyped like the other deletes: the callback's data carries no model.
        PelvaraRestClient.deleteRequest("project/contract/invoice/delete/" + id)
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 撤销审核
     */
    public static void retractInvoice(String id, final IResponseData<InvoiceModel> callback) {
        // The same POST shape as retractPayRecord: the id is in the path and in the "id" param.
        PelvaraRestClient.postRequest("project/contract/invoice/retract/" + id)
                .addParam("id", id)
                .enqueue(new WbgResponseCallback<WbgResponse<InvoiceModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<InvoiceModel> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * A null map is replaced. contractId is added only when it is non-empty, so an empty or null
     * contractId sends no contractId entry at all. A map the caller passes in keeps the added
     * entry afterwards.
     */
    public static void getContractSpecList(Map<String, String> extraParams, String contractId, int ownerType, final IResponseData<List<ContractSpec>> callback) {
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        if (!TextUtils.isEmpty(contractId)) {
            extraParams.put("contractId", contractId);
        }
        // Worked example of the cache key: contractId "7", no other params and ownerType 0 give
        // "project/contract/spec/list_{contractId=7}_0". The TreeMap sorts the keys, so the order
        // of insertion does not matter.
        PelvaraRestClient.getRequest(appendViewType("project/contract/spec/list"))
                .addParams(extraParams)
                .addParam("offset", String.valueOf(ownerType))
                .addParam("limit", String.valueOf(50))
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                // One cached answer per contract, filter and page, so a failed request reads
                // back only its own.
                .setCacheKey("project/contract/spec/list_" + new TreeMap<>(extraParams) + "_" + ownerType)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ContractSpec>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContractSpec>> responseContent) {
                        final WbgListModel<ContractSpec> data = responseContent.data;
                        // The spec items, or null when there is no data.
                        callback.onSuccess(data == null ? null : data.items);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ContractSpec>> responseContent) {
                        // A cached spec list is unwrapped exactly like a live one.
                        onSuccess(responseContent);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * @param type 审批类型
     */
    public static void getGrantList(int modelType, int status, int type, int paging, final IResponseData<List<ContractApprovalModel>> callback) {
        // paging is sent as offset, with a page size of 50. Each combination of modelType, status,
        // type and offset keeps its own cached answer.
        PelvaraRestClient
                .getRequest("project/contract/grant/list")
                .addParam("modelType", String.valueOf(modelType))
                .addParam("status", String.valueOf(status))
                .addParam("type", String.valueOf(type))
                .addParam("offset", String.valueOf(paging))
                .addParam("limit", String.valueOf(50))
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .setCacheKey("project/contract/grant/list_" + modelType + "_" + status + "_" + type + "_" + paging)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ContractApprovalModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContractApprovalModel>> responseContent) {
                        WbgListModel<ContractApprovalModel> data = responseContent.data;
                        // The approval items, or null when the envelope has no data.
                        callback.onSuccess(data == null ? null : data.items);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ContractApprovalModel>> responseContent) {
                        // Cached approval lists reach the same onSuccess. Worked key: modelType 1,
                        // status 0, type 2 and paging 50 give
                        // "project/contract/grant/list_1_0_2_50".
                        onSuccess(responseContent);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 合同主页统计数数
     */
    public static void getHomeStat(final IResponseData<ContractHomeStatModel> callback) {

        // No params and no cache. The callback gets the stat model, or null.
        PelvaraRestClient.getRequest("project/contract/homepage/stat_v2")
                .enqueue(new WbgResponseCallback<WbgResponse<ContractHomeStatModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractHomeStatModel> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * typeNum is sent as a decimal string. The response data is a plain List rather than a
     * WbgListModel, so it is passed on directly with no items unwrapping and no paging.
     */
    public static void getSupplierList(int typeNum, final IResponseData<List<SupplierCustomer>> callback) {
        PelvaraRestClient
                .getRequest("project/contract/supplier/list")
                .addParam("typeNum", String.valueOf(typeNum))
                .enqueue(new WbgResponseCallback<WbgResponse<List<SupplierCustomer>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<SupplierCustomer>> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // The message is toasted here before it is forwarded. A caller that keeps
                        // IResponseData's default onError sees the same message toasted a second
                        // time.
                        App.showToast(errorMsg);
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    public static void getMyCustomers(final IResponseData<List<SupplierCustomer>> callback) {
        // The body is a fixed filter: category ALL, an empty items object, an empty item, newest
        // updatedAt first, offset "0" and limit "1000". The numbers are sent as strings. Only this
        // one page is requested, and no later pages are fetched.
        JsonObject params = new JsonObject();
        params.addProperty("category", "ALL");
        params.add("items", new JsonObject());
        params.addProperty("item", "");
        params.addProperty("orderField", "updatedAt");
        params.addProperty("orderDirection", "DESC");
        params.addProperty("offset", "0");
        params.addProperty("limit", "1000");
        PelvaraRestClient
                .postRequest("customer/web/filter/my")
                .setJsonBody(params.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<SupplierCustomer>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<SupplierCustomer>> responseContent) {
                        final WbgListModel<SupplierCustomer> data = responseContent.data;
                        // The customers list, or null when the response has no data.
                        callback.onSuccess(data == null ? null : data.items);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // A toast here and then the forward, so a default onError in the callback
                        // toasts again.
                        App.showToast(errorMsg);
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    public static void getSubCustomers(final IResponseData<List<SupplierCustomer>> callback) {
        // The same fixed filter body as getMyCustomers minus the category field, posted to the sub
        // endpoint. It requests one page of up to 1000 rows starting at offset "0".
        JsonObject params = new JsonObject();
        params.add("items", new JsonObject());
        params.addProperty("item", "");
        params.addProperty("orderField", "updatedAt");
        params.addProperty("orderDirection", "DESC");
        params.addProperty("offset", "0");
        params.addProperty("limit", "1000");
        PelvaraRestClient
                .postRequest("customer/web/filter/sub")
                .setJsonBody(params.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<SupplierCustomer>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<SupplierCustomer>> responseContent) {
                        final WbgListModel<SupplierCustomer> data = responseContent.data;
                        // The customer items, or null.
                        callback.onSuccess(data == null ? null : data.items);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        App.showToast(errorMsg);
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    public static void getContractConfig(final IResponseData<SupplierCustomer> callback) {

        // No params are sent. The response data is parsed as a SupplierCustomer and passed on
        // unchecked.
        PelvaraRestClient
                .getRequest("project/contract/config")
                .enqueue(new WbgResponseCallback<WbgResponse<SupplierCustomer>>() {
                    @Override
                    public void onSuccess(WbgResponse<SupplierCustomer> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // The error is shown as a toast here before the callback gets it.
                        App.showToast(errorMsg);
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * dueDateAreaType 为 -1 时才传 executeDateStart 和 executeDateFinish
     */
    public static void getRemindSpecs(int type, int dueDateAreaType, long executeDateStart, long executeDateFinish, final IResponseData<List<ContractSpec>> callback) {
        // Worked example: dueDateAreaType 2 sends only type and dueDateAreaType, and the two dates
        // are ignored even when non-zero. dueDateAreaType -1 sends both longs as decimal strings
        // as well.
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("dueDateAreaType", String.valueOf(dueDateAreaType));
        if (dueDateAreaType == -1) {
            params.put("executeDateStart", String.valueOf(executeDateStart));
            params.put("executeDateFinish", String.valueOf(executeDateFinish));
        }
        // The offset is fixed at 0 and the limit at 5, so only the first five remind specs are
        // asked for, and no later page can be requested through this method.
        PelvaraRestClient.getRequest("project/contract/spec/remindList")
                .addParams(params)
                .addParam("limit", String.valueOf(5))
                .addParam("offset", String.valueOf(0))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ContractSpec>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContractSpec>> responseContent) {
                        final WbgListModel<ContractSpec> data = responseContent.data;
                        // The spec items, or null when there is no data.
                        callback.onSuccess(data == null ? null : data.items);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        App.showToast(errorMsg);
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 废弃审核
     *
     * @param highApproval 是否是高级审批
     */
    public static void disuseContract(boolean highApproval, String id, final IResponseData<ContractModel> callback) {
        // The same shape as grantContract: highApproval picks the PUT endpoint, and the id is the
        // JSON body as given.
        String grantUrl = highApproval ? "api/project/contract/highApproval/disuse" : "api/project/contract/disuse";
        PelvaraRestClient.putRequest(grantUrl)
                .setJsonBody(id)
                .enqueue(new WbgResponseCallback<WbgResponse<ContractModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractModel> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    public static void disusePayRecord(String id, final IResponseData<RecordModel> callback) {
        // There is no high-approval variant here: a single PUT path with the id as the JSON body.
        String grantUrl = "api/project/contract/payRecord/disuse";
        PelvaraRestClient.putRequest(grantUrl)
                .setJsonBody(id)
                .enqueue(new WbgResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordModel> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    public static void disuseInvoice(String id, final IResponseData<InvoiceModel> callback) {
        // The same single-path PUT as disusePayRecord, returning an InvoiceModel that may be null.
        String grantUrl = "api/project/contract/invoice/disuse";
        PelvaraRestClient.putRequest(grantUrl)
                .setJsonBody(id)
                .enqueue(new WbgResponseCallback<WbgResponse<InvoiceModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<InvoiceModel> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    public static void getObserverPerson(final IResponseData<ContractSubPersonModel> callback) {

        // No params are sent. The observer person model is passed on unchecked, and errors are
        // toasted before they are forwarded.
        PelvaraRestClient
                .getRequest("project/contract/observer/toPerson")
                .enqueue(new WbgResponseCallback<WbgResponse<ContractSubPersonModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractSubPersonModel> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        App.showToast(errorMsg);
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }
    public static void getProjectStat(String projectId, final IResponseData<ContractStat> callback) {

        // projectId is sent as a query param rather than in the path, and errors are toasted here
        // before they reach the callback.
        PelvaraRestClient
                .getRequest("project/contract/projectPage/stat")
                .addParam("projectId", projectId)
                .enqueue(new WbgResponseCallback<WbgResponse<ContractStat>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractStat> responseContent) {
                        callback.onSuccess(responseContent.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        App.showToast(errorMsg);
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }
}
