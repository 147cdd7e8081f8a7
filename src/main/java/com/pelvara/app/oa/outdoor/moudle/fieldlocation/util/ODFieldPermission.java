/*
 * Controls entry to the field-location feature through server checks reported over
 * PermissionCallBack. The constructor starts two asynchronous chains at once. One asks whether the
 * feature is open and paid, then whether the user is a trace user, and caches that answer in
 * traceUser. The other asks whether a trace has ended. startFieldLocation reads the cached flag:
 * admins who are not trace users open ODFieldLocationActivity directly. Everyone else goes through
 * an allow check, an optional consent dialog and a consent post before the map page opens. Loading
 * dialogs appear only when the context is a BaseActivity.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.outdoor.model.FieldAllowModel;
import com.pelvara.app.oa.outdoor.model.FieldPermission;
import com.pelvara.app.oa.outdoor.model.ODFieldResponseModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ODFieldLocationActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ODFieldPermission {

    private Context context;
    /**
     * May be null; every callback call is guarded.
     */
    private PermissionCallBack callBack;

    /**
     * Stays false until the trace-user response arrives, so startFieldLocation called earlier
     * treats the user as not a trace user.
     */
    private boolean traceUser = false;

    public interface PermissionCallBack {
        /**
         * Receives the trace-user answer, false when the server result is missing.
         */
        void inFieldList(boolean isOutDoor);

        /**
         * Receives false when the feature is closed, unpaid or unreadable, and true only for
         * field-location admins.
         */
        void showField(boolean isShowField);

        /**
         * Receives the ended-trace check result.
         */
        void showFieldStatus(boolean isShowFieldStatus);
    }

    public ODFieldPermission(Context context, PermissionCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        // Both requests start immediately and run independently, so their callbacks may arrive in
        // either order.
        checkFieldPermission();
        queryTraceStatus();
    }

    private void checkFieldPermission() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }
        // The loading dialog shown before each request is dismissed first in its callback,
        // whatever the outcome.
        PelvaraRestClient.get(context, "feature/featureopen/3", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorDesc, JSONObject json, JSONArray data, String serialNo) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
                if (json != null) {
                    FieldPermission model = Convert.fromJson(json.toString(), FieldPermission.class);

                    // Both open and paid are required. Non-admins get no showField call on this
                    // path, only inFieldList from the nested request.
                    if (model != null && model.isOpen() && model.isPay()) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showDialog();
                        }
                        if (Account.getInstance().isFieldLocationAdmin() && callBack != null) {
                            callBack.showField(true);
                        }
                        // The trace-user query runs only after the feature check passes. If its
                        // response has no JSON body, no callback is made.
                        PelvaraRestClient.get(context, "outdoorTraceConfig/isOutdoorTraceUser", null, new PelvaraRestClient.IHttpResult() {
                            @Override
                            public void onResult(String errorDesc, JSONObject json, JSONArray data, String serialNo) {
                                if (context instanceof BaseActivity) {
                                    ((BaseActivity) context).dismissDialog();
                                }
                                if (json != null) {
                                    Boolean isShow = Convert.fromJson(JSONUtils.getString(json, "result"), Boolean.class);
                                    // A missing or unparseable result counts as false, both for
                                    // the cache and for the callback.
                                    traceUser = isShow == null ? false : isShow;
                                    if (callBack != null) {
                                        callBack.inFieldList(isShow == null ? false : isShow);
                                    }
                                }
                            }
                        });
                    } else {
                        if (callBack != null) {
                            callBack.showField(false);
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.showField(false);
                    }
                }
            }
        });
    }

    public void startFieldLocation() {
        // Admins who are not trace users skip the server allow check entirely.
        if(Account.getInstance().isFieldLocationAdmin() && !traceUser){
            ODFieldLocationActivity.runActivity(context);
        }else {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showDialog();
            }
            PelvaraRestClient.get(context, "outdoorTraceConfig/isUserAllow", null, new PelvaraRestClient.IHttpResult() {
                @Override
                public void onResult(String errorDesc, JSONObject json, JSONArray data, String serialNo) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).dismissDialog();
                    }
                    // On a request error the loading dialog is dismissed and nothing else happens,
                    // with no message to the user.
                    if (!TextUtils.isEmpty(errorDesc)) {
                        return;
                    }
                    if (json != null) {
                        FieldAllowModel allowModel = Convert.fromJson(json.toString(), FieldAllowModel.class);
                        if (allowModel != null) {
                            // An allowed user goes straight to the map page. Otherwise the
                            // server's message is shown as a consent prompt.
                            if (allowModel.isResult()) {
                                openFieldLocationPage(traceUser);
                            } else {
                                showPermissionDialog(allowModel.getMessage());
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Uses the server message, or a default prompt when it is empty. Agreeing posts consent;
     * declining only closes the dialog.
     */
    private void showPermissionDialog(String message) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);
        builder.setTitle(R.string.od_field_location_permission);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        } else {
            builder.setMessage("是否授权开启外勤轨迹");
        }

        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                agreeTracePermission();

            }
        });
        builder.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();
    }

    private void agreeTracePermission() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }
        // The consent post sends no parameters. An error shows its description in a toast;
        // otherwise the page opens only when the result parses as true.
        PelvaraRestClient.post(context, "outdoorTraceConfig/saveUserStatus", null, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorDesc, JSONObject json, JSONArray data, String serialNo) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
                if (!TextUtils.isEmpty(errorDesc)) {
                    Toast.makeText(context, errorDesc, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (json != null) {
                    Boolean result = Convert.fromJson(JSONUtils.getString(json, "result"), Boolean.class);
                    if (result == null ? false : result) {
                        openFieldLocationPage(traceUser);
                    } else {
                        Toast.makeText(context, "轨迹授权失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Passes the trace-user flag to the map page under the key "bundle_key".
     */
    private void openFieldLocationPage(boolean traceUser) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle_key", traceUser);// 是否在外勤列表中
        MapActivity.runFieldLocationActivity(context, bundle);
    }

    public void queryTraceStatus() {
        Map<String, String> params = new HashMap<>();
        // The device UDID identifies whose trace is checked.
        params.put("uuid", WbgApplicationLike.getUDID());
        PelvaraRestClient.getRequest("outdoorTrace/ifEnded").setTag(context)
                .addParams(params)// 添加参数
                .enqueue(new WbgResponseCallback<WbgResponse<ODFieldResponseModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ODFieldResponseModel> response) {
                        super.onSuccess(response);
                        if (response != null) {
                            ODFieldResponseModel responseModel = response.data;
                            boolean isShowField = false;
                            if (responseModel != null) {
                                String result = responseModel.result;
                                if (!TextUtils.isEmpty(result)) {
                                    // The condition holds exactly when result is "0" or "2". "1",
                                    // an empty value and any other value give false. A null
                                    // response produces no callback.
                                    if (!TextUtils.equals(result, "1") && (TextUtils.equals(result, "0") || TextUtils.equals(result, "2"))) {
                                        isShowField = true;
                                    }
                                }
                            }
                            if (callBack != null) {
                                callBack.showFieldStatus(isShowField);
                            }
                        }
                    }
                });
    }
}
