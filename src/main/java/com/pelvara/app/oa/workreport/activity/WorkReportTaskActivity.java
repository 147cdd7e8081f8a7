/*
 * Lets the user pick the task that a set of work-time entries belongs to, shows its planned and
 * approved hours, and hands the choice back over EventBus. The screen is opened through
 * runActivity, whose extras onCreate reads back. When a task id is passed, a detail request fills
 * selectedTask. A different task can be chosen on the picker screen, whose answer arrives as an
 * OnSimpleIdNameEvent. Each time selectedTask changes, updateTaskViews refreshes the labels and
 * requests the approved hours. Confirming from the menu posts an OnTaskEvent with the task and the
 * adapter's entries, then closes the screen.
 */
package com.pelvara.app.oa.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.workreport.Model.TaskApprovalModel;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskTimeEntity;
import com.pelvara.app.oa.workreport.adapter.SelectDayAdapter;
import com.pelvara.app.oa.workreport.event.OnTaskEvent;
import com.pelvara.app.oa.workreport.event.OnTimeEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkReportTaskActivity extends BaseActivity {


    @BindView(R.id.tv_normal_time) TextView tvNormalTime;
    @BindView(R.id.tv_normal) TextView tvNormal;
    @BindView(R.id.tv_over_time) TextView tvOverTime;
    @BindView(R.id.tv_over) TextView tvOver;
    @BindView(R.id.tv_task) TextView tvTask;
    @BindView(R.id.layout_task) LinearLayout layoutTask;
    @BindView(R.id.layout_task_person) LinearLayout layoutTaskPerson;
    @BindView(R.id.layout_task_person_line) View layoutTaskPerson_line;
    @BindView(R.id.tv_task_person) TextView tvTaskPerson;
    @BindView(R.id.recycler) RecyclerView recycler;
    @BindView(R.id.tv_progress_normal_time) TextView tvProgressNormalTime;
    @BindView(R.id.tv_progress_approval_time) TextView tvProgressApprovalTime;


    /**
     * Null until the task detail loads or the picker returns a task. Confirming is refused while
     * it is null, and its id is sent to the picker as the current choice.
     */
    private IdName selectedTask;
    private String projectId;
    private SelectDayAdapter taskTimeAdapter;
    /**
     * Ids of tasks already taken elsewhere. A picked task whose id is in this list is rejected
     * with a toast and is not selected.
     */
    private ArrayList<String> containTaskIds;
    /**
     * Read from the intent, with false as the default. When true, confirming requires every time
     * entry to have non-empty work content.
     */
    private boolean required = false;

    /**
     * Epoch milliseconds of the last accepted confirm tap. Because it starts at 0, the first tap
     * always gets through.
     */
    private long lastClickTime;


    /**
     * The extra keys here must match those read in onCreate and initAdapter. The task id is put
     * only when non-empty, so for a null or empty id onCreate's hasExtra check skips the detail
     * request.
     */
    public static void runActivity(Context context, String projectId, String taskEventId, ArrayList<WorkTaskTimeEntity> selectedTimes, ArrayList<String> containIds, boolean required) {
        Intent intent = new Intent(context, WorkReportTaskActivity.class);
        intent.putExtra("intent_project_id", projectId);
        if (!TextUtils.isEmpty(taskEventId)) {
            intent.putExtra("intent_task_event", taskEventId);
        }
        intent.putExtra("intent_task_select", selectedTimes);
        intent.putExtra("intent_task_containTaskIds", containIds);
        intent.putExtra("intent_required", required);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the two onEvent handlers below; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        setContentView(R.layout.work_report_task);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("添加所属任务");


        containTaskIds = (ArrayList<String>) getIntent().getSerializableExtra("intent_task_containTaskIds");
        projectId = getIntent().getStringExtra("intent_project_id");

        required = getIntent().getBooleanExtra("intent_required", false);

        if (getIntent().hasExtra("intent_task_event")) {

            String taskEventId = getIntent().getStringExtra("intent_task_event");
            loadTaskDetail(taskEventId);
        }

        // Builds the adapter that updateTimeTotals and the confirm handler read from. The detail
        // request above is asynchronous, so its callback runs after this.
        initAdapter();
    }

    private void initAdapter() {

        recycler.setLayoutManager(new LinearLayoutManager(this));
        taskTimeAdapter = new SelectDayAdapter(this);
        recycler.setAdapter(taskTimeAdapter);

        // The list passed to runActivity as selectedTimes; the totals are computed once the
        // adapter holds it.
        List<WorkTaskTimeEntity> lst = (List<WorkTaskTimeEntity>) getIntent().getSerializableExtra("intent_task_select");

        taskTimeAdapter.setData(lst, true);

        updateTimeTotals();
    }

    /**
     * Fetches the task by id and builds an IdName from its id, title, creator's full name and
     * predicted workload, then refreshes the views. On error only a toast is shown, and
     * selectedTask keeps its previous value.
     */
    private void loadTaskDetail(String taskId) {


        PelvaraRestClient.getRequest(String.format("api/project/projects/tasks/%s", taskId)).enqueue(new WbgResponseCallback<WbgResponse<TaskDetail>>() {
            @Override
            public void onSuccess(WbgResponse<TaskDetail> response) {
                TaskDetail taskDetail = response.data;
                selectedTask = new IdName(taskDetail.id, taskDetail.title, taskDetail.createdByIdInfo.fullname, taskDetail.predictWorkload);
                updateTaskViews();
                dismissDialog();
            }

            @Override
            public void onError(String errorCode, String message) {
                App.showToast(message);
                dismissDialog();
            }
        });
    }

    /**
     * Opens the picker with the type "taskSelect", which onEvent(OnSimpleIdNameEvent) matches on,
     * and with the current task id, or null when no task is chosen yet.
     */
    @OnClick(R.id.layout_task)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_task:
                ApprovalSingleListActivity.runActivity(this, "taskSelect", projectId, selectedTask == null ? null : selectedTask.getId());
                break;
        }
    }

    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Renames the shared menu's next_step item for this screen each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.next_step);
        menuItem.setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            long clickTime = Calendar.getInstance().getTimeInMillis();
            // lastClickTime is updated before the task and content checks, so even a rejected tap
            // starts a new 1000 ms window. Taps at 5000 and 5600 ms give a gap of 600, which shows
            // the repeat toast.
            if (clickTime - lastClickTime > 1000) {
                lastClickTime = clickTime;
                if (selectedTask == null) {
                    App.showToast("请选择任务");
                    return super.onOptionsItemSelected(item);
                }

                // Only checked when required is true. A single entry with empty work content is
                // enough to block confirming.
                boolean hasEmpty = false;
                List<WorkTaskTimeEntity> timeList = taskTimeAdapter.getData();
                if (required) {
                    for (WorkTaskTimeEntity entity : timeList) {
                        if (TextUtils.isEmpty(entity.getWorkContent())) {
                            hasEmpty = true;
                        }
                    }
                }

                if (hasEmpty) {
                    App.showToast("工作内容不能为空");
                } else {
                    // Passes the chosen task and the adapter's current entries to subscribers,
                    // then closes; nothing comes back through an activity result.
                    OnTaskEvent onTaskEvent = new OnTaskEvent(selectedTask, taskTimeAdapter.getData());

                    EventBus.getDefault().post(onTaskEvent);
                    finish();
                }
            } else {
                App.showToast("请勿重复操作");
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Receives the picker's answer. A null id only shows a toast, and events of another type are
     * ignored. Picking the task that is already selected changes nothing. A new id is accepted
     * unless containTaskIds holds it.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        if (event.id == null) {
            App.showToast("请选择任务");
            return;
        }
        if ("taskSelect".equals(event.type)) {

            if (selectedTask == null || !TextUtils.equals(selectedTask.getId(), event.id)) {

                if (containTaskIds.contains(event.id)) {
                    App.showToast("此任务已经被选择过了");
                } else {
                    selectedTask = new IdName(event.id, event.name, event.createdByIdInfo.fullname, event.predictWorkload);
                    updateTaskViews();
                }
                return;

            }
        }
    }

    /**
     * Fills the task labels, shows the person row and line, and shows the predicted hours. The
     * approved figure is reset to 0 before the request, so the previous task's value does not stay
     * on screen if the request fails or returns nothing.
     */
    private void updateTaskViews() {
        tvTask.setText(selectedTask.getName());
        tvTaskPerson.setText(selectedTask.getUserName());
        layoutTaskPerson.setVisibility(View.VISIBLE);
        layoutTaskPerson_line.setVisibility(View.VISIBLE);
        tvProgressNormalTime.setText(selectedTask.getPredictWorkload() + "小时");
        tvProgressApprovalTime.setText("0小时");
        //查询审批工时
        loadApprovalWorkload(selectedTask.getId());
    }

    /**
     * 获取审批完成的工时
     *
     * @param taskId
     */
    private void loadApprovalWorkload(String taskId) {
        // The request body is {"taskId": [taskId]}, an array holding a single id.
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(taskId);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("taskId", jsonArray);

        String urlStr = "workHours/approvalWorkload";
        PelvaraRestClient.postRequest(urlStr).setTag(this).setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<List<TaskApprovalModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<TaskApprovalModel>> response) {
                        super.onSuccess(response);

                        // Only the first element's approvalWorkload is shown, parsed from a string
                        // to a double; "12.5" shows as 12.5 with the hours suffix. A null or empty
                        // list leaves the 0 set by updateTaskViews.
                        if (response.data != null && !response.data.isEmpty()) {
                            double totalApprovalTime = Double.parseDouble(response.data.get(0).getApprovalWorkload());
                            tvProgressApprovalTime.setText(totalApprovalTime + "小时");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        super.onError(errorCode, message);
                    }
                });
    }


    /**
     * Recomputes the totals whenever an OnTimeEvent is posted.
     */
    public void onEvent(OnTimeEvent event) {
        updateTimeTotals();
    }

    /**
     * Sums normal and overtime hours over all adapter entries and shows each sum through
     * StringUtils.formatFixed. For example, entries with 8 and 2.5 normal hours give 10.5 before
     * formatting. An empty list gives 0.
     */
    private void updateTimeTotals() {

        double normalTotal = 0;
        double overTimeTotal = 0;

        for (WorkTaskTimeEntity entity : taskTimeAdapter.getData()) {
            normalTotal += entity.getNormalDou();
            overTimeTotal += entity.getOverTimeDou();
        }

        tvNormalTime.setText(StringUtils.formatFixed(Double.valueOf(normalTotal)));
        tvOverTime.setText(StringUtils.formatFixed(Double.valueOf(overTimeTotal)));
    }
}
