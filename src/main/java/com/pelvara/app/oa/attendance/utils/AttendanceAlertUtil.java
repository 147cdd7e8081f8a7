/*
 * Keeps attendance reminders on the device in step with the server. It refreshes the login, the
 * reminder settings and the attendance intervals through cached requests, then turns them into
 * AlarmManager alarms that open AttendanceAlertActivity before work starts or after work ends.
 * Each request reads what the previous one left in CacheManager. The last step hands work to a
 * single background thread, where every alarm change runs under the class lock. The request codes
 * of the alarms that were set are saved under one cache key, so a later run can cancel exactly
 * those alarms.
 */
package com.pelvara.app.oa.attendance.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvara.app.oa.attendance.activity.AttendanceAlertActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceDelegate;
import com.pelvara.app.oa.attendance.model.AttendanceAlertSetting;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.model.AttendanceTimeInfo;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AttendanceAlertUtil {

    public static final String TAG = AttendanceAlertUtil.class.getSimpleName();
    private Context context;
    /**
     * Single thread, so tasks run one at a time in the order they were submitted.
     */
    private ExecutorService executor;
    /**
     * SimpleDateFormat keeps mutable state; here it formats log text only, inside tasks on the
     * executor thread.
     */
    private final SimpleDateFormat dateFormat;
    private AlarmManager alarmManager;

    private static AttendanceAlertUtil instance;

    /**
     * Created lazily; the second null check inside the class lock stops two racing first calls
     * from building two instances.
     */
    public static AttendanceAlertUtil getInstance() {
        if (instance == null) {
            synchronized (AttendanceAlertUtil.class) {
                if (instance == null) {
                    instance = new AttendanceAlertUtil();
                }
            }
        }
        return instance;
    }

    /**
     * App.application must already be set, because the alarm service is fetched from it.
     */
    private AttendanceAlertUtil() {
        context = App.application;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        executor = Executors.newSingleThreadExecutor();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E", Locale.getDefault());
    }


    /**
     * Decides whether syncRemind refreshes. It returns true on the first call, when more than 6
     * hours (21,600,000 ms) have passed since the stored time, or when the formatted dates of then
     * and now differ. Each true result stores the current time, and a false result leaves the
     * stored time unchanged. For example, a sync stored 2 hours ago with the same formatted date
     * returns false.
     */
    private boolean isSyncDue() {
        if (TextUtils.isEmpty(SimplePrefences.getPreference("cachekey_sync_time"))) {
            SimplePrefences.putPreference("cachekey_sync_time", String.valueOf(System.currentTimeMillis()));
            return true;
        }
        long syncTime = StringUtils.toLong(SimplePrefences.getPreference("cachekey_sync_time"));
        String lastSyncDate = DateUtils.formatDate(String.valueOf(syncTime));
        long nowTime = System.currentTimeMillis();
        String nowData = DateUtils.formatDate(String.valueOf(nowTime));
        if ((nowTime - syncTime) > 6 * 3600 * 1000) {
            SimplePrefences.putPreference("cachekey_sync_time", String.valueOf(nowTime));
            return true;
        } else if (!TextUtils.isEmpty(lastSyncDate) && !TextUtils.equals(lastSyncDate, nowData)) {
            SimplePrefences.putPreference("cachekey_sync_time", String.valueOf(nowTime));
            return true;
        }
        return false;
    }

    public void syncRemind(Activity activity) {
        // Offline punches are uploaded on every call, even when no sync is due.
        AttendanceDelegate.uploadOfflinePunches(activity, null);
        if (!isSyncDue()) {
            return;
        }
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinHost() + "api/portal/wbg_app")
                .setTag(TAG)
                .addParam("access_token", Account.getInstance().getAccessToken())
                .setCacheKey("cachekey_login")
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        fetchAlertSetting(true);
                    }
                });
    }

    /**
     * Reads the login cached under "cachekey_login" and quietly returns if there is none, so it
     * only works after a login request has succeeded. When withInterval is true, success continues
     * to fetchIntervalInfo.
     */
    public void fetchAlertSetting(final boolean withInterval) {
        AttendanceLogin login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        if (login == null) return;
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinHost() + "api/user/getremind")
                .setTag(TAG)
                .addParam("access_token", login.getAccess_token())
                .addParam("company_id", login.getCompany_id())
                .setCacheKey("cachekey_alertsetting")
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceAlertSetting>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceAlertSetting> response) {
                        if (withInterval) {
                            fetchIntervalInfo();
                        }
                    }
                });
    }

    /**
     * Needs both the cached login and the cached settings. On success it queues caching of the
     * span first and the alarm rebuild second; the single-thread executor keeps that order, so the
     * rebuild reads the fresh span.
     */
    public void fetchIntervalInfo() {
        AttendanceLogin login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        AttendanceAlertSetting alertSetting = (AttendanceAlertSetting) CacheManager.getInstance().getData("cachekey_alertsetting");
        if (login == null || alertSetting == null) return;
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinHost() + "api/interval/info_ex")
                .setTag(TAG)
                .addParam("access_token", login.getAccess_token())
                .addParam("company_id", login.getCompany_id())
                .addParam("version", "4.6.4")
                .addParam("timezone", DateUtils.getCurrentTimeZoneOffset())
                .setCacheKey("cachekey_span")
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceSpan>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceSpan> response) {
                        cacheSpan(response.data);
                        scheduleRemind();
                    }
                });
    }

    /**
     * Saved on the executor thread, so it runs in order with the alarm tasks.
     */
    public void cacheSpan(final AttendanceSpan span) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                CacheManager.getInstance().setData("cachekey_span", span);
            }
        });
    }


    public void scheduleRemind() {
        executor.submit(new RemindSetRunnable());
    }

    /**
     * Cancels the alarms recorded by the last rebuild, but does not schedule new ones or clear the
     * saved record.
     */
    public void cancelRemind() {
        executor.submit(new CancelRemindRunnable());
    }

    /**
     * Rebuilds every reminder from the cached settings and span. For each interval in the settings
     * it computes a reminder time, and sets an alarm unless that time is already past or appears
     * in the removal list.
     */
    private class RemindSetRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (AttendanceAlertUtil.class) {
                long startTime = System.currentTimeMillis();
                PelvaraLog.debug(TAG, "[考勤提醒]本地构建------------------------");
                // Cancelling comes before the null checks, so if the settings or the span are
                // missing, the old alarms are still cleared, nothing new is set and the saved
                // record is not rewritten.
                cancelAllAlarms();
                AttendanceAlertSetting alertSetting = (AttendanceAlertSetting) CacheManager.getInstance().getData("cachekey_alertsetting");
                AttendanceSpan attendanceSpan = (AttendanceSpan) CacheManager.getInstance().getData("cachekey_span");
                if (alertSetting == null || attendanceSpan == null) return;
                List<AttendanceTimeInfo> infos = attendanceSpan.getTimeInfo();
                // Times to skip: for each span interval, start minus before_work when start_punch
                // is not -1, and stop plus after_work when stop_punch is not -1.
                List<Long> removeAlarms = new ArrayList<>();
                if (infos != null && infos.size() > 0) {
                    for (AttendanceTimeInfo info : infos) {
                        if (info.start_punch != -1) {
                            long temp = info.start - alertSetting.getBefore_work();
                            removeAlarms.add(temp);
                            PelvaraLog.debug(TAG, "[考勤上班提醒]构建移除 " + dateFormat.format(new Date(temp)));
                        }
                        if (info.stop_punch != -1) {
                            long temp = info.stop + alertSetting.getAfter_work();
                            removeAlarms.add(temp);
                            PelvaraLog.debug(TAG, "[考勤下班提醒]构建移除 " + dateFormat.format(new Date(temp)));
                        }
                    }
                }
                // Maps trigger time to request code; equal trigger times keep a single entry.
                Map<Long, Integer> needAddAlarms = new TreeMap<>();
                List<AttendanceTimeInfo> alertInfos = alertSetting.getInterval_list();
                if (alertInfos == null) alertInfos = new ArrayList<>();
                // One intent is reused for all alarms; its isStart extra is overwritten before
                // each PendingIntent is created.
                Intent proxyIntent = new Intent(context, AttendanceAlertActivity.class);
                for (AttendanceTimeInfo info : alertInfos) {
                    if (alertSetting.isBeforeWorkRemind()) {
                        long startTime2 = info.start - alertSetting.getBefore_work();
                        // Offsets are in milliseconds, so a start of 9:00 with before_work 600000
                        // gives a reminder at 8:50.
                        if (startTime2 > System.currentTimeMillis()
                                && !removeAlarms.contains(startTime2)) {
                            // request code derived from the trigger time
                            Integer id = (int) startTime2 & 0x0FFFFFFF | 0x10000000;

                            proxyIntent.putExtra("isStart", true);
                            proxyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code
                            // take the new extra, so only the request code keeps alarms apart.
                            PendingIntent operation = PendingIntent.getActivity(context, id, proxyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            needAddAlarms.put(startTime2, id);
                            alarmManager.set(AlarmManager.RTC_WAKEUP, startTime2, operation);
                            PelvaraLog.debug(TAG, "[考勤上班提醒]添加 " + dateFormat.format(startTime2) + " requestCode:" + id);
                        }
                    }

                    if (alertSetting.isAfterWorkRemind()) {
                        long stopTime2 = info.stop + alertSetting.getAfter_work();
                        if (stopTime2 > System.currentTimeMillis()
                                && !removeAlarms.contains(stopTime2)) {
                            // The cast keeps the low 32 bits of the trigger time, the mask keeps
                            // 28 of those bits and bit 28 is set. So low bits 0xABCD1234 give
                            // 0x1BCD1234, and every code lies between 0x10000000 and 0x1FFFFFFF.
                            Integer id = (int) stopTime2 & 0x0FFFFFFF | 0x10000000;
                            proxyIntent.putExtra("isStart", false);
                            proxyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent operation = PendingIntent.getActivity(context, id, proxyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            needAddAlarms.put(stopTime2, id);
                            alarmManager.set(AlarmManager.RTC_WAKEUP, stopTime2, operation);
                            PelvaraLog.debug(TAG, "[考勤下班提醒]添加 " + dateFormat.format(stopTime2) + " requestCode:" + id);
                        }
                    }
                }
                // Replaces the saved record with only the alarms set in this run.
                cacheAlarms(needAddAlarms);
                long endTime = System.currentTimeMillis();
                PelvaraLog.debug(TAG, "[考勤提醒]构建耗时:" + (endTime - startTime) + "(ms)------------------------");
            }
        }
    }

    private class CancelRemindRunnable implements Runnable {
        @Override
        public void run() {
            cancelAllAlarms();
        }
    }

    /**
     * Cancels each request code from the saved record. Android matches a PendingIntent without
     * comparing extras, so isStart true here also cancels after-work alarms. The rebuild holds the
     * same lock and re-enters it when it calls this.
     */
    private void cancelAllAlarms() {
        synchronized (AttendanceAlertUtil.class) {
            PelvaraLog.debug(TAG, "[考勤提醒]开始取消");
            Intent proxy = new Intent(context, AttendanceAlertActivity.class);
            proxy.putExtra("isStart", true);
            proxy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Map<Long, Integer> cacheAlarms = loadAlarms();
            if (cacheAlarms != null && cacheAlarms.size() != 0) {
                for (Map.Entry<Long, Integer> entry : cacheAlarms.entrySet()) {
                    Integer id = entry.getValue();
                    PendingIntent operation = PendingIntent.getActivity(context, id, proxy, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(operation);
                    PelvaraLog.debug(TAG, "[考勤提醒]取消 " + dateFormat.format(entry.getKey()) + " requestCode:" + id);
                }
            }
        }
    }

    private void cacheAlarms(Map<Long, Integer> alarms) {
        CacheEntity<Map<Long, Integer>> entity = new CacheEntity<>();
        entity.setKey("attendance_alert_data");
        entity.setResponseHeaders(new HttpHeaders());
        // Saved under the key that loadAlarms reads.
        entity.setLocalExpire(-1);
        entity.setData(alarms);
        CacheManager.getInstance().save("attendance_alert_data", entity);
    }

    /**
     * Returns null when nothing has been saved, which cancelAllAlarms treats as nothing to cancel.
     */
    private Map<Long, Integer> loadAlarms() {
        CacheEntity<Map<Long, Integer>> entity = CacheManager.getInstance().findByKey("attendance_alert_data");
        if (entity != null) {
            return entity.getData();
        } else {
            return null;
        }
    }
}
