/*
 * Supplies a one-cell table for a Gantt chart. The column-header cell (row -1) holds a calendar
 * strip, and the single body cell holds grid lines plus one clickable bar per task. The visible
 * time range and the pixels per day both depend on the scale type, which the field comment gives
 * as 0 day, 1 week, 2 month. computeRange pads and snaps startTime and endTime in place and
 * derives days, while setType sets dayWidth. The constructor runs computeRange with type 0 and
 * leaves dayWidth at 0, so setType and then setRange are needed before widths mean anything.
 * Tapping a bar opens a bubble popup with the task's title and dates.
 */
package com.pelvara.app.oa.projects.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.BubblePopupWindow;
import com.pelvara.app.oa.projects.view.BubbleRelativeLayout;
import com.pelvara.app.oa.projects.view.GanttBarView;
import com.pelvara.app.oa.projects.view.GanttCalendarView;
import com.pelvara.app.oa.projects.view.GanttGridView;
import com.pelvara.design.widget.table.BaseTableAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class GanttTableAdapter extends BaseTableAdapter {

    private static final String TAG = "GanttTableAdapter";
    /**
     * Pixel width of one calendar unit: a day, a week or a month depending on type. The week and
     * month scales divide it to get dayWidth.
     */
    public static final int cellWidth = Utils.dpToPx(60);

    private Context context;
    private long startTime;
    private long endTime;

    /**
     * The vertical gap above each bar. getHeight also adds it once below the last bar.
     */
    private static final int barMargin = Utils.dpToPx(20);


    @Retention(RetentionPolicy.SOURCE)
    public @interface CalendarType {
    }

    private List<TaskDetail> tasks;
    private int rowHeight;
    private int dayWidth;
    private int screenWidth;

    /**
     * The number of whole days between the padded startTime and endTime. The body cell is days *
     * dayWidth pixels wide.
     */
    private int days;

    // 0：日、1：周、2：月
    @CalendarType
    private int type = 0;

    public GanttTableAdapter(Context context, long startTime, long endTime, List<TaskDetail> tasks) {
        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tasks = tasks;
        rowHeight = Utils.dpToPx(40);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        computeRange();
    }

    /**
     * Rewrites startTime and endTime in place, so each call pads again from the current values.
     * setRange resets them from the caller's values before calling this.
     */
    private void computeRange() {
        if (type == 0) {
            //24h
            startTime = TimeUtils.getDayStart(startTime - 17 * 24 * 3600 * 1000L);
            endTime = TimeUtils.getDayStart(endTime + 17 * 24 * 3600 * 1000L);
        } else if (type == 1) {
            startTime = TimeUtils.getWeekStart(startTime - 14 * 24 * 3600 * 1000L);
            endTime = TimeUtils.getWeekStart(endTime + 14 * 24 * 3600 * 1000L);
            // Counts the weeks in the padded range. If those weeks at cellWidth each don't fill
            // the screen, half of (missing weeks + 2) is added on each side. With cellWidth 180
            // and screenWidth 1080, 4 weeks take 720 px and spare is 360. needWeeks is then
            // 360/180 + 2 = 4, so 2 weeks are added before and after, giving 8 weeks or 1440 px.
            int weeks = (int) ((endTime - startTime) / (7 * 24 * 3600 * 1000L));
            int spare = screenWidth - weeks * cellWidth;
            if (spare > 0) {
                int needWeeks = spare / cellWidth + 2;
                //居中
                long offset = needWeeks / 2 * 7 * 24 * 3600 * 1000L;
                startTime = startTime - offset;
                endTime = endTime + offset;
            }
        } else if (type == 2) {
            startTime = TimeUtils.getMonthStart(startTime - 31 * 24 * 3600 * 1000L);
            endTime = TimeUtils.getMonthStart(endTime + 31 * 24 * 3600 * 1000L);
            // Months are counted here as 30-day blocks, while the centring offset below adds 31
            // days per month and is not snapped back to a month start.
            int monthes = (int) ((endTime - startTime) / (30 * 24 * 3600 * 1000L));
            int spare = screenWidth - monthes * cellWidth;
            if (spare > 0) {
                int needMonthes = spare / cellWidth + 2;
                //居中
                long offset = needMonthes / 2 * 31 * 24 * 3600 * 1000L;
                startTime = startTime - offset;
                endTime = endTime + offset;
            }
        }

        // Integer division drops any partial day, so a range of 10.5 days gives days = 10.
        days = (int) (((endTime - startTime) / 1000 / 60 / 60 / 24));

    }


    /**
     * Only dayWidth changes here; the range keeps the padding of whichever type was in force when
     * it was last computed. A following setRange applies the new type's padding. With cellWidth
     * 180, dayWidth is 180 for day, 180/7 = 25 for week and 180/30 = 6 for month.
     */
    public void setType(@CalendarType int type) {
        this.type = type;
        if (this.type == 0) {
            this.dayWidth = cellWidth;
        } else if (this.type == 1) {
            this.dayWidth = cellWidth / 7;
        } else if (this.type == 2) {
            this.dayWidth = cellWidth / 30;
        }
    }


    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        computeRange();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public View getView(int row, int column, View itemView, ViewGroup parent) {
        Log.i(TAG, "getView: " + row + " " + column);
        // Types come from getItemViewType: 0 for the header cell, 1 for the body cell, and -1 for
        // any other cell, which gets an empty View.
        switch (getItemViewType(row, column)) {
            case 0:
                itemView = bindCalendar(itemView);
                break;
            case 1:
                itemView = bindGrid(itemView);
                break;
            default:
                itemView = new View(context);
                break;
        }

        return itemView;
    }

    private View bindCalendar(View itemView) {
        // A reused header view is rebound with the current range, day count, width and type on
        // every call.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_gantt_calendar, null);
        }
        GanttCalendarView gridView = (GanttCalendarView) itemView.findViewById(R.id.layout_calendar);
        gridView.setRange(startTime, endTime);
        gridView.setXAxis(days, dayWidth);
        gridView.setType(type);
        return itemView;
    }

    private View bindGrid(View itemView) {
        ViewHolder vh;
        // A reused view without a ViewHolder tag is not used; a new grid layout is inflated
        // instead.
        if (itemView != null && itemView.getTag() != null) {
            vh = (ViewHolder) itemView.getTag();
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_gantt_grid, null);
            //画竖线
            GanttGridView gridView = (GanttGridView) itemView.findViewById(R.id.layout_grid);
            //画横线
            LinearLayout barParent = (LinearLayout) itemView.findViewById(R.id.layout_bar_parent);
            vh = new ViewHolder();
            // The holder keys views by their own ids, so findView with R.id.layout_grid and
            // R.id.layout_bar_parent returns these same two views.
            vh.putView(gridView);
            vh.putView(barParent);
            itemView.setTag(vh);
        }


        GanttGridView gridView = (GanttGridView) vh.findView(R.id.layout_grid);
        gridView.setRange(startTime, endTime);
        gridView.setDays(days);
        gridView.setDayWidth(dayWidth);
        gridView.setType(type);

        LinearLayout barParent = (LinearLayout) vh.findView(R.id.layout_bar_parent);
        // Bars are rebuilt on every bind, one per task in list order, so a reused cell never keeps
        // bars from an earlier task list.
        barParent.removeAllViews();
        // All bars share this one LayoutParams: full width, rowHeight tall, with barMargin above
        // each.
        LinearLayout.LayoutParams barlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        barlp.topMargin = barMargin;
        for (int i = 0; i < tasks.size(); i++) {
            TaskDetail task = tasks.get(i);
            final GanttBarView bar = new GanttBarView(context);
            bar.setMinimumHeight(rowHeight);
            bar.setRange(startTime, endTime);
            bar.setDimen(dayWidth, rowHeight);
            bar.setTask(task);
            bar.setOnClickBarListener(new GanttBarView.OnClickBarListener() {
                @Override
                public void onBarClick(TaskDetail task, float touchRawX, float touchRawY) {
                    showTaskPopup(bar, task, touchRawX, touchRawY);
                }
            });
            barParent.addView(bar, barlp);
        }
        // Each bind fades the bar column in from transparent over 700 ms.
        ObjectAnimator.ofFloat(barParent, "alpha", 0.0f, 1f).setDuration(700).start();
        return itemView;
    }

    private void showTaskPopup(View view, final TaskDetail task, float touchRawX, float touchRawY) {
        final BubblePopupWindow popupWindow = new BubblePopupWindow(context);
        popupWindow.inflateContent(R.layout.popup_gantt_task);
        popupWindow.setWidth(Utils.dpToPx(240));
        View v = popupWindow.getContentView();
        Log.i(TAG, "Y: " + view.getTop() + " popHeight" + popupWindow.getContentHeight());
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        Log.i(TAG, "windowX: " + xy[0] + " windowY : " + xy[1]);
        int minDistance = (int) BubbleRelativeLayout.MIN_LEG_DISTANCE;
        // 触点右侧剩余宽度不足时，把气泡箭头向右偏移
        int rightSpace = (int) (context.getResources().getDisplayMetrics().widthPixels - (xy[0] + touchRawX));
        // paddingH is the horizontal offset of the bubble's leg. It is minDistance when the space
        // right of the touch is at least maxLegOffset, and otherwise minDistance plus the
        // shortfall. With a popup 720 px wide and 480 px left to the right, minDistance cancels
        // out and paddingH = 720 - 480 = 240.
        int maxLegOffset = popupWindow.getWidth() - minDistance;
        int paddingH = rightSpace < maxLegOffset ? minDistance + (maxLegOffset - rightSpace) : minDistance;
        int statusBarHeight = Utils.getStatusBarHeight(context);
        int actionBarHeight = (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        // If the space above the bar, less the status bar and action bar, is smaller than the
        // popup's content height, the popup opens below the anchor; otherwise it opens above.
        if (xy[1] - actionBarHeight - statusBarHeight < popupWindow.getContentHeight()) {
            popupWindow.showAtAnchor(view, Gravity.BOTTOM,
                    paddingH, (int) touchRawX, 0);
        } else {
            popupWindow.showAtAnchor(view, Gravity.TOP,
                    paddingH, (int) touchRawX, 0);
        }

        TextView title = (TextView) v.findViewById(R.id.tv_task_name);
        TextView start = (TextView) v.findViewById(R.id.tv_start_time);
        TextView end = (TextView) v.findViewById(R.id.tv_end_time);

        // Any status other than "0" shows the title grey and struck through. Status "0" uses the
        // darker color and sets the paint flags to anti-aliasing only.
        if (!TextUtils.equals(task.status, "0")) {
            title.setTextColor(context.getResources().getColor(R.color.color_999999));
            TextPaint paint = title.getPaint();
            paint.setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
        } else {
            title.setTextColor(context.getResources().getColor(R.color.color_333333));
            TextPaint paint = title.getPaint();
            paint.setFlags(TextPaint.ANTI_ALIAS_FLAG);
        }
        title.setText(task.title);
        // A missing start or due date shows "--" instead of a formatted date.
        String startTime = TextUtils.isEmpty(task.startDate) ? "--" : DateUtils.formatDate(task.startDate);
        String endTime = TextUtils.isEmpty(task.dueDate) ? "--" : DateUtils.formatDate(task.dueDate);
        start.setText(startTime);
        end.setText(endTime);

        // Tapping anywhere on the popup content opens the task detail by id and closes the popup.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectInvokeHelper.openTaskDetail(context, task.id);
                popupWindow.dismiss();
            }
        });
    }



    @Override
    public int getWidth(int column) {
        // Column -1 is the row-header column and gets width 0. The single body column spans the
        // whole timeline, days * dayWidth. Any other column throws.
        switch (column) {
            //横向列表头
            case -1:
                return 0;
            case 0:
                int width = dayWidth * days;
                Log.i(TAG, "getWidth: " + width);

                return width;
            default:
                throw new RuntimeException("wtf?");
        }
    }

    @Override
    public int getHeight(int row) {
        switch (row) {
            //纵向列表头
            case -1:
                return Utils.dpToPx(60);
            case 0:
                int dp = Utils.dpToPx(32);
                // The height fits every bar with its top margin, plus one margin below. At density
                // 3 with 5 tasks, rowHeight 120 and barMargin 60 give 180 * 5 + 60 = 960 px. The
                // result is raised to the display height less 32dp when that is larger, so a short
                // task list still fills the screen.
                int contentHeight = Math.round(rowHeight + barMargin) * CollectionUtils.sizeOf(tasks) + barMargin;
                int height = contentHeight;
                // context must be an Activity here; any other Context fails this cast.
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                Point outSize = new Point();
                display.getSize(outSize);

                int screenHeight = outSize.y - dp;
                if (screenHeight > height) {
                    height = screenHeight;
                }
                return height;
            default:
                throw new RuntimeException("wtf?");
        }
    }


    @Override
    public int getRowCount() {
        // One row and one column: the whole chart is a single body cell under the header row.
        return 1;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int row, int column) {
        int viewType = -1;
        if (row == -1 && column == 0) {
            viewType = 0;
        } else if (row == 0 && column == 0) {
            viewType = 1;
        }
        Log.i(TAG, "row: " + row + "  column: " + column + " getItemViewType: " + viewType);
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Two reusable types: 0 for the calendar header and 1 for the bar grid.
        return 2;
    }

    /**
     * Caches child views by view id so a reused grid cell skips repeated findViewById calls. Views
     * with the same id overwrite each other.
     */
    private class ViewHolder {
        private SparseArray<View> views = new SparseArray<>();

        public ViewHolder putView(View view) {
            int id = view.getId();
            views.put(id, view);
            return this;
        }

        public View findView(int id) {
            return views.get(id);
        }
    }
}
