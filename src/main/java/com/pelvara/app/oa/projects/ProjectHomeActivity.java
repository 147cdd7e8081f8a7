/*
 * Shows one project's home screen: a list of project posts under a header of statistics, plus a
 * bottom bar and a toolbar menu. The activity acts as the view of a ProjectContract pair. It
 * builds a ProjectHomePresenter for the project id passed in the intent and asks it to load data.
 * The presenter then calls back into the setter methods here to fill, show or hide each header
 * section according to the user's permissions. Pull-to-refresh, load-more and EventBus events from
 * other screens all send requests back to the presenter with the same projectId.
 */
package com.pelvara.app.oa.projects;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.util.ApprovalListStatusUtil;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.projects.adapter.ProjectPostsAdapter;
import com.pelvara.app.oa.projects.data.ChartDataUtil;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.polymer.ProjectContract;
import com.pelvara.app.oa.projects.presenter.ProjectHomePresenter;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.CircleProgressView;
import com.pelvara.app.oa.projects.view.ProjectLogActivity;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.app.oa.workreport.activity.WorkReportManagerActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProjectHomeActivity extends BaseActivity implements ProjectContract.View
{
    private CrmLineChart lineChart;
    private View headerView;
    /**
     * Chart datasets kept for the activity's lifetime; every setLineChartData call passes this
     * same list to ChartDataUtil.populateLineChart.
     */
    private ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();

    private Toast toast;
    private ProjectContract.Presenter presenter;
    /**
     * Read by onCreateOptionsMenu; refreshMenu sets both flags and then rebuilds the menu.
     */
    private boolean searchVisible = false;
    private boolean starred = false;
    /**
     * Stays 0 when the intent extra is absent or empty, and 0 makes onCreate close the screen.
     */
    private long projectId;
    /**
     * Empty until the presenter calls setTitle; the progress_layout click passes it to
     * ProjectStatisticalActivity.
     */
    private String projectTitle = "";
    private RelativeLayout expenseLayout, workloadLayout;
    private ProjectPostsAdapter postsAdapter;

    private TextView dateText, myTaskCountText, myContractCountText, projectLogText,
            customCountText, firstCustomText, actualCostText, budgetCostText,
            workloadRegularText, workloadOvertimeText;
    private View newIcon;

    private CircleProgressView taskCompleteProgress, taskDoingProgress, taskDoneProgress;
    @BindView(R.id.material_layout)
    MaterialRefreshLayout materialRefreshLayout;

    @BindView(R.id.project_post)
    ListView project_posts;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_home_layout);
        ButterKnife.bind(this);
        // Registration happens before the projectId check, so a screen that finishes at once is
        // still unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("");
        String projectIdStr = getIntent().getStringExtra("projectId");
        if (!TextUtils.isEmpty(projectIdStr))
        {
            this.projectId = StringUtils.toLong(projectIdStr);
        }

        // On an invalid id the method returns before the presenter is created, so presenter stays
        // null; onDestroy checks for null for this reason.
        if (projectId == 0)
        {
            Toast.makeText(this, "项目不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The header must exist before the presenter starts loading, because the view callbacks
        // write into header widgets.
        presenter = new ProjectHomePresenter(this, new ProjectDataSourceImpl(projectId));
        initHeaderView();
        // The loading dialog stays up until the presenter calls dismissLoading.
        showLoading();
        presenter.setProjectId(projectId);
        // A second argument of 0 is used on every full reload path (start, pull-to-refresh,
        // events); 1 is used only for load-more.
        presenter.updateProjectStatus(projectId, 0);
        presenter.setProjectVisibility(projectId);
    }

    private void initHeaderView()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the ListView with attachToRoot false, so the ListView supplies its
        // layout params and the header is attached only through addHeaderView.
        headerView = inflater.inflate(R.layout.project_share_header_layout, project_posts, false);
        dateText = (TextView) headerView.findViewById(R.id.project_date);
        lineChart = (CrmLineChart) headerView.findViewById(R.id.lineChart);
        myTaskCountText = (TextView) headerView.findViewById(R.id.my_task_count);
        myContractCountText = (TextView) headerView.findViewById(R.id.my_contract_count);
        customCountText = (TextView) headerView.findViewById(R.id.project_custom_count);
        firstCustomText = (TextView) headerView.findViewById(R.id.first_custom);
        projectLogText = (TextView) headerView.findViewById(R.id.project_log);
        actualCostText = (TextView) headerView.findViewById(R.id.myActualCost);
        budgetCostText = (TextView) headerView.findViewById(R.id.myBudgetCost);
        expenseLayout = (RelativeLayout) headerView.findViewById(R.id.myExpenseLayout);
        workloadRegularText = (TextView) headerView.findViewById(R.id.myWorkloadRegular);
        workloadOvertimeText = (TextView) headerView.findViewById(R.id.myWorkloadOvertime);
        workloadLayout = (RelativeLayout) headerView.findViewById(R.id.myWorkloadLayout);
        taskCompleteProgress = (CircleProgressView) headerView.findViewById(R.id.task_complete_degress);
        taskDoingProgress = (CircleProgressView) headerView.findViewById(R.id.task_doing_txt);
        taskDoneProgress = (CircleProgressView) headerView.findViewById(R.id.task_done_txt);
        newIcon = headerView.findViewById(R.id.iv_new_icon);
        // The red "new" dot stays visible until the user flag click_task_board is set, which the
        // task_complete_layout click does.
        newIcon.setVisibility(SecurePref.getInstance().getUserBoolean("click_task_board") ? View.GONE : View.VISIBLE);

        initChart();
        // The header is added before setAdapter, an order that older ListView versions require for
        // header views.
        project_posts.addHeaderView(headerView);
        // The adapter starts without data; showProjectNewsData fills it later.
        postsAdapter = new ProjectPostsAdapter(this, null);
        project_posts.setAdapter(postsAdapter);

        headerView.findViewById(R.id.task_complete_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.my_task_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.my_contract_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.project_custom_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.progress_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.approval_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.createPost).setOnClickListener(clickListener);
        expenseLayout.setOnClickListener(clickListener);
        workloadLayout.setOnClickListener(clickListener);
        // file_Layout and chart_Layout belong to the activity's bottom bar rather than the header,
        // so they are looked up on the activity.
        findViewById(R.id.file_Layout).setOnClickListener(clickListener);
        findViewById(R.id.chart_Layout).setOnClickListener(clickListener);
        projectLogText.setOnClickListener(clickListener);

        // Load-more starts enabled; showProjectNewsData turns it off once a page holds fewer than
        // 50 posts.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener()
        {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout)
            {   //刷新
                // Pull-to-refresh repeats the same three presenter calls as onCreate, without the
                // loading dialog.
                presenter.setProjectId(projectId);
                presenter.updateProjectStatus(projectId, 0);
                presenter.setProjectVisibility(projectId);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout)
            {   //加载
                // Load-more asks only for the next page of posts, so the other header sections are
                // not requested again.
                presenter.updateProjectStatus(projectId, 1);
            }
        });
    }

    private void initChart()
    {
        ChartDataUtil.setupLineChartStyle(this, lineChart,false);
        // Dragging and touch are both disabled, so the chart in the header cannot be scrolled or
        // zoomed.
        lineChart.setDragEnabled(false);
        lineChart.setTouchEnabled(false);
    }

    @Override
    public void initApprovalData(ApprovalListItem data)
    {
        // A null item means there is no approval to show, so the whole approval block is hidden.
        if (data != null)
        {
            bindApproval(data);
            headerView.findViewById(R.id.approval_layout).setVisibility(View.VISIBLE);
        } else
        {
            headerView.findViewById(R.id.approval_layout).setVisibility(View.GONE);
        }
    }

    private void bindApproval(ApprovalListItem approval)
    {

        ApprovalListStatusUtil.bindListItem(approval,
                headerView.findViewById(R.id.approval_layout),
                (TextView) findViewById(R.id.date_create),
                (TextView) findViewById(R.id.date_update),
                (TextView) findViewById(R.id.title),
                (SimpleDraweeView) findViewById(R.id.avatar),
                (TextView) findViewById(R.id.ownerName),
                (TextView) findViewById(R.id.user_department),
                (TextView) findViewById(R.id.approval_brief));

        // With no approverInfo the id is the empty string, which is passed on to
        // Account.isCurrentUserId to work out isMine.
        String approverId = approval.approverInfo == null ? "" : approval.approverInfo.id;
        boolean isMine = Account.getInstance().isCurrentUserId(approverId);

        ApprovalListStatusUtil.applyStatus(this, approval,
                (TextView) findViewById(R.id.status_text),
                (ImageView) findViewById(R.id.status_bg),
                approval.id, approval.status, approval.bePushed, isMine, approval.approverInfo, approval.approvalListInfo, true);

        ApprovalListStatusUtil.showCompletedBadge((ImageView) findViewById(R.id.approval_completed_mark),
                approval.dealingMark,
                approval.status);
    }

    /**
     * Created when the activity object is built, before onCreate, so initHeaderView can attach it
     * to every clickable view; one switch on the view id sends each tap to its target screen.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
            switch (v.getId())
            {
                case R.id.progress_layout:
                    ProjectStatisticalActivity.actionStart(ProjectHomeActivity.this,projectTitle,projectId);
                    break;
                case R.id.file_Layout:
                    // The disk screen opens only if ProjectUtils.hasWatchOnlineDiskPermission
                    // accepts presenter.getOwnerId(); otherwise a toast is shown and nothing
                    // opens.
                    if (!ProjectUtils.hasWatchOnlineDiskPermission(presenter.getOwnerId()))
                    {
                        Toast.makeText(ProjectHomeActivity.this, R.string.folder_authority_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A null member-id array becomes an empty list, so StringUtils.joinLongs
                    // always gets a list.
                    ProjectNetWorkDiskActivity.startDiskContent(ProjectHomeActivity.this, presenter.getProjectTitle(),
                            presenter.getProjectName(), projectId, presenter.getOwnerId(), StringUtils.joinLongs(presenter.getMemberIds() == null ? new java.util.ArrayList<Long>() : java.util.Arrays.asList(presenter.getMemberIds())));
                    break;
                case R.id.chart_Layout:
                    // A parent id of 0 means the chat group is not ready yet, so the user gets a
                    // toast instead of a chat room.
                    if (presenter.getParentId() == 0)
                    {
                        Toast.makeText(ProjectHomeActivity.this, "正在生成群组，请稍后再试。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ProjectInvokeHelper.openChatRoom(ProjectHomeActivity.this, String.valueOf(presenter.getParentId()),false);
                    break;
                case R.id.project_custom_layout:
                    ProjectCustomerInfoActivity.startAction(ProjectHomeActivity.this, projectId, presenter.getOwnerId(), false);
                    break;
                case R.id.task_complete_layout:
                    // The flag is saved per user and the dot is hidden right away, so it stays
                    // hidden on this screen and on later visits.
                    SecurePref.getInstance().setUserBoolean("click_task_board", true);
                    newIcon.setVisibility(View.GONE);
                    startActivity(ProjectDetailActivity.getIntent(ProjectHomeActivity.this, projectId, presenter.getProjectName()));
                    break;
                case R.id.my_task_layout:
                    ProjectInvokeHelper.openProjectTaskList(ProjectHomeActivity.this, 8, projectId);
                    break;
                case R.id.my_contract_layout:
                    ProjectInvokeHelper.openContractList(ProjectHomeActivity.this, String.valueOf(projectId), String.valueOf(3));
                    break;
                case R.id.myWorkloadLayout:
                    WorkReportManagerActivity.startActivityManager(ProjectHomeActivity.this, "项目报工", presenter.getProjectName(), String.valueOf(projectId));
                    break;
                case R.id.approval_layout:
                    ProjectInvokeHelper.openProjectApproval(ProjectHomeActivity.this, String.valueOf(projectId));
                    break;
                case R.id.myExpenseLayout:
                    Bundle bundle = new Bundle();
                    // Both expense models come from the presenter's last load and are passed to
                    // the expense screen as serializable extras.
                    bundle.putSerializable("expenseModel", presenter.getExpenseModel());
                    bundle.putSerializable("expenseStaffModel", presenter.getExpenseStaffModel());
                    ProjectExpenseActivity.actionStart(ProjectHomeActivity.this, bundle);
                    break;
                case R.id.project_log:
                    ProjectLogActivity.startAction(ProjectHomeActivity.this,projectId,presenter.getOwnerId());
                    break;
                case R.id.createPost:
                    Bundle createPostsBundle = new Bundle();
                    createPostsBundle.putLong("request_project_id",projectId);
                    ProjectNewsCreateActivity.runActivity(ProjectHomeActivity.this,createPostsBundle, presenter.getMemberIds());
                    // Overrides the transition so the post editor slides up over this screen.
                    overridePendingTransition(ContextUtil.getAnimId("push_up_in"), ContextUtil.getAnimId("no_anim"));
                    break;
            }
        }
    };

    @Override
    public void setLineChartData(long startTime, long endTime, List<ProjectStatisticModel> projectStatisticModels)
    {
        //首先判断有没有看项目统计的权限
        if (ProjectUtils.hasWatchStatPermission(presenter.getOwnerId()))
        {
            headerView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
            lineChart.setVisibility(View.VISIBLE);
            ArrayList<ProjectStatisticModel> models = new ArrayList<>();
            // setInitData takes the time range and the server list and fills models, which then
            // becomes the chart input.
            ProjectStatisticModel.setInitData(startTime, endTime, projectStatisticModels, models);
            ChartDataUtil.populateLineChart(this, lineChart, lineDataSets, models);
        } else
        {
            headerView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void setMyTaskCountTxt(String count1, String count2)
    {
        String color1 = "进行中 ";
        String color3 = "已完成 ";
        String color2 = " 个    ";
        // With counts "3" and "3" the text is "进行中 3 个    已完成 3 个". indexOf finds the first 3 at
        // index 4 and lastIndexOf finds the second one, so both numbers are colored even when they
        // are equal.
        String txt = color1 + count1 + color2 + color3 + count2 + " 个";
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        int start = txt.indexOf(count1);
        ForegroundColorSpan spaned = new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22));
        builder.setSpan(spaned, start, start + count1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start2 = txt.lastIndexOf(count2);
        ForegroundColorSpan spaned2 = new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22));
        builder.setSpan(spaned2, start2, start2 + count2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        myTaskCountText.setText(builder);
    }

    @Override
    public void setMyExpenseCostTxt(String actualCost, String budgetCost)
    {
        expenseLayout.setVisibility(View.VISIBLE);
        // An empty value or the literal text "null" is treated as 0 before it goes to BigDecimal
        // and formatMoney.
        String actualCostTxt = "实际费用 " + StringUtils.formatMoney(new BigDecimal(TextUtils.isEmpty(actualCost) || "null".equals(actualCost) ? "0" : actualCost), false);
        String budgetCostTxt = "预算费用 " + StringUtils.formatMoney(new BigDecimal(TextUtils.isEmpty(budgetCost) || "null".equals(budgetCost) ? "0" : budgetCost), false);
        SpannableStringBuilder builder1 = new SpannableStringBuilder(actualCostTxt);
        // Index 5 is the length of the four-character label plus its space, so only the formatted
        // amount is colored.
        builder1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)), 5, actualCostTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actualCostText.setText(builder1);
        SpannableStringBuilder builder2 = new SpannableStringBuilder(budgetCostTxt);
        builder2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)), 5, budgetCostTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        budgetCostText.setText(builder2);
    }

    @Override
    public void setMyContractTxt(boolean visibility, String count1, String count2, String count3)
    {
        if (visibility)
        {
            headerView.findViewById(R.id.my_contract_layout).setVisibility(View.VISIBLE);
            String color1 = "待审批 ";
            String color5 = "已通过 ";
            String color3 = "已完成 ";
            String color2 = " 个    ";
            String txt = color1 + count1 + color2 + color5 + count2 + color2 + color3 + count3 + " 个";
            SpannableStringBuilder builder = new SpannableStringBuilder(txt);
            // The first count follows the fixed label "待审批 ", so indexOf finds it.
            int start = txt.indexOf(count1);
            ForegroundColorSpan spaned = new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22));
            builder.setSpan(spaned, start, start + count1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // search after the first count so equal counts are not matched twice
            int start2 = txt.indexOf(count2, start + count1.length());
            ForegroundColorSpan spaned2 = new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22));
            builder.setSpan(spaned2, start2, start2 + count2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The third count is followed only by " 个", so its last occurrence is the one shown.
            int start3 = txt.lastIndexOf(count3);
            ForegroundColorSpan spaned3 = new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22));
            builder.setSpan(spaned3, start3, start3 + count3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            myContractCountText.setText(builder);
        } else
        {
            headerView.findViewById(R.id.my_contract_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void setTaskCompleteDegress(int completeCount, int doingCount)
    {
        taskDoingProgress.setCurProgress(doingCount);
        taskDoneProgress.setCurProgress(completeCount);
        // With 3 done and 1 in progress the percent is 0.75 and the circle shows 75. When both
        // counts are 0 the float division gives NaN, which the int cast turns into 0.
        float percent = (float) completeCount / (float) (completeCount + doingCount);
        taskCompleteProgress.setProgress((int) (percent * 100));
        taskCompleteProgress.initProgress();
    }

    @Override
    public void setTitle(final String title, final String type)
    {
        // Stored before the activity title is set, so later clicks on progress_layout use this
        // name.
        this.projectTitle = title;
        setTitle(title);
    }

    @Override
    public void setWorkloadTxt(String count1, String count2)
    {
    }

    @Override
    public void setDate(long startTime, long endTime)
    {
        // Both timestamps must be non-zero to show a "start 至 end" range; otherwise a placeholder
        // string from resources is shown.
        if (startTime != 0 && endTime != 0)
        {
            dateText.setText(DateUtils.formatDate(String.valueOf(startTime))
                    + " 至 " + DateUtils.formatDate(String.valueOf(endTime)));
        } else
        {
            dateText.setText(getString(R.string.project_date_txt));
        }
    }

    @Override
    public void setViewByUserpermission(long permission)
    {
        View fileLayout = findViewById(R.id.comment_layout_line);
        boolean isShowDisk = ProjectUtils.hasWatchOnlineDiskPermission(permission);
        // comment_layout_line shares the online-disk permission with the file button in the bottom
        // bar.
        fileLayout.setVisibility(isShowDisk ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.createPost).setVisibility(ProjectUtils.hasCreateProjectPostsPermission(permission) ? View.VISIBLE : View.GONE);
        postsAdapter.setUserPermission(permission);
        // The adapter receives the permission value and the member ids so it can decide per post
        // what the user may do.
        postsAdapter.setPrincipalIds(presenter.getMemberIds());
        headerView.findViewById(R.id.task_complete_layout).setVisibility(ProjectUtils.hasWatchTaskboardPermission(permission) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void isShowLogBtn(boolean isShowLogBtn)
    {
        projectLogText.setVisibility(isShowLogBtn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBottomLayout(long permission, boolean isShowChat)
    {
        boolean isShowDisk = ProjectUtils.hasWatchOnlineDiskPermission(permission);
        // The bottom bar is hidden only when neither the disk button nor the chat button is shown;
        // if either one is visible, the bar stays.
        findViewById(R.id.bottom_bar).setVisibility(!isShowDisk && !isShowChat ? View.GONE : View.VISIBLE);
        findViewById(R.id.file_Layout).setVisibility(isShowDisk ? View.VISIBLE : View.GONE);
        findViewById(R.id.chart_Layout).setVisibility(isShowChat ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshMenu(long permission, boolean starred)
    {
        this.searchVisible = ProjectUtils.alwaysAllowed();
        this.starred = starred;
        // invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, and that
        // method reads the two fields set above.
        invalidateOptionsMenu();
    }

    @Override
    public void initCustomData(List<GeneralModel> list)
    {
        // The customer block is hidden when the list is null or empty, or when the owner id fails
        // the customer permission check.
        if (list == null || list.isEmpty() || !ProjectUtils.hasWatchCustomerPermission(presenter.getOwnerId()))
        {
            headerView.findViewById(R.id.project_custom_layout).setVisibility(View.GONE);
            return;
        }
        customCountText.setText(getString(R.string.project_custom_count, String.valueOf(list.size())));
        // Only the first customer's name is shown, next to the total count.
        firstCustomText.setText(list.get(0).name);
        firstCustomText.setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.project_custom_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void showProjectNewsData(List<ProjectPost> posts)
    {
        // A null list leaves the adapter, the empty view and the load-more state as they were.
        if (posts == null)
        {
            return;
        }
        postsAdapter.setData(true, posts);
        headerView.findViewById(R.id.emptyView).setVisibility(posts.size() != 0 ? View.GONE : View.VISIBLE);
        // A page of 50 or more posts keeps load-more enabled; 49 or fewer turns it off until a
        // pull-to-refresh enables it again.
        materialRefreshLayout.setLoadMore(posts.size() >= 50);
    }

    /**
     * greenrobot EventBus delivers onEventMainThread handlers on the UI thread, so the presenter
     * can be called directly here.
     */
    public void onEventMainThread(OnTaskChangedEvent event)
    {
        if (event == null)
        {
            return;
        }
        // Task events of types 1 to 4 reload the project; any other type is ignored.
        if (event.type == 1 || event.type == 2 || event.type == 4 || event.type == 3)
        {
            presenter.setProjectId(projectId);
            presenter.updateProjectStatus(projectId, 0);
        }
    }

    /**
     * 监听评论和点赞事件,刷新项目动态
     */
    public void onEventMainThread(CommentAndLikeActionEvent event)
    {
        if (event == null) return;

        // Only the project status is reloaded; the project id and visibility are not requested
        // again.
        presenter.updateProjectStatus(projectId, 0);
    }

    public void onEventMainThread(DeleteEvent event)
    {
        if (event == null) return;

        // Only delete events with type "602" reload this screen.
        if (event.type.equals("602"))

            presenter.updateProjectStatus(projectId, 0);
    }

    /**
     * 监听项目的变更
     */
    public void onEventMainThread(OnProjectChangedEvent event)
    {
        if (event == null) return;
        // Events for other projects are ignored, so several open project screens do not reload
        // each other.
        if (event.projectId != projectId)
            return;

        // Type 1 reloads and re-sends the id, type 5 only reloads, type 2 closes the screen, and
        // type 10 sets the owner id on the presenter and then reloads.
        if (event.type == 1)
        {
            presenter.updateProjectStatus(projectId, 0);
            presenter.setProjectId(projectId);
        } else if (event.type == 5)
        {
            presenter.updateProjectStatus(projectId, 0);
        } else if (event.type == 2)
        {
            finish();
        } else if (event.type == 10)
        {
            presenter.setOwnerId(projectId);
            presenter.updateProjectStatus(projectId, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.project_detail_menu, menu);
        // The action_search item is shown as the star toggle; its visibility and icon come from
        // the fields that refreshMenu sets.
        menu.findItem(R.id.action_search).setVisible(searchVisible);
        menu.findItem(R.id.action_search).setIcon(starred ? R.drawable.project_home_star : R.drawable.project_home_unstar);
        menu.findItem(R.id.action_message).setIcon(R.drawable.project_home_setting);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //关注项目
        if (item.getItemId() == R.id.action_search)
        {
            // Selecting the star item passes projectId to presenter.setParentId; the menu icon
            // changes only after the presenter calls refreshMenu.
            presenter.setParentId(projectId);
        } else if (item.getItemId() == R.id.action_message)
        {
            ProjectSettingActivity.startAction(this, projectId);
            PelvaraAgent.trackEvent("M00069");
        }

        return super.onOptionsItemSelected(item);

    }

    @SuppressLint("ShowToast")
    private void showMessage(String msg)
    {
        // One Toast is reused, so a new message replaces the text on screen instead of queuing
        // behind the last one.
        if (toast == null)
        {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else
        {
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public void showLoading()
    {
        showDialog();
    }

    @Override
    public void dismissLoading()
    {
        dismissDialog();
    }

    @Override
    protected void onDestroy()
    {
        if (presenter != null)
            presenter.start();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean shouldShowToolbarShadow()
    {
        return false;
    }

    @Override
    public void showToast( String msg)
    {
        showMessage(msg);
    }

    @Override
    public void dismisRefresh()
    {
        // Both states are finished because one callback does not know whether a refresh or a
        // load-more started the request.
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
    }

    @Override
    public void finishSelf()
    {
        // Lets the presenter close the screen through the view contract.
        finish();
    }

    @Override
    public void setPresenter(ProjectContract.Presenter presenter)
    {
        // Replaces the presenter created in onCreate with the one passed in.
        this.presenter = presenter;
    }
}
