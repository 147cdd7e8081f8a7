/*
 * Shows a calendar of a project's tasks whose data comes from the shared ProjectCalendarDataUtil
 * instance. The fragment asks that instance to fetch a day's data with the project id and the
 * board and principal filter strings from params. The instance is given this fragment as its
 * callback, and onResult hides the loading dialog and redraws the calendar view. A popup edits the
 * board and principal filters, whose pickers answer through onActivityResult, and its confirm
 * reloads with the new filters. Task changes for this project arriving over EventBus trigger a
 * refresh, and onDestroy releases the shared instance and unregisters.
 */
package com.pelvara.app.oa.projects.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.dialog.ProjectCalendarPop;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.app.oa.projects.utils.ProjectCalendarDataUtil;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.ProjectCalendarView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.TaskItemLayer;
import com.pelvara.design.widget.calendar.model.TaskModel;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

/**
 * 项目日历
 */

public class ProjectCalendarFragment extends BaseFragment
        implements ProjectCalendarView.OnGetDataListener,
                   ProjectCalendarView.OnRefreshDataListener,
                   ListLayer.OnItemClickListener,
                   Callback {

    @BindView(R.id.calendar_view)
    ProjectCalendarView mCalendarView;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.cover_layout)
    View coverLayout;

    /**
     * Read from the arguments in setupViews. When it is null, requests fall back to project id "0"
     * and empty filter strings, and actions that need params do nothing.
     */
    private ProjectCalendarParams params;

    /**
     * Created in setupViews, so showPopup relies on onCreateView having run.
     */
    private ProjectCalendarPop popup;

    private Activity activity;

    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the fragment stays subscribed for its
        // whole life, including while the view is cached.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the first inflated view, so listeners, the callback and the first load are set up
        // only once.
        if (rootView != null) {
            return rootView;
        }
        View view = inflater.inflate(R.layout.fragment_project_calendar, container, false);
        ButterKnife.bind(this, view);
        rootView = view;
        mCalendarView.setOnItemClickListener(this);
        mCalendarView.setOnRefreshDataListener(this);
        mCalendarView.setOnGetDataListener(this);
        mCalendarView.setDefaultImg(R.drawable.empty_task);
        mCalendarView.setDefaultDesc("暂无任务~");
        // This fragment becomes the callback of the shared ProjectCalendarDataUtil instance;
        // onDestroy releases that instance.
        ProjectCalendarDataUtil.getInstance().setCallback(this);
        mCalendarView.setOnEveryDayClickListener(new OnEveryDayClickListener() {
            @Override
            public void onEveryDayClick(CalendarInfo calendarInfo) {
                // Records the tapped date in ProjectCalendarDataUtil; the FAB reads it back
                // through getSelectedTimeMillis as the new task's time.
                ProjectCalendarDataUtil.getInstance().selectDate(calendarInfo.getYear(), calendarInfo.getMonth(), calendarInfo.getDay());
            }
        });
        setupViews();
        loadTodayData();
        return view;
    }

    private void setupViews() {
        // Read first because the FAB visibility below and loadTodayData both depend on params.
        params = (ProjectCalendarParams) getArguments().get("params");
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (isParamsMissing()) return;
                params.createTask(activity, ProjectCalendarDataUtil.getInstance().getSelectedTimeMillis());
            }
        });
        // Without params the FAB keeps its layout visibility. With params it shows only when the
        // project has a task board and the user's permission allows creating tasks.
        if (!isParamsMissing()) {
            fab.setVisibility(params.hasTaskBoard && ProjectUtils.hasCreateTaskPermission(params.userPermission)
                    ? View.VISIBLE : View.GONE);
        }
        popup = new ProjectCalendarPop(activity);
        popup.setListener(popListener);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result data or no params, the filters stay unchanged.
        if (data == null || isParamsMissing()) return;
        // The untyped list is stored into params as is.
        List sendbackModels = (List) data.getSerializableExtra("muti_select_data_key");
        if (sendbackModels == null) return;
        // 1: 选择任务看板, 2: 选择负责人
        if (requestCode == 1) {
            params.boardList = sendbackModels;
            popup.setBoard(params.buildBoard());
        } else if (requestCode == 2) {
            params.principalList = sendbackModels;
            popup.setPrincipal(params.buildPrincipalStr());
        }
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the main thread. Either type
     * refreshes only when the event's project id string equals this project's id; other types are
     * ignored.
     */
    public void onEventMainThread(OnTaskChangedEvent event) {
        if (isParamsMissing()) return;
        if(event != null) {
            if (event.type == 1) {
                if (TextUtils.equals(event.projectId, String.valueOf(params.projectId))) {
                    ProjectCalendarDataUtil.getInstance().refresh();
                }
            }else if(event.type == 2){
                if (params != null && event.projectId.equals(String.valueOf(params.projectId))) {
                    ProjectCalendarDataUtil.getInstance().refresh();
                }
            }
        }
    }

    /**
     * Instance field initializers run before onCreateView, so this listener already exists when
     * setupViews hands it to the popup.
     */
    private ProjectCalendarPop.OnPopSelectedClickListener popListener = new ProjectCalendarPop.OnPopSelectedClickListener() {
        @Override
        public void onConfirm() {
            // onResult is where the dialog shown here is hidden. The project id is not passed in
            // this call, unlike fetchCalendar.
            showLoading();
            ProjectCalendarDataUtil.getInstance().loadCalendar(isParamsMissing() ? "" : params.getBoardIdStr(),
                    isParamsMissing() ? "" : params.getPricinalIdStr());
        }

        @Override
        public void onReset() {
            if (isParamsMissing()) return;
            // Only params is reset; nothing is reloaded until the user confirms.
            params.reset();
        }

        @Override
        public void onBoardClick() {
            // Returns early when params is missing or StringUtils.isNotFastClick() is false; the
            // picker's result comes back through onActivityResult.
            if (isParamsMissing() || !StringUtils.isNotFastClick()) return;
            params.startSelectBoard(activity);
        }

        @Override
        public void onPrincipalClick() {
            if (isParamsMissing() || !StringUtils.isNotFastClick()) return;
            params.startSelectPricinal(activity);
        }
    };


    private void loadTodayData() {
        // Fetches for today's date and passes Calendar.MONTH as is, which is zero-based. Unlike
        // onRefreshData, this call shows no loading dialog.
        Calendar calendar = Calendar.getInstance();
        ProjectCalendarDataUtil.getInstance().
                fetchCalendar(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE),
                        isParamsMissing() ? "0" : String.valueOf(params.projectId),
                        isParamsMissing() ? "" : params.getBoardIdStr(),
                        isParamsMissing() ? "" : params.getPricinalIdStr());
    }

    @Override
    public void onRefreshData(int year, int month, int day) {
        // Called by the calendar view with the date to fetch. It uses the same fallbacks as
        // loadTodayData and shows the dialog that onResult dismisses.
        showLoading();
        ProjectCalendarDataUtil.getInstance().fetchCalendar(year, month, day,
                isParamsMissing() ? "0" : String.valueOf(params.projectId),
                isParamsMissing() ? "" : params.getBoardIdStr(),
                isParamsMissing() ? "" : params.getPricinalIdStr());
    }

    @Override
    public void onItemClick(ListLayer l, int position, CalendarLayer v) {
        // The clicked layer is cast to TaskItemLayer, so items in this list must be task layers; a
        // null task model opens nothing.
        if (!StringUtils.isNotFastClick()) return;
        TaskModel taskModel = ((TaskItemLayer) v).getData();
        if (taskModel != null) {
            ProjectInvokeHelper.openTaskDetail(activity, taskModel.id);
        }
    }

    @Override
    public List<TaskModel> getTasks(int year, int month, int day) {
        // Answers the calendar view's data requests for a day straight from
        // ProjectCalendarDataUtil.
        return ProjectCalendarDataUtil.getInstance().getTasks(year, month, day);
    }

    @Override
    public void onResult(Object result) {
        // The result object is not used; this only hides the dialog and redraws the calendar view.
        hideLoading();
        mCalendarView.refreshUI();
    }

    @Override
    public void onDestroy() {
        // Releases the shared ProjectCalendarDataUtil instance that this fragment made its
        // callback in onCreateView.
        ProjectCalendarDataUtil.getInstance().release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private boolean isParamsMissing() {
        return params == null;
    }

    private void showLoading() {
        if (activity instanceof BaseActivity) ((BaseActivity) activity).showDialog();
    }

    private void hideLoading() {
        if (activity instanceof BaseActivity) ((BaseActivity) activity).dismissDialog();
    }

    public void showPopup(View anchorView) {
        // The cover shown here is hidden again by the dismiss listener set in setupViews.
        popup.showAsDropDown(anchorView);
        coverLayout.setVisibility(View.VISIBLE);
    }
}
