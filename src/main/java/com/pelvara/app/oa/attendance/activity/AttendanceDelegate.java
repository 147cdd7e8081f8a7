/*
 * Drives the attendance screen's data: it fetches the login record and then the day's arrangement,
 * keeps a corrected server clock, checks and sends punch requests, and falls back to one locally
 * stored offline punch when a punch request fails. loadOfflineState restores the persisted clock
 * baselines and any stored punch, then calls loadLogin. A login accepted from the network or the
 * cache starts the three-second refresh loop, pre-caches the week's arrangement and loads today's
 * arrangement, which punch needs before its checks can pass. Login and arrangement each fall back
 * to cached responses when their request fails, and the fromCache flags decide how
 * currentServerTime derives the time. A stored punch is later sent by the static
 * uploadOfflinePunches, which reports either through a callback or an EventBus event.
 */
package com.pelvara.app.oa.attendance.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.event.UploadResultEvent;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendancePunchDo;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.model.SimpleResult;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.attendance.utils.AttendanceAlertUtil;
import com.pelvara.app.oa.attendance.utils.AttendanceSignInUtils;
import com.pelvara.app.oa.attendance.utils.SimpleKVCacheUtil;
import com.pelvara.app.oa.attendance.utils.SingInLogUtil;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Function: 试图与数据交互类。负责网络请求、离线数据的产生和存储等。
 */
public class AttendanceDelegate {

    /**
     * Receives every result callback; it is also the tag on punch and upload requests, which is
     * what hasPendingCall looks for.
     */
    private AttendanceActivity activity;
    /**
     * Carries the repeating message 1 that calls onTimeRefresh; onLoginLoaded starts it and onExit
     * stops it.
     */
    private Handler handler;

    //数据来源标记
    private boolean loginFromCache = false;
    /**
     * Set when the day's arrangement came from the response cache or the week cache; together with
     * loginFromCache it feeds isUsingCachedData.
     */
    private boolean arrangementFromCache = false;

    //离线打卡记录
    private Map<String, String> offlinePunchData;
    //签到数据
    private AttendanceLogin login;
    /**
     * Today's arrangement; it stays null until loadArrangement delivers one, and
     * checkPunchPrerequisites refuses to punch while it is null.
     */
    private AttendanceSpan arrangement;

    //修正本地时间用
    private long serverTimeOffset = 0L;
    //上次记录的系统运行时间及开机时间基准
    private long cpuRunTime = 0L;
    /**
     * Persisted baselines: localTimeBoot is the local wall clock minus elapsedRealtime and
     * serverTimeBoot is the corrected server time minus elapsedRealtime. Subtracting
     * elapsedRealtime turns each clock into its value at device boot, which stays constant while
     * the device runs, so a later reading plus elapsedRealtime gives the current time.
     */
    private long localTimeBoot = 0L;
    private long serverTimeBoot = 0L;
    //单次加载过程的日志对象
    private SingInLogUtil logUtil;

    /**
     * Must be built on a thread with a Looper, normally the UI thread, because AttendanceHandler
     * uses the no-argument Handler constructor, which binds to the current thread's Looper.
     */
    public AttendanceDelegate(AttendanceActivity activity, SingInLogUtil logUtil) {
        this.activity = activity;
        this.logUtil = logUtil;
        handler = new AttendanceHandler(activity);
    }

    /**
     * 加载离线数据，然后加载登录信息
     */
    public void loadOfflineState() {
        // Read before loadLogin runs so that isServerTimeSynced, reached when a cached login is
        // checked, compares against the values saved by the last network login.
        cpuRunTime = StringUtils.toLong(SimplePrefences.getPreference("_latest_cpu_run_time"));
        localTimeBoot = StringUtils.toLong(SimplePrefences.getPreference("_local_time_boot_time"));
        serverTimeBoot = StringUtils.toLong(SimplePrefences.getPreference("_server_time_boot_time"));

        // The stored punch is the flat parameter map written by saveOfflinePunch; if parsing
        // throws, offlinePunchData keeps its previous value (null on a new delegate) and loading
        // continues.
        String cache = SimpleKVCacheUtil.getString("_offline_punch_do");
        try {
            offlinePunchData = Convert.fromJson(cache, new TypeToken<Map<String, String>>(){}.getType());
        } catch (Exception e) {
            logUtil.appendLog("缓存离线打卡数据异常，序列化失败").flushLog();
        }

        // Login is requested only after the baselines are in the fields, because accepting a
        // cached login depends on them.
        loadLogin();
    }

    /**
     * Removing message 1 ends the loop, because each handled message schedules the next one.
     */
    public void onExit() {
        handler.removeMessages(1);
        // Only logs; pending requests are not cancelled here.
        if (hasPendingCall()) {
            logUtil.appendLog("打卡结果未反馈，提前离开了考勤").flushLog();
        }
    }

    /**
     * 上传离线打卡数据
     * @param activity context
     * @param callback 用户手动上传时回调
     */
    public static void uploadOfflinePunches(final Activity activity, final Callback<SimpleResult> callback) {
        // A null callback means a background upload whose outcome is posted as an
        // UploadResultEvent; a non-null callback means a user-triggered upload answered through
        // the callback.
        final boolean uploadOnly = callback == null;
        String cache = SimpleKVCacheUtil.getString("_offline_punch_do");
        // With nothing stored, a manual upload gets ERROR_RESULT and a background upload posts no
        // event.
        if (TextUtils.isEmpty(cache)) {
            if (callback != null) {
                callback.onResult(SimpleResult.ERROR_RESULT);
            }
            return;
        }

        // The stored map holds the same parameters the failed punch request carried, including the
        // timestramp and magic values computed at punch time.
        Map<String, String> params = Convert.fromJson(cache, new TypeToken<Map<String, String>>(){}.getType());
        PelvaraRestClient.postRequest(AttendanceNetUtils.getKaoqinUrl("api/punch/history"))
                .setTag(activity)
                .setJsonBody(AttendanceNetUtils.buildPunchParams(params))
                .enqueue(new WbgResponseCallback<WbgResponse<SimpleResult>>() {
                    @Override
                    public void onError(String error_code, String error_info) {
                        super.onError(error_code, error_info);
                        // An empty or "-5" code keeps the record for a later retry and toasts in
                        // both modes; "1089" discards the stored record and shows the server
                        // message; any other code keeps the record and shows the message only for
                        // a manual upload.
                        if (TextUtils.isEmpty(error_code) || TextUtils.equals(error_code, "-5")) {
                            App.showToast("考勤结果稍后会在网络较好时上传");
                        } else if (TextUtils.equals(error_code, "1089")) {
                            SimpleKVCacheUtil.putString("_offline_punch_do", "");
                            App.showToast(error_info);
                        } else if (!uploadOnly) {
                            App.showToast(error_info);
                        }
                        // One outcome is reported either way: an event for a background upload, or
                        // a SimpleResult carrying the error code for a manual one.
                        if (uploadOnly) {
                            EventBus.getDefault().post(new UploadResultEvent(false));
                        } else {
                            callback.onResult(new SimpleResult(error_code));
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<SimpleResult> response) {
                        // The record is cleared only when the body reports success; a reply
                        // without data or with a failed result keeps it for a manual retry.
                        if (response != null && response.data != null && response.data.isSuccess()) {
                            SimpleKVCacheUtil.putString("_offline_punch_do", "");
                            App.showToast("离线打卡记录已上传");

                            if (uploadOnly) {
                                EventBus.getDefault().post(new UploadResultEvent(true));
                            } else {
                                callback.onResult(response.data);
                            }
                        } else {
                            App.showToast("离线打卡记录上传失败，请手动上传");
                            if (callback != null) {
                                callback.onResult(SimpleResult.ERROR_RESULT);
                            } else {
                                EventBus.getDefault().post(new UploadResultEvent(false));
                            }
                        }
                    }
                });
    }

    /**
     * 刷新并缓存当前周排班
     * @param context context
     * @param accessToken accessToken
     * @param companyId companyId
     */
    private static void cacheWeekArrangement(Context context, String accessToken, String companyId) {
        // Runs off the main thread with a blocking execute; the returned Boolean is not read by
        // the caller, so a failure is silent and the previously saved week cache stays in place.
        Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                params.put("company_id", companyId);
                try {
                    Response response = PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinUrl("api/user/week_cache"))
                            .setTag(context)
                            .addParams(params)
                            .execute();
                    if (response.isSuccessful()) {
                        CacheEntity<String> entity = new CacheEntity<>();
                        // The raw body string is stored, not a parsed object;
                        // loadCachedArrangement later parses it as a WbgResponse of
                        // AttendanceSpan.
                        entity.setData(response.body().string());
                        return CacheManager.getInstance().save("_arrangement_cache", entity);
                    }
                    response.close();
                } catch (IOException ignored) {}
                return false;
            }
        });
    }

    /**
     * 获取服务端时间, 修正时间偏差后获取准确值，网络环境恢复后，需要从网络刷新修正值
     * @return 当前服务端时间, 0为无效时间
     */
    public long currentServerTime() {
        // After a network login this is the local clock plus the offset measured at login. After a
        // cached login it is serverTimeBoot plus time since boot, which ignores later changes to
        // the wall clock, but only while isServerTimeSynced holds; otherwise 0, which callers
        // treat as no valid time. Example: serverTimeBoot 950,200 and elapsedRealtime 80,000 give
        // 1,030,200.
        return loginFromCache ? (isServerTimeSynced() ? serverTimeBoot + SystemClock.elapsedRealtime() : 0L)
                : (System.currentTimeMillis() + serverTimeOffset);
    }

    /**
     * Returns the timestramp value of the stored offline punch as it was sent, or "0" when none is
     * held.
     */
    String getTimestamp() {
        if (offlinePunchData != null && offlinePunchData.containsKey("timestramp")) {
            return offlinePunchData.get("timestramp");
        }
        return "0";
    }

    AttendanceLogin getLogin() {
        return login;
    }

    /**
     * 是否有离线数据
     * @return isUsingCachedData
     */
    boolean isUsingCachedData() {
        return loginFromCache || arrangementFromCache;
    }

    boolean hasOfflinePunches() {
        return offlinePunchData != null && !offlinePunchData.isEmpty();
    }

    /**
     * Clears both the persisted record and the in-memory copy, so hasOfflinePunches turns false at
     * once.
     */
    void clearOfflinePunches() {
        SimpleKVCacheUtil.putString("_offline_punch_do", "");
        if (offlinePunchData != null) {
            offlinePunchData.clear();
        }
    }

    /**
     * Order: prerequisite checks, then a valid server time, then the request; a failure at either
     * earlier step reports through onPunchDoFinish without sending anything.
     */
    void punch(final double lat,final double lon,final PoiData poiData) {
        if (!checkPunchPrerequisites(lat, lon, poiData)) {
            activity.onPunchDoFinish("-1", "");
            return;
        }

        // Computed once so the same value goes into both the sign key and the timestramp
        // parameter, and stays in the map if the punch is stored offline.
        final long sTime = currentServerTime();
        if (sTime == 0) {
            logUtil.appendLog("未获取当前时间").flushLog();
            activity.onPunchDoFinish("-1", "未获取当前时间，请稍后重试");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", login.getAccess_token());
        params.put("company_id", login.getCompany_id());
        params.put("type", "android");
        params.put("longitude", String.valueOf(lon));
        params.put("latitude", String.valueOf(lat));
        params.put("device_id", WbgApplicationLike.getUDID());
        params.put("device_name", AttendanceSignInUtils.getDeviceName());
        params.put("version", "4.6.4");
        params.put("magic", AttendanceSignInUtils.buildSignKey(login.getAccess_token(), sTime));
        params.put("timestramp", String.valueOf(sTime));

        // Computed up front because several modes send it; it can be null when no site is near,
        // which checkPunchPrerequisites rejects for the modes that rely on it.
        String gpsSiteName = AttendanceSignInUtils.findNearbySite(arrangement, lat, lon);
        // In the Wi-Fi modes a matching Wi-Fi is sent only when getNetworkType is 1. Otherwise
        // the nearby GPS site is sent in its place.
        if (arrangement.isONLY_WIFI() || arrangement.isWIFI_GPS_BOTH()) {
            String[] wifi = AttendanceSignInUtils.findMatchingWifi(arrangement);
            if (NetworkUtils.getNetworkType(activity) == 1 && wifi != null) {
                params.put("mac_address", wifi[0]);
                params.put("wifi_name", wifi[1]);
            } else {
                params.put("site_name", gpsSiteName);
            }
        }
        // The mode flags are tested independently, so the parameters reflect whichever flags the
        // arrangement reports as set.
        if (arrangement.isONLY_GPS()) {
            params.put("site_name", gpsSiteName);
        }
        // Sends the address text from the location fix, whose presence checkLocation has already
        // required for this mode.
        if (arrangement.isNO_GPS_NO_WIFI()) {
            params.put("current_site_name", poiData.addressDetail);
        }

        //施加所有参数后
        final Map<String, String> newParams = params;

        activity.showLoading();
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinUrl("api/punch/do"))
                .setTag(activity)
                .addParams(newParams)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendancePunchDo>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendancePunchDo> response) {
                        super.onSuccess(response);
                        activity.dismissLoading();

                        // A reply without data ends here after the loading view is dismissed, so
                        // onPunchDoFinish is not called.
                        if (response == null || response.data == null) {
                            return;
                        }

                        String punchTime = DateUtils.formatTime(response.data.punch_time);

                        // Falls back to the local clock when the server time is invalid, so the
                        // window checks still get a value.
                        long exactTime = currentServerTime();
                        if (exactTime == 0) {
                            exactTime = System.currentTimeMillis();
                        }

                        //获取最新打卡数据
                        loadArrangement(false);
                        // loadArrangement(false) above refreshes the arrangement without
                        // rescheduling reminders, and the checks below read the arrangement field
                        // as it stands when they run. Type 0 marks a punch inside the start or
                        // stop window; type 1 is kept for the day-off and outside-window outcomes.
                        int type = 1;
                        String status = "";
                        if (arrangement.isDayOff()) {
                            status = activity.getString(R.string.kaoqin_notworkday);
                            logUtil.appendLog(activity.getString(R.string.kaoqin_notworkday)).flushLog();
                        } else if (AttendanceSignInUtils.isInStartWindow(arrangement, exactTime)
                                || AttendanceSignInUtils.isInStopWindow(arrangement, exactTime)) {
                            logUtil.appendLog("打卡成功").flushLog();
                            type = 0;
                            status = "打卡成功";
                        } else {
                            status = activity.getString(R.string.kaoqin_no_punch);
                            logUtil.appendLog(activity.getString(R.string.kaoqin_no_punch)).flushLog();
                        }

                        // The time shown comes from the server's punch_time, while the status
                        // comes from the local window check.
                        activity.onPunchDoFinish(punchTime, status, type, login.ifShowInfo());
                    }

                    @Override
                    public void onError(String error_code, String error_info) {
                        super.onError(error_code, error_info);
                        logUtil.appendLog(error_info).flushLog();
                        // Code "1036" ends the attempt with the server's message; every other
                        // error stores this punch offline, and saveOfflinePunch dismisses the
                        // loading view on each of its paths.
                        if (TextUtils.equals(error_code, "1036")) {
                            activity.dismissLoading();
                            activity.onPunchDoFinish(error_code, error_info);
                        } else {
                            saveOfflinePunch(newParams);
                        }
                    }
                });
    }

    private void saveOfflinePunch(final Map<String, String> params) {
        // Only one offline punch may be held: while one exists a new one is refused and the user
        // is told to upload first.
        if (hasOfflinePunches()) {
            activity.dismissLoading();
            showPunchFailure(R.string.kaoqin_upload_first);
            logUtil.appendLog("上次考勤结果未上传，不允许再次打卡").flushLog();
            return;
        }

        activity.showLoading();
        // The write happens in the background; the continuation runs on the UI thread because it
        // touches the activity.
        Task.callInBackground(new Callable<Map<String, String>>() {
            public Map<String, String> call() {
                SimpleKVCacheUtil.putString("_offline_punch_do", Convert.toJson(params));
                return params;
            }
        }).continueWith(new Continuation<Map<String, String>, Void>() {

            @Override
            public Void then(Task<Map<String, String>> task) {
                activity.dismissLoading();
                // The in-memory copy is the very map that was stored, so getTimestamp and
                // hasOfflinePunches reflect it immediately.
                offlinePunchData = task.getResult();
                if (offlinePunchData != null && !offlinePunchData.isEmpty()) {
                    // The displayed time is read now from currentServerTime, not taken from the
                    // sTime inside the stored parameters.
                    activity.onPunchDoFinish(DateUtils.formatHourMinute(currentServerTime()), "已打卡，考勤结果稍后会在网络较好时上传", 0, login.ifShowInfo());
                    logUtil.appendLog("离线打开，缓存成功").flushLog();
                } else {
                    // Reached only when the stored map was empty, since the background step
                    // returns the map it was given.
                    activity.onPunchDoFinish("--:--", "离线打卡失败，请稍后重试", 1, login.ifShowInfo());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The cache key and mode make a failed request fall back to the last stored login response.
     */
    void loadLogin() {
        activity.showLoading();
        // Start time for the round-trip estimate used in onSuccess.
        final long requestStart = System.currentTimeMillis();

        //登陆请求用REQUEST_FAILED_READ_CACHE策略
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinUrl("api/portal/wbg_app"))
                .addParam("access_token", Account.getInstance().getAccessToken())
                .setCacheKey("cachekey_login")
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onCacheSuccess(response);
                        // A cached login is accepted only while the local clock still agrees with
                        // the saved baseline; otherwise the screen shows a network error rather
                        // than running with an unknown time.
                        if (response != null && isLoginValid(response.data)) {
                            loginFromCache = true;
                            onLoginLoaded(response.data);
                        } else {
                            loginFromCache = false;
                            activity.dismissLoading();
                            activity.onNetError();
                        }
                    }

                    @Override
                    public void onCacheError() {
                        super.onCacheError();
                        logUtil.appendLog("login 缓存失效").flushLog();
                        loginFromCache = false;
                        activity.dismissLoading();
                        activity.onNetError();
                    }

                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);

                        if (response == null || response.data == null) {
                            activity.onNetError();
                            return;
                        }

                        AttendanceLogin login = response.data;
                        // Assumes the server stamped its time halfway through the round trip.
                        // Example: sent at 1,000,000, reply at 1,000,400, server timestamp
                        // 999,800: latency 200, corrected time 1,000,000, and with the local clock
                        // at 1,000,400 the offset becomes -400.
                        long latency = (System.currentTimeMillis() - requestStart) / 2L;
                        long correctServerTime = login.getTimestamp() + latency;
                        serverTimeOffset = correctServerTime - System.currentTimeMillis();

                        // Both baselines are persisted for the next session's loadOfflineState;
                        // the fields are not updated here, since currentServerTime uses the offset
                        // while loginFromCache is false.
                        long sTime = correctServerTime - SystemClock.elapsedRealtime();
                        long lTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                        SimplePrefences.putPreference("_server_time_boot_time", String.valueOf(sTime));
                        SimplePrefences.putPreference("_local_time_boot_time", String.valueOf(lTime));
                        SimplePrefences.putPreference("_latest_cpu_run_time", String.valueOf(SystemClock.elapsedRealtime()));

                        AttendanceAlertUtil.getInstance().fetchAlertSetting(false);

                        loginFromCache = false;
                        onLoginLoaded(login);
                    }

                    // Failures are only logged here; the cache callbacks decide what the user
                    // sees.
                    @Override
                    public void onError(String error_code, String error_info) {
                        super.onError(error_code, error_info);
                        logUtil.appendLog(error_info).flushLog();
                    }

                    // Shared by the network path and the accepted-cache path; it starts the
                    // refresh loop, stores the week arrangement for offline use and requests
                    // today's arrangement with reminder caching enabled.
                    private void onLoginLoaded(AttendanceLogin attendanceLogin) {
                        login = attendanceLogin;

                        handler.sendEmptyMessage(1);

                        //缓存一周排班信息
                        cacheWeekArrangement(activity, login.getAccess_token(), login.getCompany_id());

                        loadArrangement(true);
                    }
                });
    }

    /**
     * Requires a parsed login and an unchanged local clock.
     */
    private boolean isLoginValid(AttendanceLogin attendanceLogin) {
        return attendanceLogin != null && isServerTimeSynced();
    }

    /**
     * 从网络获取排班信息
     * @param needCache 是否要缓存
     */
    void loadArrangement(final boolean needCache) {
        // Without a login carrying both company id and token no request is sent; the loading view
        // is dismissed and a network error shown.
        if (login == null || TextUtils.isEmpty(login.getCompany_id())
                || TextUtils.isEmpty(login.getAccess_token())) {
            activity.dismissLoading();
            activity.onNetError();
            logUtil.appendLog("attendance token error").flushLog();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", login.getAccess_token());
        params.put("company_id", login.getCompany_id());
        params.put("version", "4.6.4");
        // Sends the device time-zone offset and the same version string as punch.
        params.put("timezone", DateUtils.getCurrentTimeZoneOffset());

        //请求排班卡信息用REQUEST_FAILED_READ_CACHE策略
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinUrl("api/interval/info_ex"))
                .setTag(this)
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceSpan>>() {
            // Dismisses the loading view after any outcome of this request.
            @Override
            public void onFinish() {
                super.onFinish();
                activity.dismissLoading();
            }

            @Override
            public void onCacheSuccess(WbgResponse<AttendanceSpan> response) {
                super.onCacheSuccess(response);
                if (response != null) {
                    // A cached arrangement is used only if it belongs to the same date as the
                    // current server time; a stale one falls through to the week cache saved by
                    // cacheWeekArrangement.
                    if (isSameDate(response.data)) {
                        arrangementFromCache = true;
                        activity.onOfflineModeChange();
                        applyArrangement(response.data);
                    } else {
                        //直接读取静默预请求的排班缓存数据
                        loadCachedArrangement(new Callback<AttendanceSpan>() {
                            @Override
                            public void onResult(AttendanceSpan span) {
                                if (span == null) {
                                    logUtil.appendLog("缓存排班失效，终止打卡流程").flushLog();
                                    activity.onNetError();
                                } else {
                                    logUtil.appendLog("缓存排班有效，使用缓存排班").flushLog();
                                    arrangementFromCache = true;
                                    activity.onOfflineModeChange();
                                    applyArrangement(span);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onSuccess(WbgResponse<AttendanceSpan> response) {
                super.onSuccess(response);
                if (response != null) {
                    arrangementFromCache = false;

                    // Only the initial load after login caches the span for alerts and schedules
                    // reminders; the refresh after a punch passes false.
                    if (needCache) {
                        AttendanceAlertUtil.getInstance().cacheSpan(response.data);
                        AttendanceAlertUtil.getInstance().scheduleRemind();
                    }

                    applyArrangement(response.data);
                }
            }

            @Override
            public void onError(String error_code, String error_info) {
                super.onError(error_code, error_info);
                logUtil.appendLog(error_info).flushLog();
            }

            // Both millisecond values are formatted as strings by DateUtils.formatDate, so the
            // match is by calendar date text.
            private boolean isSameDate(AttendanceSpan span) {
                return span != null && TextUtils.equals(
                        DateUtils.formatDate(String.valueOf(currentServerTime())),
                        DateUtils.formatDate(String.valueOf(span.timestamp)));
            }

            // Every accepted arrangement, fresh or cached, goes through here so the field and the
            // activity see the same object.
            private void applyArrangement(AttendanceSpan attendanceSpan) {
                arrangement = attendanceSpan;
                activity.onArrangement(login, arrangement);
            }
        });
    }

    /**
     * 读取缓存的排班卡数据
     * @param callback 结果回调
     */
    private void loadCachedArrangement(final Callback<AttendanceSpan> callback) {
        Task.callInBackground(new Callable<AttendanceSpan>() {
            @Override
            public AttendanceSpan call() {
                // Parses the body saved by cacheWeekArrangement; a span counts only when its time
                // info list is non-empty, otherwise null is delivered.
                WbgResponse<AttendanceSpan> response = Convert.fromJson((String) CacheManager.getInstance()
                        .findByKey("_arrangement_cache")
                        .getData(), new TypeToken<WbgResponse<AttendanceSpan>>(){}.getType());

                return (response != null && response.data != null && !CollectionUtils.isNullOrEmpty(response.data.getTimeInfo()))
                        ? response.data : null;
            }
        }).continueWith(new Continuation<AttendanceSpan, Void>() {
            @Override
            public Void then(Task<AttendanceSpan> task) {
                // Delivered on the UI thread.
                if (callback != null) {
                    callback.onResult(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 前置条件检查
     * @param lat 纬度
     * @param lon 经度
     * @param poiData 地理位置数据
     * @return 检测结果
     */
    private boolean checkPunchPrerequisites(double lat, double lon, PoiData poiData) {
        // The checks run in this order and stop at the first failure, each reporting its own
        // message.
        if (arrangement == null) {
            App.showToast("未获取排班信息，请稍后重试");
            logUtil.appendLog("未获取排班信息，终止打卡流程").flushLog();
            return false;
        }

        if (activity == null || activity.isFinishing()) {
            App.showToast("请稍后重试");
            logUtil.appendLog("Activity异常关闭，终止打卡流程");
            return false;
        }

        // A day with no arrangement is reported with type 2 and an extra true flag, unlike the
        // other failures.
        if (arrangement.isNoArrangement()) {
            activity.onPunchDoFinish("", activity.getString(R.string.kaoqin_no_arrengment), 2, true, login.ifShowInfo());
            logUtil.appendLog(activity.getString(R.string.kaoqin_no_arrengment)).flushLog();
            return false;
        }

        if (arrangement.isNO_PHONE()) {
            showPunchFailure(R.string.kaoqin_no_phone);
            logUtil.appendLog(activity.getString(R.string.kaoqin_no_phone)).flushLog();
            return false;
        }

        // With getNetworkType 1 and a matching Wi-Fi both inner branches are skipped and no
        // location is required.
        if (arrangement.isWIFI_GPS_BOTH()) {
            // When getNetworkType is 0 or -1, or it is 1 but no configured Wi-Fi matches, the
            // mode falls back to location: a fix is needed and a nearby site must exist.
            if (NetworkUtils.getNetworkType(activity) == 0
                    || NetworkUtils.getNetworkType(activity) == -1) {
                if (!checkLocation(poiData)){
                    return false;
                }
                if (AttendanceSignInUtils.findNearbySite(arrangement, lat, lon) == null) {
                    showPunchFailure(R.string.kaoqin_no_position);
                    logUtil.appendLog(activity.getString(R.string.kaoqin_no_position)).flushLog();
                    return false;
                }
            } else if (NetworkUtils.getNetworkType(activity) == 1  && AttendanceSignInUtils.findMatchingWifi(arrangement) == null) {
                if (!checkLocation(poiData)) {
                    return false;
                }
                if (AttendanceSignInUtils.findNearbySite(arrangement, lat, lon) == null) {
                    showPunchFailure(R.string.kaoqin_no_position);
                    logUtil.appendLog(activity.getString(R.string.kaoqin_no_position)).flushLog();
                    return false;
                }
            }
        } else if (arrangement.isONLY_GPS()) {
            // Only a nearby site is required here; the fix itself is not passed through
            // checkLocation.
            if (AttendanceSignInUtils.findNearbySite(arrangement, lat, lon) == null) {
                showPunchFailure(R.string.kaoqin_no_position);
                logUtil.appendLog(activity.getString(R.string.kaoqin_no_position)).flushLog();
                return false;
            }
        } else if (arrangement.isONLY_WIFI()) {
            // Needs a getNetworkType other than 0 or -1 and a matching configured Wi-Fi.
            if (NetworkUtils.getNetworkType(activity) == 0
                    || NetworkUtils.getNetworkType(activity) == -1) {
                showPunchFailure(R.string.kaoqin_no_wifi);
                logUtil.appendLog(activity.getString(R.string.kaoqin_no_wifi)).flushLog();
                return false;
            }
            if (AttendanceSignInUtils.findMatchingWifi(arrangement) == null) {
                showPunchFailure(R.string.kaoqin_no_wifi);
                logUtil.appendLog(activity.getString(R.string.kaoqin_no_wifi)).flushLog();
                return false;
            }
        } else if (arrangement.isNO_GPS_NO_WIFI()) {
            // Only a usable fix is required, whatever its distance.
            return checkLocation(poiData);
        }
        // Arrangements outside these modes pass without location or Wi-Fi checks.
        return true;
    }

    /**
     * 判断缓存的服务器时间基准是否仍然有效
     * @return 本地时间未被修改时为 true
     */
    private boolean isServerTimeSynced() {
        // A reading not above the saved cpuRunTime, as after a restart when elapsedRealtime starts
        // again from zero, fails at once. Otherwise the wall clock's boot estimate must lie within
        // 120000 ms of the saved one. Example: localTimeBoot 5,000,000 and a wall clock moved
        // forward three minutes give 5,180,000, a difference of 180,000, so false.
        if (SystemClock.elapsedRealtime() > cpuRunTime) {
            long time = System.currentTimeMillis();
            long timeBoot = time - SystemClock.elapsedRealtime();
            // Stores the new reading in preferences only; the cpuRunTime field keeps the value
            // loaded in loadOfflineState.
            SimplePrefences.putPreference("_latest_cpu_run_time", String.valueOf(SystemClock.elapsedRealtime()));
            return Math.abs(localTimeBoot - timeBoot) <= 120000L;
        }
        return false;
    }

    /**
     * 检测定位数据
     * @param poiData 定位数据
     * @return 验证结果
     */
    private boolean checkLocation(PoiData poiData) {
        if (poiData == null) {
            activity.showFailedString("还没有定位，请稍后重试");
            logUtil.appendLog("还没有定位，请稍后重试").flushLog();
            return false;
        }

        // Latitude and longitude both within 1e-10 of zero are treated as no fix.
        if (Math.abs(poiData.latitude) < 1e-10 && Math.abs(poiData.longitude) < 1e-10) {
            activity.showLocationFailedTipsDialog();
            logUtil.appendLog("定位失败").flushLog();
            return false;
        }

        return true;
    }

    /**
     * 考勤卡打卡环节失败的提示
     * @param resId 提示语的资源 id
     */
    private void showPunchFailure(@StringRes int resId) {
        // Reports a type 2 failure with an empty time and the given message.
        activity.onPunchDoFinish("", activity.getString(resId), 2, login.ifShowInfo());
    }

    /**
     * 是否有等待反馈的 Call 对象
     * @return 检查结果
     */
    private boolean hasPendingCall() {
        // Only requests tagged with the activity are seen; queued calls are scanned before running
        // ones, and the first match decides the result.
        for (Call call : PelvaraRestClient.getOkHttpClient().dispatcher().queuedCalls()) {
            if (activity.equals(call.request().tag())) {
                return call.isExecuted();
            }
        }

        for (Call call : PelvaraRestClient.getOkHttpClient().dispatcher().runningCalls()) {
            if (activity.equals(call.request().tag())) {
                return call.isExecuted();
            }
        }

        return false;
    }

    /**
     * 使用弱引用避免泄露 Activity
     */
    private static class AttendanceHandler extends Handler {

        /**
         * Weak so a pending delayed message does not keep a finished activity reachable.
         */
        WeakReference<AttendanceActivity> activityRef;

        AttendanceHandler(AttendanceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AttendanceActivity activity = activityRef.get();
            // A missing or finishing activity ends the loop, because no next message is sent.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (msg.what != 1) {
                super.handleMessage(msg);
            } else {
                activity.onTimeRefresh();
                // Reschedules itself every 3000 ms, so one message 1 keeps the refresh going until
                // onExit removes it or the activity finishes.
                sendEmptyMessageDelayed(1, 3000L);
            }
        }
    }
}
