/*
 * Caches month-long project calendar data for each board and principal filter, and turns one day's
 * entries into widget task models. A single shared instance holds the selected year, month and
 * day, plus the view type, board and principal. loadCalendar, selectDate and refresh decide
 * whether to send a request. fetchCalendar stores the response's day list under a key of year,
 * month, board and principal, then signals the registered Callback. getTasks reads only from that
 * cache, so it returns nothing until a fetch for that month has succeeded.
 */
package com.pelvara.app.oa.projects.utils;

import com.pelvara.app.oa.projects.model.ProjectCalendarModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.design.widget.calendar.model.TaskModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectCalendarDataUtil {

    /**
     * Created lazily by getInstance and set back to null by release, after which the next
     * getInstance builds a fresh object.
     */
    private static ProjectCalendarDataUtil instance;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Notified with onResult(0) after a cache hit in loadCalendar or a successful fetch; when
     * null, those notifications are skipped.
     */
    private Callback callback;

    /**
     * Month follows java.util.Calendar and so is zero-based; getTasks, selectDate and toTimeMillis
     * all overwrite these three fields.
     */
    private int year;
    private int month;
    private int day;

    private String viewType;
    private String board;
    private String principal;

    /**
     * Maps getCacheKey() strings to one month's day list; the day is not part of the key, so every
     * date in a month shares one entry. It is null after release.
     */
    private Map<String, List<ProjectCalendarModel.ProjectCalendarModelDay>> dayCache = new HashMap<>();


    private ProjectCalendarDataUtil() {

    }

    public static ProjectCalendarDataUtil getInstance() {
        if (instance == null) {
            synchronized (ProjectCalendarDataUtil.class) {
                if (instance == null) {
                    instance = new ProjectCalendarDataUtil();
                }
            }
        }
        return instance;
    }

    public void loadCalendar(String board, String principal) {
        this.board = board;
        this.principal = principal;
        // A hit notifies and returns only when a callback is set; with no callback, execution
        // falls through to a fetch even though the data is cached.
        List<ProjectCalendarModel.ProjectCalendarModelDay> dayList = dayCache.get(getCacheKey());
        if (dayList != null) {
            if (callback != null) {
                callback.onResult(0);
                return;
            }
        }

        fetchCalendar(year, month, day, viewType, board, principal);
    }

    public void selectDate(int y, int m, int d) {
        this.year = y;
        this.month = m;
        this.day = d;
        // On a cache hit nothing is fetched and no callback fires; only a miss sends a request.
        List<ProjectCalendarModel.ProjectCalendarModelDay> dayList = dayCache.get(getCacheKey());
        if (dayList == null) {
            fetchCalendar(y, m, d, viewType, board, principal);
        }
    }

    public List<TaskModel> getTasks(int y, int m, int d) {
        this.year = y;
        this.month = m;
        this.day = d;
        List<TaskModel> returnData = new ArrayList<>();
        List<ProjectCalendarModel.ProjectCalendarModelDay> dayList = dayCache.get(getCacheKey());
        if (dayList == null) {
            return returnData;
        }
        // The cached list is indexed by day of month minus one: d=1 reads index 0, while d=31
        // against a 30-entry list is out of range and yields an empty list.
        int dayIndex = d - 1;
        if (dayIndex < 0 || dayIndex >= dayList.size()) {
            return returnData;
        }
        ProjectCalendarModel.ProjectCalendarModelDay day = dayList.get(dayIndex);
        if (day == null) {
            return returnData;
        }
        returnData.addAll(convertTasks(day.tasks));
        return returnData;
    }

    private List<TaskModel> convertTasks(List<TaskDetail> list) {
        List<TaskModel> returnData = new ArrayList<>();
        // A null or empty task list yields an empty list, never null.
        if (list == null || list.size() <= 0) {
            return returnData;
        }
        for (TaskDetail t : list) {
            TaskModel m = new TaskModel();
            m.id = t.id;
            m.title = t.title;
            m.priority = t.priority;
            m.childTask = t.childTask;
            m.completedChildTask = t.completedChildTask;
            m.dueDate = t.dueDate;
            m.fileAmount = t.fileAmount;

            returnData.add(m);
        }
        return returnData;
    }

    public void refresh() {
        // Skips the cache check and re-requests with the current fields, replacing the cached
        // entry on success.
        fetchCalendar(year, month, day, viewType, board, principal);
    }


    public void fetchCalendar(int y, int m, int d, String viewType, String board, String principal) {
        this.board = board;
        this.principal = principal;
        this.viewType = viewType;
        String api = "project/projects/tasks/view/calendar/" + viewType;

        Map<String, String> maps = new HashMap<>();
        // toTimeMillis also writes y, m and d into the fields, and this runs before getCacheKey
        // below, so the key names the month being requested.
        maps.put("month", String.valueOf(toTimeMillis(y, m, d)));
        maps.put("board", board);
        maps.put("principal", principal);
        final String cacheKey = getCacheKey();
        PelvaraRestClient.getRequest(api).addParams(maps).enqueue(new WbgResponseCallback<WbgResponse<ProjectCalendarModel>>() {
            @Override
            public void onSuccess(final WbgResponse<ProjectCalendarModel> response) {
                ProjectCalendarModel model = response.data;
                if (model == null) {
                    return;
                }

                // Keeps a response that arrives after release from writing into a null cache.
                if (dayCache != null) {
                    // The key is built from the fields as they stood when the request was sent.
                    dayCache.put(cacheKey, model.days);
                }

                if (callback != null) {
                    callback.onResult(0);
                }
            }

            @Override
            public void onError(String code, String msg) {
                // Errors only show the server message; the cache is left as it was and the
                // callback is not called.
                App.showToast(msg);
            }
        });
    }

    private long toTimeMillis(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        Calendar instance = Calendar.getInstance();
        // clear() drops the current time fields, so the result is local midnight of the given
        // date.
        instance.clear();
        instance.set(y, m, d);
        return instance.getTimeInMillis();
    }

    public long getSelectedTimeMillis() {
        Calendar instance = Calendar.getInstance();
        instance.clear();
        instance.set(year, month, day);
        return instance.getTimeInMillis();
    }

    private String getCacheKey() {
        // A null board or principal is concatenated as the text null.
        return year + "-" + month + "-" + board + "-" + principal;
    }

    public void release() {
        if (dayCache != null) {
            dayCache.clear();
        }
        dayCache = null;
        instance = null;
    }

}
