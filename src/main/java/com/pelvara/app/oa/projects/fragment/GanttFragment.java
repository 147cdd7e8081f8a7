/*
 * Shows a project's tasks on a Gantt chart table fed by two independent requests. One request
 * fetches the project's earliest and latest dates, and the other fetches the task boards, whose
 * dated tasks are flattened into one list. Each response stores its result and sets its own loaded
 * flag, and refreshChart draws only once both flags are true, then scrolls so today sits near the
 * middle of the screen. setScale changes the adapter's time unit and redraws, and an
 * OnTaskChangedEvent repeats both requests. The view is inflated once and cached, so later
 * onCreateView calls reuse it without loading again.
 */
package com.pelvara.app.oa.projects.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.GanttTableAdapter;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.app.oa.projects.model.ProjectTimeModel;
import com.pelvara.app.oa.projects.model.TaskBoardModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.table.TableFixHeaders;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目甘特图
 */
public class GanttFragment extends BaseFragment {

    @BindView(R.id.gantt_chart)
    TableFixHeaders ganttChart;
    @BindView(R.id.empty_view)
    View emptyView;

    /**
     * Captured in onAttach and used for the adapter, toasts and the loading dialog; the host must
     * be an Activity or the cast there fails.
     */
    private Activity activity;
    private ProjectCalendarParams params;
    private GanttTableAdapter adapter;
    /**
     * Date range from the gantt request, with zero bounds filled by fillDefaultDates; it stays
     * null until that request succeeds.
     */
    private ProjectTimeModel timeModel;
    /**
     * The same list instance is handed to the adapter in initViews and is cleared and refilled in
     * place, never replaced.
     */
    private List<TaskDetail> taskDetails = new ArrayList<>();
    /**
     * Both flags gate refreshChart and are set only on success, never reset. After the first
     * complete load, each later response redraws on its own.
     */
    private boolean timeLoaded = false;
    private boolean tasksLoaded = false;
    /**
     * Unit of one chart cell: scrollToToday divides the day offset by 1, 7 or 30 for values 0, 1
     * and 2.
     */
    private int scaleType;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view keeps binding, EventBus registration and the first load to the
        // first inflation; EventBus rejects registering the same subscriber twice.
        if (rootView != null) return rootView;
        View view = inflater.inflate(R.layout.fragment_project_gantt, container, false);
        ButterKnife.bind(this, view);
        rootView = view;
        EventBus.getDefault().register(this);
        // getArguments() must be non-null. A missing "params" entry leaves params null, and
        // loadData then sends no request.
        params = (ProjectCalendarParams) getArguments().getSerializable("params");
        initViews();
        loadData();
        return view;
    }

    private void initViews() {
        // The adapter starts with a 0 to 0 range; loadTimeRange replaces it through setRange once
        // dates arrive.
        adapter = new GanttTableAdapter(activity, 0L, 0L, taskDetails);
        ganttChart.setAdapter(adapter);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_task);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无数据");
        emptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);
    }

    private void loadData() {
        if (params != null) {
            loadTimeRange(params.projectId);
            loadTaskBoards(params.projectId);
        }
    }

    /**
     * Relies on onCreateView having run, since adapter is created in initViews. The range is
     * applied again after the type changes, but only if the dates have already arrived.
     */
    public void setScale(int type) {
        scaleType = type;
        adapter.setType(scaleType);
        if (timeModel != null) {
            adapter.setRange(timeModel.earliestDate, timeModel.latestDate);
        }
        refreshChart();
    }

    private void loadTimeRange(long projectId) {
        // No loading dialog is shown for this request; only loadTaskBoards shows one.
        PelvaraRestClient.getRequest("project/projects/tasks/gantt")
                .addParam("project_id", String.valueOf(projectId)).setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectTimeModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectTimeModel> response) {
                        timeModel = response.data;
                        // A response without data still yields a model, so fillDefaultDates can
                        // give the chart a range.
                        if (timeModel == null) timeModel = new ProjectTimeModel();
                        fillDefaultDates(timeModel);
                        adapter.setRange(timeModel.earliestDate, timeModel.latestDate);
                        timeLoaded = true;
                        refreshChart();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A zero bound counts as missing. If both are missing, the range becomes now minus and plus
     * 180 days; if one is missing, it is set 180 days from the other. 180L keeps the product in
     * long: 180 × 24 × 60 × 60 × 1000 = 15,552,000,000 ms, beyond int's range. Example: latestDate
     * T with earliestDate 0 gives earliestDate = T − 15,552,000,000.
     */
    private void fillDefaultDates(ProjectTimeModel timeModel) {
        if (timeModel.earliestDate == 0 && timeModel.latestDate == 0) {
            //设置默认的时间轴开始，结束日期
            timeModel.earliestDate = System.currentTimeMillis() - 180L * 24 * 60 * 60 * 1000;
            timeModel.latestDate = System.currentTimeMillis() + 180L * 24 * 60 * 60 * 1000;
        } else if (timeModel.earliestDate == 0) {
            timeModel.earliestDate = timeModel.latestDate - 180L * 24 * 60 * 60 * 1000;
        } else if (timeModel.latestDate == 0) {
            timeModel.latestDate = timeModel.earliestDate + 180L * 24 * 60 * 60 * 1000;
        }
    }

    private void loadTaskBoards(long projectId) {
        // The success and error paths both dismiss the dialog shown here.
        showLoading();
        PelvaraRestClient.getRequest(ProjectNetHelper.getTasksUrl(projectId)).enqueue(new WbgResponseCallback<WbgResponse<ArrayList<TaskBoardModel>>>() {
            @Override
            public void onSuccess(WbgResponse<ArrayList<TaskBoardModel>> response) {
                hideLoading();
                taskDetails.clear();
                // Null or empty board data leaves the list empty, which refreshChart shows as the
                // empty view.
                taskDetails.addAll(collectTasks(response.data));
                tasksLoaded = true;
                refreshChart();
            }

            @Override
            public void onError(String code, String msg) {
                hideLoading();
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 从每个任务看板中取出所有有时间的任务
     */
    private List<TaskDetail> collectTasks(List<TaskBoardModel> taskBoards) {
        // Keeps a task if it has a start date or a due date. Boards that are null or have no tasks
        // add nothing.
        List<TaskDetail> allTasks = new ArrayList<>();
        if (!CollectionUtils.isNullOrEmptyList(taskBoards)) {
            for (TaskBoardModel taskBoardModel : taskBoards) {
                List<TaskDetail> taskDetails = taskBoardModel.getData();
                if (!CollectionUtils.isNullOrEmptyList(taskDetails)) {
                    for (TaskDetail details : taskDetails) {
                        if (!TextUtils.isEmpty(details.startDate) || !TextUtils.isEmpty(details.dueDate))
                            allTasks.add(details);
                    }
                }
            }
        }
        return allTasks;
    }

    /**
     * Does nothing until both requests have succeeded; if either one fails, its flag stays false
     * and the chart is never drawn.
     */
    private void refreshChart() {
        if (timeLoaded && tasksLoaded) {
            if (CollectionUtils.isNullOrEmptyList(taskDetails)) {
                ganttChart.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                ganttChart.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.refresh();
                scrollToToday();
            }
        }
    }

    /**
     * Scrolls only when now lies strictly inside the adapter's range. The fractional days since
     * the start are divided by the cell span and multiplied by cellWidth, then half the screen
     * width is subtracted so today is centred. Example: scale 0, 10 days in, cellWidth 100 and
     * screen 1080 give 1000 − 540 = 460. Any other scale leaves dx at 0.
     */
    private void scrollToToday() {
        long earliestTime = adapter.getStartTime();
        long latestTime = adapter.getEndTime();
        long today = System.currentTimeMillis();
        if (today > earliestTime && today < latestTime) {
            float days = (today - earliestTime) / 1000f / 60 / 60 / 24;
            float dx = 0;
            if (scaleType == 0) {
                dx = days * GanttTableAdapter.cellWidth - Utils.getScreenWidth() / 2;
            } else if (scaleType == 1) {
                dx = days / 7 * GanttTableAdapter.cellWidth - Utils.getScreenWidth() / 2;
            } else if (scaleType == 2) {
                dx = days / 30 * GanttTableAdapter.cellWidth - Utils.getScreenWidth() / 2;
            }
            ganttChart.scrollTo((int) dx, 0);
        }

    }

    private void showLoading() {
        if (activity instanceof BaseActivity) ((BaseActivity) activity).showDialog();
    }

    private void hideLoading() {
        if (activity instanceof BaseActivity) ((BaseActivity) activity).dismissDialog();
    }

    /**
     * Any task change repeats both requests; the onEvent name makes EventBus deliver this on the
     * posting thread.
     */
    public void onEvent(OnTaskChangedEvent event) {
        loadData();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in the first onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
