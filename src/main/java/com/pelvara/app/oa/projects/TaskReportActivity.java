/*
 * Shows the signed-in user's task statistics for one week or one month: counts of completed,
 * delayed and created tasks, plus a list of the tasks in the chosen group. The title selector
 * switches between week and month ranges, and the up and down selectors step through periods. Each
 * change resets or moves the shared year, month and week fields, refreshes the labels and whether
 * the down arrow can be used, then calls loadStatistics. loadStatistics sends the range type and a
 * date to project/task/statement, refills the three cached task lists and shows the one matching
 * selectedTab. Tab clicks only swap lists, and a task-changed event of type 1 triggers a reload.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.TaskAdapter;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskReportActivity extends BaseActivity{

    @BindView(R.id.pull_refresh_list)
    RecyclerView recycleView;

    @BindView(R.id.cover_layout)
    View mCoverView;

    @BindView(R.id.completeLayout)
    RelativeLayout completeLayout;
    @BindView(R.id.createLayout)
    RelativeLayout createLayout;
    @BindView(R.id.delayLayout)
    RelativeLayout delayLayout;

    @BindView(R.id.complete)
    TextView complete;
    @BindView(R.id.create)
    TextView create;
    @BindView(R.id.delay)
    TextView delay;

    @BindView(R.id.completeTask)
    TextView completeTask;
    @BindView(R.id.createTask)
    TextView createTask;
    @BindView(R.id.delayTask)
    TextView delayTask;

    @BindView(R.id.completeArrow)
    ImageView completeArrow;
    @BindView(R.id.delayArrow)
    ImageView delayArrow;
    @BindView(R.id.createArrow)
    ImageView createArrow;

    @BindView(R.id.upSelector)
    TextView upSelector;
    @BindView(R.id.downSelector)
    TextView downSelector;
    @BindView(R.id.weekOrmouth)
    TextView weekOrmouth;
    @BindView(R.id.yearTxt)
    TextView yearTxt;

    /**
     * Built over tasks in setupRecyclerView and wrapped in a header/footer adapter before being
     * set on the list.
     */
    private TaskAdapter adapter;
    /**
     * Rows now on screen. showTasks clears and refills this same list object instead of replacing
     * it, since this is the object handed to the adapter.
     */
    private List<TaskListItem> tasks = new ArrayList<>();
    //指定显示的年份
    private int year;
    //指定显示的年份的月份 1-12
    private int month = 1;
    //指定显示年份的第几周
    private int week = 1;
    //当前选中的是已完成、已延期还是新建的任务
    private int selectedTab = 2;
    //按周还是按月显示
    private int rangeType = WEEK;
    /**
     * Custom toolbar title; null until onCreate looks it up, and setTitle checks it to choose
     * where text goes.
     */
    private TextView titleView;

    /**
     * Range values serve both as category ids in the title selector and, unchanged, as the type
     * request parameter (7 or 30).
     */
    public static final int WEEK = 7;
    public static final int MOUTH = 30;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, TaskReportActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_task_report_layout);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives task-change
        // events only while the activity exists.
        EventBus.getDefault().register(this);
        // Adapter and empty-view texts are set up before any data arrives; the loadStatistics call
        // at the end of onCreate fills them.
        setupRecyclerView();

        initToolbar();
        titleView = (TextView) findViewById(R.id.custom_title);
        titleView.setVisibility(View.VISIBLE);
        // The selector's initially selected name becomes the title; its listener runs when the
        // user picks a range.
        setTitle(new CategorySelector(this,
                titleView,
                buildCategories(),
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int type, String name) {
                        // Picking the range already shown does nothing, so the current period is
                        // not reset and no request is sent.
                        if (rangeType == type) {
                            return;
                        }
                        rangeType = type;
                        if(rangeType==TaskReportActivity.WEEK){
                            upSelector.setText(getString(R.string.task_report_upweek));
                            downSelector.setText(getString(R.string.task_report_downweek));
                            // Switching range jumps back to the period containing today, which
                            // also rebuilds the labels and recomputes the down arrow.
                            resetToCurrentWeek();
                        }else{
                            upSelector.setText(getString(R.string.task_report_upmouth));
                            downSelector.setText(getString(R.string.task_report_downmouth));
                            resetToCurrentMonth();
                        }
                        setTitle(name);
                        loadStatistics();
                    }
                }
        ).getSelectedName());

        // Listeners are attached before resetToCurrentWeek, because updateDownSelector inside it
        // may remove the down arrow's listener when the next week has not started; attaching
        // afterwards would undo that.
        completeLayout.setOnClickListener(clickListener);
        delayLayout.setOnClickListener(clickListener);
        createLayout.setOnClickListener(clickListener);
        upSelector.setOnClickListener(clickListener);
        downSelector.setOnClickListener(clickListener);

        resetToCurrentWeek();
        // selectedTab starts at 2, which equals DELAY, so the delayed tab is highlighted first.
        setSelectedTab(selectedTab);
        loadStatistics();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Calls made before onCreate assigns titleView go to the normal activity title; afterwards
        // the activity title is blanked and the text is put in the custom view.
        if (titleView != null) {
            super.setTitle("");
            titleView.setText(title);
            showView(titleView);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private List<CategorySelector.CategoryItem> buildCategories() {
        // The string array needs at least two entries: the first names the week range, the second
        // the month range.
        String[] typeNames = getResources().getStringArray(R.array.categories_task_report);
        List<CategorySelector.CategoryItem> items = new ArrayList<>();
        items.add(new CategorySelector.CategoryItem(WEEK, typeNames[0]));
        items.add(new CategorySelector.CategoryItem(MOUTH, typeNames[1]));
        return items;
    }

    public void onEventMainThread(OnTaskChangedEvent event) {
        if (event == null) {
            return;
        }
        // Only events whose type is 1 reload the statistics; null events and other types are
        // ignored.
        if (event.type == 1) {
            loadStatistics();
        }
    }

    //数据显示周/月的左右箭头 ，右箭头是否可点击返回true false
    private boolean updateDownSelector(){
        // The next period is reachable only if it has already begun, meaning its start time is at
        // or before now.
        boolean enable = false;
        if(rangeType==WEEK){//周的选择
            // Within the year the next week is week+1; at the last label it is week 1 of the
            // following year.
            if(week<weekLabels.size()){
                long firstDayTime = getFirstDayOfWeekDate(year,week+1);
                if(firstDayTime<= System.currentTimeMillis()){
                    enable = true;
                }
            }else{
                long firstDayTime = getFirstDayOfWeekDate(year+1,1);
                if(firstDayTime<= System.currentTimeMillis()){
                    enable = true;
                }
            }
        }else{//月的选择
            int monthNum = month;
            // December wraps to January of the next year, mirroring the week case.
            if(monthNum<12){
                long startMonthTime = getMonthStartTime(year,monthNum+1);
                if(startMonthTime<= System.currentTimeMillis()){
                    enable = true;
                }
            }else{
                long startMonthTime = getMonthStartTime(year+1,1);
                if(startMonthTime<=System.currentTimeMillis()){
                    enable = true;
                }
            }
        }

        // Disabling removes the click listener and focus as well as greying the text, so a tap
        // cannot step into a future period; enabling reattaches the shared clickListener.
        if(!enable){
            downSelector.setTextColor(getResources().getColor(R.color.task_home_txt_color_lightgray));
            downSelector.setOnClickListener(null);
            downSelector.setBackgroundColor(getResources().getColor(R.color.color_white));
            downSelector.setFocusableInTouchMode(false);
            downSelector.setFocusable(false);
            return false;
        }else{
            downSelector.setTextColor(getResources().getColor(R.color.crm_color_yellow_gct));
            downSelector.setOnClickListener(clickListener);
            downSelector.setBackgroundResource(R.drawable.list_item_selector);
            downSelector.setFocusable(true);
            return true;
        }
    }

    private void previousWeek() {
        // Stepping back from week 1 crosses into the previous year. year is decremented before
        // buildWeekList because that method reads the field, and week becomes the last index of
        // the rebuilt list.
        if (week > 1) {
            week--;
            yearTxt.setText(year + "年第" + week + "周");
            weekOrmouth.setText(weekLabels.get(week-1));
        } else {
            year--;
            weekLabels = buildWeekList();
            week = weekLabels.size();
            yearTxt.setText(year + "年第" + week + "周");
            weekOrmouth.setText(weekLabels.get(week-1));
        }
    }

    private void nextWeek() {
        // At the last label the year advances and the labels are rebuilt for it before week 1's
        // label is read.
        if(week<weekLabels.size()){
            week ++;
        }else{
            year++;
            week = 1;
            weekLabels = buildWeekList();
        }
        yearTxt.setText(year + "年第" + week + "周");
        weekOrmouth.setText(weekLabels.get(week-1));
    }

    private void previousMonth() {
        // From January the step wraps to December of the previous year.
        if (month > 1) {
            month--;
        } else {
            year--;
            month = 12;
        }
        // Months below 10 get a leading zero here, so month 3 gives year+"年03月"; nextMonth and
        // resetToCurrentMonth write the number without padding.
        String dateStr = "";
        if(month>9){
            dateStr = year + "年" + month + "月" ;
        }else{
            dateStr = year + "年0" + month + "月";
        }
        yearTxt.setText(dateStr);
        // getMonthEndTime takes no arguments and reads the year and month fields, so it must run
        // after they are updated.
        weekOrmouth.setText(DateUtils.formatWithPattern(getMonthStartTime(year,month),"MM月dd日") + "~" + DateUtils.formatWithPattern(getMonthEndTime(),"MM月dd日"));
    }

    private void nextMonth() {
        if (month < 12) {
            month++;
        } else {
            year++;
            month = 1;
        }
        yearTxt.setText(year + "年" + month + "月");
        weekOrmouth.setText(DateUtils.formatWithPattern(getMonthStartTime(year,month),"MM月dd日") + "~" + DateUtils.formatWithPattern(getMonthEndTime(),"MM月dd日"));
    }

    private void resetToCurrentMonth() {
        // Year and month come from formatting the current time and converting the text with
        // StringUtils.toInt.
        year = StringUtils.toInt(DateUtils.formatWithPattern(System.currentTimeMillis(), "yyyy"));
        month = StringUtils.toInt(DateUtils.formatWithPattern(System.currentTimeMillis(), "MM"));

        yearTxt.setText(year + "年" + month + "月");
        weekOrmouth.setText(DateUtils.formatWithPattern(getMonthStartTime(year,month),"MM月dd日") + "~" + DateUtils.formatWithPattern(getMonthEndTime(),"MM月dd日"));

        // Runs last because it reads the new year and month. Next month's first day is after now,
        // so the down arrow ends up disabled.
        updateDownSelector();
    }

    private void resetToCurrentWeek() {
        // year must be set before findCurrentWeek and buildWeekList, both of which read the field.
        year = StringUtils.toInt(DateUtils.formatWithPattern(System.currentTimeMillis(), "yyyy"));
        month = StringUtils.toInt(DateUtils.formatWithPattern(System.currentTimeMillis(), "MM"));
        week = findCurrentWeek();
        weekLabels = buildWeekList();

        yearTxt.setText(year + "年第" + week + "周");
        weekOrmouth.setText(weekLabels.get(week-1));

        updateDownSelector();
    }

    /**
     * One "M月dd日~M月dd日" label per week of year; week n sits at index n-1, and the list must be
     * rebuilt whenever year changes.
     */
    private List<String> weekLabels = null;
    private List<String> buildWeekList() {
        List<String> labels = new ArrayList<>();
        // Week 53 is kept only if getFirstDayOfWeek returns non-empty text. 53*7 = 371 days after
        // 1 January always lands in the next January, so getFirstDayOfWeekDate returns 0 for it
        // and the list stops at 52 entries.
        for (int i = 1; i <= 53; i++) {
            // 第53周不存在时停止
            if (i == 53 && "".equals(getFirstDayOfWeek(year, i))) {
                break;
            }
            labels.add(getFirstDayOfWeek(year, i) + "~" + getLastDayOfWeek(year, i));
        }
        return labels;
    }

    private int findCurrentWeek() {
        // Stays 1 when no week's span contains now, as on 1 January, which always falls before
        // week 1's Monday (that Monday lies between 2 and 8 January).
        int index = 1;
        for (int i = 1; i <= 53; i++) {
            if (i == 53 && "".equals(getFirstDayOfWeek(year, i))) {
                break;
            }
            long currentTime = System.currentTimeMillis();
            // Both bounds carry the current time of day rather than midnight, because the helper
            // calendars start from now and change only their date fields.
            if(currentTime>=getFirstDayOfWeekDate(year, i) && currentTime<=getLastDayOfWeekDate(year, i)){
                index = i;
            }
        }
        return index;
    }

    /**
     * Starts from now, so the result is the 1st of the month at the current time of day; month is
     * 1-12 and converted to Calendar's 0-based value.
     */
    private long getMonthStartTime(int year,int month){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH,month-1);
        cal.set(Calendar.DAY_OF_MONTH,cal.getMinimum(Calendar.DAY_OF_MONTH));

        return cal.getTime().getTime();
    }

    private long getMonthEndTime(){
        Calendar cal = Calendar.getInstance();
        // Day is set to 1 before year and month so the date resolves inside the target month;
        // getActualMaximum then gives its last day, such as 29 for month 2 of a leap year or 30
        // for month 4.
        cal.set(Calendar.DAY_OF_MONTH,1);
        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH,month-1);
        cal.set(Calendar.DAY_OF_MONTH,cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        return cal.getTime().getTime();
    }

    /**
     * Tab ids: selectedTab holds one of them, and addTasks uses them to pick the target list.
     */
    private static final int COMPLETE = 1;
    private static final int DELAY = 2;
    private static final int CREATE = 3;

    /**
     * One cached list per tab, refilled on every response so tab clicks can switch rows without a
     * new request.
     */
    private List<TaskListItem> completedTasks = new ArrayList<>();
    private List<TaskListItem> delayedTasks = new ArrayList<>();
    private List<TaskListItem> createdTasks = new ArrayList<>();

    private View.OnClickListener clickListener = new OnSingleClickListener(){
        @Override
        public void onSingleClick(View view) {
            // Tab clicks only change highlighting and show cached rows; arrow clicks move the
            // period, recompute the down arrow and reload.
            if(view==completeLayout){
                selectedTab = COMPLETE;
                setSelectedTab(selectedTab);
                showTasks(completedTasks);
            }else if(view==delayLayout){
                selectedTab = DELAY;
                setSelectedTab(selectedTab);
                showTasks(delayedTasks);
            }else if(view==createLayout){
                selectedTab = CREATE;
                setSelectedTab(selectedTab);
                showTasks(createdTasks);
            }else if(view==upSelector){
                if(rangeType==WEEK){
                    //上一周
                    previousWeek();
                }else{
                    //上一月
                    previousMonth();
                }
                updateDownSelector();
                loadStatistics();
            }else if(view==downSelector){
                //最右边是否不可点击的限制在updateDownSelector中设置，进入此方法已经是可点击的情况
                if(rangeType==WEEK){
                    //下一周
                    nextWeek();
                }else{
                    //下一月
                    nextMonth();
                }
                updateDownSelector();
                loadStatistics();
            }
        }
    };

    /**
     * The empty view's image and texts are filled once here; showTasks only toggles its
     * visibility.
     */
    private void setupRecyclerView(){
        adapter = new TaskAdapter(this,tasks);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        showEmptyView();
    }

    private void showTasks(List<TaskListItem> taskList) {
        tasks.clear();
        tasks.addAll(taskList);
        adapter.notifyDataSetChanged();
        // The empty view shows exactly when the chosen list has no rows.
        findViewById(R.id.empty_view).setVisibility(tasks.size() == 0 ? View.VISIBLE : View.GONE);
    }

    protected void showEmptyView() {
        ((ImageView)findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_task);
        ((TextView)findViewById(R.id.tv_empty_title)).setText("暂无任务");
        ((TextView)findViewById(R.id.tv_empty_hint)).setText("这里还没有内容哦");
    }

    private void setSelectedTab(int tab) {
        // The chosen tab's count and label turn white and its arrow appears; the other two tabs
        // take the task colour and hide their arrows.
        complete.setTextColor(getResources().getColor(tab == COMPLETE ? R.color.color_white : R.color.crm_color_task_gct));
        completeTask.setTextColor(getResources().getColor(tab == COMPLETE ? R.color.color_white : R.color.crm_color_task_gct));
        completeArrow.setVisibility(tab == COMPLETE ? View.VISIBLE : View.GONE);

        delay.setTextColor(getResources().getColor(tab == DELAY ? R.color.color_white : R.color.crm_color_task_gct));
        delayTask.setTextColor(getResources().getColor(tab == DELAY ? R.color.color_white : R.color.crm_color_task_gct));
        delayArrow.setVisibility(tab == DELAY ? View.VISIBLE : View.GONE);

        create.setTextColor(getResources().getColor(tab == CREATE ? R.color.color_white : R.color.crm_color_task_gct));
        createTask.setTextColor(getResources().getColor(tab == CREATE ? R.color.color_white : R.color.crm_color_task_gct));
        createArrow.setVisibility(tab == CREATE ? View.VISIBLE : View.GONE);
    }

    private void loadStatistics() {
        // The progress dialog is dismissed first thing in the callback, whatever the response.
        showDialog();
        Map<String,String> params = new HashMap<>();
        params.put("id",Account.getInstance().getUserId());
        params.put("type", String.valueOf(rangeType));
        String timeParam = "";
        if(rangeType==WEEK){
            // For a week the date is the Sunday ending it, in epoch milliseconds at the current
            // time of day. For a month it is the 1st at local midnight, parsed from
            // year+"/"+month+"/1" with pattern yyyy/M/d. If parsing fails, an empty string is
            // sent.
            timeParam = String.valueOf(getLastDayOfWeekDate(year,week));
        }else{
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/M/d");
                timeParam = String.valueOf(simpleDateFormat.parse(year+"/"+month+"/1").getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        params.put("date",timeParam);
        PelvaraRestClient.get(this, "project/task/statement", params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String status, JSONObject response, JSONArray data, String msg) {
                dismissDialog();
                // A null response leaves counts and lists unchanged. Otherwise all three lists are
                // cleared before refilling so rows from the previous period do not linger; any
                // selectedTab other than COMPLETE or DELAY shows the created list.
                if(response!=null){
                    completeTask.setText(JSONUtils.getString(response,"completed"));
                    delayTask.setText(JSONUtils.getString(response,"delayed"));
                    createTask.setText(JSONUtils.getString(response,"created"));

                    JSONArray delayedArray = JSONUtils.getJSONArray(response,"delayedTasks");
                    JSONArray completedArray = JSONUtils.getJSONArray(response,"completedTasks");
                    JSONArray createdArray = JSONUtils.getJSONArray(response,"createdTasks");

                    completedTasks.clear();
                    delayedTasks.clear();
                    createdTasks.clear();

                    addTasks(completedArray,COMPLETE);
                    addTasks(delayedArray, DELAY);
                    addTasks(createdArray,CREATE);
                    if(selectedTab==COMPLETE){
                        showTasks(completedTasks);
                    }else if(selectedTab==DELAY){
                        showTasks(delayedTasks);
                    }else{
                        showTasks(createdTasks);
                    }
                }
            }
        });
    }

    private void addTasks(JSONArray tasksArray,int type){
        // A malformed element is logged and skipped, and the remaining elements are still added.
        for (int i = 0; i < tasksArray.length(); i++) {
            try {
                if(type==COMPLETE){
                    completedTasks.add(parseTask(tasksArray.getJSONObject(i)));
                }else if(type==DELAY){
                    delayedTasks.add(parseTask(tasksArray.getJSONObject(i)));
                }else if(type==CREATE){
                    createdTasks.add(parseTask(tasksArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private TaskListItem parseTask(final JSONObject jsonObject) {
        TaskListItem taskListItem = new TaskListItem();

        taskListItem.id = JSONUtils.getLong(jsonObject,"id");
        taskListItem.title = JSONUtils.getString(jsonObject,"title");
        taskListItem.dueDate = JSONUtils.getLong(jsonObject,"dueDate");
        taskListItem.status = JSONUtils.getLong(jsonObject,"status");
        taskListItem.priority = JSONUtils.getLong(jsonObject,"priority");
        taskListItem.fileAmount = JSONUtils.getLong(jsonObject,"fileAmount");
        taskListItem.childTask = JSONUtils.getLong(jsonObject,"childTask");
        taskListItem.completedChildTask = JSONUtils.getLong(jsonObject,"completedChildTask");
        // project is built only when the object has a project key; its title is read through
        // JSONUtils with the path-style key "project/title".
        if(jsonObject.has("project")){
            taskListItem.project = new TaskListItem.ProjectTitle();
            taskListItem.project.title = JSONUtils.getString(jsonObject,"project/title");
        }
        taskListItem.userPermission = JSONUtils.getLong(jsonObject,"userPermission");
        return taskListItem;
    }

    /**
     * 一年中的第week周的第一天
     */
    public long getFirstDayOfWeekDate(int year, int week) {
        // Counts week*7 days from 1 January of year, at the current time of day, then moves to the
        // Monday of that Monday-based week. Week 1 is therefore the week containing 8 January, and
        // week n the week containing 1 January plus 7n days.
        Calendar c = new GregorianCalendar();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DATE, 1);

        Calendar cal = (GregorianCalendar) c.clone();
        cal.add(Calendar.DATE, week * 7);
        // When the date reached for week 53 is not in December, 0 is returned; callers treat 0,
        // shown as an empty string, as "no such week".
        if (week == 53 && !"12".equals(new SimpleDateFormat("M").format(cal.getTime()))) {
            return 0;
        }
        Date date1 = getFirstDayOfWeek(cal.getTime());

        return date1.getTime();
    }

    /**
     * 一年中的第week周的第一天
     */
    public String getFirstDayOfWeek(int year, int week) {
        // Maps the 0 marker to an empty string; otherwise formats with pattern M月dd日, month
        // unpadded and day padded to two digits.
        long timeLong = getFirstDayOfWeekDate(year, week);
        if (timeLong == 0) {
            return "";
        }
        return DateUtils.formatWithPattern(timeLong, "M月dd日");
    }

    /**
     * 一年中的第week周的最后一天
     */
    public long getLastDayOfWeekDate(int year, int week) {
        // Same start as getFirstDayOfWeekDate but moves to the Sunday, with no week-53 check, so
        // week 53 yields a date in the next January.
        Calendar c = new GregorianCalendar();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DATE, 1);

        Calendar cal = (GregorianCalendar) c.clone();
        cal.add(Calendar.DATE, week * 7);
        Date date1 = getLastDayOfWeek(cal.getTime());
        return date1.getTime();
    }

    /**
     * 一年中的第week周的最后一天
     */
    public String getLastDayOfWeek(int year, int week) {
        long lastTime = getLastDayOfWeekDate(year, week);
        return DateUtils.formatWithPattern(lastTime, "M月dd日");
    }

    /**
     * 获取星期一
     */
    public Date getFirstDayOfWeek(Date date) {
        Calendar c = new GregorianCalendar();
        // Monday as first day of week makes the DAY_OF_WEEK change resolve within the
        // Monday-to-Sunday week containing date.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        c.setTime(date);

        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek()); // Monday
        return c.getTime();
    }

    /**
     * 获取周日
     */
    public Date getLastDayOfWeek(Date date) {
        Calendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        c.setTime(date);
        // MONDAY (2) plus 6 gives 8, past SATURDAY (7); the lenient calendar resolves it to the
        // Sunday after that Monday, closing the same week.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() + 6); // Sunday
        return c.getTime();
    }



}
