/*
 * Keeps a day-indexed cache of outdoor plans in one shared instance, in two parallel sets: one for
 * the current user, mirrored to the local database through ODPlanManager, and one for selected
 * users, held only in memory. Each set maps a plan id to per-day entries and rebuilds a day-key to
 * plan-list index after every change. syncPlanCache must run first: it fixes the current-user time
 * window, loads the database copy in the background, then replaces it with a full server fetch on
 * the UI thread. getPlansByDate reads the index and, for a day outside a window, widens the window
 * to that month and fetches only the missing stretch. Add, update, delete and relate-binding apply
 * a change to the current-user cache and then notify listeners.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.canlendar;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.event.SyncCalendarStatusEvent;
import com.pelvara.app.oa.outdoor.db.ODPlanManager;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.RequestResultModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.util.ODPlanUtils;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;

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

/**
 * 外勤计划的缓存数据
 */

public class ODPlanDataUtil {
    public static final String TAG = ODPlanDataUtil.class.getSimpleName();

    /**
     * Current-user cache: plan id to a map of day key to that day's entry for the plan, so one
     * multi-day plan owns one entry per day it covers and can be dropped by id in one step.
     */
    private Map<String, LinkedHashMap<String, ODPlanModel>> planCacheById;
    /**
     * Called in registration order by notifyDataChanged; addScheduleDataChangeListener refuses
     * duplicates and only clearCache empties the list.
     */
    private List<OnScheduleDataChangeListener> scheduleDataChangeListeners;
    /**
     * Day key to plan entries, derived from planCacheById by rebuildPlanIndex; it is cleared and
     * rebuilt rather than edited, so it must not be changed on its own.
     */
    private Map<String, List<ODPlanModel>> planListByDay;
    /**
     * Same as planListByDay, but derived from selectedPlanCacheById for the selected-users view.
     */
    private Map<String, List<ODPlanModel>> selectedPlanListByDay;
    /**
     * Selected-users counterpart of planCacheById; nothing in it is written to the database.
     */
    private Map<String, LinkedHashMap<String, ODPlanModel>> selectedPlanCacheById;
    /**
     * Receives today's current-user plans, possibly null, at the end of each notifyDataChanged.
     */
    private OnDataReceivedListener dataReceivedListener;
    /**
     * Sync state shared with the calendar through SyncCalendarStatusEvent: 0 before any sync, 1
     * while syncPlanCache's chain runs, 2 after any successful list load, 3 after an error or an
     * empty response.
     */
    private AtomicInteger syncStatus = new AtomicInteger(0);
    /**
     * Millisecond bounds of the two cached windows; 0 means not yet set, and getPlansByDate
     * returns null for a window until both its bounds are nonzero.
     */
    private long minCacheTime = 0, maxCacheTime = 0, minSelectedCacheTime = 0, maxSelectedCacheTime = 0;

    /**
     * Starts a full current-user sync unless one is already running (status 1). The database load
     * runs off the UI thread, and only after it ends are listeners told and the type 0 server
     * fetch issued, so the server's full list replaces what the database load put in memory.
     */
    public void syncPlanCache() {
        if (syncStatus.get() == 1) {
            return;
        }
        // The busy flag is set before any other work so that a second call during the chain
        // returns early; the event lets the calendar show the sync state.
        syncStatus.set(1);
        EventBus.getDefault().post(new SyncCalendarStatusEvent(1));
        final long[] startAndEnd = CalendarUtil.calPlanSyncStartAndEnd();
        minCacheTime = startAndEnd[0];
        maxCacheTime = startAndEnd[1];
        PelvaraLog.error(TAG, "最小缓存时间:" + ODDateUtils.formatMillis(minCacheTime, ODDateUtils.FORMAT_DATE));
        PelvaraLog.error(TAG, "最大缓存时间:" + ODDateUtils.formatMillis(maxCacheTime, ODDateUtils.FORMAT_DATE));
        // Built once and captured by the continuation, so the fetch uses the window set just
        // above.
        final String planRange = ODPlanUtils.buildCurrentUserPlanQuery(minCacheTime, maxCacheTime);
        //异步从数据库中加载计划缓存
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                loadCacheFromDb();
                return null;
            }
        }).continueWith(new Continuation<Object, Void>() {
            @Override
            public Void then(Task<Object> task) throws Exception {
                // Listeners see the database copy before the network result arrives.
                notifyDataChanged();
                //从新第一次同步数据
                loadPlans(planRange, 0, null);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Posts a plan-list query and applies the result by type: 0 replaces the current-user cache
     * and its database copy; 2, 3 and 6 merge into them; 1 replaces the selected-users cache; 4
     * and 5 merge into it; any other type changes no cache. An empty query sends nothing. callback
     * may be null, and its onSuccess is not called from here.
     */
    public void loadPlans(String query, final int type, final NetCallback callback) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        final String url = "outdoorPlan/list";
        PelvaraRestClient.postRequest(url).setJsonBody(query).enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ODPlanModel>> response) {
                super.onSuccess(response);
                // A missing body counts as a failed sync and changes no cache.
                if (response == null || response.data == null) {
                    syncStatus.set(3);
                    return;
                }
                final long start = System.currentTimeMillis();
                List<ODPlanModel> plans = response.data.items;
                // Type 0 empties the memory maps first because replaceAllCache and cachePlan only
                // add entries.
                if (type == 0) {
                    planCacheById.clear();
                    planListByDay.clear();
                    replaceAllCache(plans);
                } else if (type == 2 || type == 3 || type == 6) {
                    updateCacheList(plans);
                } else if (type == 1) {
                    // Same reason for type 1: refreshSelectedCache only adds to the selected maps.
                    selectedPlanCacheById.clear();
                    selectedPlanListByDay.clear();
                    refreshSelectedCache(plans);
                } else if (type == 4 || type == 5) {
                    refreshSelectedCacheFromNet(plans);
                }
                final long end = System.currentTimeMillis();
                PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[计划缓存]全量构建%d条单条外勤计划，耗时%d(ms)!", planCacheById.size(), (end - start)));
                notifyDataChanged();
                // Status 2 is set for every type, so a month load or a window extension also
                // reports a finished sync.
                syncStatus.set(2);
                EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                // The caller hears of the error before the failure status is broadcast.
                if (callback != null) {
                    callback.onError(code, msg);
                }
                syncStatus.set(3);
                EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
                PelvaraLog.debug(TAG, "[外勤计划同步]同步失败:" + msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 同步某个月的外勤计划
     */
    public void syncMonthPlans(List<Long> users, long selectTime, NetCallback callback) {
        // The selected-users window is reset to the standard sync window, not to the month, while
        // the query covers only the month of selectTime; type 1 then clears and refills the
        // selected cache.
        final long[] startAndEnd = CalendarUtil.calPlanSyncStartAndEnd();
        minSelectedCacheTime = startAndEnd[0];
        maxSelectedCacheTime = startAndEnd[1];
        final String url = ODPlanUtils.buildPlanQuery(users, CalendarUtil.getCurrentMonthStartDay(selectTime), CalendarUtil.getCurrentMonthEndDay(selectTime));
        getInstance().loadPlans(url, 1, callback);
        // Runs at once, before the request completes, so listeners first redraw with the previous
        // data and are notified again when the load succeeds.
        notifyDataChanged();
    }

    /**
     * Reloads plans for an explicit time span into the cache that matches the users argument,
     * leaving the window bounds and syncStatus unchanged, and asks the layer to refresh in
     * onFinish.
     */
    public void refreshLayerPlans(final ListLayer layer, final long fromTime, final long toTime, List<Long> users) {
        // 6 stands for the current-user cache and 7 for the selected one; the codes only steer the
        // branch below.
        final int type = users == null || users.isEmpty() ? 6 : 7;
        final String url = "outdoorPlan/list";
        PelvaraRestClient.postRequest(url).setJsonBody(ODPlanUtils.buildPlanQuery(users, fromTime, toTime)).enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ODPlanModel>> response) {
                super.onSuccess(response);
                if (response == null || response.data == null) {
                    return;
                }
                List<ODPlanModel> plans = response.data.items;
                // Unlike loadPlans, no listeners are notified here; only the layer is refreshed.
                if (plans != null) {
                    if (type == 6) {
                        updateCacheList(plans);
                    } else {
                        refreshSelectedCacheFromNet(plans);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                layer.refreshData();
            }
        });
    }

    /**
     * Reads the current-user cache when users is null or empty, otherwise the selected cache;
     * month is zero-based as in Calendar, the form notifyDataChanged passes. A day outside the
     * window widens it and starts an async fetch, returning null this time; the data arrives
     * through the next notifyDataChanged.
     */
    public synchronized List<ODPlanModel> getPlansByDate(final int year, final int month, final int day, List<Long> users) {
        List<ODPlanModel> list = null;
        if (users == null || users.isEmpty()) {
            if (maxCacheTime == 0 || minCacheTime == 0) {
                return null;
            }
            int result = compareToCacheRange(year, month, day);
            if (result == 0) {
                String key = ODPlanUtils.buildDayKey(year, month, day);
                list = planListByDay.get(key);
                if (list != null && list.size() > 0) {
                    // ODPlanModel acts as its own Comparator, so the first entry orders the list;
                    // the sort is in place and reorders the cached list itself, which the rebuild
                    // fills in hash-map order.
                    Collections.sort(list, list.get(0));
                }
            } else if (result > 0) {
                // For a later month, the upper bound moves to that month's end as given by
                // CalendarUtil, and only the gap from the old bound to the new one is fetched as
                // type 2 and merged.
                long start = maxCacheTime;
                long end;
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                maxCacheTime = CalendarUtil.getCurrentMonthEndDay(calendar.getTimeInMillis());
                end = maxCacheTime;
                loadPlans(ODPlanUtils.buildCurrentUserPlanQuery(start, end), 2, null);
            } else if (result < 0) {
                long start = minCacheTime;
                long end;
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                minCacheTime = CalendarUtil.getCurrentMonthStartDay(calendar.getTimeInMillis());
                // The new lower bound is the query start and the old one its end, so only the gap
                // below the window is fetched.
                end = minCacheTime;
                loadPlans(ODPlanUtils.buildCurrentUserPlanQuery(end, start), 3, null);
            }
        } else {
            // The selected window can be read or widened only after syncMonthPlans has set it.
            if (maxSelectedCacheTime == 0 || minSelectedCacheTime == 0) {
                return null;
            }
            int result = compareToSelectedRange(year, month, day);
            if (result == 0) {
                String key = ODPlanUtils.buildDayKey(year, month, day);
                list = selectedPlanListByDay.get(key);
                if (list != null && list.size() > 0) {
                    Collections.sort(list, list.get(0));
                }
            } else if (result > 0) {
                long start = maxSelectedCacheTime;
                long end;
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                maxSelectedCacheTime = CalendarUtil.getCurrentMonthEndDay(calendar.getTimeInMillis());
                end = maxSelectedCacheTime;
                loadPlans(ODPlanUtils.buildPlanQuery(users, start, end), 4, null);
            } else if (result < 0) {
                long start = minSelectedCacheTime;
                long end;
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                minSelectedCacheTime = CalendarUtil.getCurrentMonthStartDay(calendar.getTimeInMillis());
                end = minSelectedCacheTime;
                loadPlans(ODPlanUtils.buildPlanQuery(users, end, start), 5, null);
            }
        }
        return list;
    }

    /**
     * Creates a plan on the server and puts the returned plan into the current-user cache and
     * database; the selected cache is not updated. callback is used without a null check, so one
     * must be passed.
     */
    public void addPlan(final ODPlanModel plan, final NetCallback callback) {
        if (plan == null) {
            return;
        }
        PelvaraRestClient.postRequest("outdoorPlan").setJsonBody(buildPlanParams(plan)).enqueue(new WbgResponseCallback<WbgResponse<ODPlanModel>>() {
            @Override
            public void onSuccess(WbgResponse<ODPlanModel> response) {
                super.onSuccess(response);
                final long start = System.currentTimeMillis();
                // With an empty body the caller's onSuccess is not called.
                if (response == null || response.data == null) {
                    return;
                }
                ODPlanModel model = response.data;
                updateCachedPlan(model);
                final long end = System.currentTimeMillis();
                PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[外勤计划缓存]添加1条计划，耗时%d(ms)!", (end - start)));
                notifyDataChanged();
                callback.onSuccess(response.data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Sends the plan's fields to outdoorPlan/{id} and replaces all day entries of that id with the
     * returned plan, so a changed date range drops the old days. callback is required.
     */
    public void updatePlan(final ODPlanModel plan, final NetCallback callback) {
        if (plan == null) {
            return;
        }
        PelvaraRestClient.putRequest("outdoorPlan/" + plan.getId()).setJsonBody(buildPlanParams(plan)).enqueue(new WbgResponseCallback<WbgResponse<ODPlanModel>>() {
            @Override
            public void onSuccess(WbgResponse<ODPlanModel> response) {
                super.onSuccess(response);
                final long start = System.currentTimeMillis();
                if (response == null || response.data == null) {
                    return;
                }
                ODPlanModel model = response.data;
                refreshCachedPlan(model.getId(), model);
                notifyDataChanged();
                callback.onSuccess(model);
                final long end = System.currentTimeMillis();
                PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[外勤计划缓存]更新1条计划，耗时%d(ms)!", (end - start)));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Deletes by id on the server; only a response whose result flag is true removes the plan from
     * cache and database, and onSuccess then gets the plan passed in, not a server copy. callback
     * is required.
     */
    public void deletePlan(final ODPlanModel plan, final NetCallback callback) {
        if (plan == null) {
            return;
        }
        PelvaraRestClient.deleteRequest("outdoorPlan/" + plan.getId()).enqueue(new WbgResponseCallback<WbgResponse<RequestResultModel>>() {
            @Override
            public void onSuccess(WbgResponse<RequestResultModel> response) {
                super.onSuccess(response);
                final long start = System.currentTimeMillis();
                RequestResultModel result = response.data;
                if (result == null || !result.result) {
                    return;
                }
                removeCachedPlan(plan.getId());
                notifyDataChanged();
                callback.onSuccess(plan);
                final long end = System.currentTimeMillis();
                PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[计划缓存]删除1条日程，耗时%d(ms)!", (end - start)));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Both branches save to the database and re-cache the plan; removing the old id first drops
     * day entries that the new dates no longer cover. The id argument decides what is removed.
     */
    private synchronized void refreshCachedPlan(String id, ODPlanModel plan) {
        if (planCacheById.containsKey(id)) {
            ODPlanManager.getInstance().save(plan);
            planCacheById.remove(id);
            cachePlan(plan);
            rebuildPlanIndex();
        } else {
            updateCachedPlan(plan);
        }
    }

    /**
     * Drops the plan from the database and all its day entries, then rebuilds the current-user
     * index; the selected cache is left alone.
     */
    private synchronized void removeCachedPlan(String id) {
        ODPlanManager.getInstance().delete("id=?", new String[]{id});
        planCacheById.remove(id);
        rebuildPlanIndex();
    }

    /**
     * Works as an upsert for new or already cached plans; the rebuild is needed because
     * planListByDay is never patched directly.
     */
    private synchronized void updateCachedPlan(ODPlanModel plan) {
        ODPlanManager.getInstance().save(plan);
        String id = plan.getId();
        if (planCacheById.containsKey(id)) {
            planCacheById.remove(id);
        }
        cachePlan(plan);
        rebuildPlanIndex();
    }

    /**
     * Tells every registered listener, then looks up today in the current-user cache and hands
     * that list to dataReceivedListener if one is set. The lookup goes through getPlansByDate, so
     * when today lies outside the window it also starts a window-extending load and passes null.
     */
    public void notifyDataChanged() {
        final long start = System.currentTimeMillis();
        for (int i = 0; i < scheduleDataChangeListeners.size(); i++) {
            scheduleDataChangeListeners.get(i).onScheduleDataChanged();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        List<ODPlanModel> data = getPlansByDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);
        if (dataReceivedListener != null) {
            dataReceivedListener.onDataReceived(data);
        }
        final long end = System.currentTimeMillis();
        PelvaraLog.debug(TAG, String.format(Locale.getDefault(), "[计划刷新]刷新%d天计划，耗时%d(ms)!", planListByDay.size(), end - start));
    }

    /**
     * Receiver of today's current-user plan list from notifyDataChanged; the list may be null.
     */
    public interface OnDataReceivedListener {
        void onDataReceived(List<ODPlanModel> result);
    }

    /**
     * Adds outdoorList to the relate data of each plan whose id is found in the database, sets its
     * status, writes it back through refreshCachedPlan and notifies listeners once per plan
     * updated. A null or empty outdoorList, a null id list and null ids are skipped; a missing
     * relate object is created.
     */
    public synchronized void bindOutdoorRelate(List<Long> ids, List<AssociateData> outdoorList) {
        if (outdoorList == null || outdoorList.isEmpty()) {
            return;
        }
        if (ids != null && !ids.isEmpty()) {
            for (Long id : ids) {
                if (id != null) {
                    ODPlanModel targetPlan = ODPlanManager.getInstance().findById(id.toString());
                    if (targetPlan != null) {
                        RelateModel relate = targetPlan.getRelate();
                        if (relate == null) {
                            relate = new RelateModel();
                            targetPlan.setRelate(relate);
                        }
                        if (relate.outdoor == null) {
                            // The given list itself is stored here, so later additions to this
                            // plan go into that same list object.
                            relate.outdoor = outdoorList;
                        } else {
                            relate.outdoor.addAll(outdoorList);
                        }
                        // Status 1 marks a plan with linked outdoor records; otherwise it is 2 if
                        // its end time has passed and 0 if not.
                        if (relate.outdoor != null && relate.outdoor.size() > 0) {
                            targetPlan.setStatus(1);
                        } else {
                            if (targetPlan.getEndAt() < System.currentTimeMillis()) {
                                targetPlan.setStatus(2);
                            } else {
                                targetPlan.setStatus(0);
                            }
                        }
                        refreshCachedPlan(targetPlan.getId(), targetPlan);
                        notifyDataChanged();
                    }
                }
            }
        }
    }

    /**
     * Called from notifyDataChanged with no data; listeners must query for what they need.
     */
    public interface OnScheduleDataChangeListener {
        void onScheduleDataChanged();
    }

    /**
     * The JVM creates INSTANCE once, when getInstance first loads this holder class.
     */
    private static class ODPlanDataUtilHolder {
        private static ODPlanDataUtil INSTANCE = new ODPlanDataUtil();
    }

    /**
     * Private, so getInstance is the only way to reach the cache; all maps start empty and the
     * windows at 0.
     */
    private ODPlanDataUtil() {
        planCacheById = new HashMap<>();
        selectedPlanCacheById = new HashMap<>();
        planListByDay = new HashMap<>();
        selectedPlanListByDay = new HashMap<>();
        scheduleDataChangeListeners = new ArrayList<>();
    }

    public static ODPlanDataUtil getInstance() {
        return ODPlanDataUtilHolder.INSTANCE;
    }

    /**
     * Runs on a background thread from syncPlanCache and adds to the memory maps without clearing
     * them first.
     */
    private synchronized void loadCacheFromDb() {
        cachePlans(ODPlanManager.getInstance().queryAll());
        rebuildPlanIndex();
    }

    /**
     * The caller must have cleared the memory maps; the database is wiped and refilled with the
     * server list so memory and database hold the same plans.
     */
    private synchronized void replaceAllCache(List<ODPlanModel> plans) {
        ODPlanManager.getInstance().deleteAll();
        ODPlanManager.getInstance().insertAll(plans);
        cachePlans(plans);
        rebuildPlanIndex();
    }

    private synchronized void refreshSelectedCache(List<ODPlanModel> plans) {
        cacheSelectedPlans(plans);
        rebuildSelectedPlanIndex();
    }

    /**
     * Merges a partial server list: each plan is saved to the database and added by id and day,
     * and plans not in this list keep their entries.
     */
    private synchronized void updateCacheList(final List<ODPlanModel> data) {
        ODPlanManager.getInstance().saveAll(data);
        cachePlans(data);
        rebuildPlanIndex();
    }

    /**
     * Same work as refreshSelectedCache; the two differ only in whether loadPlans cleared the
     * selected maps first.
     */
    private synchronized void refreshSelectedCacheFromNet(final List<ODPlanModel> data) {
        cacheSelectedPlans(data);
        rebuildSelectedPlanIndex();
    }

    /**
     * A null or empty list changes nothing.
     */
    private void cachePlans(List<ODPlanModel> planList) {
        if (planList == null || planList.isEmpty()) {
            return;
        }
        for (ODPlanModel plan : planList) {
            cachePlan(plan);
        }
    }

    private void cacheSelectedPlans(List<ODPlanModel> plans) {
        if (plans == null || plans.isEmpty()) {
            return;
        }
        for (ODPlanModel plan : plans) {
            cacheSelectedPlan(plan);
        }
    }

    /**
     * Same day splitting as cachePlan, writing to the selected cache instead.
     */
    private void cacheSelectedPlan(ODPlanModel plan) {
        if (plan == null || plan.getId() == null || TextUtils.isEmpty(plan.getId())) {
            return;
        }
        //当天最晚时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(plan.getStartAt());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        int[] startYMD = ODPlanUtils.toYmdArray(calendar);
        if (plan.getEndAt() < calendar.getTimeInMillis()) {
            ODPlanModel start = ODPlanModel.builder(plan);
            start.setDayType(0);
            putSelectedPlan(start, startYMD);
        } else {
            //开始那天
            ODPlanModel start = ODPlanModel.builder(plan);
            start.setDayType(1);
            putSelectedPlan(start, startYMD);
            //中间天
            while (plan.getEndAt() > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DATE, 1);
                int[] dateYMD = ODPlanUtils.toYmdArray(calendar);
                ODPlanModel p = ODPlanModel.builder(plan);
                p.setDayType(3);
                putSelectedPlan(p, dateYMD);
            }

            //结束那天
            int[] endYMD = ODPlanUtils.toYmdArray(calendar);
            ODPlanModel end = ODPlanModel.builder(plan);
            end.setDayType(2);
            putSelectedPlan(end, endYMD);
        }
    }

    /**
     * Splits a plan into one entry per calendar day, each built via ODPlanModel.builder and tagged
     * with a dayType: 0 for a plan within one day, otherwise 1 on the first day, 3 on days in
     * between and 2 on the last. Plans with a null or empty id are ignored.
     */
    private void cachePlan(ODPlanModel plan) {
        if (plan == null || plan.getId() == null || TextUtils.isEmpty(plan.getId())) {
            return;
        }
        //当天最晚时间
        Calendar calendar = Calendar.getInstance();
        // The calendar moves to the last millisecond of the start day, the bound that each day is
        // tested against.
        calendar.setTimeInMillis(plan.getStartAt());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        int[] startYMD = ODPlanUtils.toYmdArray(calendar);
        // Example: start Monday 09:00, end Wednesday 17:00. The end is after Monday 23:59:59.999,
        // so Monday gets 1; the loop puts 3 on Tuesday and Wednesday and stops with the calendar
        // on Wednesday, where the end no longer exceeds it.
        if (plan.getEndAt() < calendar.getTimeInMillis()) {
            ODPlanModel start = ODPlanModel.builder(plan);
            start.setDayType(0);
            putPlan(start, startYMD);
        } else {
            //开始那天
            ODPlanModel start = ODPlanModel.builder(plan);
            start.setDayType(1);
            putPlan(start, startYMD);
            //中间天
            while (plan.getEndAt() > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DATE, 1);
                int[] dateYMD = ODPlanUtils.toYmdArray(calendar);
                ODPlanModel p = ODPlanModel.builder(plan);
                p.setDayType(3);
                putPlan(p, dateYMD);
            }

            //结束那天
            int[] endYMD = ODPlanUtils.toYmdArray(calendar);
            // The last day's key was already written as 3 by the loop, so this put overwrites it
            // with 2; if the end equals the start day's last millisecond exactly, the loop never
            // runs and the start day's 1 becomes 2.
            ODPlanModel end = ODPlanModel.builder(plan);
            end.setDayType(2);
            putPlan(end, endYMD);
        }
    }

    /**
     * One entry per plan id and day key; a second put for the same day replaces the first and
     * keeps its place in the LinkedHashMap.
     */
    private void putPlan(ODPlanModel plan, int[] ymd) {
        LinkedHashMap<String, ODPlanModel> map = planCacheById.get(plan.getId());
        if (map == null) {
            map = new LinkedHashMap<>();
            planCacheById.put(plan.getId(), map);
        }
        String key = ODPlanUtils.buildDayKey(ymd[0], ymd[1], ymd[2]);
        map.put(key, plan);
    }

    private void putSelectedPlan(ODPlanModel plan, int[] ymd) {
        LinkedHashMap<String, ODPlanModel> map = selectedPlanCacheById.get(plan.getId());
        if (map == null) {
            map = new LinkedHashMap<>();
            selectedPlanCacheById.put(plan.getId(), map);
        }
        String key = ODPlanUtils.buildDayKey(ymd[0], ymd[1], ymd[2]);
        map.put(key, plan);
    }

    /**
     * Regenerates the day index from scratch; the loop variable named id holds the inner map's day
     * key.
     */
    private synchronized void rebuildPlanIndex() {
        planListByDay.clear();
        for (HashMap<String, ODPlanModel> planListMap : planCacheById.values()) {
            for (String id : planListMap.keySet()) {
                indexPlan(id, planListMap.get(id));
            }
        }
    }

    private synchronized void rebuildSelectedPlanIndex() {
        selectedPlanListByDay.clear();
        for (HashMap<String, ODPlanModel> planListMap : selectedPlanCacheById.values()) {
            for (String id : planListMap.keySet()) {
                indexSelectedPlan(id, planListMap.get(id));
            }
        }
    }

    /**
     * Appends without checking for duplicates; the clear in the rebuild keeps each entry listed
     * once.
     */
    private void indexPlan(String day, ODPlanModel plan) {
        List<ODPlanModel> list = planListByDay.get(day);
        if (list == null) {
            list = new ArrayList<>();
            planListByDay.put(day, list);
        }
        list.add(plan);
    }

    private void indexSelectedPlan(String day, ODPlanModel plan) {
        List<ODPlanModel> list = selectedPlanListByDay.get(day);
        if (list == null) {
            list = new ArrayList<>();
            selectedPlanListByDay.put(day, list);
        }
        list.add(plan);
    }

    /**
     * Both bounds count as outside: a day whose millisecond value equals maxCacheTime returns 1,
     * and one equal to minCacheTime returns -1.
     */
    private int compareToCacheRange(final int year, final int month, final int day) {
        long time = CalendarUtil.getTimeInMillisByYMD(year, month, day);
        if (time >= maxCacheTime) {
            return 1;
        } else if (time <= minCacheTime) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Unlike compareToCacheRange, a time equal to maxSelectedCacheTime counts as inside; only the
     * lower bound is exclusive.
     */
    private int compareToSelectedRange(final int year, final int month, final int day) {
        long time = CalendarUtil.getTimeInMillisByYMD(year, month, day);
        PelvaraLog.error(TAG, "当前时间:" + ODDateUtils.formatMillis(time, ODDateUtils.FORMAT_DATE));
        PelvaraLog.error(TAG, "maxSelectedCacheTime:" + ODDateUtils.formatMillis(maxSelectedCacheTime, ODDateUtils.FORMAT_DATE));
        PelvaraLog.error(TAG, "minSelectedCacheTime:" + ODDateUtils.formatMillis(minSelectedCacheTime, ODDateUtils.FORMAT_DATE));
        if (time > maxSelectedCacheTime) {
            return 1;
        } else if (time <= minSelectedCacheTime) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Listeners are removed only by clearCache.
     */
    public void addScheduleDataChangeListener(OnScheduleDataChangeListener listener) {
        if (!scheduleDataChangeListeners.contains(listener)) {
            scheduleDataChangeListeners.add(listener);
        }
    }

    /**
     * Empties both caches and drops all listeners; window bounds and syncStatus keep their values,
     * so getPlansByDate does not re-fetch days inside the old window.
     */
    public void clearCache() {
        planCacheById.clear();
        selectedPlanCacheById.clear();
        planListByDay.clear();
        selectedPlanListByDay.clear();
        scheduleDataChangeListeners.clear();
        dataReceivedListener = null;
    }

    /**
     * Builds the JSON body for create and update: title, startAt and endAt are always sent, other
     * text fields only when non-empty, mapServiceVendor only with a coordinate, relate only when
     * not empty and owner only when it has entries. A null model yields an empty string.
     */
    private String buildPlanParams(final ODPlanModel model) {
        if (model != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("title", model.getTitle());
            if (!TextUtils.isEmpty(model.getContent()))
                params.put("content", model.getContent());
            params.put("startAt", model.getStartAt());
            params.put("endAt", model.getEndAt());
            if (!TextUtils.isEmpty(model.getCoordinate())) {
                params.put("coordinate", model.getCoordinate());
                params.put("mapServiceVendor", model.getMapServiceVendor());
            }
            if (!TextUtils.isEmpty(model.getPlace()))
                params.put("place", model.getPlace());
            if (!TextUtils.isEmpty(model.getPoi()))
                params.put("poi", model.getPoi());
            if (!TextUtils.isEmpty(model.getProvince()))
                params.put("province", model.getProvince());
            if (!TextUtils.isEmpty(model.getCity()))
                params.put("city", model.getCity());
            if (!TextUtils.isEmpty(model.getDistrict()))
                params.put("district", model.getDistrict());
            if (!model.getRelate().isEmpty())
                params.put("relate", model.getRelate());
            if (!CollectionUtils.isNullOrEmpty(model.getOwner())) {
                params.put("owner", model.getOwner());
            }
            return Convert.toJson(params);
        }
        return "";
    }

    /**
     * Result of a single plan request: onSuccess gets the created, updated or deleted plan, while
     * loadPlans uses only onError and onFinish.
     */
    public interface NetCallback {
        void onSuccess(ODPlanModel data);

        void onFinish();

        void onError(String code, String message);
    }
}
