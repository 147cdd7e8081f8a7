/*
 * Builds a work report from selected dates, one project and a list of tasks, each holding per-day
 * normal and overtime hours, then creates, copies or edits it on the server. Dates live in the
 * shared SelectTime selector singleton; refreshSelectedTimes mirrors its selection into
 * selectedDays keyed by day label, and syncTasksWithDates then realigns every task's day entries
 * to that set. Project choices and task edits come back as EventBus events, each ending in
 * updateTotals, which rebuilds taskIds and the displayed sums. The form template is bound from the
 * intent first and reloaded from the server, and saveReport turns the dates and tasks into a
 * properties map keyed by template child id, sent by POST or PUT depending on formType.
 */
package com.pelvara.app.oa.workreport.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.workreport.Model.report.DateTimeModel;
import com.pelvara.app.oa.workreport.Model.report.WorkProjectEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkProjectTimeEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskTimeEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTimeEntity;
import com.pelvara.app.oa.workreport.adapter.SelectTaskAdapter;
import com.pelvara.app.oa.workreport.event.OnTaskEvent;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarUtil;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkReportAddActivity extends BaseActivity {

    /**
     * Intent extra keys; the work report extra carries the first category of an approval detail,
     * which onCreate reads back as an ApprovalOptionsModel and binds before the server copy
     * arrives.
     */
    public static final String INTENT_OPTONS = "_options";
    public static final String INTENT_TYPE = "_type";
    public static final String INTENT_FORM_ID = "form_id";
    public static final String INTENT_WORK_REPORT = "work_report";

    @BindView(R.id.tv_work_time)
    TextView tvWorkTime;
    @BindView(R.id.tv_work_type)
    TextView tvWorkType;
    @BindView(R.id.tv_work_project)
    TextView tvWorkProject;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_normal)
    TextView tvNormal;
    @BindView(R.id.tv_over)
    TextView tvOver;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.tv_normal_time)
    TextView tvNormalTime;
    @BindView(R.id.tv_over_time)
    TextView tvOverTime;
    @BindView(R.id.center)
    View center;
    @BindView(R.id.layout_project_person)
    LinearLayout layoutProjectPerson;
    @BindView(R.id.tv_project_person)
    TextView tvProjectPerson;

    /**
     * Chosen project, null until a project is loaded from saved data or picked; adding or editing
     * tasks and saving all require its id.
     */
    private IdName project;
    /**
     * Time in millis of the last confirm tap that was accepted, used for a one-second debounce in
     * onOptionsItemSelected.
     */
    private long lastSubmitTime;
    /**
     * Copied from the "required" property of the reportWorkList template child and forwarded to
     * the task screen.
     */
    private boolean required;
    private SelectTaskAdapter taskAdapter;

    /**
     * Set when the back dialog's save item is chosen; handleSubmitResult then just finishes
     * instead of opening the approval screen.
     */
    private boolean saveOnly = false;
    private String formId;
    /**
     * Launch type from INTENT_TYPE, SUBMIT when absent; it picks the options URL and POST versus
     * PUT, and a StatusEvent can switch it to EDIT later.
     */
    private int formType = 0;
    protected ApprovalOptionsModel options;

    public static final int SUBMIT = 0;
    public static final int EDIT = 1;
    public static final int COPY = 2;
    /**
     * Becomes EDIT only when launched for editing, while formType may change later; onBackPressed
     * compares the two to decide whether cancelling deletes the server copy.
     */
    protected int editMode = SUBMIT;

    /**
     * Mirror of the selector's chosen days keyed by DayInfo label, rebuilt wholesale by
     * refreshSelectedTimes, so duplicate labels collapse into one entry.
     */
    private Map<String, DayInfo> selectedDays = new HashMap<>();

    /**
     * Ids of the adapter's tasks in list order, rebuilt by updateTotals and passed to the task
     * screen.
     */
    private ArrayList<String> taskIds = new ArrayList<>();
    /**
     * Adapter position of the task being edited, or -1 when the next OnTaskEvent should append a
     * new task.
     */
    private int editingTaskIndex = -1;

    /**
     * Opens the screen for editing an existing report; unlike copyWorkReport it does not check
     * categories, so the model must hold at least one category.
     */
    public static void navWorkReportActivity(Context context, ApprovalDetailModel model) {
        Intent intent = new Intent(context, WorkReportAddActivity.class);
        intent.putExtra(INTENT_FORM_ID, model.getId());
        intent.putExtra(INTENT_OPTONS, model.type);
        intent.putExtra(INTENT_TYPE, EDIT);
        intent.putExtra(INTENT_WORK_REPORT, model.categories.get(0));
        context.startActivity(intent);
    }

    /**
     * No form id is passed, so formType COPY makes saveReport POST a new report built from the
     * copied values.
     */
    public static void copyWorkReport(Context context, ApprovalDetailModel model) {
        if (model == null || model.categories == null || model.categories.isEmpty() || model.categories.get(0) == null) {
            return;
        }
        Intent intent = new Intent(context, WorkReportAddActivity.class);
        intent.putExtra(INTENT_OPTONS, model.type);
        intent.putExtra(INTENT_TYPE, COPY);
        intent.putExtra(INTENT_WORK_REPORT, model.categories.get(0));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is queued so project and task events are never missed;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.work_report_add);
        ButterKnife.bind(this);
        initToolbar();

        tvName.setText(Account.getInstance().getUserName());

        // The adapter must exist before bindOptions, because applyProjectEntity fills it.
        setupTaskList();

        if (getIntent().hasExtra(INTENT_FORM_ID)) {
            formId = getIntent().getStringExtra(INTENT_FORM_ID);
        }

        if (getIntent().hasExtra(INTENT_TYPE)) {
            formType = getIntent().getIntExtra(INTENT_TYPE, 0);
            if (formType == EDIT) {
                editMode = EDIT;
            }
        }

        // With a report extra the saved dates, project and tasks are restored; otherwise today and
        // the two days before it are preselected.
        if (getIntent().hasExtra(INTENT_WORK_REPORT)) {
            options = (ApprovalOptionsModel) getIntent().getSerializableExtra(INTENT_WORK_REPORT);
            bindOptions();
        } else {
            initDates();
        }
        // Outside SUBMIT mode the URL uses options.getId(), so it relies on options having been
        // set from the intent extra just above.
        loadOptions();

    }

    /**
     * Wires the task list: a tap reopens the task editor with that task's day entries, a long
     * press asks before removing it.
     */
    private void setupTaskList() {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        taskAdapter = new SelectTaskAdapter(this);
        recycler.setAdapter(taskAdapter);
        taskAdapter.setClickListener(new SelectTaskAdapter.OnClickListener() {
            @Override
            public void onItemClick(WorkTaskEntity entity, int position) {
                // The task editor needs a project id, so tapping a task before a project is chosen
                // only shows a toast.
                if (project == null || TextUtils.isEmpty(project.getId())) {
                    App.showToast("请先选择一个项目");
                    return;
                }
                WorkReportTaskActivity.runActivity(WorkReportAddActivity.this, project.getId(), entity.getId(),
                        (ArrayList<WorkTaskTimeEntity>) entity.getWorkTaskTimes(), taskIds, required);
                // Remembered so the OnTaskEvent that comes back later replaces this task rather
                // than appending one.
                editingTaskIndex = position;
            }
        });
        taskAdapter.setLongClickListener(new SelectTaskAdapter.OnLongClickListener() {
            @Override
            public void onItemLongClick(final WorkTaskEntity entity) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WorkReportAddActivity.this);
                AlertDialog dialog = builder.setTitle("删除")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                taskAdapter.removeItem(entity);
                                // Recomputes sums and taskIds so the removed task no longer counts
                                // or appears in the id list.
                                updateTotals(taskAdapter.getData());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        });
    }


    /**
     * Resets the selector and selects three consecutive days ending today, walking backwards. On
     * the 2nd of a month it picks the 2nd and the 1st; then day reaches 0 and setting DAY_OF_MONTH
     * to 0 on the untouched calendar moves it to the last day of the previous month, which becomes
     * the third pick.
     */
    private void initDates() {
        SelectTime.getInstance().getTimeSelector().clearSelection();
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekDay = CalendarUtil.getDateFields(year, month, day)[1];
        for (int i = 0; i < 3; i++) {
            // roll back into the previous month once the current one is exhausted
            if (day <= 0) {
                calendar.set(Calendar.DAY_OF_MONTH, 0);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                weekDay = CalendarUtil.getDateFields(year, month, day)[2];
            }
            // weekDay is decremented in step with day so each DayInfo gets the value for its own
            // date until the month rollover recomputes it.
            SelectTime.getInstance().getTimeSelector().setSelection(new DayInfo(new CalendarInfo(year, month, day), weekDay--));
            day--;
        }
        refreshSelectedTimes();
    }

    /**
     * SUBMIT fetches the generic work report template; other modes fetch the template of the bound
     * report, and success replaces options and rebinds, reapplying any saved values it carries.
     */
    private void loadOptions() {
        String url;
        if (formType == WorkReportAddActivity.SUBMIT) {
            url = "options/work_report?depth=2";
        } else {
            url = String.format("options/%s?depth=2", options.getId());
        }
        PelvaraRestClient.getRequest(url)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalOptionsModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalOptionsModel> response) {
                        super.onSuccess(response);
                        dismissDialog();
                        options = response.data;
                        bindOptions();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        dismissDialog();
                        // Only these four codes open the blocking dialog that closes the screen;
                        // other errors are left to the base callback.
                        if ("30513".equals(errorCode) ||
                                "30512".equals(errorCode) ||
                                "30511".equals(errorCode) ||
                                "30510".equals(errorCode)
                                ) {
                            showErrorDialog(errorMessage);
                        }
                    }
                });
    }

    /**
     * Returns quietly when no template is available, for example when the server response carries
     * no data.
     */
    protected void bindOptions() {
        if (options == null) {
            return;
        }
        setTitle(options.getName());
        applyOptions(options.getChildren());
    }

    /**
     * Walks the template children and restores values: reportWorkList sets the required flag and
     * loads the saved project and tasks, workReportSelect restores the dates. Each value is
     * re-serialized to JSON and parsed into the typed model. Always returns false.
     */
    private Boolean applyOptions(List<ApprovalOptionsModel> children) {
        for (ApprovalOptionsModel child : children) {
            if ("reportWorkList".equals(child.getType())) {
                if (child.properties.containsKey("required")) {
                    // Read before the null-value check, so the flag is taken even from an empty
                    // template.
                    required = (Boolean) child.properties.get("required");
                }
                if (child.getValue() == null) {
                    continue;
                }
                ArrayList<WorkTimeEntity> list = (ArrayList<WorkTimeEntity>) Convert.fromJson(Convert.toJson(child.getValue()), new TypeToken<ArrayList<WorkTimeEntity>>() {
                }.getType());
                // Saved data holds one entry with one project, the same shape saveReport writes,
                // so only the first of each is read.
                applyProjectEntity((WorkProjectEntity) list.get(0).getWorkProjects().get(0));
            } else if ("workReportSelect".equals(child.getType())) {
                if (child.getValue() == null) {
                    continue;
                }
                DateTimeModel model = (DateTimeModel) Convert.fromJson(Convert.toJson(child.getValue()), new TypeToken<DateTimeModel>() {
                }.getType());
                selectDates(model.getDates());
            }
        }
        return false;
    }

    /**
     * Task list and totals update at once, while the project itself is filled in later by the
     * asynchronous loadProject.
     */
    protected void applyProjectEntity(WorkProjectEntity entity) {
        if (entity == null) {
            return;
        }
        loadProject(entity.getId());
        List<WorkTaskEntity> list = entity.getWorkTask();
        if (list == null) {
            list = new ArrayList<>();
        }
        taskAdapter.setData(list, true);
        updateTotals(list);
    }

    /**
     * Fetches the project by id and, on success, stores its id, title and leaders so the header
     * and leader row can be shown.
     */
    private void loadProject(String projectId) {
        String url = String.format("project/projects/%s", projectId);
        PelvaraRestClient.getRequest(url)
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectModel> response) {
                        ProjectModel model = response.data;
                        if (model != null) {
                            project = new IdName("" + model.id, model.title, model.leadersInfo);
                            showProject();
                        }
                        dismissDialog();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        App.showToast(errorMessage);
                        dismissDialog();
                    }
                });
    }

    /**
     * Replaces the selection with the calendar day of each timestamp, then mirrors it into
     * selectedDays and the time label.
     */
    private void selectDates(List<Long> dates) {
        SelectTime.getInstance().getTimeSelector().clearSelection();

        Calendar calendar = Calendar.getInstance();
        for (Long time : dates) {
            calendar.setTimeInMillis(time);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            int weekDay = CalendarUtil.getDateField(year, month, day);
            SelectTime.getInstance().getTimeSelector().setSelection(new DayInfo(new CalendarInfo(year, month, day), weekDay));
        }

        refreshSelectedTimes();
    }

    /**
     * The work type row does nothing; the other rows open the time picker, the project picker or a
     * new task.
     */
    @OnClick({R.id.layout_work_type, R.id.layout_work_time, R.id.layout_work_project, R.id.layout_add_task})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_work_type:
                break;
            case R.id.layout_work_time:
                // The picker edits the shared selector; this screen reads it again when a DayInfo
                // event arrives.
                startActivity(new Intent(this, WorkReportTimeActivity.class));
                break;
            case R.id.layout_work_project:
                ApprovalSingleListActivity.runActivity(this, "projectSelect",
                        project == null ? null : project.getId(), null);
                break;
            case R.id.layout_add_task:
                // Reset first so that even if the checks below stop the flow, a later task result
                // is appended instead of overwriting an old task.
                editingTaskIndex = -1;
                if (project == null || TextUtils.isEmpty(project.getId())) {
                    App.showToast("请先选择一个项目");
                    return;
                }
                if (selectedDays == null || selectedDays.isEmpty()) {
                    App.showToast("请先选择时间");
                    return;
                }
                ArrayList<WorkTaskTimeEntity> timeEntities = new ArrayList<>();

                // One empty entry per selected day; hours are filled in on the task screen.
                for (Map.Entry<String, DayInfo> entry : selectedDays.entrySet()) {
                    DayInfo dayInfo = entry.getValue();
                    WorkTaskTimeEntity timeEntity = new WorkTaskTimeEntity();
                    timeEntity.setTitle(dayInfo.getLable());
                    timeEntity.setWorkDate(DateUtils.parseToMillis(dayInfo.getLable(), "yyyy年MM月dd日"));
                    timeEntities.add(timeEntity);
                }

                // Sorted by label text: with two-digit month and day in the yyyy年MM月dd日 form, text
                // order matches date order.
                Collections.sort(timeEntities, new Comparator<WorkTaskTimeEntity>() {
                    @Override
                    public int compare(WorkTaskTimeEntity lhs, WorkTaskTimeEntity rhs) {
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    }
                });

                WorkReportTaskActivity.runActivity(this, project.getId(), null,
                        timeEntities, taskIds, required);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops event delivery to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.next_step);
        // Relabels the shared menu's next-step item as confirm.
        item.setTitle("确定");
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
            final long now = Calendar.getInstance().getTimeInMillis();
            // A tap within 1000 ms of the last accepted tap is refused, and lastSubmitTime is only
            // moved on accepted taps: taps at 5000, 5600 and 6100 ms give accept, refuse, accept,
            // since 6100 minus 5000 is 1100.
            if (now - lastSubmitTime > 1000) {
                lastSubmitTime = now;
                saveOnly = false;
                saveReport();
            } else {
                App.showToast("请勿重复操作");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks dates, project and tasks in that order, showing the first missing one as a toast,
     * then builds the request body from the template children and sends it.
     */
    private void saveReport() {
        if (selectedDays == null || selectedDays.isEmpty()) {
            App.showToast("请选择时间");
            return;
        }
        if (project == null || project.getId() == null) {
            App.showToast("请选择项目");
            return;
        }
        if (taskAdapter.getData() == null || taskAdapter.getData().isEmpty()) {
            App.showToast("请选择任务");
            return;
        }

        HashMap<String, Object> properties = new HashMap<>();
        // Requires options to be bound; children of other types add nothing to properties.
        for (ApprovalOptionsModel child : options.children) {
            if (child.type.equals("workReportSelect")) {
                // Dates go out as millis sorted ascending, independent of the map's iteration
                // order.
                List<Long> dates = new ArrayList<>(selectedDays.size());
                for (Map.Entry<String, DayInfo> entry : selectedDays.entrySet()) {
                    dates.add(DateUtils.parseToMillis(entry.getValue().getLable(), "yyyy年MM月dd日"));
                }
                Collections.sort(dates, new Comparator<Long>() {
                    @Override
                    public int compare(Long lhs, Long rhs) {
                        return lhs.compareTo(rhs);
                    }
                });

                DateTimeModel model = new DateTimeModel();
                model.setType("0");
                model.setDates(dates);
                properties.put(child.id, model);
            } else if (child.type.equals("reportWorkList")) {
                List<WorkProjectTimeEntity> timeEntities = new ArrayList<>();

                List<WorkTaskEntity> tasks = taskAdapter.getData();
                for (WorkTaskEntity task : tasks) {
                    List<WorkTaskTimeEntity> list = task.getWorkTaskTimes();
                    // Aligns day entries by index across tasks: task A with 8 and 4 normal hours
                    // fills [8, 4], then task B with 1 and 2 finds the list the same size and adds
                    // in place, giving [9, 6].
                    for (int i = 0; i < list.size(); i++) {
                        WorkTaskTimeEntity taskTime = list.get(i);
                        WorkProjectTimeEntity entity;

                        // per-day totals are summed across all tasks once the first task has filled the list
                        if (timeEntities.size() == list.size()) {
                            entity = timeEntities.get(i);
                            entity.setNormalTotal(StringUtils.formatFixed(entity.getNormalTotalDou() + taskTime.getNormalDou()));
                            entity.setOverTimeTotal(StringUtils.formatFixed(entity.getOverTimeTotalDou() + taskTime.getOverTimeDou()));
                        } else {
                            entity = new WorkProjectTimeEntity();
                            entity.setNormalTotal(taskTime.getNormal());
                            entity.setOverTimeTotal(taskTime.getOverTime());
                            // The day total stores its date as the millis value turned into text.
                            entity.setWorkDate(taskTime.getWorkDate() + "");
                            timeEntities.add(entity);
                        }
                    }
                }

                // Wraps every task and the per-day totals in one project inside one WorkTimeEntity
                // list, the shape applyOptions reads back.
                WorkProjectEntity projectEntity = new WorkProjectEntity();
                projectEntity.setId(project.getId());
                projectEntity.setName(project.getName());
                projectEntity.setWorkTask(tasks);
                projectEntity.setDayWorkTime(timeEntities);

                List<WorkProjectEntity> projects = new ArrayList<>();
                projects.add(projectEntity);

                WorkTimeEntity workTimeEntity = new WorkTimeEntity();
                workTimeEntity.setWorkTimeType("0");
                workTimeEntity.setWorkProjects(projects);

                List<WorkTimeEntity> workTimes = new ArrayList<>();
                workTimes.add(workTimeEntity);

                properties.put(child.id, workTimes);
            }
        }

        HashMap<String, Object> params = new HashMap<>();

        // The body holds the template id plus the properties keyed by template child id.
        params.put("id", options.getId());
        params.put("properties", properties);

        // The builder skips fields without @Expose, so only annotated model fields reach the JSON.
        Gson gson = Convert.buildGson(new GsonBuilder().excludeFieldsWithoutExposeAnnotation());
        String json = gson.toJson(params);
        // New and copied reports are created, edited ones are updated by formId.
        if (formType == SUBMIT || COPY == formType) {
            submitReport(json);
        } else if (EDIT == formType) {
            updateReport(json);
        }
    }

    private void submitReport(String json) {
        // The template's type is used as the create path; the progress dialog closes in onFinish
        // whatever the outcome.
        PelvaraRestClient.postRequest(options.type)
                .setTag(this)
                .setJsonBody(json)
                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                        handleSubmitResult(response.data);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }


    private void updateReport(String json) {
        // Updates the existing form at type/formId, sharing the result handling with submitReport.
        PelvaraRestClient.putRequest(String.format("%s/%s", options.type, formId))
                .setTag(this)
                .setJsonBody(json)
                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                        handleSubmitResult(response.data);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Save-only exits with a toast; a normal confirm opens the approval screen with the returned
     * detail, and a missing detail asks the user to retry.
     */
    private void handleSubmitResult(ApprovalDetailModel data) {
        if (saveOnly) {
            App.showToast("保存成功");
            finish();
        } else if (data != null) {
            WorkReportApprovalActivity.navWorkReportApprovalActivity(this, data);
        } else {
            App.showToast("请稍后再试~");
        }
    }

    /**
     * Order matters: selectedDays must be refreshed before tasks are realigned to it.
     */
    public void onEvent(DayInfo dayInfo) {
        refreshSelectedTimes();
        syncTasksWithDates();
    }

    /**
     * Flattens the selector's grouped days into one list, rebuilds selectedDays from it and shows
     * the first day in map order followed by an ellipsis, or nothing when empty.
     */
    private void refreshSelectedTimes() {
        Map<String, List<DayInfo>> map = (Map<String, List<DayInfo>>) SelectTime.getInstance().getTimeSelector().getSelection();
        ArrayList<DayInfo> list = new ArrayList<>();
        for (Map.Entry<String, List<DayInfo>> entry : map.entrySet()) {
            list.addAll(entry.getValue());
        }
        selectedDays.clear();
        for (DayInfo day : list) {
            selectedDays.put(day.getLable(), day);
        }
        tvWorkTime.setText(list.isEmpty() ? "" : list.get(0).getLable() + "...");
    }

    /**
     * For each task, copies selectedDays, keeps entries whose label is still selected, drops the
     * rest and subtracts their hours from the task totals, then appends empty entries for newly
     * selected days and re-sorts. A task holding the 1st and 2nd, with the 2nd and 3rd now
     * selected, loses the 1st and its hours, keeps the 2nd and gains an empty 3rd.
     */
    private void syncTasksWithDates() {
        Map<String, DayInfo> dates = new HashMap<>();
        List<WorkTaskEntity> tasks = taskAdapter.getData();
        for (WorkTaskEntity task : tasks) {
            dates.putAll(selectedDays);
            List<WorkTaskTimeEntity> list = task.getWorkTaskTimes();
            Iterator<WorkTaskTimeEntity> iterator = list.iterator();
            while (iterator.hasNext()) {
                WorkTaskTimeEntity taskTime = iterator.next();
                if (dates.containsKey(taskTime.getTitle())) {
                    dates.remove(taskTime.getTitle());
                } else {
                    iterator.remove();
                    task.setNormalTotal(String.valueOf(task.getNormalTotalDou() - taskTime.getNormalDou()));
                    task.setOverTimeTotal(String.valueOf(task.getOverTimeTotalDou() - taskTime.getOverTimeDou()));
                }
            }
            if (!dates.isEmpty()) {
                for (Map.Entry<String, DayInfo> entry : dates.entrySet()) {
                    DayInfo dayInfo = entry.getValue();
                    WorkTaskTimeEntity timeEntity = new WorkTaskTimeEntity();
                    timeEntity.setTitle(dayInfo.getLable());
                    timeEntity.setWorkDate(DateUtils.parseToMillis(dayInfo.getLable(), "yyyy年MM月dd日"));
                    list.add(timeEntity);
                }
                Collections.sort(list, new Comparator<WorkTaskTimeEntity>() {
                    @Override
                    public int compare(WorkTaskTimeEntity lhs, WorkTaskTimeEntity rhs) {
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    }
                });
            }
            // Cleared so the next task starts again from the full selection copied at the top of
            // the loop.
            dates.clear();
        }
        taskAdapter.notifyDataSetChanged();
        // Refreshes sums after removed days have reduced task totals.
        updateTotals(tasks);
    }

    /**
     * Picking a different project discards every task and zeroes the displayed sums, since tasks
     * belong to one project; picking the current project again changes nothing.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        if (("projectSelect".equals(event.type) ||
                "onlyProjectId".equals(event.type)) && (project == null || !TextUtils.equals(project.getId(), event.id))) {
            project = new IdName(event.id, event.name, event.leadersInfo);
            showProject();
            taskAdapter.clearData();
            taskIds.clear();
            setTotalTime(0, 0);
        }
    }

    /**
     * Shows the project name and, when leaders exist, their full names joined with "、"; the leader
     * row stays hidden otherwise.
     */
    private void showProject() {
        tvWorkProject.setText(project.getName());

        layoutProjectPerson.setVisibility(View.GONE);
        if (project.getLeadersInfo() != null && !project.getLeadersInfo().isEmpty()) {
            StringBuilder builder = new StringBuilder();
            ArrayList<UserMeta> list = project.getLeadersInfo();
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i).fullname + "、");
            }

            // 项目负责人，删除最后的 “、”
            builder.deleteCharAt(builder.length() - 1);
            tvProjectPerson.setText(builder.toString());
            layoutProjectPerson.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays both sums through StringUtils.formatFixed.
     */
    public void setTotalTime(double normal, double orver) {
        tvNormalTime.setText(StringUtils.formatFixed(normal));
        tvOverTime.setText(StringUtils.formatFixed(orver));
    }

    /**
     * Applies a result from the task screen: a new task is appended when editingTaskIndex is -1,
     * otherwise the task at that position is replaced in place. Totals come from the returned day
     * entries, so 8 and 2 normal hours with 0 and 1.5 overtime store "10.0" and "1.5".
     */
    public void onEvent(OnTaskEvent event) {
        WorkTaskEntity task;
        List<WorkTaskEntity> tasks = taskAdapter.getData();
        if (editingTaskIndex == -1) {
            task = new WorkTaskEntity();
            tasks.add(task);
        } else {
            task = tasks.get(editingTaskIndex);
        }
        List<WorkTaskTimeEntity> taskTimes = event.getTaskTimes();

        double normalTotal = 0;
        double overTotal = 0;

        for (WorkTaskTimeEntity taskTime : taskTimes) {
            normalTotal += taskTime.getNormalDou();
            overTotal += taskTime.getOverTimeDou();
        }

        task.setId(event.getIdName().getId());
        task.setName(event.getIdName().getName());
        task.setWorkTaskTimes(taskTimes);
        task.setNormalTotal(normalTotal + "");
        task.setOverTimeTotal(overTotal + "");
        taskAdapter.notifyDataSetChanged();
        updateTotals(tasks);
        // Reset so a later result without a tap is treated as a new task.
        editingTaskIndex = -1;
    }

    /**
     * Rebuilds taskIds from scratch on every call and sums each task's stored totals into the two
     * displayed values.
     */
    private void updateTotals(List<WorkTaskEntity> tasks) {
        taskIds.clear();
        double normal = 0;
        double over = 0;
        for (WorkTaskEntity task : tasks) {
            taskIds.add(task.getId());
            double normalDou = task.getNormalTotalDou();
            double overDou = task.getOverTimeTotalDou();

            normal += normalDou;
            over += overDou;
        }
        setTotalTime(normal, over);
    }

    /**
     * A close event finishes the screen; an edit event switches to EDIT with the new form id, so
     * the next save updates that form instead of creating another.
     */
    public void onEvent(StatusEvent event) {
        if (event.isCloseCreatePageEvent()) {
            if (!isFinishing()) {
                finish();
            }
        } else if (event.isEditApprovalEvent()) {
            formType = WorkReportAddActivity.EDIT;
            formId = event.getId();
        }
    }

    /**
     * Offers save or cancel. Save sends the report with saveOnly set. Cancel deletes the server
     * copy only when the screen was launched for a new or copied report and a StatusEvent has
     * since turned it into an edit; otherwise it just finishes.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new MaterialDialog.Builder(this)
                .items(new CharSequence[]{getString(R.string.save_approval_form), getString(R.string.cancel_approval_form)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView,
                                            int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                saveOnly = true;
                                saveReport();
                                break;
                            case 1:
                                if (formType == EDIT && editMode == SUBMIT) {
                                    deleteReport();
                                } else {
                                    finish();
                                }
                                break;
                        }
                    }
                })
                .build();
        // Not shown while finishing or already showing.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Deletes the form at work_report/formId; success posts a refresh event, and both outcomes
     * close the screen.
     */
    private void deleteReport() {
        showDialog();

        PelvaraRestClient.deleteRequest(String.format("%s/%s", "work_report", formId))
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        dismissDialog();
                        // 发送事件通知刷新数据
                        EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        dismissDialog();
                        App.showToast(errorMessage);
                        finish();
                    }
                });
    }

    /**
     * Held in a field so the button callback can dismiss the same dialog.
     */
    private MaterialDialog errorDialog;

    /**
     * The dialog cannot be cancelled by back or outside taps, so its button, which also finishes
     * the screen, is the only way out.
     */
    private void showErrorDialog(String message) {
        errorDialog = new MaterialDialog.Builder(this)
                .content(message).positiveText("知道了").canceledOnTouchOutside(false).cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        errorDialog.dismiss();
                        finish();
                    }
                })
                .build();
        errorDialog.show();
    }
}
