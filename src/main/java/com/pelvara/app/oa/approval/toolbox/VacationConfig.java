/*
 * Tracks the leave type chosen in an approval form, fetches the remaining balance for leave types
 * 1 and 3 and checks requested time against it. It also posts leave items to the server to
 * recalculate hours and to validate vacate, travel or overtime items. The usual order is: build an
 * instance with VacationConfigBuilder so the callbacks are set, call register so EventBus delivers
 * VacationTypeSelectEvent to onEvent, then call validateLeave when the form is submitted. onEvent
 * stores leaveType and may start loadLeaveData. The network callbacks fill vacationData and clear
 * the loading and calibrating flags, and later checks read those.
 */
package com.pelvara.app.oa.approval.toolbox;

import android.content.Context;
import android.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.pelvara.app.oa.approval.core.IDataFinish;
import com.pelvara.app.oa.approval.model.AnnualDayConfigData;
import com.pelvara.app.oa.approval.model.DayOffConfigData;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.app.oa.approval.model.VacationData;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 维护新假期数据及自动计算请假时长设置
 */
public class VacationConfig {
    /**
     * Set once by the constructor; together with autoCalc it decides whether selecting a type
     * starts loading the balance immediately.
     */
    private boolean autoCheck;

    public VacationConfig(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    /**
     * 注册本类所需的回调事件
     */
    public void register() {
        // Registers only when not already registered, so a second call does nothing; unregister is
        // guarded the same way.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private MaterialDialog dialog;
    private IDataFinish<String> hintCallback;
    private IDataFinish<Pair<String, String>> calcCallback;//自动计算结果回调
    private IDataFinish<List<Map<String, String>>> validateCallback;//请假单校验回调

    /**
     * Set true before the calVacateTime post and cleared in both its callbacks; validateLeave
     * refuses to validate while it is true.
     */
    private boolean calibrating;//正在自动计算处理中
    private VacationData vacationData;//新可用假期模型
    private int leaveType;//当前的假期类型
    /**
     * True from the start of a balance request until that request's onFinish, so validateLeave
     * does not start a second load.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);//是否正在获取请假数据

    /**
     * True only after a type greater than 0 was selected; isHoursCheckRequired returns false until
     * then.
     */
    private boolean hasLeaveType = false;
    private boolean autoCalc = false;

    private Gson gson = new Gson();

    public void setAutoCalc(boolean autoCalc) {
        this.autoCalc = autoCalc;
    }

    /**
     * 选择假期类型
     */
    public void onEvent(VacationTypeSelectEvent event) {
        // Changing to a different type discards the cached balance so a check cannot use another
        // type's data. Example: switching from 1 to 3 nulls vacationData and, with autoCheck on,
        // loads the offDay balance. Reselecting the same type keeps the cache.
        if (event == null || event.selectedItem == null) {
            return;
        }
        if (event.selectedItem.getHrmLeaveType() != leaveType) {
            vacationData = null;
        }
        leaveType = event.selectedItem.getHrmLeaveType();
        if (leaveType > 0) {
            hasLeaveType = true;
            //自动校验或自动计算时，选择假期类型即加载数据
            if (autoCheck || autoCalc) {
                loadLeaveData(leaveType);
            }
        } else {
            // A type of 0 or below clears the hint shown to the user by sending it an empty
            // string.
            hasLeaveType = false;
            if (hintCallback != null) {
                hintCallback.onSuccess("");
            }
        }
    }

    /**
     * 当前假期类型是否需要校验请假时长
     */
    public boolean isHoursCheckRequired() {
        if (!hasLeaveType) {
            return false;
        }
        // Only types 1 and 3 have a balance request in loadLeaveData, so only they are checked
        // against a balance.
        return leaveType == 1 || leaveType == 3 ;
    }

    /**
     * 校验请假单数据
     *
     * @return 是否校验通过
     */
    public boolean validateLeave(Context context, TimeGroupItemModel timeGroupItemModel) {
        // Steps run in order: no check needed passes; missing balance starts a reload unless one
        // is in flight and fails with a toast; a running calibration fails; otherwise the
        // requested time is compared with the balance.
        if (!isHoursCheckRequired()) {
            //无需校验时长时直接通过
            return true;
        } else {
            //假期数据尚未获取时尝试重新获取
            if (vacationData == null) {
                if (!loading.get()) {
                    loadLeaveData(leaveType);
                }
                App.showToast("可用假期获取失败，请稍后重试");
                return false;
            }
        }
        if (calibrating) {
            App.showToast("正在校准请假时长，请稍后再试");
            return false;
        } else {
            // 使用已获取的时间和限制数据
            return checkAvailableTime(context, timeGroupItemModel);
        }
    }

    public boolean exceedsMaxHours(long endDate, long startDate) {
        // Integer division turns the span in milliseconds into whole half-hours, compared with the
        // half-hours in one working day. Example: dayHours 8 gives a limit of 16; 9 hours is
        // 32,400,000 ms, which is 18 half-hours, so the result is true; 8h15 truncates to 16 and
        // gives false. With no balance loaded the result is false.
        if (vacationData != null &&
                ((endDate - startDate) / 1800 / 1000) > vacationData.getDayHours() * 2.0) {
            return true;
        }
        return false;
    }

    /**
     * 校准请假时长
     */
    public void calibrateLeaveTime(Context context, TimeGroupItemModel timeGroupItemModel) {
        // Marks calibration as running before the request so validateLeave blocks until one of the
        // callbacks clears it.
        calibrating = true;
        JSONObject params = new JSONObject();
        JsonHelp.putObject(params, "wbg_access_token", Account.getInstance().getAccessToken());
        JsonHelp.putObject(params, "leave_list", timeGroupItemModel.toJsonArray());

        if (calcCallback != null) {
            // calcCallback.onFinish is invoked before the request is sent, while its onSuccess
            // later carries the result.
            calcCallback.onFinish();
        }

        PelvaraRestClient.post(context, "approval/proxy/kaoqin/calVacateTime", null, params.toString(), new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String rawData, JSONObject object) {
                super.onObject(rawData, object);
                calibrating = false;
                String resultCode = JsonHelp.getString(object, "code");
                String leaveTime = JsonHelp.getString(object, "approval_hours");
                if (calcCallback != null) {
                    // The listener receives the server's code and approval_hours strings as a
                    // Pair.
                    calcCallback.onSuccess(new android.util.Pair<>(resultCode, leaveTime));
                }
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int code, String msg, String rawData) {
                calibrating = false;
                if (calcCallback != null) {
                    // Failure is also reported through onSuccess, with code "-1" and empty hours,
                    // so the listener must inspect the code.
                    calcCallback.onSuccess(new android.util.Pair<>("-1", ""));
                }
            }
        });

    }

    public void validateItems(Context context, TimeGroupItemModel timeGroupItemModel, String rawType, final IDataFinish<Object> callback) {
        // Any rawType other than "vacate" or "hrm_travel", including null, is sent to the overtime
        // endpoint.
        String url = "vacate/validate";
        if ("vacate".equals(rawType)) {
            url = "vacate/validate";
        } else if ("hrm_travel".equals(rawType)) {
            url = "hrm_travel/validate";
        } else {
            url = "hrm_overtime/validate";
        }
        JSONObject params = new JSONObject();
        JsonHelp.putObject(params, "items", timeGroupItemModel.toJsonArray());
        JsonHelp.putObject(params, "sum", timeGroupItemModel.getOriginalSum());
        JsonHelp.putObject(params, "accuracy", timeGroupItemModel.getAccuracy());
        PelvaraRestClient.post(context, url, null, params.toString(), new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String rawData, JSONObject object) {
                super.onObject(rawData, object);
                List<Map<String, String>> errorList = new ArrayList<Map<String, String>>();
                // Each top-level value that is itself an object becomes one error entry containing
                // only its string fields. Example: {"0":{"msg":"overlap","n":1},"ok":true} gives
                // one entry {msg=overlap}, because Gson reads 1 as a Double and "ok" is not an
                // object.
                Map<String, Object> map = gson.fromJson(object.toString(), Map.class);
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Map) {
                        Map<String, String> errorMap = new HashMap<>();
                        Map<?, ?> tempMap = (Map<?, ?>) value;
                        for (Map.Entry<?, ?> tempEntry : tempMap.entrySet()) {
                            if (tempEntry.getKey() instanceof String && tempEntry.getValue() instanceof String) {
                                errorMap.put((String) tempEntry.getKey(), (String) tempEntry.getValue());
                            }
                        }
                        errorList.add(errorMap);
                    }
                }
                // validateCallback receives the list even when it is empty, while the caller's
                // callback fires only when no entries were found.
                if (validateCallback != null) {
                    validateCallback.onSuccess(errorList);
                }
                if (errorList.size() == 0 && callback != null) {
                    callback.onSuccess(null);
                }
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int code, String msg, String rawData) {
                // A failed request reports success to the caller exactly as an error-free response
                // does.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    public VacationData getVacationData() {
        return vacationData;
    }

    //统一加载假期类型数据的入口
    private void loadLeaveData(int type) {
        // Balances are delivered only through hintCallback, so nothing loads without one; for
        // types other than 1 and 3 only onFinish is signalled.
        if (hintCallback == null) {
            return;
        } else {
            hintCallback.onFinish();
        }

        if (1 == type) {
            loadAnnualDay();
        } else if (3 == type) {
            loadOffDay();
        }
    }

    /**
     * 计算并展示校验结果
     */
    private boolean checkAvailableTime(Context context, TimeGroupItemModel timeGroupItemModel) {
        // Converts the automatically calculated time to days unless accuracy is "day", then
        // compares it with the balance. Example: 12 hours with dayHours 8 is 1.5 days; with 1 day
        // available the dialog is shown and the result is false.
        if (timeGroupItemModel == null || vacationData == null) {
            return false;
        }
        double autoSumHours = timeGroupItemModel.getAutoCalculateTime();//自动计算的请假时长
        if (!timeGroupItemModel.getAccuracy().equals("day")) {//统一转换到天为精度的假期累计请假时长
            autoSumHours = autoSumHours / (double)vacationData.getDayHours();
        }
        if (autoSumHours > vacationData.getAvailableTime()) {
            showMessage(context, String.format("请假时长超出可用%s范围，请修改请假时间", vacationData.getVacationName()));
            return false;
        } else {
            return true;
        }
    }

    private void loadAnnualDay() {
        if (hintCallback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // loading is set before enqueueing and cleared in onFinish. A success replaces
        // vacationData with the annualDay statistics and passes its hint to hintCallback.
        loading.set(true);
        PelvaraRestClient.getRequest("hrm/holidayStatistics/annualDay")
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<AnnualDayConfigData>>() {
                    @Override
                    public void onFinish() {
                        loading.set(false);
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(WbgResponse<AnnualDayConfigData> response) {
                        super.onSuccess(response);
                        vacationData = response.data;
                        hintCallback.onSuccess(vacationData.getAvailableTimeHint());
                    }
                });
    }

    private void loadOffDay() {
        if (hintCallback == null) {
            return;
        }
        // Same flow as loadAnnualDay, reading the offDay statistics into vacationData.
        loading.set(true);
        PelvaraRestClient.getRequest("hrm/holidayStatistics/offDay")
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<DayOffConfigData>>() {
                    @Override
                    public void onFinish() {
                        loading.set(false);
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(WbgResponse<DayOffConfigData> response) {
                        super.onSuccess(response);
                        vacationData = response.data;
                        hintCallback.onSuccess(vacationData.getAvailableTimeHint());
                    }
                });
    }

    private void showMessage(Context context, String message) {
        // One dialog is built with the first context given and then reused; later calls only
        // replace its text and show it if it is hidden.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(context).content(message).positiveText("确定").build();
        }
        dialog.setContent(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * VacationConfig has no setters for the three callbacks, so this builder is how they are
     * supplied; autoCalc is set afterwards through setAutoCalc.
     */
    public static class VacationConfigBuilder {
        private boolean autoCheck;
        private IDataFinish<String> hintCallback;
        private IDataFinish<android.util.Pair<String, String>> calcCallback ;
        private IDataFinish<List<Map<String, String>>> validateCallback;

        public VacationConfigBuilder setAutoCheck(boolean autoCheck) {
            this.autoCheck = autoCheck;
            return this;
        }


        public VacationConfigBuilder setHintCallback(IDataFinish<String> hintCallback) {
            this.hintCallback = hintCallback;
            return this;
        }

        public VacationConfigBuilder setCalcCallback(IDataFinish<android.util.Pair<String, String>> calcCallback) {
            this.calcCallback = calcCallback;
            return this;
        }

        public VacationConfigBuilder setValidateCallback(IDataFinish<List<Map<String, String>>> validateCallback) {
            this.validateCallback = validateCallback;
            return this;
        }

        public VacationConfig build() {
            VacationConfig vacationConfig = new VacationConfig(autoCheck);
            vacationConfig.calcCallback = calcCallback;
            vacationConfig.hintCallback = hintCallback;
            vacationConfig.validateCallback = validateCallback;
            return vacationConfig;
        }
    }


}
