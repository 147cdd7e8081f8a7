/*
 * Shows a project's statistics screen and lets the user share chosen charts as a forwarded link.
 * onCreate binds views, wires listeners and starts two requests: one fills the summary sentence,
 * four pie charts, a line chart and two bar charts from a ProjectStatisticModel, and the other
 * decides whether the share menu item appears. Choosing share enters a share mode, shown by
 * llShare being visible, where chart taps toggle checkboxes instead of opening detail screens.
 * selectedCharts, kept in step with the checkboxes, is posted by submitShare, and the returned
 * link id becomes a URL handed to WXForwardActivity. Back press or a WeiXinEvent from EventBus
 * leaves share mode and clears the selection.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.activity.WXForwardActivity;
import com.pelvara.app.oa.projects.data.ChartDataUtil;
import com.pelvara.app.oa.projects.event.WeiXinEvent;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：
 * 项目统计→项目统计概览
 */
public class ProjectStatisticalActivity extends BaseActivity {

    /**
     * Read from the "title" extra and used only to build the forwarded share title in submitShare.
     */
    private String title;

    /**
     * Holds the coloured sentence built by setSummaryText from today's completed, created and
     * delayed counts.
     */
    @BindView(R.id.project_statistic_txt)
    TextView project_statistic_txt;
    //任务完成度
    @BindView(R.id.task_complete)
    CrmPieChart completeChart;
    //逾期率
    @BindView(R.id.expir_chart)
    CrmPieChart expir_chart;
    //任务优先级分布
    @BindView(R.id.priority_piechart)
    CrmPieChart priority_piechart;
    //任务分配情况
    @BindView(R.id.distribution_piechart)
    CrmPieChart distribution_piechart;
    //每日任务进度
    @BindView(R.id.doingLineChart)
    CrmLineChart doingLineChart;
    //看板任务统计
    @BindView(R.id.barChart)
    CrmBarChart barChart;
    //成员任务进度
    @BindView(R.id.horizontalBarChart)
    CrmHorizontalBarChart horizontalBarChart;
    //完成度
    @BindView(R.id.cbTaskCompletion)
    CheckBox cbTaskCompletion;
    //逾期率
    @BindView(R.id.cbOverdueRate)
    CheckBox cbOverdueRate;
    //每日任务进度
    @BindView(R.id.cbDailyTaskProgress)
    CheckBox cbDailyTaskProgress;
    //任务统计
    @BindView(R.id.cbTaskStatistics)
    CheckBox cbTaskStatistics;
    //成员任务进度
    @BindView(R.id.cbMemberTaskProgress)
    CheckBox cbMemberTaskProgress;
    //任务优先级分布
    @BindView(R.id.cbPriorityDis)
    CheckBox cbPriorityDis;
    //任务分配情况
    @BindView(R.id.cbTaskAllocation)
    CheckBox cbTaskAllocation;
    /**
     * Master checkbox: checking or unchecking it sets all seven chart checkboxes to the same
     * state, and checkedChangeListener keeps it checked only while all seven are checked.
     */
    @BindView(R.id.cbAllSelect)
    CheckBox cbAllSelect;

    /**
     * Shown only in share mode, together with llShare and commentLayoutLine.
     */
    @BindView(R.id.bottom_bar)
    FrameLayout bottomBar;
    @BindView(R.id.llTop)
    LinearLayout llTop;
    /**
     * Its visibility doubles as the share-mode flag: clickListener treats VISIBLE as share mode,
     * and onBackPressed uses it to decide whether to leave share mode or close.
     */
    @BindView(R.id.llShare)
    LinearLayout llShare;
    @BindView(R.id.comment_layout_line)
    LinearLayout commentLayoutLine;
    /**
     * Shows how many of the 200 allowed characters remain in etContent.
     */
    @BindView(R.id.tv_hint)
    TextView tvHint;
    /**
     * Optional note for the share; its text is posted as linkDesc and also passed to
     * WXForwardActivity.
     */
    @BindView(R.id.et_content)
    EditText etContent;
    /**
     * Label shows the number of selected charts; a click submits the share.
     */
    @BindView(R.id.ok_btn)
    Button okBtn;

    /**
     * Null until loadStatistics gets a JSON object back; clickListener and getTaskCountData return
     * early while it is null.
     */
    private ProjectStatisticModel statisticModel;
    /**
     * Zero when the extra is missing, unless the deep-link fallback in onCreate parses a string
     * id.
     */
    private long projectId;
    /**
     * Set in onCreateOptionsMenu and hidden again when share mode starts.
     */
    private MenuItem shareMenuItem;
    /**
     * False until loadSharePermission succeeds, so the share menu item stays hidden until the
     * server allows it.
     */
    private boolean sharePermission;

    /**
     * Each chart area behaves in one of two ways: in share mode a tap flips that chart's checkbox,
     * and otherwise it opens a detail screen with that chart's data. The OK button only acts in
     * share mode.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Taps before the statistics have loaded are ignored, since every branch reads
            // statisticModel.
            if (statisticModel == null) return;
            // Read once per tap so every case below uses the same mode.
            boolean inShareMode = llShare.getVisibility() == View.VISIBLE;
            switch (v.getId()) {
                case R.id.ll_opportunity://看板任务统计
                    if (inShareMode) {
                        cbTaskStatistics.setChecked(!cbTaskStatistics.isChecked());
                    } else {
                        // The bar and line detail screens receive the raw JSON string for their
                        // chart plus the project id, while the pie detail screens below receive
                        // computed int arrays.
                        ProjectStatisticBarActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_board), statisticModel.boardTaskStatistic, projectId);
                    }
                    break;
                case R.id.ll_customer_status://每日任务进度
                    if (inShareMode) {
                        cbDailyTaskProgress.setChecked(!cbDailyTaskProgress.isChecked());
                    } else {
                        ProjectStatisticBarActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_dayprocess), statisticModel.processStatistic, projectId);
                    }
                    break;
                case R.id.ll_contract_amount://成员任务进度
                    if (inShareMode) {
                        cbMemberTaskProgress.setChecked(!cbMemberTaskProgress.isChecked());
                    } else {
                        ProjectStatisticBarActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_member), statisticModel.memberTasks, projectId);
                    }
                    break;
                case R.id.expir_chart://逾期率
                    if (inShareMode) {
                        cbOverdueRate.setChecked(!cbOverdueRate.isChecked());
                    } else {
                        ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_expir), getTaskCountData(2));
                    }
                    break;
                case R.id.task_complete://任务完成度
                    if (inShareMode) {
                        cbTaskCompletion.setChecked(!cbTaskCompletion.isChecked());
                    } else {
                        ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_taskcompldegree), getTaskCountData(1));
                    }
                    break;
                case R.id.priority_piechart://任务优先级分布
                    if (inShareMode) {
                        cbPriorityDis.setChecked(!cbPriorityDis.isChecked());
                    } else {
                        ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_priority), getPriorityData());
                    }
                    break;
                case R.id.distribution_piechart://任务分配情况
                    if (inShareMode) {
                        cbTaskAllocation.setChecked(!cbTaskAllocation.isChecked());
                    } else {
                        ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_distrbut), getDistributionData());
                    }
                    break;
                case R.id.ok_btn:
                    // With no chart selected, nothing is posted and the user gets a toast.
                    if (CollectionUtils.isNullOrEmptyList(selectedCharts)) {
                        showToast("请选择需要转发的图表！");
                        return;
                    }
                    submitShare();
                    break;
            }
        }
    };

    /**
     * Codes of the charts chosen for sharing, in the order they were checked. toggleSelection adds
     * or removes one code per checkbox change, updateOkButton shows its size and submitShare sends
     * it.
     */
    private List<Integer> selectedCharts = new ArrayList<>();

    /**
     * Shared by all seven chart checkboxes. It keeps cbAllSelect in step with them, then records
     * the change in selectedCharts.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Only when all seven are checked does the master become checked. Its own listener
                // then sets the children to true, which does nothing because they already are, and
                // CompoundButton only notifies on a real change.
                if (cbTaskCompletion.isChecked() && cbOverdueRate.isChecked()
                        && cbDailyTaskProgress.isChecked() && cbMemberTaskProgress.isChecked() && cbTaskAllocation.isChecked()
                        && cbPriorityDis.isChecked() && cbTaskStatistics.isChecked()) {
                    cbAllSelect.setChecked(true);
                } else {
                    cbAllSelect.setChecked(false);
                }
            } else {
                // Unchecking a child must also uncheck the master, but the master's listener would
                // then uncheck every child. The current states are saved first and restored
                // afterwards.
                boolean cbTaskCompletionIsChecked = cbTaskCompletion.isChecked();
                boolean cbOverdueRateIsChecked = cbOverdueRate.isChecked();
                boolean cbDailyTaskProgressIsChecked = cbDailyTaskProgress.isChecked();
                boolean cbTaskStatisticsIsChecked = cbTaskStatistics.isChecked();
                boolean cbMemberTaskProgressIsChecked = cbMemberTaskProgress.isChecked();
                boolean cbPriorityDisIsChecked = cbPriorityDis.isChecked();
                boolean cbTaskAllocationIsChecked = cbTaskAllocation.isChecked();

                // Example: all seven checked and the user unchecks the priority box. The master
                // goes false and clears the other six, then the lines below set those six back to
                // true, so only priority ends up unchecked.
                cbAllSelect.setChecked(false);

                cbTaskCompletion.setChecked(cbTaskCompletionIsChecked);
                cbOverdueRate.setChecked(cbOverdueRateIsChecked);
                cbDailyTaskProgress.setChecked(cbDailyTaskProgressIsChecked);
                cbTaskStatistics.setChecked(cbTaskStatisticsIsChecked);
                cbMemberTaskProgress.setChecked(cbMemberTaskProgressIsChecked);
                cbPriorityDis.setChecked(cbPriorityDisIsChecked);
                cbTaskAllocation.setChecked(cbTaskAllocationIsChecked);
            }
            // toggleSelection flips presence instead of reading isChecked. This stays correct only
            // because every real state change, including the cascades above, reaches this listener
            // exactly once.
            toggleSelection(buttonView);
        }
    };

    /**
     * Starts this screen with the extras onCreate reads: "title" and "projectId" as a long.
     */
    public static void actionStart(Context context, String title, long projectId) {
        Intent intent = new Intent(context, ProjectStatisticalActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("projectId", projectId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_statistical_layout);
        ButterKnife.bind(this);
        // Registration lets onEvent receive WeiXinEvent; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("项目统计");
        // Listeners are attached before any data arrives, so checkbox changes are tracked from the
        // start.
        setupListeners();
        projectId = getIntent().getLongExtra("projectId", 0);
        title = getIntent().getStringExtra("title");
        // Deep-link launches may carry projectId as a string rather than a long. The long read
        // then yields 0, so the string is parsed instead.
        if (projectId == 0 && getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            String id = getIntent().getStringExtra("projectId");
            if (!TextUtils.isEmpty(id)) {
                projectId = StringUtils.toLong(id);
            }
        }

        //饼状图初始化
        ChartDataUtil.setupPieChart(completeChart);
        // Each chart gets its base styling here, before the network result sets any data.
        ChartDataUtil.setupPieChart(expir_chart);
        ChartDataUtil.setupPieChart(priority_piechart);
        ChartDataUtil.setupPieChart(distribution_piechart);

        // 线形图初始化
        ChartDataUtil.setupLineChart(doingLineChart);

        //竖状图初始化
        ChartDataUtil.setupBarChart(barChart);

        //柱状图初始化
        ChartDataUtil.setupBarChart(horizontalBarChart);

        // Pie charts are clickable themselves, while the line and bar sections are wired through
        // their containing layouts below.
        completeChart.setOnClickListener(clickListener);
        expir_chart.setOnClickListener(clickListener);
        distribution_piechart.setOnClickListener(clickListener);

        okBtn.setOnClickListener(clickListener);
        findViewById(R.id.ll_customer_status).setOnClickListener(clickListener);
        findViewById(R.id.ll_opportunity).setOnClickListener(clickListener);
        findViewById(R.id.ll_contract_amount).setOnClickListener(clickListener);
        priority_piechart.setOnClickListener(clickListener);

        // The two requests run independently: statistics fill the charts, and the permission
        // result only changes the menu.
        loadStatistics();
        loadSharePermission();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Found by EventBus by its onEvent name. A WeiXinEvent leaves share mode the same way a back
     * press does, clearing the note, checkboxes and selection.
     */
    public void onEvent(WeiXinEvent event) {
        if (event == null) return;
        llShare.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        commentLayoutLine.setVisibility(View.GONE);
        etContent.setText("");
        setCheckBoxesVisibility(View.GONE);
        // Checking and then unchecking the master empties the selection whatever its previous
        // state. The first call checks every child (adding missing codes) and the second unchecks
        // them all (removing every code), so selectedCharts ends empty.
        cbAllSelect.setChecked(true);
        cbAllSelect.setChecked(false);
        // Rebuilds the menu, so the share item shows again if sharePermission is true.
        invalidateOptionsMenu();
    }

    /**
     * Asks the server whether this project's statistics may be forwarded; the success payload is
     * read as a Boolean.
     */
    private void loadSharePermission() {
        String url = "project/projects/forward/permission/" + projectId + "/1";
        PelvaraRestClient.getRequest(url).setTag(this).enqueue(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                sharePermission = (Boolean) response.data;
                // The menu may already be built with the old false value, so it is rebuilt to
                // apply the result.
                invalidateOptionsMenu();
            }

            @Override
            public void onError(String errCode, String errMsg) {
                showToast(errMsg);
            }
        });
    }

    /**
     * Attaches the checkbox listeners and sets up the 200-character limit and counter for the
     * share note.
     */
    private void setupListeners() {
        cbTaskCompletion.setOnCheckedChangeListener(checkedChangeListener);
        cbOverdueRate.setOnCheckedChangeListener(checkedChangeListener);
        cbDailyTaskProgress.setOnCheckedChangeListener(checkedChangeListener);
        cbTaskStatistics.setOnCheckedChangeListener(checkedChangeListener);
        cbMemberTaskProgress.setOnCheckedChangeListener(checkedChangeListener);
        cbPriorityDis.setOnCheckedChangeListener(checkedChangeListener);
        cbTaskAllocation.setOnCheckedChangeListener(checkedChangeListener);

        // Sets every child to the master's state. Each child that really changes then runs
        // checkedChangeListener, which updates selectedCharts.
        cbAllSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cbTaskCompletion.setChecked(isChecked);
                cbOverdueRate.setChecked(isChecked);
                cbDailyTaskProgress.setChecked(isChecked);
                cbTaskStatistics.setChecked(isChecked);
                cbMemberTaskProgress.setChecked(isChecked);
                cbPriorityDis.setChecked(isChecked);
                cbTaskAllocation.setChecked(isChecked);
            }
        });

        // 处理附言和限制字数
        tvHint.setText("还可输入200字");
        // LengthFilter blocks typing past 200 characters, so the remaining count below never goes
        // negative.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(200);
        etContent.setFilters(filters);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with 150 characters typed the hint reads 200 - 150 = 50.
                int leftWord = 200 - s.length();
                tvHint.setText("还可输入" + leftWord + "字");
            }
        });
    }

    // 设置任务数量摘要文本
    private void setSummaryText(String completedNum, String createNum, String expirNum) {
        // Builds the summary sentence and colours the completed count and the delayed count. The
        // completed value is found with indexOf and the delayed value with lastIndexOf, so equal
        // numbers still land on the right spans. For example, with completed, created and delayed
        // all "3", the first "3" is the completed one and the last "3" is the delayed one.
        String summaryText = "完成了" + completedNum + "个任务，新增" + createNum + "个任务，有" + expirNum + "个任务变为逾期。";
        SpannableStringBuilder builder = new SpannableStringBuilder(summaryText);
        int start = summaryText.indexOf(completedNum);
        StringUtils.colorRange(getResources().getColor(R.color.project_statistic_22), summaryText, start, start + completedNum.length());
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)), start, start + completedNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = summaryText.lastIndexOf(expirNum);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_11)), start, start + expirNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        project_statistic_txt.setText(builder);
    }

    /**
     * Loads the project statistics under a progress dialog. On a JSON object it builds
     * statisticModel, then fills the summary, pie charts, bar charts and line chart from its JSON
     * strings, and on failure it shows the error message.
     */
    private void loadStatistics() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("projectId", projectId + "");
        PelvaraRestClient.get(this, ProjectNetHelper.getStatisticTaskUrl(projectId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String code) {
                dismissDialog();
                if (jsonObject != null) {
                    // Assigned before the chart helpers run, because each of them reads
                    // statisticModel.
                    statisticModel = ProjectStatisticModel.bildModel(jsonObject);
                    JSONObject todayStatistic = JSONUtils.parseJSONObject(statisticModel.todayProcessStatistic);
                    String completed = JSONUtils.getString(todayStatistic, "completed");
                    String created = JSONUtils.getString(todayStatistic, "created");
                    String delayed = JSONUtils.getString(todayStatistic, "delayed");
                    setSummaryText(completed, created, delayed);
                    setPieChartsData();
                    setBarChartsData();

                    ArrayList<ProjectStatisticModel> originData = new ArrayList<>();
                    // The daily progress points come from the taskProcessStat field of
                    // processStatistic, and the range comes from its begin and end fields.
                    String taskProcessStat = JSONUtils.getString(JSONUtils.parseJSONObject(statisticModel.processStatistic), "taskProcessStat");
                    ProjectStatisticModel.parsingProcessData(originData, taskProcessStat);

                    long begin = JSONUtils.getLong(JSONUtils.parseJSONObject(statisticModel.processStatistic), "begin");
                    long end = JSONUtils.getLong(JSONUtils.parseJSONObject(statisticModel.processStatistic), "end");

                    //处理数据
                    ArrayList<ProjectStatisticModel> resultData = new ArrayList<>();
                    // setInitData runs only when there are parsed points; otherwise resultData
                    // stays empty for createLineData.
                    if (originData.size() > 0) {
                        ProjectStatisticModel.setInitData(begin, end, originData, resultData);
                    }

                    // When createLineData returns null, the whole daily-progress section is hidden
                    // rather than left as an empty chart.
                    LineData lineData = ChartDataUtil.createLineData(resultData);
                    if (lineData != null) {
                        doingLineChart.setData(lineData);
                        doingLineChart.invalidate();
                    } else {
                        findViewById(R.id.doingLine).setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(ProjectStatisticalActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setPieChartsData() {
        //任务完成度
        PieData completePieData = ChartDataUtil.createPieDataIfNonZero(getTaskCountData(1),
                new int[]{getResources().getColor(R.color.project_statistic_gray), getResources().getColor(R.color.project_statistic_green)});
        if (completePieData != null) {
            completeChart.setData(completePieData);
            completeChart.invalidate();
        }

        //逾期率
        PieData expirPieData = ChartDataUtil.createPieDataIfNonZero(getTaskCountData(2),
                new int[]{getResources().getColor(R.color.project_statistic_green), getResources().getColor(R.color.project_statistic_orange)});
        if (expirPieData != null) {
            expir_chart.setData(expirPieData);
            expir_chart.invalidate();
        }

        //任务数量统计2
        PieData priorityPieData = ChartDataUtil.createPieDataIfNonZero(getPriorityData(), new int[]{
                getResources().getColor(R.color.project_statistic_gray),
                getResources().getColor(R.color.project_statistic_priority_middle),
                getResources().getColor(R.color.project_statistic_priority_hight)
        });
        // Three colours for the low, middle and high slots that getPriorityData returns in that
        // order.
        if (priorityPieData != null) {
            priority_piechart.setData(priorityPieData);
            priority_piechart.invalidate();
        }

        //任务数量统计3
        PieData allocationPieData = ChartDataUtil.createPieDataIfNonZero(getDistributionData(),
                new int[]{getResources().getColor(R.color.project_statistic_green), getResources().getColor(R.color.project_statistic_gray)});
        // Green for distributed and gray for not distributed, in the order getDistributionData
        // returns them.
        if (allocationPieData != null) {
            distribution_piechart.setData(allocationPieData);
            distribution_piechart.invalidate();
        }
    }

    private void setBarChartsData() {
        //任务看板
        ArrayList<ProjectStatisticModel> boardData = new ArrayList<>();
        // Board task data and member task data are parsed from separate JSON strings of the model.
        // Each section is hidden when its bar data comes back null.
        ProjectStatisticModel.parsingData(boardData, statisticModel.boardTaskStatistic);
        BarData barData = ChartDataUtil.createBarData(boardData, "");
        if (barData != null) {
            barChart.setData(barData);
            barChart.invalidate();
        } else {
            findViewById(R.id.task_board_line).setVisibility(View.GONE);
        }

        //成员任务
        ArrayList<ProjectStatisticModel> memData = new ArrayList<>();
        ProjectStatisticModel.parsingMemberTaskData(memData, statisticModel.memberTasks);
        BarData memberData = ChartDataUtil.createBarData(memData, "");
        if (memberData != null) {
            horizontalBarChart.setData(memberData);
            horizontalBarChart.invalidate();
        } else {
            findViewById(R.id.line111).setVisibility(View.GONE);
        }
    }

    private int[] getTaskCountData(int type) {
        if (statisticModel == null) return null;
        JSONObject taskStat = JSONUtils.parseJSONObject(statisticModel.taskStatistic);
        int done = JSONUtils.getInteger(taskStat, "done");
        int todo = JSONUtils.getInteger(taskStat, "todo");
        int delayedTodo = JSONUtils.getInteger(taskStat, "delayedTodo");
        if (type == 1) {
            return new int[]{todo, done};
        } else if (type == 2) {
            return new int[]{todo - delayedTodo, delayedTodo};
        }
        return null;
    }

    //Json解析方法
    private int[] getPriorityData() {
        // Slots start at zero, so on a JSONException the fields not yet read stay 0 and the array
        // is still returned. Only the first element of priorityStatistic is read, in low, middle,
        // high order.
        int[] ints = new int[3];
        try {
            JSONArray priorityStatisticArray = JSONUtils.parseJSONArray(statisticModel.priorityStatistic);
            ints[0] = JSONUtils.getInteger(priorityStatisticArray.getJSONObject(0), "low");
            ints[1] = JSONUtils.getInteger(priorityStatisticArray.getJSONObject(0), "middle");
            ints[2] = JSONUtils.getInteger(priorityStatisticArray.getJSONObject(0), "high");
        } catch (JSONException e) {
            e.printStackTrace();
            PelvaraLog.debug("ProjectStatisticalActivity:", e.getMessage());
        }
        return ints;
    }

    // 获取任务分配情况的数据
    private int[] getDistributionData() {
        // Stays null when the JSON cannot be read, so callers receive null rather than zeros.
        // Otherwise it returns {distributed, notDistributed} from the first array element.
        int[] ints = null;
        try {
            JSONArray priorityStatisticArray = JSONUtils.parseJSONArray(statisticModel.distributedStatistic);
            int distributed = JSONUtils.getInteger(priorityStatisticArray.getJSONObject(0), "distributed");
            int noDistributed = JSONUtils.getInteger(priorityStatisticArray.getJSONObject(0), "notDistributed");
            ints = new int[]{distributed, noDistributed};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ints;
    }

    /**
     * Maps each checkbox to a chart code and flips that code's presence in selectedCharts, then
     * refreshes the OK button count. Completion, overdue, daily progress, board statistics and
     * member progress use 0 to 4; allocation uses 5 and priority uses 6.
     */
    private void toggleSelection(CompoundButton buttonView) {
        if (buttonView == null) return;
        switch (buttonView.getId()) {
            case R.id.cbTaskCompletion:
                if (!selectedCharts.contains(0)) {
                    selectedCharts.add(0);
                } else {
                    // The cast to Integer selects remove(Object); an int argument would remove by
                    // index instead.
                    selectedCharts.remove((Integer) 0);
                }
                break;
            case R.id.cbOverdueRate:
                if (!selectedCharts.contains(1)) {
                    selectedCharts.add(1);
                } else {
                    selectedCharts.remove((Integer) 1);
                }
                break;
            case R.id.cbDailyTaskProgress:
                if (!selectedCharts.contains(2)) {
                    selectedCharts.add(2);
                } else {
                    selectedCharts.remove((Integer) 2);
                }
                break;
            case R.id.cbTaskStatistics:
                if (!selectedCharts.contains(3)) {
                    selectedCharts.add(3);
                } else {
                    selectedCharts.remove((Integer) 3);
                }
                break;
            case R.id.cbMemberTaskProgress:
                if (!selectedCharts.contains(4)) {
                    selectedCharts.add(4);
                } else {
                    selectedCharts.remove((Integer) 4);
                }
                break;
            case R.id.cbPriorityDis:
                if (!selectedCharts.contains(6)) {
                    selectedCharts.add(6);
                } else {
                    selectedCharts.remove((Integer) 6);
                }
                break;
            case R.id.cbTaskAllocation:
                if (!selectedCharts.contains(5)) {
                    selectedCharts.add(5);
                } else {
                    selectedCharts.remove((Integer) 5);
                }
                break;
            default:
                break;
        }
        updateOkButton();
    }

    /**
     * Fills the count placeholder of choose_file_submit with the number of selected charts.
     */
    protected void updateOkButton() {
        okBtn.setText(getString(R.string.choose_file_submit, selectedCharts.size()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt through invalidateOptionsMenu after the permission result and after
        // leaving share mode, so visibility follows sharePermission each time.
        getMenuInflater().inflate(R.menu.project_share_menu, menu);
        shareMenuItem = menu.findItem(R.id.action_share);
        shareMenuItem.setVisible(sharePermission);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The share action enters share mode: it shows the share bar, bottom bar and note area, hides
     * the share item and reveals the checkboxes. The method returns true for every item id.
     */
    @Override
    protected boolean onOptionsItemSingleSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                llShare.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                commentLayoutLine.setVisibility(View.VISIBLE);
                shareMenuItem.setVisible(false);
                setCheckBoxesVisibility(View.VISIBLE);
                break;
        }
        return true;
    }

    /**
     * Shows or hides the master checkbox and all seven chart checkboxes together.
     */
    private void setCheckBoxesVisibility(int visibility) {
        cbAllSelect.setVisibility(visibility);
        cbTaskCompletion.setVisibility(visibility);
        cbOverdueRate.setVisibility(visibility);
        cbDailyTaskProgress.setVisibility(visibility);
        cbTaskStatistics.setVisibility(visibility);
        cbMemberTaskProgress.setVisibility(visibility);
        cbPriorityDis.setVisibility(visibility);
        cbTaskAllocation.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        // In share mode, back leaves share mode instead of closing the screen.
        if (llShare.getVisibility() == View.VISIBLE || bottomBar.getVisibility() == View.VISIBLE) {
            llShare.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            commentLayoutLine.setVisibility(View.GONE);
            setCheckBoxesVisibility(View.GONE);
            etContent.setText("");
            // Same check-then-uncheck reset as onEvent, which leaves selectedCharts empty.
            cbAllSelect.setChecked(true);
            cbAllSelect.setChecked(false);
            invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Posts the project id, note, forwardType 1 and the selected chart codes, then builds a share
     * URL from the returned linkId and opens WXForwardActivity with a title built from the project
     * title.
     */
    private void submitShare() {
        showDialog();
        JSONObject body = new JSONObject();
        try {
            body.put("projectId", projectId);
            body.put("linkDesc", etContent.getText().toString());
            // If a JSONException occurs, the body keeps whatever fields were added before it and
            // is still posted.
            body.put("forwardType", 1);
            JSONArray linkViews = new JSONArray();
            for (int chartType : selectedCharts) {
                // Code 0 goes out as 1; every other code is sent unchanged.
                linkViews.put(chartType == 0 ? 1 : chartType);
            }
            body.put("linkViews", linkViews);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postRequest("project/projects/forward/link").setTag(this).setJsonBody(body.toString())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        dismissDialog();
                        // The success payload is read as a map and must contain linkId for the
                        // URL.
                        Map<String, String> data = (Map<String, String>) response.data;
                        String prefix = PelvaraRestClient.getPrefix();
                        // Ensures exactly one slash between the client prefix and the share path,
                        // whether or not the prefix ends with one.
                        if (!prefix.endsWith("/")) {
                            prefix += "/";
                        }
                        prefix += "share/project/statistics?id=";
                        prefix += data.get("linkId");
                        WXForwardActivity.actionStart(ProjectStatisticalActivity.this, "【工程通】" + title + "项目统计", prefix, etContent.getText().toString());
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        // The progress dialog is dismissed on both outcomes, and the server
                        // message is shown on error.
                        dismissDialog();
                        showToast(errMsg);
                    }
                });
    }
}
