/*
 * Keeps one shared in-memory calendar of schedules, backed by the ScheduleManager database and
 * refreshed from the "schedule" REST endpoints. Each schedule is cut into per-day slices keyed
 * "year_month_day", with a zero-based month, in singleSchedules or repeatSchedules.
 * rebuildDayIndex then flattens those slices into schedulesByDay, expanding repeating schedules
 * only across rangeStartMillis..rangeEndMillis. Network callbacks change the cache and database
 * inside parseNetworkResponse, under the instance lock, and refreshView then notifies listeners,
 * delivers today's list and reschedules alarms. syncStatus stops full and paged syncs from
 * overlapping and is broadcast as SyncCalendarStatusEvent. A range must be set by syncRange before
 * getSchedulesOfDay returns data; a day outside the range widens it by whole months and starts a
 * page load.
 */
package com.pelvara.app.oa.calendar.utils;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.calendar.db.ScheduleManager;
import com.pelvara.app.oa.calendar.event.SyncCalendarStatusEvent;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.model.ScheduleHoliday;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

/**
 * A single instance, reached through getInstance, owns all cache maps and listeners; the methods
 * that change the maps are synchronized on that instance.
 */
public class ScheduleDataUtil {
    /**
     * The full sync and the page loads use this tag for their requests; every other request uses
     * App.application as its tag.
     */
    public static final String logTag = ScheduleDataUtil.class.getSimpleName();

    private OnDataReceivedListener dataReceivedListener;

    /**
     * Both bounds stay 0 until syncRange runs, and getSchedulesOfDay returns null while either is
     * 0. The forward and backward page loads also widen them.
     */
    private long rangeStartMillis = 0;       // 日程请求的startAt
    private long rangeEndMillis = 0;         // 日程请求的endAt

    // key：日程id；value(string：日程日期)：日程实体
    private Map<String, LinkedHashMap<String, ScheduleData>> singleSchedules = new HashMap<>();      // 单条日程
    /**
     * Slices here are templates, not final entries: rebuildDayIndex never copies them directly but
     * gives each group to expandRepeat, which places copies at every occurrence inside the range.
     */
    private Map<String, LinkedHashMap<String, ScheduleData>> repeatSchedules = new HashMap<>();      // 重复日程
    /**
     * Cleared and refilled as a whole by every rebuildDayIndex, so any edit to the two group maps
     * must be followed by a rebuild before readers see it.
     */
    private Map<String, List<ScheduleData>> schedulesByDay = new HashMap<>();                        // 展开缓存后某一天的日程列表

    /**
     * Called in insertion order by refreshView; addChangeListener keeps out duplicates.
     */
    private List<OnScheduleDataChangeListener> changeListeners = new ArrayList<>();
    // 同步状态：0 初始，1 同步中，2 成功，3 失败
    private AtomicInteger syncStatus = new AtomicInteger(0);

    /**
     * Called from refreshView after each load, sync, push or edit, before today's list is
     * delivered.
     */
    public interface OnScheduleDataChangeListener {
        void onScheduleDataChanged();
    }

    /**
     * The create, update, delete, accept and refuse calls report through this. onSuccess comes
     * only after the cache is updated and refreshView has run, so the caller sees the new data.
     */
    public interface NetCallback {
        void onSuccess(ScheduleData data);
        void onError(String code, String msg);
    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * and class initialization ensures it is built only once.
     */
    private static class ScheduleDataUtilHolder {
        private static ScheduleDataUtil instance = new ScheduleDataUtil();
    }


    private ScheduleDataUtil() {
    }

    public static ScheduleDataUtil getInstance() {
        return ScheduleDataUtilHolder.instance;
    }

    /**
     * 同步日程数据
     */
    public void syncCurrentRange() {
        // calSyncStartAndEnd supplies a two-element array that syncRange reads as [start, end].
        syncRange(CalendarUtil.calSyncStartAndEnd());
    }

    /**
     * 同步日程数据
     */
    public void syncRange(long[] range) {
        // When schedules are disabled, the method returns before syncStatus or the range are
        // touched, so no status event is posted.
        if (ProductVersionConfig.isScheduleDisable()) {
            return;
        }

        // While a sync is running (status 1), further calls are ignored, so the range and maps are
        // not overwritten by a second load.
        if (1 == syncStatus.get()) {
            return;
        }
        syncStatus.set(1);
        // Listeners learn about the in-progress state before any work starts.
        EventBus.getDefault().post(new SyncCalendarStatusEvent(1));

        // The range is stored before loadFromDb because rebuildDayIndex, through expandRepeat,
        // expands repeats only within these bounds.
        rangeStartMillis = range[0];
        rangeEndMillis = range[1];
        // final because the continuation below captures it and passes it to fetchSchedules.
        final HashMap<String, String> map = new HashMap<>();
        map.put("startAt", String.valueOf(rangeStartMillis));
        map.put("endAt", String.valueOf(rangeEndMillis));

        // 先从数据库中取出记录，然后刷新日程页面，最后请求网络后覆盖数据库
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Bolts runs this on a background executor, so the database read stays off the UI
                // thread.
                loadFromDb();
                return null;
            }
        }).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                // continueWith runs on the UI thread even when loadFromDb threw, so cached data,
                // possibly none, is shown and the network fetch still starts.
                refreshView();
                // The server result later replaces both the database contents and the in-memory
                // cache.
                fetchSchedules(map);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 拉取日程列表
     */
    public void fetchSchedules(HashMap<String, String> params) {
        // Full sync: the response replaces everything, unlike loadNextPage and loadPreviousPage,
        // which merge their results.
        PelvaraRestClient.getRequest("schedule")
                .setTag(logTag)
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {
                    @Override
                    public WbgResponse<WbgListModel<ScheduleData>> parseNetworkResponse(Response response) throws Exception {
                        WbgResponse<WbgListModel<ScheduleData>> baseResponse = super.parseNetworkResponse(response);
                        // On a missing payload the status becomes 3 here without a status event,
                        // and null is returned in place of the response.
                        if (baseResponse.data == null) {
                            syncStatus.set(3);
                            return null;
                        }

                        long startTime = System.currentTimeMillis();
                        List<ScheduleData> items = baseResponse.data.items;
                        // Each item is passed through ScheduleData.buildData before caching; the
                        // return value is not used here.
                        for (ScheduleData data : items){
                            ScheduleData.buildData(data);
                        }
                        // The lock is the same monitor the synchronized methods use, so readers
                        // never see the maps half-cleared. Clearing first matters because
                        // cacheSchedules only adds, so schedules deleted on the server would
                        // otherwise stay in memory.
                        synchronized (ScheduleDataUtil.this) {
                            singleSchedules.clear();
                            repeatSchedules.clear();
                            schedulesByDay.clear();
                            replaceAllSchedules(items);
                        }
                        long endTime = System.currentTimeMillis();
                        // The sizes are read after the lock is released, so they show the state at
                        // the moment of logging.
                        PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程缓存]全量构建%d条单条日程," +
                                "%d条重复日程缓存，耗时%d(ms)!", singleSchedules.size(), repeatSchedules.size(), endTime - startTime));
                        return baseResponse;
                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ScheduleData>> response) {
                        // refreshView runs while the status is still 1, so its getSchedulesOfDay
                        // call for today cannot start a page load during the sync.
                        refreshView();

                        syncStatus.set(2);
                        EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
                        PelvaraLog.info(logTag, "[日程同步]全量同步成功");
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // The range and maps keep whatever loadFromDb or an earlier sync left;
                        // only the status changes.
                        syncStatus.set(3);
                        EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
                        PelvaraLog.info(logTag, "[日程同步]全量同步失败:" + msg);
                    }
                });
    }

    /**
     * 请求这个时间段的日程数据，结束后刷新layer
     *
     * @param startAt
     * @param endAt
     */
    public void refreshLayer(final ListLayer layer, String startAt, String endAt) {
        HashMap<String, String> map = new HashMap<>();
        map.put("startAt", startAt);
        map.put("endAt", endAt);

        // Nothing from this response is cached; onFinish reloads the layer on every outcome,
        // success or failure.
        PelvaraRestClient.getRequest("schedule")
                .setTag(App.application)
                .addParams(map)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {
                    @Override
                    public void onFinish() {
                        layer.refreshData();
                    }
                });
    }

    public void createSchedule(ScheduleData schedule, final NetCallback callback) {
        // A null schedule returns silently, and the callback is never called.
        if (schedule == null) {
            return;
        }

        String json = ScheduleData.buildCreateString(schedule);

        PelvaraRestClient.postRequest("schedule")
                .setTag(App.application)
                .setJsonBody(json)
                .enqueue(new WbgResponseCallback<WbgResponse<ScheduleData>>() {
                    @Override
                    public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
                        long startTime = System.currentTimeMillis();
                        WbgResponse<ScheduleData> baseResponse = super.parseNetworkResponse(response);
                        // The schedule returned by the server is marked with invite status 1 and
                        // written to the database and cache before onSuccess runs.
                        ScheduleData data = ScheduleData.buildData(baseResponse.data);
                        if (data != null) {
                            data.setInviteStatus(1);
                            updateCache(data);
                        }
                        long endTime = System.currentTimeMillis();
                        PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程缓存]添加1条日程，" +
                                "耗时%d(ms)!", endTime - startTime));
                        return baseResponse;
                    }

                    @Override
                    public void onSuccess(WbgResponse<ScheduleData> response) {
                        // The cache was updated during parsing, so views refresh before the caller
                        // is told.
                        refreshView();
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * 日程推送
     */
    public void pushSchedule(final String id) {
        // The push is logged before the id check, so empty ids still show up in the log.
        PelvaraLog.info(logTag, "[日程推送]推送到来 ---- " + id);
        if (TextUtils.isEmpty(id)) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // The request carries direct=true for the single-schedule fetch.
        map.put("direct", "true");

        PelvaraRestClient.getRequest("schedule/" + id)
                .setTag(App.application)
                .addParams(map)
                .enqueue(new WbgResponseCallback<WbgResponse<ScheduleData>>() {
                    @Override
                    public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
                        long startTime = System.currentTimeMillis();
                        WbgResponse<ScheduleData> baseResponse = super.parseNetworkResponse(response);
                        // The status string is converted with StringUtils.toInt, and only the
                        // values 40012 and 0 change anything.
                        int status = StringUtils.toInt(baseResponse.status);
                        // Status 40012 removes the schedule from the database and from both group
                        // maps.
                        if (status == 40012){
                            removeSchedule(id);

                            long endTime = System.currentTimeMillis();
                            PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程推送]删除一条" +
                                    "日程,id:%s,耗时%d(ms)", id, endTime - startTime));
                        }
                        else if(status == 0) {
                            ScheduleData data = ScheduleData.buildData(baseResponse.data);
                            if (data != null) {
                                // Invite status 2 leads to the same removal as status 40012; any
                                // other invite status replaces the cached copy through
                                // updateCache.
                                if (data.getInviteStatus() != 2) {
                                    updateCache(data);

                                    long endTime = System.currentTimeMillis();
                                    PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程推送]推送一条" +
                                            "日程,id:%s,耗时%d(ms)", id, endTime - startTime));
                                } else {
                                    removeSchedule(id);

                                    long endTime = System.currentTimeMillis();
                                    PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程推送]拒绝一条" +
                                            "日程,id:%s,耗时%d(ms)", id, endTime - startTime));
                                }
                            }
                        }

                        return baseResponse;
                    }

                    @Override
                    public void onFinish() {
                        // onFinish refreshes views whatever the outcome, so a failed fetch still
                        // redraws from the current cache.
                        refreshView();
                    }
                });
    }

    /**
     * 更新日程
     * @param duration 仅在从重复日程里, 修改日程
     * @param editMode 仅在从重复日程里, 修改日程
     */
    public void updateSchedule(final ScheduleData schedule, final long duration, final int editMode, final NetCallback callback) {
        if (schedule == null) {
            return;
        }

        // duration and editMode affect the request body and the cache only when the schedule is
        // repeating; see updateRepeatSchedule.
        String json = ScheduleData.buildUpdatePostString(schedule, duration, editMode);

        PelvaraRestClient.putRequest("schedule/" + schedule.getId())
                .setTag(App.application)
                .setJsonBody(json)
                .enqueue(new WbgResponseCallback<WbgResponse<ScheduleData>>() {
                    @Override
                    public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
                        long startTime = System.currentTimeMillis();
                        WbgResponse<ScheduleData> baseResponse = super.parseNetworkResponse(response);
                        ScheduleData data = ScheduleData.buildData(baseResponse.data);
                        if (data != null) {
                            data.setInviteStatus(1);
                            // The id passed is the one sent in the URL, so the cache update finds
                            // the existing entry even if the returned schedule carries a different
                            // id.
                            updateRepeatSchedule(schedule.getId(), duration, editMode, data);
                        }
                        long endTime = System.currentTimeMillis();
                        PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程缓存]更新1条日程，" +
                                "耗时%d(ms)!", endTime - startTime));
                        return baseResponse;
                    }

                    @Override
                    public void onSuccess(WbgResponse<ScheduleData> response) {
                        refreshView();
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * 删除日程
     * @param mode 重复日程删除模式
     * @param duration 此时此刻
     * @param deleteAll 所有重复日程
     */
    public void deleteSchedule(final int mode, final long duration, boolean deleteAll, final ScheduleData schedule, final NetCallback callback) {
        // A null schedule returns silently, and the callback is never called.
        if (schedule == null) {
            return;
        }

        String json = ScheduleData.buildDeletePostString(mode, duration, deleteAll);

        PelvaraRestClient.deleteRequest("schedule/" + schedule.getId())
                .setTag(App.application)
                .setJsonBody(json)
                .enqueue(new WbgResponseCallback<WbgResponse<Boolean>>() {
                    @Override
                    public WbgResponse<Boolean> parseNetworkResponse(Response response) throws Exception {
                        long startTime = System.currentTimeMillis();
                        WbgResponse<Boolean> baseResponse = super.parseNetworkResponse(response);
                        // The cache changes only when the status string is "0". onSuccess still
                        // passes the caller's original schedule back, not the response body.
                        if ("0".equals(baseResponse.status)) {
                            // A single schedule is deleted outright. A repeating one loses one
                            // occurrence or has its series ended, depending on mode.
                            excludeRepeatInstance(duration, mode, schedule.getId());
                        }
                        long endTime = System.currentTimeMillis();
                        PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程缓存]删除1条日程，" +
                                "耗时%d(ms)!", endTime - startTime));
                        return baseResponse;
                    }

                    @Override
                    public void onSuccess(WbgResponse<Boolean> response) {
                        refreshView();
                        callback.onSuccess(schedule);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * 接受邀请
     */
    public void acceptInvite(String id, final int mode, final long duration, final NetCallback callback) {
        // The id goes into the path unchecked; the mode and duration only shape the request body.
        String json = ScheduleData.buildAcceptPostString(mode, duration);

        PelvaraRestClient.putRequest(String.format("schedule/%s/invite/accept", id))
                .setTag(App.application)
                .setJsonBody(json)
                .enqueue(new WbgResponseCallback<WbgResponse<ScheduleData>>() {
                    @Override
                    public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
                        long startTime = System.currentTimeMillis();
                        WbgResponse<ScheduleData> baseResponse = super.parseNetworkResponse(response);
                        ScheduleData data = ScheduleData.buildData(baseResponse.data);
                        if (data != null) {
                            // Unlike create and update, the invite status is taken as the server
                            // returns it.
                            updateCache(data);
                        }
                        long endTime = System.currentTimeMillis();
                        PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程缓存]接受1条日程，" +
                                "耗时%d(ms)!", endTime - startTime));
                        return baseResponse;
                    }

                    @Override
                    public void onSuccess(WbgResponse<ScheduleData> response) {
                        refreshView();
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * 拒绝邀请
     */
    public void refuseInvite(final String id, final int mode, final long duration, final NetCallback callback) {
        // Refusing changes the cache in the same way as deleting: excludeRepeatInstance with the
        // same mode and duration.
        String json = ScheduleData.buildRefusePostString(mode, duration);

        PelvaraRestClient.putRequest(String.format("schedule/%s/invite/refuse", id))
                .setTag(App.application)
                .setJsonBody(json)
                .enqueue(new WbgResponseCallback<WbgResponse<ScheduleData>>() {
                    @Override
                    public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
                        long startTime = System.currentTimeMillis();
                        WbgResponse<ScheduleData> baseResponse = super.parseNetworkResponse(response);
                        ScheduleData data = ScheduleData.buildData(baseResponse.data);
                        if (data != null) {
                            // The cache changes only when the server returned a schedule body.
                            excludeRepeatInstance(duration, mode, id);
                        }
                        long endTime = System.currentTimeMillis();
                        PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程缓存]拒绝1条日程，" +
                                "耗时%d(ms)!", endTime - startTime));
                        return baseResponse;
                    }

                    @Override
                    public void onSuccess(WbgResponse<ScheduleData> response) {
                        refreshView();
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * 获取节假日信息
     */
    public void fetchHolidays() {
        // The holiday response is fetched under the cache key "schedule_holiday". Each holiday
        // then gets fillData; this class keeps no reference to the list.
        PelvaraRestClient.getRequest("schedule/holiday")
                .setTag(App.application)
                .setCacheKey("schedule_holiday")
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ScheduleHoliday>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ScheduleHoliday>> response) {
                        if (response.data != null) {
                            for (ScheduleHoliday holiday : response.data.items) {
                                holiday.fillData();
                            }
                        }
                    }
                });
    }


    /**
     * !!!!!!!!!!!!!!!!!相关缓存!!!!!!!!!!!!!!!!
     */

    /**
     * 从数据库中取出数据
     */
    private synchronized void loadFromDb() {
        // The database rows are added on top of whatever the maps already hold, then the day index
        // is rebuilt for the current range.
        List<ScheduleData> schedules = ScheduleManager.getInstance().queryAll();
        cacheSchedules(schedules);
        rebuildDayIndex();
    }

    /**
     * 全量刷新数据库数据
     */
    private synchronized void replaceAllSchedules(List<ScheduleData> newList) {
        // 清空数据库
        ScheduleManager.getInstance().deleteAll();
        // 插入数据
        ScheduleManager.getInstance().insertAll(newList);
        // 更新缓存列表
        cacheSchedules(newList);
        // 更新每天的重复日程列表
        rebuildDayIndex();
    }

    /**
     * 增量更新数据库
     */
    private synchronized void saveSchedules(List<ScheduleData> addList) {
        // 更新数据库
        ScheduleManager.getInstance().saveAll(addList);
        // 更新缓存列表
        cacheSchedules(addList);
        // 更新每天的重复日程列表
        rebuildDayIndex();
    }

    /**
     * 更新某条日程记录
     */
    private synchronized void updateCache(ScheduleData schedule) {
        // The database write comes first. The schedule is then dropped from both maps, so it
        // cannot stay in the wrong map if it changed between single and repeating. cacheSchedule
        // then re-files it by isRepeatSchedule.
        ScheduleManager.getInstance().save(schedule);

        String id = schedule.getId();

        if (singleSchedules.containsKey(id)) {
            singleSchedules.remove(id);
        }

        if (repeatSchedules.containsKey(id)) {
            repeatSchedules.remove(id);
        }

        cacheSchedule(schedule);

        // 更新每天的重复日程列表
        rebuildDayIndex();
    }

    /**
     * 删除缓存
     */
    private synchronized void removeSchedule(String id) {
        // Removes the database row and both map entries, then rebuilds so the day lists lose every
        // occurrence.
        ScheduleManager.getInstance().deleteById(id);
        if (singleSchedules.containsKey(id)) {
            singleSchedules.remove(id);
        }

        if (repeatSchedules.containsKey(id)) {
            repeatSchedules.remove(id);
        }

        // 更新每天的重复日程列表
        rebuildDayIndex();
    }

    /**
     * 删除或拒绝日程后更新缓存（重复日程按模式排除某次或截止）
     */
    private synchronized void excludeRepeatInstance(long duration, int mode, String id) {
        // A single schedule is removed completely, whatever the mode or duration.
        if (singleSchedules.containsKey(id)) {
            ScheduleManager.getInstance().deleteById(id);
            singleSchedules.remove(id);
            rebuildDayIndex();
        } else if (repeatSchedules.containsKey(id)) {
            // The cached slices are dropped, and the stored record is reloaded from the database
            // so the change applies to the full series, not to a per-day copy.
            repeatSchedules.remove(id);

            ScheduleData originSchedule = ScheduleManager.getInstance().findById(id);

            switch (mode) {
                case 1: {
                    // Mode 1 excludes one occurrence, and mode 2 ends the series. The duration is
                    // moved to the start of its day before it is stored.
                    originSchedule.addRepeatExcludeTime(ScheduleUtil.startOfDay(duration));
                    // The database keeps the exclusion, and cacheSchedule re-files the series with
                    // it, so expandRepeat skips that day.
                    ScheduleManager.getInstance().update(originSchedule);
                    cacheSchedule(originSchedule);

                    // 更新每天的重复日程列表
                    rebuildDayIndex();

                    break;
                }

                case 2: {
                    // The end time is taken as given here, with no start-of-day rounding.
                    // expandRepeat stops once an occurrence starts after repeatEndAt minus the
                    // schedule duration plus 1000 ms.
                    originSchedule.setRepeatEndAt(duration);
                    ScheduleManager.getInstance().update(originSchedule);
                    cacheSchedule(originSchedule);

                    // 更新每天的重复日程列表
                    rebuildDayIndex();

                    break;
                }
            }
        }
    }

    /**
     * 从重复日程中修改日程
     *
     * @param id       原始id
     * @param duration 开始时间/结束时间
     * @param mode     修改模式
     * @param schedule 修改后的日程
     */
    private synchronized void updateRepeatSchedule(String id, long duration, int mode, ScheduleData schedule) {
        // Editing a non-repeating schedule: the new version is saved, the old cache entry under
        // the original id is dropped, and the new one is cached.
        if (singleSchedules.containsKey(id)) {
            ScheduleManager.getInstance().save(schedule);
            singleSchedules.remove(id);
            cacheSchedule(schedule);

            // 更新每天的重复日程列表
            rebuildDayIndex();
        } else if (repeatSchedules.containsKey(id)) {
            repeatSchedules.remove(id);

            // Repeat edits split the series: the original record is changed in the database, and
            // the edited schedule is stored as a separate record.
            ScheduleData originSchedule = ScheduleManager.getInstance().findById(id);

            switch (mode) {
                case 1: {
                    // Mode 1 excludes the edited day from the original series, and the edited
                    // schedule is stored on its own.
                    long zeroDuration = ScheduleUtil.startOfDay(duration);
                    originSchedule.addRepeatExcludeTime(zeroDuration);
                    ScheduleManager.getInstance().update(originSchedule);
                    ScheduleManager.getInstance().save(schedule);
                    cacheSchedule(originSchedule);
                    cacheSchedule(schedule);

                    // 更新每天的重复日程列表
                    rebuildDayIndex();

                    break;
                }

                case 2: {
                    // Mode 2 ends the original series at the start of the edited day, and the
                    // edited schedule is stored as a separate record.
                    long zeroDuration = ScheduleUtil.startOfDay(duration);
                    originSchedule.setRepeatEndAt(zeroDuration);
                    ScheduleManager.getInstance().update(originSchedule);
                    ScheduleManager.getInstance().save(schedule);
                    cacheSchedule(originSchedule);
                    cacheSchedule(schedule);

                    // 更新每天的重复日程列表
                    rebuildDayIndex();

                    break;
                }
            }
        } else {
            // If the id is in neither map, the returned schedule is simply saved and cached.
            updateCache(schedule);
        }
    }

    /**
     * 缓存原始日程
     */
    private synchronized void cacheSchedules(List<ScheduleData> list) {
        // A null or empty list changes nothing.
        if (list == null || list.isEmpty()) {
            return;
        }

        for (ScheduleData schedule : list) {
            cacheSchedule(schedule);
        }
    }

    /**
     * 缓存数据
     */
    private synchronized void cacheSchedule(ScheduleData schedule) {
        // Schedules without an id are skipped because the id is the key in both group maps.
        if (schedule == null || schedule.getId() == null || TextUtils.isEmpty(schedule.getId())) {
            return;
        }

        // The calendar is moved to 23:59:59.999 of the start day, in the default time zone, to
        // test whether the schedule crosses midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(schedule.getStartAt());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        int[] dayOfKey = toYmdArray(calendar);
        // An end at or before the end of the start day means a one-day schedule, stored once as
        // day type 0. Only a later end goes to the multi-day branch.
        if (schedule.getEndAt() <= calendar.getTimeInMillis()) {
            ScheduleData scheduleStart = ScheduleData.builder(schedule);
            scheduleStart.setDayType(0);
            putIntoCache(scheduleStart, dayOfKey);
        } else {
            ScheduleData scheduleStart = ScheduleData.builder(schedule);
            scheduleStart.setDayType(1);
            putIntoCache(scheduleStart, dayOfKey);
            // Example: start Jan 1 10:00, end Jan 3 09:00. Jan 1 gets type 1. The loop adds type 3
            // for Jan 2, then for Jan 3, and stops because 09:00 is not after Jan 3 23:59:59.999.
            while (schedule.getEndAt() > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DATE, 1);
                dayOfKey = toYmdArray(calendar);
                ScheduleData scheduleRunning = ScheduleData.builder(schedule);
                scheduleRunning.setDayType(3);
                putIntoCache(scheduleRunning, dayOfKey);
            }
            // The loop always runs at least once here, so this key is the last day it visited.
            // Putting type 2 under the same key replaces that day's type 3 entry; in the example
            // above, Jan 3 ends as type 2.
            dayOfKey = toYmdArray(calendar);
            ScheduleData scheduleEnd = ScheduleData.builder(schedule);
            scheduleEnd.setDayType(2);
            putIntoCache(scheduleEnd, dayOfKey);
        }
    }

    /**
     * Called only from the synchronized cacheSchedule. The inner LinkedHashMap keeps the order in
     * which days were added, so the first value is the start-day slice, which expandRepeat reads
     * as the series template.
     */
    private void putIntoCache(ScheduleData schedule, int[] dayOfKey) {
        if (schedule.isRepeatSchedule()) {
            LinkedHashMap<String, ScheduleData> scheduleGroup = repeatSchedules.get(schedule.getId());
            if (scheduleGroup == null) {
                scheduleGroup = new LinkedHashMap<>();
                repeatSchedules.put(schedule.getId(), scheduleGroup);
            }
            scheduleGroup.put(dayKey(dayOfKey[0], dayOfKey[1], dayOfKey[2]), schedule);
        } else {
            LinkedHashMap<String, ScheduleData> scheduleGroup = singleSchedules.get(schedule.getId());
            if (scheduleGroup == null) {
                scheduleGroup = new LinkedHashMap<>();
                singleSchedules.put(schedule.getId(), scheduleGroup);
            }
            scheduleGroup.put(dayKey(dayOfKey[0], dayOfKey[1], dayOfKey[2]), schedule);
        }
    }

    /**
     * 在单条日程和重复日程都存在的情况下，先把单条日程加入月视图上
     * 然后根据重复日程的情况，对日视图进行日程数据的缓存
     * key:年/月/日 例如2017_1_11
     * value:当天所有日程的列表
     */
    private synchronized void rebuildDayIndex() {
        // 先把单条日程加入月视图缓存
        schedulesByDay.clear();
        // Single schedules are added as stored, one entry per day key. A multi-day schedule
        // therefore shows on every day it covers.
        for (HashMap<String, ScheduleData> singleMap : singleSchedules.values()) {
            for (String dayKey : singleMap.keySet()) {
                addToDay(dayKey, singleMap.get(dayKey));
            }
        }

        // 然后基于以上基础，再加入重复日程缓存
        for (HashMap<String, ScheduleData> repeatMap : repeatSchedules.values()) {
            // expandRepeat can throw IllegalArgumentException; the exception escapes
            // rebuildDayIndex and the synchronized change that called it.
            expandRepeat(repeatMap);
        }
    }

    /**
     * 将日程加入月视图
     * @param date 日程日期
     * @param schedule 日程
     */
    private void addToDay(String date, ScheduleData schedule) {
        // Day lists are created on demand, so a day with no schedules has no key in
        // schedulesByDay.
        List<ScheduleData> dayScheduleList = schedulesByDay.get(date);
        if (dayScheduleList == null) {
            dayScheduleList = new ArrayList<>();
            schedulesByDay.put(date, dayScheduleList);
        }
        dayScheduleList.add(schedule);
    }

    /**
     * 展开重复日程在请求范围内未被排除的各次日程，加入每天的日程列表
     **/
    private void expandRepeat(Map<String, ScheduleData> repeatMap) {
        // 验证
        ScheduleData originalData = repeatMap.values().iterator().next();
        // The group is never empty because putIntoCache creates it only when it adds a slice, so
        // the first value always exists and is the start-day slice.
        if (originalData.getRepeatFrequency() <= 0) {
            throw new IllegalArgumentException("repeatFrequency can not be a negative number or zero");
        }
        if (originalData.getRepeatEndType() == 2 && originalData.getRepeatMaxNums() < 0) {
            throw new IllegalArgumentException("repeatMaxNums can not be a negative number");
        }
        if (originalData.getRepeatEndType() == 1 && originalData.getRepeatEndTime() <= 0) {
            throw new IllegalArgumentException("repeatEndTime can not be a negative number");
        }

        // 成为重复日程的基准
        long plusMills = originalData.getStartAt();
        long baseStartMills = originalData.getStartAt();

        int repeatType = originalData.getRepeatType();
        int repeatFre = originalData.getRepeatFrequency();
        // Example: repeatEndAt 86,400,000 and duration 3,600,000 give a limit of 82,801,000. An
        // occurrence starting at 82,800,000 is kept; one starting at 82,801,001 stops the loop.
        long maxDuringDay = originalData.getRepeatEndAt() - originalData.getScheduleDuration();
        maxDuringDay += 1000;

        // For weekly repeats these numbers give the weekdays and are passed to the ScheduleUtil
        // step functions.
        List<Integer> weeks = originalData.getRepeatStartTimeNums();
        int n = 0;
        // For a weekly repeat whose first start is not in the list of start times, that first
        // start is handled separately. It is skipped if it falls at or before the range start;
        // otherwise it is emitted once before stepping to the next listed weekday.
        boolean isNotOriginData = repeatType == 2 && !originalData.getRepeatStartTimeMills().contains(plusMills);
        if (isNotOriginData) {
            if (plusMills <= this.rangeStartMillis) {
                plusMills = ScheduleUtil.nextWeekdayOccurrence(repeatFre, plusMills, weeks);
            } else {
                // Every slice of the group is given the same start, plusMills, so all of them go
                // into the list for the day of plusMills.
                for (ScheduleData entryData : repeatMap.values()) {
                    ScheduleData addItem = ScheduleData.builder(entryData);
                    addItem.setCurrentN(n);
                    addItem.setStartAt(plusMills);
                    addItem.setEndAt(entryData.getScheduleDuration() + plusMills);
                    // The reminder keeps its offset from the start. Example: start 09:00 with
                    // notice 08:45 gives each occurrence a reminder 15 minutes before it.
                    addItem.setNoticedAt(entryData.getNoticedAt() + plusMills - entryData.getStartAt());

                    addToDay(dayKeyOf(addItem.getStartAt()), addItem);
                }
                plusMills = ScheduleUtil.nextWeekdayOccurrence(repeatFre, plusMills, weeks);
            }
        }

        // 跳过请求范围之前的重复时间
        while (plusMills <= this.rangeStartMillis) {
            plusMills = nextRepeatTime(repeatType, n, repeatFre, baseStartMills, plusMills, weeks);
            n++;
        }

        while (plusMills <= this.rangeEndMillis) {
            if (plusMills > maxDuringDay) {
                // 已经到达结束时间, 不再生成数据
                break;
            }

            // The test uses the zero time of the occurrence's day, while exclusions are stored
            // through ScheduleUtil.startOfDay, so the two normalizations must give the same value
            // for an exclusion to match.
            if (originalData.isRepeatExclude(CalendarUtil.getTimeOfZeroInMillis(plusMills))) {
                plusMills = nextRepeatTime(repeatType, n, repeatFre, baseStartMills, plusMills, weeks);
                n++;
                continue;
            }

            // n is passed on as currentN, so each emitted copy records its step number within the
            // series.
            for (ScheduleData entryData : repeatMap.values()) {
                ScheduleData addItem = ScheduleData.builder(entryData);
                addItem.setCurrentN(n);
                addItem.setStartAt(plusMills);
                addItem.setEndAt(entryData.getScheduleDuration() + plusMills);
                addItem.setNoticedAt(entryData.getNoticedAt() + plusMills - entryData.getStartAt());

                addToDay(dayKeyOf(addItem.getStartAt()), addItem);
            }

            // n advances after each step, both for excluded occurrences and for emitted ones.
            plusMills = nextRepeatTime(repeatType, n, repeatFre, baseStartMills, plusMills, weeks);
            n++;
        }
    }

    private long nextRepeatTime(int repeatType, int n, int repeatFre, long baseStartMills, long plusMills, List<Integer> weeks) {
        // Types 1, 3 and 4 add repeatFre times (n + 1) days, months or years to the base start.
        // Example: daily, frequency 2, n = 0 gives base plus 2 days. Type 2 steps from the
        // previous occurrence.
        if (repeatType == 1) {
            return ScheduleUtil.addDays(baseStartMills, repeatFre * (n + 1));
        }
        if (repeatType == 2) {
            return ScheduleUtil.nextWeeklyOccurrence(repeatFre, plusMills, weeks);
        }
        if (repeatType == 3) {
            return ScheduleUtil.addMonths(baseStartMills, repeatFre * (n + 1));
        }
        if (repeatType == 4) {
            return ScheduleUtil.addYears(baseStartMills, repeatFre * (n + 1));
        }

        // Any repeat type other than 1 to 4 returns 0.
        return 0;
    }

    /**
     * 刷新当前月份的月视图
     */
    public synchronized void refreshView() {
        // The whole refresh runs under the instance lock, including listener callbacks and alarm
        // scheduling, so cache changes wait until it finishes.
        long startTime = System.currentTimeMillis();
        // 刷新月视图
        for (int i = 0; i < changeListeners.size(); i++) {
            changeListeners.get(i).onScheduleDataChanged();
        }
        // 刷新当天schedule页
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based, which matches the day keys. If today is outside the range
        // and no sync is running, this call starts a page load and returns null.
        List<ScheduleData> daySchedules = getSchedulesOfDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (dataReceivedListener != null) {
            dataReceivedListener.onDataReceived(daySchedules);
        }

        // Alarms are rescheduled after each refresh, so they follow the cache as it now stands.
        ScheduleAlertUtil.getInstance().scheduleAlarms();
        long endTime = System.currentTimeMillis();

        PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程刷新]刷新%d天日程，耗时%d(ms)!",
                schedulesByDay.size(), endTime - startTime));
    }

    /**
     * 获取某天的日程
     * 如果这天在已请求的时间范围内，返回这天排序后的日程
     * 如果超出了范围，扩展范围到这天所在月份并向服务器请求，返回null
     */
    public synchronized List<ScheduleData> getSchedulesOfDay(int year, int month, int day) {
        // Before syncRange has set both bounds, every day returns null and no page load starts.
        if (rangeEndMillis == 0 || rangeStartMillis == 0) {
            return null;
        }
        List<ScheduleData> daySchedules = null;
        int compareResult = compareWithRange(year, month, day);
        if (compareResult == 0) {
            // The stored list is sorted in place, with its first element acting as the Comparator.
            // The same list object is visible through getDayIndex, so readers there see it
            // reordered.
            daySchedules = schedulesByDay.get(dayKey(year, month, day));
            if (daySchedules != null && daySchedules.size() > 0) {
                Collections.sort(daySchedules, daySchedules.get(0));
            }
        } else if (compareResult > 0 && 1 != syncStatus.get()) {
            long startAt = this.rangeEndMillis;
            Calendar calendar = Calendar.getInstance();
            // Only the year, month and day are set; the other fields keep the current time of day
            // when the month boundary is computed.
            calendar.set(year, month, day);
            this.rangeEndMillis = CalendarUtil.getCurrentMonthEndDay(calendar.getTimeInMillis());
            loadNextPage(startAt, rangeEndMillis);
        } else if (compareResult < 0 && 1 != syncStatus.get()) {
            long endAt = this.rangeStartMillis;
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            this.rangeStartMillis = CalendarUtil.getCurrentMonthStartDay(calendar.getTimeInMillis());
            loadPreviousPage(rangeStartMillis, endAt);
        }

        return daySchedules;
    }

    /**
     * 点击某天，检测是否需要从服务器请求下月或者上月的数据
     */
    private int compareWithRange(int year, int month, int day) {
        // The comparison uses >= and <=, so a day whose time equals either bound counts as outside
        // the range.
        long currentTime = CalendarUtil.getTimeInMillisByYMD(year, month, day);
        if (currentTime >= rangeEndMillis) {
            return 1;
        } else if (currentTime <= rangeStartMillis) {
            return -1;
        }

        return 0;
    }

    /**
     * 请求下一页数据
     */
    private void loadNextPage(long startAt, long endAt) {
        // Same guard as syncRange: while status 1 is set, a second page load is not started.
        if (1 == syncStatus.get()) {
            return;
        }
        syncStatus.set(1);
        EventBus.getDefault().post(new SyncCalendarStatusEvent(1));
        final HashMap<String, String> map = new HashMap<>();
        map.put("startAt", String.valueOf(startAt));
        map.put("endAt", String.valueOf(endAt));
        PelvaraRestClient.getRequest("schedule")
                .setTag(logTag)
                .addParams(map)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {
                    @Override
                    public WbgResponse<WbgListModel<ScheduleData>> parseNetworkResponse(Response response) throws Exception {
                        WbgResponse<WbgListModel<ScheduleData>> baseResponse = super.parseNetworkResponse(response);
                        if (baseResponse.data == null) {
                            syncStatus.set(3);
                            return null;
                        }
                        long startTime = System.currentTimeMillis();
                        List<ScheduleData> data = baseResponse.data.items;
                        for (ScheduleData item : data) {
                            ScheduleData.buildData(item);
                        }
                        // saveSchedules merges the page into the database and maps without
                        // clearing, so pages loaded earlier stay cached.
                        saveSchedules(data);
                        long endTime = System.currentTimeMillis();
                        PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程同步]获取下一页%d条日程，" +
                                "耗时%d(ms)!", data.size(), endTime - startTime));

                        return baseResponse;
                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ScheduleData>> response) {
                        // The refresh comes before status 2 is set, so the getSchedulesOfDay call
                        // inside it cannot chain into another page load.
                        refreshView();

                        syncStatus.set(2);
                        EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
                        PelvaraLog.info(logTag, "[日程同步] 获取下一页成功");
                    }

                    @Override
                    public void onError(String code, String msg) {
                        syncStatus.set(3);
                        EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
                        PelvaraLog.info(logTag, "[日程同步] 获取下一页失败 --> " + msg);
                    }
                });
    }

    /**
     * 请求上一页数据
     */
    private void loadPreviousPage(long startAt, long endAt) {
        // Same flow as loadNextPage, for the earlier part of the range.
        if (1 == syncStatus.get()) {
            return;
        }
        syncStatus.set(1);
        EventBus.getDefault().post(new SyncCalendarStatusEvent(1));

        HashMap<String, String> map = new HashMap<>();
        map.put("startAt", String.valueOf(startAt));
        map.put("endAt", String.valueOf(endAt));
        PelvaraRestClient.getRequest("schedule")
                .setTag(logTag)
                .addParams(map)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {
                    @Override
                    public WbgResponse<WbgListModel<ScheduleData>> parseNetworkResponse(Response response) throws Exception {
                        WbgResponse<WbgListModel<ScheduleData>> baseResponse = super.parseNetworkResponse(response);
                        if (baseResponse.data == null) {
                            syncStatus.set(3);
                            return null;
                        }
                        long startTime = System.currentTimeMillis();
                        List<ScheduleData> data = baseResponse.data.items;
                        for (ScheduleData item : data) {
                            ScheduleData.buildData(item);
                        }
                        // Merged, not replaced, so the range already loaded keeps its schedules.
                        saveSchedules(data);
                        long endTime = System.currentTimeMillis();
                        PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[日程同步]获取上一页%d条日程，" +
                                "耗时%d(ms)!", data.size(), endTime - startTime));

                        return baseResponse;
                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ScheduleData>> response) {
                        refreshView();

                        syncStatus.set(2);
                        EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
                        PelvaraLog.info(logTag, "[日程同步] 获取上一页成功!");
                    }

                    @Override
                    public void onError(String code, String msg) {
                        syncStatus.set(3);
                        EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
                        PelvaraLog.info(logTag, "[日程同步] 获取上一页失败 --> " + msg);
                    }
                });
    }

    /**
     * 清空
     */
    public void clearAll() {
        // Only memory and listeners are cleared; the database, range bounds and syncStatus are
        // left as they are. This method is not synchronized, unlike the methods that change the
        // maps.
        singleSchedules.clear();
        repeatSchedules.clear();
        schedulesByDay.clear();
        changeListeners.clear();
        dataReceivedListener = null;
    }

    /**
     * 清理listeners
     */
    public void clearListeners() {
        // The single data-received listener is left in place.
        changeListeners.clear();
    }

    /**
     * 对某一天fetch的key
     * <p>
     * eg:
     * 2017_0_1 ==> 2017年1月1日
     * 2017_1_23 ==> 2017年2月23日
     * <p>
     * 月份从0开始
     */
    private static String dayKey(int year, int month, int date) {
        // Parts are joined without zero-padding. Every caller passes Calendar.MONTH, so the month
        // is zero-based everywhere.
        return year + "_" + month + "_" + date;
    }

    /**
     * Uses the default time zone, as cacheSchedule does, so keys made here match the keys in the
     * group maps.
     */
    private static String dayKeyOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return dayKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 同步状态
     */
    public int getSyncStatus() {
        // Values: 0 initial, 1 syncing, 2 success, 3 failure.
        return syncStatus.get();
    }

    /**
     * 获得每天的日程(for日视图和月视图)
     */
    public Map<String, List<ScheduleData>> getDayIndex() {
        // Returns the live map that rebuildDayIndex clears and refills, not a copy. Reads through
        // it are not synchronized with changes.
        return schedulesByDay;
    }


    /**
     * Duplicates are detected with contains, so the same listener object is registered only once.
     */
    public void addChangeListener(OnScheduleDataChangeListener listener) {
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    /**
     * There is only one listener; setting a new one replaces the old, and null is allowed because
     * refreshView checks for it.
     */
    public void setDataReceivedListener(OnDataReceivedListener listener) {
        this.dataReceivedListener = listener;
    }

    /**
     * Receives today's sorted list from refreshView, or null when the range is unset or today lies
     * outside it.
     */
    public interface OnDataReceivedListener {
        void onDataReceived(List<ScheduleData> datas);
    }

    /**
     * Returns {year, zero-based month, day of month}, the order dayKey expects.
     */
    private int[] toYmdArray(Calendar calendar) {
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
