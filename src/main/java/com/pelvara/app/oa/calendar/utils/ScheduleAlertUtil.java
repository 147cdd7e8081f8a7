/*
 * Keeps the system alarm list in step with the schedule data. A single, lazily built instance runs
 * all its work on one background thread, so scheduling and cancelling requests run one after
 * another. A rebuild first cancels the alarms it set last time. It then groups every schedule from
 * ScheduleDataUtil's day index by notice time. For each notice time up to fourteen days ahead, it
 * sets an exact wake-up alarm that opens ScheduleAlertActivity with the qualifying schedules as
 * JSON. The PendingIntents it sets are kept in one list shared by rebuild and cancel, guarded by
 * the class lock.
 */
package com.pelvara.app.oa.calendar.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.calendar.activity.ScheduleAlertActivity;
import com.pelvara.app.oa.calendar.db.ScheduleAlertManager;
import com.pelvara.app.oa.calendar.model.ScheduleAlert;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Schedule alarm util
 */
public class ScheduleAlertUtil {
    public static final String TAG = "ScheduleAlertUtil";
    /**
     * Used only to print alarm times in debug logs.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E", Locale.getDefault());
    /**
     * The application context is read once, when the instance is built on the first getInstance
     * call, so App.application must already be set by then.
     */
    private Context context = App.application;
    private AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * PendingIntents of the alarms set by the last rebuild; the next rebuild or cancelAlarms
     * cancels them through this list.
     */
    private List<PendingIntent> pendingIntents = new ArrayList<>();

    private ScheduleAlertUtil() {
    }

    public static ScheduleAlertUtil getInstance() {
        return ScheduleAlertUtilHolder.instance;
    }

    /**
     * Returns at once; the cancel runs on the executor after any rebuild already queued.
     */
    public void cancelAlarms() {
        executor.submit(new CancelAlarmRunnable());
    }

    /**
     * Takes the class lock, which ScheduleAlarmRunnable already holds when it calls here; Java
     * locks are reentrant, so that nested call does not block.
     */
    private void cancelPendingAlarms() {
        synchronized (ScheduleAlertUtil.class) {
            PelvaraLog.debug(TAG, "[日程提醒]开始取消");
            for (PendingIntent pendingIntent : pendingIntents) {
                alarmManager.cancel(pendingIntent);
                PelvaraLog.debug(TAG, "[日程提醒]取消 code:" + pendingIntent.hashCode());
            }
        }
    }

    public void scheduleAlarms() {
        executor.submit(new ScheduleAlarmRunnable());
    }

    private class ScheduleAlarmRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (ScheduleAlertUtil.class) {
                long startTime = System.currentTimeMillis();
                PelvaraLog.debug(TAG, "[日程提醒]本地构建------------------------");
                cancelPendingAlarms();
                // TreeMap keeps notice times ascending, so the loop below can stop at the first
                // time past the fourteen-day limit. Schedules with equal notice times share one
                // list and become one alarm.
                Map<Long, List<ScheduleData>> collected = new TreeMap<>();
                Map<?, List<ScheduleData>> dayIndex = ScheduleDataUtil.getInstance().getDayIndex();
                for (List<ScheduleData> dateScheduleData : dayIndex.values()) {
                    for (ScheduleData scheduleData : dateScheduleData) {
                        Long noticedAt = scheduleData.getNoticedAt();
                        if (collected.containsKey(noticedAt)) {
                            collected.get(noticedAt).add(scheduleData);
                        } else {
                            List<ScheduleData> list = new ArrayList<>();
                            list.add(scheduleData);
                            collected.put(noticedAt, list);
                        }
                    }
                }

                // Cleared only after the old alarms were cancelled above; clearing first would
                // leave those alarms set with no handle left to cancel them.
                pendingIntents.clear();
                // 14 days is 1,209,600,000 ms; the long literal makes the final multiplication
                // long.
                long maxBuildTime = System.currentTimeMillis() + 14 * 24 * 60 * 60 * 1000L;
                // One Intent is reused for every alarm and its extra is overwritten on each pass;
                // FLAG_UPDATE_CURRENT makes getActivity replace the extras of a matching
                // PendingIntent with the current ones.
                Intent intent = new Intent(context, ScheduleAlertActivity.class);
                for (Map.Entry<Long, List<ScheduleData>> entry : collected.entrySet()) {
                    Long time = entry.getKey();
                    if (time > maxBuildTime) {
                        break;
                    }

                    List<ScheduleData> scheduleDataList = entry.getValue();
                    List<ScheduleData> validList = new ArrayList<>();
                    for (ScheduleData scheduleData : scheduleDataList) {
                        // The alert key is local midnight of the schedule's start day, so a record
                        // in ScheduleAlertManager marks one schedule on one day as already
                        // alerted.
                        long alertKey = ScheduleUtil.startOfDay(scheduleData.getStartAt());
                        ScheduleAlert scheduleAlert = new ScheduleAlert(scheduleData.getId(), alertKey);
                        boolean exists = ScheduleAlertManager.getInstance().exists(scheduleAlert);
                        // A schedule is kept only if its alert flag is 1, it has no alert record
                        // for that day, its notice time is not in the past, and IsInvited is true.
                        if (scheduleData.getAlert() == 1 && !exists && time >= System.currentTimeMillis() && scheduleData.IsInvited()) {
                            validList.add(scheduleData);
                        }
                    }
                    // The cast binds before &, so the request code is the low 28 bits of the
                    // truncated timestamp; notice times whose low bits differ get distinct
                    // PendingIntents.
                    Integer code = (int) (long) time & 0x0FFFFFFF;
                    intent.putExtra("schedule_data", Convert.toJson(validList));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // A notice time with no qualifying schedule still builds its PendingIntent, so
                    // that any alarm left under that request code can be cancelled.
                    if (validList.size() > 0) {
                        pendingIntents.add(pendingIntent);
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                        PelvaraLog.debug(TAG, "[日程提醒]添加 " + timeFormat.format(time) + " code:" + pendingIntent.hashCode());
                    } else {
                        pendingIntents.remove(pendingIntent);
                        alarmManager.cancel(pendingIntent);
                        PelvaraLog.debug(TAG, "[日程提醒]不添加 " + timeFormat.format(time) + " code:" + pendingIntent.hashCode());
                    }
                }

                long endTime = System.currentTimeMillis();
                PelvaraLog.debug(TAG, "[日程提醒]构建耗时:" + (endTime - startTime) + "(ms)------------------------");
            }
        }
    }

    private class CancelAlarmRunnable implements Runnable {
        @Override
        public void run() {
            cancelPendingAlarms();
        }
    }

    public static class ScheduleAlertUtilHolder {
        private static ScheduleAlertUtil instance = new ScheduleAlertUtil();
    }
}
