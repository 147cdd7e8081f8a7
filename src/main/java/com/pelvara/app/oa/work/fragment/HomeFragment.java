/*
 * Drives the work home screen: when its view is created, on each resume and on pull-to-refresh it
 * fires REST requests and pushes the results into bound views and three manager objects that fill
 * the cost, progress and trend sections. Some requests chain through onFinish, so contract chart
 * data is fetched before expense chart data, and payment totals before budget totals. The refresh
 * spinner is stopped only when the expense chart request finishes. Project picks come back as
 * EventBus events, and selectTarget decides whether a pick drives the progress section or the
 * payment section. Public announcements rotate in the top banner through a Handler loop of two
 * message codes.
 */
package com.pelvara.app.oa.work.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.announce.model.AnnouncementCenterItem;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.activity.ApprovalSelectListActivity;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.app.oa.work.activity.HomeProjectCostManager;
import com.pelvara.app.oa.work.activity.HomeProjectLineChartManager;
import com.pelvara.app.oa.work.activity.HomeProjectProgressManager;
import com.pelvara.app.oa.work.model.ContractLineChartEntity;
import com.pelvara.app.oa.work.model.ExpenseLineChartEntity;
import com.pelvara.app.oa.workreport.activity.WorkReportAddActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.SimpleDraweeViewSwitcher;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own refresh and click listener, so one onClick switch on view id handles every
 * tappable view registered in initViews.
 */
public class HomeFragment extends WorkBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Holds the ButterKnife binding made in onCreateView; unbinding in onDestroyView sets the
     * bound view fields back to null, and the null checks in late callbacks depend on that.
     */
    Unbinder unbinder;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRrefreshView;
    @BindView(R.id.view_parent)
    CoordinatorLayout view_parent;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.collToolbar)
    CollapsingToolbarLayout collToolbar;

    /*--- 公告 -----*/
    @BindView(R.id.top_announcement_layout)
    LinearLayout topAnnouncementLayout;
    @BindView(R.id.top_announcement_label)
    SimpleDraweeViewSwitcher topAnnouncementLabel;
    @BindView(R.id.top_announcement_title)
    TextSwitcher topAnnouncementTitle;
    @BindView(R.id.top_announcement_num_indicator_cur)
    TextView topAnnouncementNumIndicatorCur;
    @BindView(R.id.top_announcement_num_indicator_tol)
    TextView topAnnouncementNumIndicatorTol;

    /*--- 工作总量 -----*/
    @BindView(R.id.tvProjectCount)
    TextView tvProjectCount;
    @BindView(R.id.tvDoingProject)
    TextView tvDoingProject;
    @BindView(R.id.tvAllWorking)
    TextView tvAllWorking;

    /*--- 合同总览 ------*/
    @BindView(R.id.llCostTrend)
    LinearLayout llCostTrend;
    /*--- 项目成本管理 ------*/
    @BindView(R.id.llProjectCost)
    LinearLayout llProjectCost;

    /*---- 项目进度 -----*/
    @BindView(R.id.llProjectProbably)
    LinearLayout llProjectProbably;
    @BindView(R.id.tvProgressSelectProject)
    TextView tvProgressSelectProject;
    @BindView(R.id.llProjectProgress)
    LinearLayout llProjectProgress;
    @BindView(R.id.btn_work_report)
    TextView btnWorkReport;
    @BindView(R.id.btn_attendance)
    TextView btnAttendance;
    @BindView(R.id.btn_contact)
    TextView btnContact;
    @BindView(R.id.btn_money)
    TextView btnMoney;
    @BindView(R.id.tvProjectName)
    TextView tvProjectName;

    private HomeProjectCostManager costManager;
    private HomeProjectProgressManager progressManager;
    private HomeProjectLineChartManager lineChartManager;

    /**
     * Records which picker was opened last, because both pickers answer with the same
     * OnSimpleIdNameEvent; onEvent reads it to route the chosen project.
     */
    private int selectTarget = 1;  //选择类型 1表示选择项目进度的项目 2表示选择收入费用的项目
    /**
     * Position of the announcement now shown in the banner; MeHandler advances it and onClick uses
     * it to open the matching detail.
     */
    private int currentAnnouncementIndex = 0;
    /**
     * Size of the latest announcement list, used as the modulus when rotating and as the total in
     * the indicator.
     */
    private int announcementCount = 0;
    /**
     * The summary figures start at "0" and are replaced by the raw strings from the statistics
     * response; a key missing from that response stores null.
     */
    private String projectTotal = "0";
    private String processingTotal = "0";
    private String workHoursTotal = "0";
    /**
     * Empty means no single project is chosen, so loadPaymentData asks for totals over all
     * projects.
     */
    private String selectedProjectId = "";

    /**
     * 项目进度使用
     */
    private ProjectFilter projectFilter;
    private ProjectStatisticModel projectStatistic;   //项目统计数据

    /**
     * Current banner list, replaced as a whole by showAnnouncements and read by index from both
     * the handler and the click handler.
     */
    private List<AnnouncementCenterItem> announcements;
    /**
     * Created together with the fragment, so the banner loop can start as soon as announcements
     * arrive.
     */
    private MeHandler handler = new MeHandler(this);

    /**
     * Chart points kept across refreshes: each list is cleared and refilled only when a response
     * brings a non-empty list, so an empty or failed reply leaves the earlier points in place.
     */
    private List<ContractLineChartEntity.ContractLineChart> contractChartItems = new ArrayList<>();
    private List<ExpenseLineChartEntity.ExpenseLineChart> expenseChartItems = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Registration here pairs with the unregister in onDestroyView, so project-pick events
        // reach the fragment only while its views exist.
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        // Views and managers must be set up before the loads below, because their callbacks write
        // into the managers created in initViews.
        initViews();
        dismissDialogDelayed();
        loadProjectSummary();   //顶部工作指标
        loadContractChart();  //合同总览趋势图
        loadPaymentData();   //收入管理  费用管理
        loadMyProjects(); // 默认显示一个项目参与进度展示图
        return view;
    }

    private void initViews() {
        // inMainTabActivity is reached through a cast to BaseActivity, so the host activity is
        // expected to be one.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).inMainTabActivity();
        }

        // A fresh filter has an empty desc, which onRefresh treats as no progress project chosen
        // yet.
        projectFilter = new ProjectFilter();

        // Each manager is handed the container it fills; the load callbacks later pass their
        // numbers to these objects.
        costManager = new HomeProjectCostManager(llProjectCost);
        progressManager = new HomeProjectProgressManager(llProjectProgress);
        lineChartManager = new HomeProjectLineChartManager(llCostTrend);

        mSwiperRrefreshView.setColorSchemeResources(R.color.crm_color_yellow_gct);
        mSwiperRrefreshView.setOnRefreshListener(this);

        // The TextSwitcher asks this factory for its child views; each child shows one
        // announcement title on a single line, cut off with an ellipsis at the end.
        topAnnouncementTitle.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                textView.setSingleLine(true);
                textView.setTextColor(getResources().getColor(R.color.color_333333));
                textView.setTextSize(14);
                textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                return textView;
            }
        });

        // Each label child is a LinearLayout wrapping a 24 dp square SimpleDraweeView, which
        // MeHandler fills with the announcement icon or a default drawable.
        topAnnouncementLabel.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                LinearLayout holder = new LinearLayout(getActivity());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                holder.setLayoutParams(params);

                SimpleDraweeView imageView = new SimpleDraweeView(getActivity());
                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(Utils.dpToPx(24f), Utils.dpToPx(24f));
                imageParams.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(imageParams);

                holder.addView(imageView);
                return holder;
            }
        });

        // verticalOffset is 0 when the app bar is fully expanded and negative once it scrolls up.
        // Pull-to-refresh is therefore enabled only at the very top: an offset of -40 disables it
        // until the bar is back at 0.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset >= 0) {
                    mSwiperRrefreshView.setEnabled(true);
                } else {
                    mSwiperRrefreshView.setEnabled(false);
                }
            }
        });

        topAnnouncementTitle.setOnClickListener(this);
        tvProgressSelectProject.setOnClickListener(this);
        btnWorkReport.setOnClickListener(this);
        btnAttendance.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        btnMoney.setOnClickListener(this);
        fab.setOnClickListener(this);
        tvProjectName.setOnClickListener(this);
        showCreateDialog(); //创建+
    }

    /**
     * 合同总览图
     */
    private void loadContractChart() {
        // Asks for the monthly contract trend; the checked JSONException from put has to be caught
        // even though the keys are literals.
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("time", "MONTH");
            mainObj.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postRequest("project/main/v2/contract/lineChart")
                .setTag(getActivity())
                .setJsonBody(mainObj.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<ContractLineChartEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractLineChartEntity> response) {
                        ContractLineChartEntity data = response.data;
                        if (data != null && !CollectionUtils.isNullOrEmptyList(data.items)) {
                            contractChartItems.clear();
                            contractChartItems.addAll(data.items);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Starting the expense request here keeps the two chart requests in
                        // sequence, so the chart is drawn once, with both lists.
                        loadExpenseChart();
                    }

                    @Override
                    public void onError(String code, String message) {
                        ((BaseActivity) getActivity()).showToast(message);
                    }
                });
    }

    private void loadExpenseChart() {
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("time", "MONTH");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postRequest("project/main/v2/expense/lineChart")
                .setTag(getActivity())
                .setJsonBody(mainObj.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<ExpenseLineChartEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<ExpenseLineChartEntity> response) {
                        ExpenseLineChartEntity data = response.data;
                        if (data != null && !CollectionUtils.isNullOrEmptyList(data.items)) {
                            expenseChartItems.clear();
                            expenseChartItems.addAll(data.items);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        ((BaseActivity) getActivity()).showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        // Both lists are drawn together after the contract request has finished; a
                        // list that was not refreshed keeps its previous points.
                        lineChartManager.setData(contractChartItems, expenseChartItems);
                        // The view field is null once ButterKnife has unbound it in onDestroyView,
                        // so a late reply stops here.
                        if (mSwiperRrefreshView == null) {
                            return;
                        }
                        // Stopping the spinner only here ties the visible refresh to the chart
                        // chain, not to the other requests started alongside it.
                        mSwiperRrefreshView.dissmissLoading();
                        mSwiperRrefreshView.setRefreshing(false);
                    }
                });
    }

    //加载收入成本相关数据
    private void loadPaymentData() {
        // For example, selectedProjectId "" asks for the all-project totals, while "123", set
        // after a pick in the payment section, requests that project's payment and expense paths.
        if (TextUtils.isEmpty(selectedProjectId)) {
            loadTotalPaymentData();
        } else {
            loadProjectPaymentData();
        }
    }

    //按项目id查询数据
    private void loadProjectPaymentData() {
        PelvaraRestClient.getRequest("project/main/v2/statistics/payment/" + selectedProjectId)
                .setTag(getActivity())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        // The untyped response body is read as a string map; get returns null for
                        // any key the server omits, and that null is passed on unchanged.
                        Map<String, String> data = (Map<String, String>) response.data;
                        if (data == null) return;
                        String amountTotal = data.get("amountTotal");
                        String recivedTotal = data.get("recivedTotal"); //回款金额
                        String receivableTotal = data.get("receivableTotal");  //应收金额
                        String contractTotal = data.get("contractTotal"); //合同总金额
                        // The argument order differs from the read order: the received total comes
                        // first, then amountTotal, then the receivable and contract totals.
                        costManager.updateMoneyInfo(recivedTotal, amountTotal, receivableTotal, contractTotal);
                    }

                    @Override
                    public void onFinish() {
                        // The budget request follows the payment request, so both halves of the
                        // cost section come from the same selected project.
                        loadProjectExpenseData();
                    }
                });
    }

    //按项目id获取项目费用数据
    private void loadProjectExpenseData() {
        PelvaraRestClient.getRequest("project/main/v2/statistics/expense/" + selectedProjectId)
                .setTag(getActivity())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        Map<String, String> data = (Map<String, String>) response.data;
                        if (data == null) return;
                        String budgetTotal = data.get("budgetTotal");  //预算
                        String expenseTotal = data.get("expenseTotal");  //已报销
                        // The key is read exactly as spelled here, so it has to match the server
                        // field character for character.
                        String balanceTotal = data.get("balancetTotal");  //结余
                        costManager.updateBudgetInfo(budgetTotal, expenseTotal, balanceTotal);
                    }
                });
    }

    //汇总
    private void loadTotalPaymentData() {
        // Same shape as loadProjectPaymentData but with no project id in the path, which gives
        // totals over all projects.
        PelvaraRestClient.getRequest("project/main/v2/statistics/payment")
                .setTag(getActivity())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        Map<String, String> data = (Map<String, String>) response.data;
                        if (data == null) return;
                        String amountTotal = data.get("amountTotal");
                        String recivedTotal = data.get("recivedTotal"); //回款金额
                        String receivableTotal = data.get("receivableTotal");  //应收金额
                        String contractTotal = data.get("contractTotal"); //合同总金额
                        costManager.updateMoneyInfo(recivedTotal, amountTotal, receivableTotal, contractTotal);
                    }

                    @Override
                    public void onFinish() {
                        loadTotalExpenseData();
                    }
                });
    }

    private void loadTotalExpenseData() {
        PelvaraRestClient.getRequest("project/main/v2/statistics/expense")
                .setTag(getActivity())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        Map<String, String> data = (Map<String, String>) response.data;
                        if (data == null) return;
                        String budgetTotal = data.get("budgetTotal");  //预算
                        String expenseTotal = data.get("expenseTotal");  //已报销
                        String balanceTotal = data.get("balancetTotal");  //结余
                        costManager.updateBudgetInfo(budgetTotal, expenseTotal, balanceTotal);
                    }
                });
    }

    public void dismissDialogDelayed() {
        // When the product configuration turns announcements off, no request is made and the
        // banner keeps whatever visibility it already has.
        if (ProductVersionConfig.isAnnounceDisable()) return;

        PelvaraRestClient.get(this, "announcements/public", null, new WbgResponseCallback<WbgResponse<WbgListModel<AnnouncementCenterItem>>>() {

            @Override
            public void onSuccess(WbgResponse<WbgListModel<AnnouncementCenterItem>> response) {
                if (response.data != null && response.data.items != null) {
                    // A null data or item list leaves the banner as it was; an empty list reaches
                    // showAnnouncements, which hides the banner.
                    showAnnouncements(response.data.items);
                }
            }
        });
    }

    /**
     * 项目统计
     */
    public void loadProjectSummary() {
        PelvaraRestClient.getRequest("project/main/v2/statistics/project")
                .setTag(getActivity())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        // Values are stored in fields before being shown, so showProjectSummary
                        // can redraw them; keys absent from the map set their field to null.
                        if (response.data != null) {
                            Map<String, String> map = (Map<String, String>) response.data;
                            projectTotal = map.get("projectTotal"); //项目总个数
                            processingTotal = map.get("processingTotal"); //正在做的项目个数
                            workHoursTotal = map.get("workHoursTotal");//总计工时
                            showProjectSummary();
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        ((BaseActivity) getActivity()).showToast(message);
                    }
                });
    }

    //设置项目总量
    private void showProjectSummary() {
        // One null check covers all three views, because ButterKnife unbinds them together.
        if (tvProjectCount == null) return;
        tvProjectCount.setText(projectTotal);
        tvDoingProject.setText(processingTotal);
        tvAllWorking.setText(workHoursTotal);
    }

    /**
     * Resets the index to 0 and then either swaps the new list in under a rotation that is already
     * running or starts a new rotation.
     */
    private synchronized void showAnnouncements(List<AnnouncementCenterItem> d) {
        announcementCount = d.size();
        PelvaraLog.debug("WorkActivity", "announcement: %d", announcementCount);
        currentAnnouncementIndex = 0;

        if (d.size() > 0) {
            // If more than one announcement was already rotating and a 1002 or 1003 message is
            // pending, the loop is still alive, so only the list is swapped. Posting 1002 again
            // here would start a second interleaved loop.
            if (announcements != null && announcements.size() > 1
                    && (handler.hasMessages(1002) || handler.hasMessages(1003))) {
                announcements = d;
                topAnnouncementLayout.setVisibility(View.VISIBLE);
            } else {
                announcements = d;
                // A single item has nothing to slide between, so its animations are cleared;
                // MeHandler shows it once and stops at the next 1003.
                if (announcements.size() == 1) {
                    topAnnouncementLabel.setAnimation(null);
                    topAnnouncementTitle.setAnimation(null);
                } else {
                    // The same in and out animation objects are shared by both switchers, so the
                    // label and the title slide up together.
                    Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.announcement_slide_up_in);
                    Animation animOut = AnimationUtils.loadAnimation(getActivity(), R.anim.announcement_slide_up_out);
                    topAnnouncementLabel.setInAnimation(animIn);
                    topAnnouncementLabel.setOutAnimation(animOut);
                    topAnnouncementTitle.setInAnimation(animIn);
                    topAnnouncementTitle.setOutAnimation(animOut);
                }

                // Message 1002 shows the item at index 0 at once and schedules the next step.
                handler.sendEmptyMessage(1002);
                topAnnouncementLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty list hides the banner; with announcementCount at 0, a pending 1003 does
            // nothing.
            topAnnouncementLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Repeats the startup loads; the spinner is stopped by the expense chart callback.
        dismissDialogDelayed();
        loadProjectSummary();
        loadContractChart();
        loadPaymentData();
        // An empty desc means no progress project has been chosen yet, so the first of the user's
        // projects is picked again; otherwise the current project is reloaded, with an empty value
        // sent as id 0.
        if (TextUtils.isEmpty(projectFilter.desc)) {
            loadMyProjects();
        } else {
            loadProjectStatistic(TextUtils.isEmpty(projectFilter.value) ? 0 : Long.parseLong(projectFilter.value));
        }
    }

    @Override
    public void onResume() {
        // Reloads everything except the progress section, which keeps its project and numbers
        // until a refresh or a new pick.
        super.onResume();
        dismissDialogDelayed();
        loadProjectSummary();
        loadContractChart();
        loadPaymentData();
    }

    private void loadMyProjects() {
        // Requests the first page, up to 100, of the user's projects; only the first item is used.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "-1");
        jsonObject.addProperty("sort", "0");
        jsonObject.addProperty("offset", 0);
        jsonObject.addProperty("limit", 100);
        jsonObject.addProperty("onlyType", 0);
        PelvaraRestClient.postRequest("project/main/mine")
                .setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                        if (response.data != null && response.data.items != null && response.data.items.size() > 0) {
                            // The first project becomes the default progress project: its id goes
                            // into the filter as text and its title into the selector before its
                            // statistics are loaded.
                            projectFilter.value = String.valueOf(response.data.items.get(0).id);
                            projectFilter.desc = response.data.items.get(0).title;
                            tvProgressSelectProject.setText(projectFilter.desc);
                            loadProjectStatistic(response.data.items.get(0).id);
                        } else {
                            // When there are no projects the filter stays empty, so a later
                            // refresh calls loadMyProjects again.
                            tvProgressSelectProject.setText("请选择");
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        App.showToast(message);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views; callbacks still in flight check those fields before
        // touching them.
        unbinder.unbind();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //接收项目选择后的项目id
    public void onEvent(OnSimpleIdNameEvent event) {
        // EventBus delivers posted OnSimpleIdNameEvent objects to this method because of its
        // onEvent name, while the fragment is registered.
        if (event == null) return;
        // selectTarget 2 means the payment picker was opened last; its pick replaces
        // selectedProjectId and reloads only the cost section, whatever the event type.
        if (selectTarget == 2) {  //更新收入等相关数据
            this.selectedProjectId = event.id;
            tvProjectName.setText(event.name);
            loadPaymentData();
            return;
        }

        // Otherwise only projectSelect events count, and a pick equal to the current filter value
        // is ignored; choosing id "42" while the filter already holds "42" triggers no reload.
        if ("projectSelect".equals(event.type)) {
            if (!TextUtils.equals(projectFilter.value, event.id)) {
                projectFilter.value = event.id;
                projectFilter.desc = event.name;
                tvProgressSelectProject.setText(projectFilter.desc);
                loadProjectStatistic(TextUtils.isEmpty(projectFilter.value) ? 0 : Long.parseLong(projectFilter.value));
            }
        }
    }

    /**
     * 任务统计信息
     *
     * @param projectId
     */
    public void loadProjectStatistic(long projectId) {
        Map<String, String> params = new HashMap<>();
        // The id is sent both in the URL built by ProjectNetHelper and as a projectId query
        // parameter.
        params.put("projectId", String.valueOf(projectId));

        PelvaraRestClient.get(getActivity(), ProjectNetHelper.getStatisticTaskUrl(projectId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject result, JSONArray joList, String requestId) {
                if (result != null) {
                    // The model is built from the raw result, and its taskStatistic is parsed
                    // again by JSONUtils to read the four counters.
                    projectStatistic = ProjectStatisticModel.bildModel(result);
                    JSONObject taskObject = JSONUtils.parseJSONObject(projectStatistic.taskStatistic);
                    int done = JSONUtils.getInteger(taskObject, "done");
                    int todo = JSONUtils.getInteger(taskObject, "todo");
                    int todayTodo = JSONUtils.getInteger(taskObject, "delayedTodo");
                    int total = JSONUtils.getInteger(taskObject, "total");
                    progressManager.updateTaskStats(done, todo, todayTodo, total);
                } else {
                    // A null result shows the error text as a short toast instead.
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab: {
                // Shows the creation popup anchored to the bottom of the coordinator root.
                createWorkDialog.showAtLocation(view_parent, Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.btn_contact: //合同
                // Posts two plain string events, a route and a refresh signal, for other
                // subscribers to handle.
                EventBus.getDefault().post("gct://project");
                EventBus.getDefault().post("contract_select_refresh");
                break;
            case R.id.top_announcement_title: {
                // Opens the announcement currently shown in the banner; its id is turned into a
                // string for the intent extra.
                String id = "" + announcements.get(currentAnnouncementIndex).id;
                Intent intent = new Intent();
                intent.putExtra("announcementId", id);
                intent.setClass(getActivity(), AnnouncementDetailActivity.class);
                startActivity(intent);
                PelvaraAgent.trackTimedEvent("M10520");
            }
            break;
            case R.id.tvProgressSelectProject: { //项目进度
                // Set before the picker opens, so the event that comes back updates the progress
                // section; the current filter value is passed along to the picker.
                selectTarget = 1;
                ApprovalSingleListActivity.runActivity(getActivity(), "projectSelect", projectFilter.value, null);
                break;
            }
            case R.id.tvProjectName: {   //项目选择
                // Value 2 routes the picked project to the payment and budget figures, and the
                // current selectedProjectId is passed to the picker.
                selectTarget = 2;
                ApprovalSingleListActivity.startActivity(getActivity(), "projectSelect", selectedProjectId, 1);
                break;
            }
            case R.id.btn_work_report: { //新建工作报告
                // The static flag and the posted transition event ask BaseActivity to use the
                // push_left_in enter animation and no_anim for the exit.
                BaseActivity.sNeedSpecAnim = true;
                Intent intent = new Intent(getActivity(), WorkReportAddActivity.class);
                getActivity().startActivity(intent);
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackTimedEvent("");
                break;
            }
            case R.id.btn_attendance: { //考勤
                // Attendance is opened through the router by URL rather than through an explicit
                // activity class.
                new Router.Builder()
                        .setContext(getActivity())
                        .setUrl("gct://kaoqin/sign")
                        .open();
                break;
            }
            case R.id.btn_money: { //报销
                Intent intent = new Intent(getActivity(), ApprovalSelectListActivity.class);
                BaseActivity.sNeedSpecAnim = true;
                getActivity().startActivity(intent);
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackTimedEvent("M10110");
                break;
            }
        }
    }

    /**
     * Keeps only a weak reference, so a delayed message does not hold the fragment in memory after
     * the fragment is gone.
     */
    private static class MeHandler extends Handler {
        private WeakReference<HomeFragment> fragmentRef;

        MeHandler(HomeFragment acti) {
            fragmentRef = new WeakReference<HomeFragment>(acti);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment acti = fragmentRef.get();
            // Returning early when the fragment or its views are gone also ends the loop, because
            // no further message is sent.
            if (acti == null || acti.topAnnouncementTitle == null || acti.topAnnouncementNumIndicatorCur == null)
                return;
            switch (msg.what) {
                // 1002 draws the current announcement: its title, its icon from the URL or the
                // default drawable, and a one-based counter; at index 1 of 3 the views read 2 and
                // /3.
                case 1002:
                    acti.topAnnouncementTitle.setText(acti.announcements.get(acti.currentAnnouncementIndex).title);
                    String icon = acti.announcements.get(acti.currentAnnouncementIndex).icon;
                    if (!TextUtils.isEmpty(icon)) {
                        acti.topAnnouncementLabel.setImageUrl(icon);
                    } else {
                        acti.topAnnouncementLabel.setImageResource(R.drawable.ic_public_announcement);
                    }
                    acti.topAnnouncementNumIndicatorCur.setText(String.format("%s", acti.currentAnnouncementIndex + 1));
                    acti.topAnnouncementNumIndicatorTol.setText(String.format("/%s", acti.announcementCount));

                    // The next step is scheduled 4 seconds later, which sets the rotation period.
                    sendEmptyMessageDelayed(1003, 4000L);
                    break;

                case 1003:
                    if (acti.announcementCount == 0) {
                        break;
                    }
                    // The index wraps around: with 3 items, index 2 becomes (2+1)%3 = 0.
                    acti.currentAnnouncementIndex = (acti.currentAnnouncementIndex + 1) % acti.announcementCount;
                    // A single announcement ends the loop here after being shown once.
                    if (acti.announcements.size() == 1) {
                        break;
                    }

                    sendEmptyMessage(1002);

                    break;
            }
        }
    }

}
