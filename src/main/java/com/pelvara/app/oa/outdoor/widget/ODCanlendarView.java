/*
 * Wraps a CalendarView, created in code, that shows the user's plans in list, month and week
 * layers, all fed from the ODPlanDataUtil singleton. Once the calendar reports initialization,
 * each existing layer and every layer created later is paired with an
 * OnScheduleDataChangeListener. On notifyDataChanged the month and week listeners recount plans
 * per day, and the list listeners ask their layer to refresh. Pull-up refresh on a list layer
 * requests one day's plans and then builds item layers from local data. All queries share
 * mSelectIds as a filter. setSelectIds refills that filter and starts a month sync, and refreshUI
 * just triggers the notification.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.CommonListItemLayer;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description : 外勤日程，日历控件.
 */
public class ODCanlendarView extends FrameLayout {


    public static final String TAG = "ODCanlendarView";
    private Context mContext;

    /* 日历控件 */
    private CalendarView mCalendarView;

    /**
     * The same list object is passed into every ODPlanDataUtil query and every
     * CommonListItemLayer, and setSelectIds refills it in place rather than replacing it.
     */
    private List<Long> mSelectIds = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;


    public ODCanlendarView(Context context) {
        this(context, null);
    }

    public ODCanlendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ODCanlendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        mCalendarView = new CalendarView(context);
        addView(mCalendarView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        initView();
    }

    private void initView() {
        // All layer wiring waits for the OnInitListener callbacks; the layers are not touched
        // before onInitFinished.
        mCalendarView.setOnInitListener(new PlanCalendarViewListener());
    }

    private class PlanCalendarViewListener implements OnInitListener {

        @Override
        public void onInitBefore(CalendarView calendarView) {
            PelvaraLog.error(TAG, "PlanCalendarViewListener onInitBefore");
            Calendar calendar = Calendar.getInstance();
            calendarView.setTime(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

        }

        @Override
        public void onInitFinished(CalendarView calendarView) {
            PelvaraLog.error(TAG, "PlanCalendarViewListener onInitFinished");
            calendarView.setNoData(R.drawable.empty_outdoor_plan, "今天还没有外勤计划~");

            calendarView.getListLayerManager().registerOnLayerCreateListener(new DataListLayerCreateListener());
            calendarView.getMonthLayerManager().registerOnLayerCreateListener(new MyMonthLayerCreateListener());
            calendarView.getWeekLayerManager().registerOnLayerCreateListener(new MyWeekLayerCreateListener());

            ListLayer listLayer = calendarView.getListLayerManager().getLayer();
            listLayer.setOnItemClickListener(new MyOnItemClickListener());
            listLayer.setOnPullUpRefreshListener(new ScheduleListRefreshListener());
            ODPlanDataUtil.OnScheduleDataChangeListener listener = new ListScheduleDataChangeListener(listLayer);
            ODPlanDataUtil.getInstance().addScheduleDataChangeListener(listener);

            MonthLayer monthLayer = calendarView.getMonthLayerManager().getLayer();
            ODPlanDataUtil.OnScheduleDataChangeListener monthListener = new MonthScheduleDataChangeListener(monthLayer);
            monthListener.onScheduleDataChanged();
            ODPlanDataUtil.getInstance().addScheduleDataChangeListener(monthListener);

            WeekLayer weekLayer = calendarView.getWeekLayerManager().getLayer();
            ODPlanDataUtil.OnScheduleDataChangeListener weekListener = new WeekScheduleDataChangeListener(weekLayer);
            weekListener.onScheduleDataChanged();
            ODPlanDataUtil.getInstance().addScheduleDataChangeListener(weekListener);
            ODPlanDataUtil.getInstance().notifyDataChanged();
        }
    }

    /**
     * Each list layer created later, for example when paging to another day, gets its own
     * data-change listener, pull-up listener and click listener, then loads its data. The
     * singleton keeps one change listener per created layer, and this class removes none.
     */
    private class DataListLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            PelvaraLog.error(TAG, "DataListLayerCreateListener info");
            ListLayer listLayer = (ListLayer) mCalendarView.getListLayerManager().getLayerInCache(calendarInfo);
            ODPlanDataUtil.getInstance().addScheduleDataChangeListener(new ListScheduleDataChangeListener(listLayer));

            listLayer.setOnPullUpRefreshListener(new ScheduleListRefreshListener());
            listLayer.setOnItemClickListener(new MyOnItemClickListener());
            listLayer.refreshData();
        }
    }

    private class MyWeekLayerCreateListener implements OnLayerCreateListener {
        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            PelvaraLog.error(TAG, "MyWeekLayerCreateListener onAfterLayerCreate");
            WeekLayer weekLayer = (WeekLayer) mCalendarView.getWeekLayerManager().getLayerInCache(calendarInfo);
            ODPlanDataUtil.OnScheduleDataChangeListener weekListener = new WeekScheduleDataChangeListener(weekLayer);
            weekListener.onScheduleDataChanged();
            ODPlanDataUtil.getInstance().addScheduleDataChangeListener(weekListener);
        }
    }

    private class MyMonthLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            PelvaraLog.error(TAG, "MyMonthLayerCreateListener onAfterLayerCreate");
            // The month cache is looked up with a CalendarInfo rebuilt in CalendarMode.MONTH from
            // the same year, month and day, not with the info passed in.
            CalendarInfo monthInfo = new CalendarInfo(calendarInfo.getYear(), calendarInfo.getMonth(),
                    calendarInfo.getDay(), CalendarMode.MONTH);
            MonthLayer monthLayer = (MonthLayer) mCalendarView.getMonthLayerManager().getLayerInCache(monthInfo);
            ODPlanDataUtil.OnScheduleDataChangeListener monthListener = new MonthScheduleDataChangeListener(monthLayer);
            monthListener.onScheduleDataChanged();
            ODPlanDataUtil.getInstance().addScheduleDataChangeListener(monthListener);
        }
    }

    /**
     * onRefreshBegin asks ODPlanDataUtil to load the layer's day. onRefresh then builds the item
     * layers from what is stored locally.
     */
    public class ScheduleListRefreshListener implements ListLayer.OnPullUpRefreshListener {

        @Override
        public void onRefreshBegin(ListLayer listLayer) {
            PelvaraLog.debug(TAG, "onRefreshBegin");
            Calendar calendar = Calendar.getInstance();
            // clear() resets every field, so after setting only the date the time is midnight
            // instead of the current clock time.
            calendar.clear();
            CalendarInfo modeInfo = listLayer.getModeInfo();
            calendar.set(Calendar.YEAR, modeInfo.getYear());
            calendar.set(Calendar.MONTH, modeInfo.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, modeInfo.getDay());
            long min = ODDateUtils.getDayStartMillis(calendar.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 24);
            // The upper bound comes from min through getDayEndMillis, so min and max span the
            // layer's single day.
            long max = ODDateUtils.getDayEndMillis(min);
            ODPlanDataUtil.getInstance().refreshLayerPlans(listLayer, min, max, mSelectIds);
        }

        @Override
        public List<CalendarLayer> onRefresh(ListLayer listLayer) {
            PelvaraLog.debug(TAG, "onRefresh");
            listLayer.setNoData(R.drawable.empty_outdoor_plan, "今天还没有外勤计划~");
            boolean isEmptyData;
            CalendarInfo modeInfo = listLayer.getModeInfo();
            List<ODPlanModel> plans = ODPlanDataUtil.getInstance()
                    .getPlansByDate(modeInfo.getYear(), modeInfo.getMonth(), modeInfo.getDay(), mSelectIds);
            isEmptyData = (plans == null || plans.size() <= 0);

            List<CalendarLayer> layers = new ArrayList<>();
            if (isEmptyData) {
                return layers;
            }
            // 如果本地数据有新的数据，更新控件
            boolean isDataChanged = false;
            List<CalendarLayer> layerList = listLayer.getDataList();
            if (layerList.size() == plans.size()) {
                for (int i = 0; i < layerList.size(); i++) {
                    // The cast relies on every data layer being a CommonListItemLayer, the only
                    // type this method builds.
                    CommonListItemLayer layer = (CommonListItemLayer) layerList.get(i);
                    ODPlanModel tempPlan = layer.getPlan();
                    if (!tempPlan.equals(plans.get(i))) {
                        isDataChanged = true;
                        break;
                    }
                }
            } else {
                isDataChanged = true;
            }
            if (!isDataChanged) {
                // 不需要更新ui
                return null;
            }
            for (int i = 0; i < plans.size(); i++) {
                ODPlanModel planModel = plans.get(i);
                // Each item is sized to the list layer's current border width.
                CommonListItemLayer layer = new CommonListItemLayer(planModel,
                        mSelectIds,
                        listLayer.getBorderRect().width(),
                        listLayer.getResources());
                layers.add(layer);
            }
            return layers;
        }
    }

    /**
     * Holds one list layer and asks it to reload whenever the schedule data changes.
     */
    private class ListScheduleDataChangeListener implements ODPlanDataUtil.OnScheduleDataChangeListener {

        private ListLayer listLayer;

        public ListScheduleDataChangeListener(ListLayer listLayer) {
            this.listLayer = listLayer;
        }

        @Override
        public void onScheduleDataChanged() {
            listLayer.refreshData();
        }
    }

    private class WeekScheduleDataChangeListener implements ODPlanDataUtil.OnScheduleDataChangeListener {

        private WeekLayer weekLayer;

        public WeekScheduleDataChangeListener(WeekLayer weekLayer) {
            this.weekLayer = weekLayer;
        }

        @Override
        public void onScheduleDataChanged() {
            PelvaraLog.error(TAG, "WeekScheduleDataChangeListener onScheduleDataChange");
            // today holds year, month and day at indices 0, 1 and 2, compared against each entry's
            // solar fields.
            int[] today = DateUtils.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> lunarInfoList = weekLayer.getLunarInfoList();

            // Clearing first removes marks from days whose plans have gone. Afterwards only days
            // with at least one plan get addData(position, count).
            weekLayer.clearData();
            for (int solarDay = 0; solarDay < lunarInfoList.size(); solarDay++) {
                LunarInfo lunarInfo = lunarInfoList.get(solarDay);
                List<ODPlanModel> plans =
                        ODPlanDataUtil.getInstance().getPlansByDate(lunarInfo.solarYear,
                                lunarInfo.solarMonth,
                                lunarInfo.solarDay,
                                mSelectIds);
                if (plans != null && plans.size() > 0) {
                    weekLayer.addData(solarDay, plans.size());
                }

                if (lunarInfo.solarYear == today[0] && lunarInfo.solarMonth == today[1] && lunarInfo.solarDay == today[2]) {
                    // setDefaultDay receives only the day of month, not the full date.
                    weekLayer.setDefaultDay(today[2]);
                }
            }
            mCalendarView.invalidate();
        }
    }

    private class MonthScheduleDataChangeListener implements ODPlanDataUtil.OnScheduleDataChangeListener {

        private MonthLayer monthLayer;

        public MonthScheduleDataChangeListener(MonthLayer monthLayer) {
            this.monthLayer = monthLayer;
        }

        @Override
        public void onScheduleDataChanged() {
            PelvaraLog.error(TAG, "MonthScheduleDataChangeListener onScheduleDataChange");
            int[] today = DateUtils.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> lunarInfoList = monthLayer.getLunarInfoList();
            // Only positions areaIndex[0] through areaIndex[1], inclusive, are counted, and other
            // entries in lunarInfoList are skipped. For example, {3, 33} covers 31 positions. The
            // position, not the day of month, is what addData receives.
            int areaIndex[] = monthLayer.getAreaIndex();

            monthLayer.clearData();
            for (int solarDay = areaIndex[0]; solarDay <= areaIndex[1]; solarDay++) {
                LunarInfo lunarInfo = lunarInfoList.get(solarDay);
                List<ODPlanModel> plans =
                        ODPlanDataUtil.getInstance().getPlansByDate(lunarInfo.solarYear,
                                lunarInfo.solarMonth,
                                lunarInfo.solarDay,
                                mSelectIds);
                if (plans != null && plans.size() > 0) {
                    monthLayer.addData(solarDay, plans.size());
                }

                if (lunarInfo.solarYear == today[0] && lunarInfo.solarMonth == today[1] && lunarInfo.solarDay == today[2]) {
                    monthLayer.setDefaultDay(today[2]);
                }
            }

            mCalendarView.invalidate();
        }
    }

    /**
     * Clicks within 600 ms of the last accepted one are dropped; Math.abs also drops them if the
     * clock moved backwards. Clicks at 1000 and 1400 ms keep only the first, since 400 is not
     * above 600. Each list layer has its own instance, so the window is per layer.
     */
    private class MyOnItemClickListener implements ListLayer.OnItemClickListener {

        private long lastClickTime;

        @Override
        public void onItemClick(ListLayer listLayer, int position, CalendarLayer calendarLayer) {
            long curClickTime = System.currentTimeMillis();
            if ((Math.abs(curClickTime - lastClickTime)) > 600) {
                lastClickTime = curClickTime;
            } else {
                return;
            }
            if (mOnItemClickListener != null) {
                ODPlanModel plan = ((CommonListItemLayer) calendarLayer).getPlan();
                if (plan == null)
                    return;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onPlanClick(plan);
                }
            }
        }

    }

    /**
     * Calendar.getInstance keeps the current time of day and only the date fields are replaced.
     * The result is therefore the selected date at the present clock time, not its midnight.
     */
    public long getSelectTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mCalendarView.getCalendarSelInfo().getYear(),
                mCalendarView.getCalendarSelInfo().getMonth(),
                mCalendarView.getCalendarSelInfo().getDay());
        return calendar.getTimeInMillis();
    }

    public void invalidateCanlendar(){
        mCalendarView.invalidate();
    }

    /**
     * Triggers every registered change listener, so the list, month and week layers all redraw
     * from the singleton's data.
     */
    public void refreshUI() {
        ODPlanDataUtil.getInstance().notifyDataChanged();

    }

    /**
     * A null argument empties the filter. The raw argument, possibly null, goes to syncMonthPlans.
     * The progress dialog appears only when the context is a BaseActivity and is dismissed in
     * onFinish.
     */
    public void setSelectIds(List<Long> selectIds) {
        // The filter is refilled before the sync, so later queries from every layer use the new
        // ids.
        mSelectIds.clear();
        if (selectIds != null) {
            mSelectIds.addAll(selectIds);
        }
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showDialog();
        }
        invalidateCanlendar();
        // The sync is anchored on the currently selected day through getSelectTime. Only onFinish
        // has any effect here, which is to close the dialog.
        ODPlanDataUtil.getInstance().syncMonthPlans(selectIds,
                getSelectTime(),
                new ODPlanDataUtil.NetCallback() {

                    @Override
                    public void onFinish() {
                        if (mContext instanceof BaseActivity) {
                            ((BaseActivity) mContext).dismissDialog();
                        }
                    }

                    @Override
                    public void onSuccess(ODPlanModel dataTable) {
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {

                    }
                });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onPlanClick(ODPlanModel plan);
    }

}
