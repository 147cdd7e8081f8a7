/*
 * Shows a day's attendance schedule as rows, two per shift: even rows are the clock-in side and
 * odd rows the clock-out side. The constructor stores the flags and calls refreshData. refreshData
 * flattens each AttendanceTimeInfo into four parallel lists (shift times, punch times and a day
 * prefix for each), all indexed by row position. bindItem reads those lists at the row's position,
 * unless the day is a rest day or unscheduled, in which case every row shows fixed text. With no
 * shifts, getItemCount still reports two rows, so one clock-in and one clock-out row are always
 * drawn.
 */
package com.pelvara.app.oa.attendance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceTimeInfo;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ArrangementAdapter extends RecyclerView.Adapter {
    private Activity activity;

    /**
     * Shift column values, two per shift: start and stop, or the standard hours twice for elastic
     * shifts. Entries are Objects read through toString, so their text decides which branch of
     * bindItem shows them.
     */
    private List<Object> timeValues = new ArrayList<>();
    /**
     * Clock-in and clock-out punch times, two per shift, in the same order as timeValues.
     */
    private List<Long> punchTimes = new ArrayList<>();
    /**
     * Day-offset labels put before the shift times, such as "次日" (next day). An entry is empty for
     * any offset getDayLabel doesn't map, or when interval_type is too short.
     */
    private List<String> dayPrefixes = new ArrayList<>();
    /**
     * Matching day-offset labels for the punch times, filled from other positions of
     * interval_type.
     */
    private List<String> punchDayPrefixes = new ArrayList<>();
    /**
     * restDay takes precedence over unscheduled in bindItem. Either one replaces every row's times
     * with fixed text.
     */
    private boolean restDay;
    private boolean unscheduled;
    /**
     * Kept only to decide getItemCount. refreshData reads the same list once, in the constructor.
     */
    private List<AttendanceTimeInfo> timeInfos;
    /**
     * When false, a row that has a punch shows "已打卡" (punched) instead of the time.
     */
    private boolean showPunchTime;//是否显示打卡时间

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ArrangementViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ArrangementAdapter(Activity activity, List<AttendanceTimeInfo> timeInfos, boolean restDay,
                              boolean unscheduled,boolean showPunchTime) {

        this.activity = activity;
        this.restDay = restDay;
        this.unscheduled = unscheduled;
        this.timeInfos = timeInfos;
        this.showPunchTime = showPunchTime;
        // Builds the per-row lists once. Nothing else in the adapter refills them after
        // construction.
        refreshData(timeInfos);
    }

    public ArrangementViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.attendence_item, parent, false);

        return new ArrangementViewHolder(view);
    }


    public void bindItem(ArrangementViewHolder viewHolder, final int position) {

        // Position 0 is the first shift's clock-in (上班时间), 1 its clock-out (下班时间), 2 the second
        // shift's clock-in, and so on.
        if (position % 2 == 0) {
            viewHolder.label.setText("上班时间");
        } else {
            viewHolder.label.setText("下班时间");
        }

        // Both of these branches skip the list lookups, so they work even when getItemCount fell
        // back to two rows with no data.
        if (restDay) {
            viewHolder.workTime.setText("休息日");
            viewHolder.workSignTime.setText("--:--");
        } else if (unscheduled) {
            viewHolder.workTime.setText("未排班");
            viewHolder.workSignTime.setText("--:--");
        } else {
            //班次时间
            if (timeValues != null && timeValues.size() > 0) {
                // Restores the layout defaults first, because a recycled holder may still have the
                // visible message and smaller text from an elastic row. getTextSize returns
                // pixels, hence COMPLEX_UNIT_PX when setting the size back.
                viewHolder.message.setVisibility(viewHolder.defaultMessageVisibility);
                viewHolder.workTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultWorkTimeTextSize);
                // A value whose text contains "-1" means no time is set, and the row shows the
                // placeholder.
                if (timeValues.get(position).toString().contains("-1")) {
                    viewHolder.workTime.setText("--:--");
                } else if (timeValues.get(position).toString().contains("分") ||
                        timeValues.get(position).toString().contains("小时")) {
                    // Duration text containing 分 or 小时 (minutes or hours) comes from elastic
                    // shifts. It is shown as it is, at 12sp, with the message view made visible.
                    viewHolder.message.setVisibility(View.VISIBLE);
                    viewHolder.workTime.setTextSize(12);
                    viewHolder.workTime.setText(timeValues.get(position) + "");

                } else {
                    // Otherwise the value is a time string formatted by DateUtils.formatTime and
                    // prefixed with the day label. For example, offset "1" puts "次日" before the
                    // time. An empty value keeps "--:--" after the prefix.
                    String value = "--:--";
                    if (!TextUtils.isEmpty(timeValues.get(position).toString())) {
                        value = DateUtils.formatTime(timeValues.get(position).toString());
                    }
                    viewHolder.workTime.setText(dayPrefixes.get(position) + value);
                }
            }

            if (punchTimes != null && punchTimes.size() > 0) {
                // Punch values are checked the same way: a Long whose text contains "-1" shows the
                // placeholder.
                if (punchTimes.get(position).toString().contains("-1")) {
                    viewHolder.workSignTime.setText("--:--");
                } else {
                    Long time = punchTimes.get(position);
                    // With showPunchTime set, null or 0 counts as not punched and shows "--:--".
                    // Any other value is formatted as hour and minute, then prefixed with the
                    // punch day label.
                    if(showPunchTime){
                        String timeStr = "--:--";
                        if (time != null && time != 0)
                            timeStr = DateUtils.formatHourMinute(time);
                        // refreshData adds an empty prefix to punchDayPrefixes when interval_type
                        // is too short. Rows past its end get the bare time.
                        if(position<punchDayPrefixes.size()){
                            viewHolder.workSignTime.setText(punchDayPrefixes.get(position)+timeStr);
                        }else{
                            viewHolder.workSignTime.setText(timeStr);
                        }

                    }else{
                        viewHolder.workSignTime.setText("已打卡");
                    }
                }
            }

        }
    }



    /**
     * With shifts present, the count is two per shift, taken from timeValues. With null or empty
     * timeInfos it stays at 2.
     */
    @Override
    public int getItemCount() {
        if (timeInfos != null && timeInfos.size() > 0)
            return timeValues.size();
        else
            return 2;
    }

    /**
     * Clears all four lists before refilling them, and leaves them empty for null or empty input.
     * Each shift adds exactly two entries to every list, so any row index that is valid for
     * timeValues is valid for the others. For example, two shifts give four rows, and row 2 is the
     * second shift's start.
     */
    private void refreshData(List<AttendanceTimeInfo> data) {
        timeValues.clear();
        punchTimes.clear();
        dayPrefixes.clear();
        punchDayPrefixes.clear();
        if (data == null || data.size() <= 0) return;
        for (int i = 0; i < data.size(); i++) {
            AttendanceTimeInfo module = data.get(i);
            // An elastic shift has no fixed start and stop, so both of its rows show the standard
            // hours.
            if (module.isElastic()) {
                timeValues.add(module.hours_standard);
                timeValues.add(module.hours_standard);
            } else {
                timeValues.add(module.start);
                timeValues.add(module.stop);
            }

        }
        for (int j = 0; j < data.size(); j++) {
            AttendanceTimeInfo info = data.get(j);
            // interval_type positions 1 and 6 give the day offsets for shift start and stop, and
            // positions 8 and 9 give them for the punches. Missing positions give an empty prefix,
            // so each prefix list holds two entries per shift.
            List<String> days = info.interval_type;
            punchTimes.add(info.start_punch);
            punchTimes.add(info.stop_punch);
            if (days.size() > 1) {
                dayPrefixes.add(getDayLabel(days.get(1)));
            } else {
                dayPrefixes.add("");
            }

            if (days.size() > 6) {
                dayPrefixes.add(getDayLabel(days.get(6)));
            } else {
                dayPrefixes.add("");
            }
            if (days.size() > 8) {
                punchDayPrefixes.add(getDayLabel(days.get(8)));
            } else {
                punchDayPrefixes.add("");
            }

            if (days.size() > 9) {
                punchDayPrefixes.add(getDayLabel(days.get(9)));
            } else {
                punchDayPrefixes.add("");
            }

        }

    }

    /**
     * Maps a day offset to its label: "-1" yesterday, "1" next day, "-2" the day before yesterday,
     * "2" the day after. Any other string, such as "0", gives an empty label. day must not be
     * null, because switching on a null String throws NullPointerException.
     */
    public static String getDayLabel(String day) {
        String label = "";
        switch (day) {
            case "-1":
                label = "昨日";
                break;
            case "1":
                label = "次日";
                break;
            case "-2":
                label = "前日";
                break;
            case "2":
                label = "后日";
                break;
        }
        return label;
    }

    /**
     * Records the inflated layout's original work-time text size and message visibility, so
     * bindItem can undo per-row changes when the holder is reused.
     */
    public static class ArrangementViewHolder extends RecyclerView.ViewHolder {

        public TextView workTime;
        public TextView workSignTime;
        public TextView label;
        public TextView message;
        private final float defaultWorkTimeTextSize;
        private final int defaultMessageVisibility;

        public ArrangementViewHolder(View itemView) {
            super(itemView);
            workTime = (TextView) itemView.findViewById(R.id.mWorkTime);
            workSignTime = (TextView) itemView.findViewById(R.id.mWorkSignTime);
            label = (TextView) itemView.findViewById(R.id.lable1);
            message = (TextView) itemView.findViewById(R.id.mes);
            defaultWorkTimeTextSize = workTime.getTextSize();
            defaultMessageVisibility = message.getVisibility();
        }
    }

}
