/*
 * Hosts a CalendarView filling this FrameLayout and feeds it tasks through the caller's
 * OnGetDataListener, queried one day at a time. Once the calendar finishes initialising, its
 * current list, month and week layers and every layer created later get an OnDataChangeListener in
 * a shared list, and refreshUI runs them all to recount tasks per day or reload the task list. The
 * item click and pull-up refresh listeners are read only when a list layer is set up, so they
 * should be set before the calendar initialises.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.TaskItemLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;
import com.pelvara.design.widget.calendar.model.TaskModel;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProjectCalendarView extends FrameLayout {

    public static final String TAG = "ProjectCalendarView";
    /**
     * Empty-state text; with defaultImg it is passed to setNoData at init and on every list
     * refresh.
     */
    private String defaultDesc;
    /**
     * Empty-state drawable id; 0, the default, means empty_outdoor_plan is used.
     */
    private int defaultImg;
    /**
     * Used for list layers instead of the built-in ScheduleListRefreshListener when non-null; read
     * only when a list layer is set up.
     */
    private ListLayer.OnPullUpRefreshListener onPullUpRefreshListener;
    private CalendarView mCalendarView;

    public ProjectCalendarView(Context context) {
        this(context, null);
    }

    public ProjectCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProjectCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCalendarView = new CalendarView(context);
        addView(mCalendarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        init();
        // The colour goes through a static call on CalendarColor, not through mCalendarView.
        CalendarColor.setCalendarPrimaryColor(0xFF1AB394);
    }

    /**
     * Hooks up CalendarViewListener, which does all layer wiring when the calendar reports its
     * init stages.
     */
    public void init() {
        mCalendarView.setOnInitListener(new CalendarViewListener());
    }


    /**
     * Sets the selected year, month and day on top of Calendar.getInstance(), so hour, minute,
     * second and millisecond are those of the moment of the call, not midnight.
     */
    public long getSelectTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mCalendarView.getCalendarSelInfo().getYear(),
                mCalendarView.getCalendarSelInfo().getMonth(), mCalendarView.getCalendarSelInfo()
                        .getDay());
        return calendar.getTimeInMillis();
    }

    public void invalidateCanlendar()
    {
        mCalendarView.invalidate();
    }
    /**
     * 刷新界面上所有的月份、周、列表
     */
    public void refreshUI() {
        // Runs every registered listener in registration order; before the calendar finishes init
        // the list is empty and this does nothing.
        for (int i = 0; i < mDataChangeListenerList.size(); i++) {
            mDataChangeListenerList.get(i).onDataChanged();
        }
    }

    /**
     * Read only when a list layer is set up, so a later call does not reach list layers that
     * already exist.
     */
    private ListLayer.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(ListLayer.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnRefreshDataListener mOnRefreshDataListener;

    public void setOnRefreshDataListener(OnRefreshDataListener onRefreshDataListener) {
        mOnRefreshDataListener = onRefreshDataListener;
    }


    public void setOnPullUpRefreshListener(ListLayer.OnPullUpRefreshListener onPullUpRefreshListener) {
        this.onPullUpRefreshListener = onPullUpRefreshListener;
    }


    public interface OnGetDataListener {
        List<TaskModel> getTasks(int year, int month, int day);
    }

    public interface OnRefreshDataListener {
        void onRefreshData(int year, int month, int day);
    }

    /**
     * contains uses equals, which the listener classes here don't override, so each new listener
     * instance is added; nothing here removes entries, so every listener ever registered keeps
     * running on refreshUI.
     */
    private List<OnDataChangeListener> mDataChangeListenerList = new ArrayList<OnDataChangeListener>();

    public void registerOnDataChangeListener(OnDataChangeListener listener) {
        if (!mDataChangeListenerList.contains(listener)) {
            mDataChangeListenerList.add(listener);
        }
    }


    public void setDefaultImg(int defaultImg) {
        this.defaultImg = defaultImg;
    }

    public void setDefaultDesc(String defaultDesc) {
        this.defaultDesc = defaultDesc;
    }

    public interface OnDataChangeListener {
        void onDataChanged();
    }


    private OnGetDataListener mOnGetDataListener;


    /**
     * Single source of tasks for list, month and week layers; returns null without a listener,
     * which every caller here treats as no tasks.
     */
    private List<TaskModel> getData(int year, int month, int day) {
        if (mOnGetDataListener != null) return mOnGetDataListener.getTasks(year, month, day);
        return null;
    }

    public void setOnGetDataListener(OnGetDataListener onGetDataListener) {
        mOnGetDataListener = onGetDataListener;
    }

    public void setOnEveryDayClickListener(OnEveryDayClickListener listener) {
        // A null listener is ignored, so this cannot clear a listener already set.
        if (mCalendarView != null && listener != null) {
            mCalendarView.setOnEveryDayClickListener(listener);
        }
    }

    /**
     * 日历初始化，注册各图层的数据刷新监听
     */
    private class CalendarViewListener implements OnInitListener {

        @Override
        public void onInitBefore(CalendarView calendarView) {
            PelvaraLog.error(TAG, "CalendarViewListener onInitBefore");
            Calendar calendar = Calendar.getInstance();
            // Starts the calendar on today's date, passing java.util.Calendar's zero-based month.
            calendarView.setTime(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onInitFinished(CalendarView calendarView) {
            PelvaraLog.error(TAG, "CalendarViewListener onInitFinished");
            calendarView.setNoData(ProjectCalendarView.this.defaultImg == 0 ? R.drawable.empty_outdoor_plan : ProjectCalendarView.this.defaultImg, ProjectCalendarView.this.defaultDesc);
            // Create listeners go in before the current layers are wired, so layers made from now
            // on also get data listeners and a first load.
            calendarView.getListLayerManager()
                    .registerOnLayerCreateListener(new DataListLayerCreateListener());
            calendarView.getMonthLayerManager()
                    .registerOnLayerCreateListener(new MyMonthLayerCreateListener());
            calendarView.getWeekLayerManager()
                    .registerOnLayerCreateListener(new MyWeekLayerCreateListener());

            ListLayer listLayer = calendarView.getListLayerManager().getLayer();
            listLayer.setOnItemClickListener(onItemClickListener);
            // Without a caller-supplied listener, the built-in one forwards refreshes to
            // mOnRefreshDataListener and pulls tasks through getData.
            listLayer.setOnPullUpRefreshListener(onPullUpRefreshListener == null ? new ScheduleListRefreshListener() : onPullUpRefreshListener);
            ListDataChangeListener l1 = new ListDataChangeListener(listLayer);
            registerOnDataChangeListener(l1);

            MonthLayer monthLayer = calendarView.getMonthLayerManager().getLayer();
            MonthDataChangeListener l2 = new MonthDataChangeListener(monthLayer);
            registerOnDataChangeListener(l2);

            WeekLayer weekLayer = calendarView.getWeekLayerManager().getLayer();
            WeekDataChangeListener l3 = new WeekDataChangeListener(weekLayer);
            registerOnDataChangeListener(l3);

            // Loads data into the three layers just wired.
            refreshUI();
        }

    }

    private class DataListLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo info) {
            PelvaraLog.error(TAG, "DataListLayerCreateListener info");
            // A list layer made later gets the same click and refresh wiring as the first, then
            // loads its data at once.
            ListLayer listLayer = (ListLayer) mCalendarView.getListLayerManager().getLayerInCache(info);
            ListDataChangeListener l1 = new ListDataChangeListener(listLayer);
            registerOnDataChangeListener(l1);
            listLayer.setOnItemClickListener(onItemClickListener);
            listLayer.setOnPullUpRefreshListener(onPullUpRefreshListener == null ? new ScheduleListRefreshListener() : onPullUpRefreshListener);
            listLayer.refreshData();
        }

    }

    private class MyMonthLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo info) {
            PelvaraLog.error(TAG, "MyMonthLayerCreateListener onAfterLayerCreate");
            // The month layer is looked up with a MONTH-mode copy of the info that keeps its year,
            // month and day, while the week lookup uses the info as passed.
            info = new CalendarInfo(info.getYear(), info.getMonth(), info.getDay(),
                    CalendarMode.MONTH);
            MonthLayer layer = (MonthLayer) mCalendarView.getMonthLayerManager().getLayerInCache(
                    info);
            MonthDataChangeListener l = new MonthDataChangeListener(layer);
            // Filled at once so a new month shows its counts without waiting for refreshUI, then
            // kept for later refreshes.
            l.onDataChanged();
            registerOnDataChangeListener(l);
        }

    }

    private class MyWeekLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo info) {
            PelvaraLog.error(TAG, "MyWeekLayerCreateListener onAfterLayerCreate");
            WeekLayer layer = (WeekLayer) mCalendarView.getWeekLayerManager().getLayerInCache(
                    info);
            WeekDataChangeListener l = new WeekDataChangeListener(layer);
            l.onDataChanged();
            registerOnDataChangeListener(l);
        }

    }

    public class ScheduleListRefreshListener implements ListLayer.OnPullUpRefreshListener {

        @Override
        public void onRefreshBegin(ListLayer listLayer) {
            PelvaraLog.error(TAG, "onRefreshBegin");
            // Passes the list layer's date to the caller so it can reload tasks; nothing happens
            // without an OnRefreshDataListener.
            if (mOnRefreshDataListener != null) {
                mOnRefreshDataListener.onRefreshData(listLayer.getModeInfo().getYear(), listLayer.getModeInfo()
                        .getMonth(), listLayer.getModeInfo().getDay());
            }
        }

        @Override
        public List<CalendarLayer> onRefresh(ListLayer listLayer) {
            PelvaraLog.error(TAG, "onRefresh");
            // Reapplied on each refresh, so changes to defaultImg or defaultDesc show up here.
            listLayer.setNoData(ProjectCalendarView.this.defaultImg == 0 ? R.drawable.empty_outdoor_plan : ProjectCalendarView.this.defaultImg, ProjectCalendarView.this.defaultDesc);
            CalendarInfo info = listLayer.getModeInfo();
            List<TaskModel> dataList = getData(info.getYear(), info.getMonth(), info.getDay());
            // No tasks returns an empty list, distinct from the null below that signals the shown
            // items are unchanged.
            boolean isNoData = (dataList == null || dataList.size() <= 0);
            if (isNoData) {
                return new ArrayList<>();
            }

            boolean isSameData = false;
            //先比较大小，再逐项比较内容；数据未变时不刷新
            List<CalendarLayer> containDataList = listLayer.getDataList();
            // For example, shown [A, B] and fetched [A, C] match in size but differ at index 1, so
            // two new item layers are built, while fetched [A, B] returns null. Each shown layer
            // is cast to TaskItemLayer, so the list must hold only those.
            if (containDataList.size() == dataList.size()) {
                isSameData = true;
                for (int i = 0; i < containDataList.size(); i++) {
                    if (!((TaskItemLayer) containDataList.get(i)).getData().equals(dataList.get(i))) {
                        isSameData = false;
                        break;
                    }
                }
            }
            if (isSameData) return null;

            List<CalendarLayer> m = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                // Each item is as wide as the list layer's border rect.
                m.add(new TaskItemLayer(dataList.get(i), listLayer.getBorderRect().width(),
                        listLayer.getResources()));
            }
            return m;
        }
    }

    private class ListDataChangeListener implements OnDataChangeListener {

        private ListLayer listLayer;

        public ListDataChangeListener(ListLayer listLayer) {
            this.listLayer = listLayer;
        }

        @Override
        public void onDataChanged() {
            listLayer.refreshData();
        }

    }

    private class MonthDataChangeListener implements ProjectCalendarView.OnDataChangeListener {

        private MonthLayer monthLayer;

        public MonthDataChangeListener(MonthLayer monthLayer) {
            this.monthLayer = monthLayer;
        }

        @Override
        public void onDataChanged() {
            PelvaraLog.error(TAG, "MonthDataChangeListener onDataChange");
            // times holds today's year, month and day, used to mark today's cell.
            int[] times = DateUtils.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> infos = monthLayer.getLunarInfoList();
            // Only positions indexArea[0] through indexArea[1], both inclusive, of the lunar info
            // list are counted.
            int[] indexArea = monthLayer.getAreaIndex();
            // Cleared first so a day whose tasks are gone loses its count; only days with at least
            // one task get addData.
            monthLayer.clearData();
            for (int i = indexArea[0]; i <= indexArea[1]; i++) {
                LunarInfo info = infos.get(i);
                List<TaskModel> dataList = getData(info.solarYear, info.solarMonth, info.solarDay);
                boolean isNoData = (dataList == null || dataList.size() <= 0);
                if (!isNoData) {
                    monthLayer.addData(i, dataList.size());
                }
                if (info.solarYear == times[0] && info.solarMonth == times[1]
                        && info.solarDay == times[2]) {
                    monthLayer.setDefaultDay(times[2]);
                }
            }
            // Redraws the whole CalendarView, not just this layer.
            mCalendarView.invalidate();
        }

    }

    private class WeekDataChangeListener implements ProjectCalendarView.OnDataChangeListener {

        private WeekLayer weekLayer;

        public WeekDataChangeListener(WeekLayer weekLayer) {
            this.weekLayer = weekLayer;
        }

        @Override
        public void onDataChanged() {
            PelvaraLog.error(TAG, "WeekDataChangeListener onScheduleDataChange");
            int[] times = DateUtils.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> infos = weekLayer.getLunarInfoList();
            weekLayer.clearData();
            // Unlike the month, every entry in the week's lunar list is counted.
            for (int i = 0; i < infos.size(); i++) {
                LunarInfo info = infos.get(i);
                List<TaskModel> dataList = getData(info.solarYear, info.solarMonth, info.solarDay);
                boolean isNoData = (dataList == null || dataList.size() <= 0);
                if (!isNoData) {
                    weekLayer.addData(i, dataList.size());
                }
                if (info.solarYear == times[0] && info.solarMonth == times[1]
                        && info.solarDay == times[2]) {
                    weekLayer.setDefaultDay(times[2]);
                }
            }
            mCalendarView.invalidate();
        }

    }

}
