/*
 * Shows a CRM dashboard built from configurable panels, each listing a short preview of server
 * data for the contacts the user has selected. setLayout stores a layout model and rebuilds the
 * panel stack: a fixed customer-stats panel first, then one panel per visible layout item, in
 * model order. The refresh methods fetch data through the API controllers and cap each list at
 * three rows. A "more" link opens the full list screen. EventBus events from other screens trigger
 * targeted refreshes, time-range picks, or incremental hide, show and reorder of panels. Time
 * ranges and the selected contacts persist in per-user SharedPreferences.
 */
package com.pelvara.app.oa.crm.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.ClueDetailActivity;
import com.pelvara.app.oa.crm.activity.ContractPlanListActivity;
import com.pelvara.app.oa.crm.activity.CrmDictsActivity;
import com.pelvara.app.oa.crm.activity.CrmPayPlanActivity;
import com.pelvara.app.oa.crm.activity.CrmPlatformApiController;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordListActivity;
import com.pelvara.app.oa.crm.activity.OpportunityDetailActivity;
import com.pelvara.app.oa.crm.activity.PlatformCustomerAmountListActivity;
import com.pelvara.app.oa.crm.activity.PlatformCustomerFallActivity;
import com.pelvara.app.oa.crm.activity.PlatformCustomerInsightListActivity;
import com.pelvara.app.oa.crm.activity.PlatformOpportunityListActivity;
import com.pelvara.app.oa.crm.activity.PlatformTourcListActivity;
import com.pelvara.app.oa.crm.activity.UnFollowCustomerListActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.adapter.ContractPlanAdapter;
import com.pelvara.app.oa.crm.adapter.CrmPlatformFollowAdapter;
import com.pelvara.app.oa.crm.adapter.CrmPlatformOpportunityAdapter;
import com.pelvara.app.oa.crm.adapter.FallCustomerAdapter;
import com.pelvara.app.oa.crm.adapter.FocusCustomerAdapter;
import com.pelvara.app.oa.crm.adapter.UnFollowedCustomerAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.CrmPlatformLayoutChangedEvent;
import com.pelvara.app.oa.crm.event.CrmPlatformScopeChangeEvent;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.OnContactClueEvent;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPutCustomerToOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CrmPlatformItem;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseLazyFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so onEvent handlers can run
 * before any view or panel exists. Data loads only once a layout model is present, either from
 * setLayout or from a CrmPlatformLayoutChangedEvent.
 */
public class CrmNotificationFragment extends BaseLazyFragment {
    /**
     * Vertical container for all panels; after applyLayout its child 0 is the customer panel and
     * the rest follow the visible layout items in order.
     */
    @BindView(R.id.layout_parent)
    LinearLayout layoutParent;
    /**
     * Customer-stat views are looked up again in createCustomerPanel on every rebuild, so they
     * always point at the panel currently attached.
     */
    View unapprovedLayout;
    TextView unapprovedText;
    View approvedLayout;
    TextView approvedText;
    View followLayout;
    TextView followText;
    View retentionLayout;
    TextView retentionText;
    /**
     * Each stage text view stores the stage name from the last insight fetch as its tag; the click
     * handler passes that tag on and ignores taps while it is still null.
     */
    View insightStage1Layout;
    TextView insightStage1Text;
    View insightStage2Layout;
    TextView insightStage2Text;
    View insightStage3Layout;
    TextView insightStage3Text;
    View insightStage4Layout;
    TextView insightStage4Text;
    TextView knowTourcText;
    /**
     * The list, empty and more views below belong to one panel each and are reassigned whenever
     * that panel is recreated; they keep pointing at old views after the panel is removed.
     */
    RecyclerView focusList;
    TextView focusEmpty;
    TextView focusMore;
    /**
     * Bound by ButterKnife from the root layout, unlike the panel views, which are found by id
     * inside each inflated panel.
     */
    @BindView(R.id.iv_setting)
    View viewSetting;
    RecyclerView clueList;
    TextView clueEmpty;
    TextView clueMore;
    RecyclerView followRecordList;
    TextView followRecordEmpty;
    TextView followRecordMore;
    /**
     * Tapping this row opens the time-range picker for the unfollowed-customer panel.
     */
    View unfollowedTimeLayout;
    TextView unfollowedTimeText;
    RecyclerView unfollowedList;
    TextView unfollowedEmpty;
    TextView unfollowedMore;
    View opportunityTimeLayout;
    TextView opportunityTimeText;
    RecyclerView opportunityList;
    TextView opportunityEmpty;
    TextView opportunityMore;
    /**
     * Set in onAttach and used for inflation, preferences, toasts and every startActivity call, so
     * most methods assume the fragment is attached.
     */
    private Context attachedContext;
    /**
     * Cached so createView can return the same hierarchy on later calls instead of inflating and
     * binding again.
     */
    private View rootView;
    /**
     * Per-user preference file opened in loadPreferences; onEvent(OnSelectDictEvent) writes the
     * chosen time ranges back into it.
     */
    private SharedPreferences preferences;

    /**
     * A null panel reference means that panel is not currently shown; every refresh and reset
     * method checks its panel first and returns early when it is null.
     */
    private View customerPanel;
    private View insightPanel;
    private View focusPanel;
    private View salesLeadPanel;
    private View followRecordPanel;
    private View unfollowedPanel;
    private View contractPlanPanel;
    private FallCustomerAdapter fallCommentAdapter;
    private View fallCommentPanel;
    private View fallDealPanel;
    private FallCustomerAdapter fallDealAdapter;
    private View opportunityPanel;
    /**
     * Describes which items are visible and in what order; applyLayout, removeHiddenItems,
     * addVisibleItems and reorderItems all walk its item list.
     */
    private CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel;

    /**
     * Day counts sent to the fetch calls and the list screens; onEvent(OnSelectDictEvent) maps
     * each picker choice id back to one of these values.
     */
    private int unfollowedTimeDays;
    private int contractPlanTimeDays;
    private int opportunityTimeDays;
    /**
     * Contacts whose data every panel shows; all fetch calls and "more" screens receive this list,
     * and an empty list makes refreshAll reset every panel instead of fetching.
     */
    private List<Contact> selectedContacts = new ArrayList<>();
    private FocusCustomerAdapter focusAdapter;
    private ClueAdapter clueAdapter;
    private CrmPlatformFollowAdapter followAdapter;
    private UnFollowedCustomerAdapter unfollowedAdapter;
    private ContractPlanAdapter contractPlanAdapter;
    private CrmPlatformOpportunityAdapter opportunityAdapter;
    /**
     * Backing lists handed to the adapters at creation. Refresh callbacks clear and refill them in
     * place, so a recreated adapter still sees the same list object.
     */
    private List<CustomerModel> focusCustomers = new ArrayList<>();
    private List<ClueModel> clues = new ArrayList<>();
    private List<CrmCommentModel> followRecords = new ArrayList<>();
    private List<CustomerModel> fallCommentCustomers = new ArrayList<>();
    private List<CustomerModel> fallDealCustomers = new ArrayList<>();
    private List<ContractPlan> contractPlans = new ArrayList<>();
    private List<UnfollowedCustomerModel> unfollowedCustomers = new ArrayList<>();
    private List<OpportunityModel> opportunities = new ArrayList<>();
    /**
     * One listener handles every tappable view in all panels, switching on the view id.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                // The two preview panels that come from TourcApiController share one list screen,
                // chosen by index 0 for focus customers and 1 for clues.
                case R.id.tv_focus_customer_more:
                    attachedContext.startActivity(PlatformTourcListActivity.getIntent(attachedContext, 0));
                    break;
                case R.id.tv_clue_more:
                    attachedContext.startActivity(PlatformTourcListActivity.getIntent(attachedContext, 1));
                    break;
                // The three time-range rows only launch a picker here; the new value comes back
                // later through onEvent(OnSelectDictEvent).
                case R.id.layout_select_contract_plan_time: {
                    showContractPlanTimeDialog();
                    break;
                }
                case R.id.tv_know_tourc:
                    WebActivity.navWebActivity(attachedContext, "https://insight.example", "了解透客");
                    break;
                // The three customer-count tiles open the same amount list screen with different
                // titles and filter keys: UNDEAL, DEAL and JOINT.
                case R.id.layout_customer_unapproved_count:
                    attachedContext.startActivity(PlatformCustomerAmountListActivity.buildIntent(attachedContext,
                            "未成单客户", selectedContacts, "UNDEAL"));
                    break;
                case R.id.layout_customer_approved_count:
                    attachedContext.startActivity(PlatformCustomerAmountListActivity.buildIntent(attachedContext,
                            "已成单客户", selectedContacts, "DEAL"));
                    break;
                case R.id.layout_customer_follow_count:
                    attachedContext.startActivity(PlatformCustomerAmountListActivity.buildIntent(attachedContext,
                            "联合跟进客户", selectedContacts, "JOINT"));
                    break;
                // The stage tag is set only by a successful insight fetch, so before the first
                // response these taps do nothing.
                case R.id.layout_customer_insight_stage1:
                    if (insightStage1Text.getTag() != null) {
                        attachedContext.startActivity(PlatformCustomerInsightListActivity.buildIntent(attachedContext, getString(R.string.crm_customer_insight_stage1_title), selectedContacts, (String) insightStage1Text.getTag()));
                    }
                    break;
                case R.id.layout_customer_insight_stage2:
                    if (insightStage2Text.getTag() != null) {
                        attachedContext.startActivity(PlatformCustomerInsightListActivity.buildIntent(attachedContext, getString(R.string.crm_customer_insight_stage2_title), selectedContacts, (String) insightStage2Text.getTag()));
                    }
                    break;
                case R.id.layout_customer_insight_stage3:
                    if (insightStage3Text.getTag() != null) {
                        attachedContext.startActivity(PlatformCustomerInsightListActivity.buildIntent(attachedContext, getString(R.string.crm_customer_insight_stage3_title), selectedContacts, (String) insightStage3Text.getTag()));
                    }
                    break;
                case R.id.layout_customer_insight_stage4:
                    if (insightStage4Text.getTag() != null) {
                        attachedContext.startActivity(PlatformCustomerInsightListActivity.buildIntent(attachedContext, getString(R.string.crm_customer_insight_stage4_title), selectedContacts, (String) insightStage4Text.getTag()));
                    }
                    break;
                // Both fall panels open one screen and pass COMMENT or DEAL, the same keys the
                // refresh calls use to fetch each panel's preview.
                case R.id.tv_fall_comment_customer_more:
                    attachedContext.startActivity(PlatformCustomerFallActivity.getIntent(attachedContext, selectedContacts, "COMMENT"));
                    break;
                case R.id.tv_fall_deal_customer_more:
                    attachedContext.startActivity(PlatformCustomerFallActivity.getIntent(attachedContext, selectedContacts, "DEAL"));
                    break;
                case R.id.tv_follow_record_more:
                    attachedContext.startActivity(FollowRecordListActivity.getIntent(attachedContext, selectedContacts));
                    break;
                // Passes the current day count, plus a flag that is true only for the overdue
                // setting (0 days), which matches the adapter's highlight mode.
                case R.id.tv_contract_plan_more:
                    attachedContext.startActivity(ContractPlanListActivity.getIntent(attachedContext, contractPlanTimeDays, contractPlanTimeDays == 0, selectedContacts));
                    break;
                case R.id.layout_select_unfollowed_customer_time:
                    showUnfollowedTimeDialog();
                    break;
                case R.id.layout_select_opportunity_time:
                    showOpportunityTimeDialog();
                    break;
                case R.id.tv_unfollowed_customer_more:
                    attachedContext.startActivity(UnFollowCustomerListActivity.getIntent(attachedContext, unfollowedTimeDays, selectedContacts));
                    break;
                case R.id.tv_opportunity_more:
                    attachedContext.startActivity(PlatformOpportunityListActivity.buildIntent(attachedContext, opportunityTimeDays, selectedContacts));
                    break;
                // The settings icon opens the panel settings screen; changes there come back as
                // CrmPlatformLayoutChangedEvent.
                case R.id.iv_setting:
                    CrmPageUtils.openPlatformSetting(attachedContext);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Contract-plan and fall-customer views are assigned in their create methods, like the panel
     * views declared above the listener.
     */
    TextView contractPlanTimeText;
    RecyclerView contractPlanList;
    View contractPlanTimeLayout;
    TextView contractPlanEmpty;
    TextView contractPlanMore;
    RecyclerView fallCommentList;
    TextView fallCommentEmpty;
    TextView fallCommentMore;
    RecyclerView fallDealList;
    TextView fallDealEmpty;
    TextView fallDealMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        // Inflated with a null parent; panels are later added to layoutParent with their own
        // margins from applyMargins.
        rootView = inflater.inflate(R.layout.fragment_crm_notification, null);
        ButterKnife.bind(this, rootView);
        // Preferences (days and selected contacts) must be loaded before any panel is created,
        // because the create methods read the day fields for their labels.
        viewSetting.setOnClickListener(clickListener);
        // Needs attachedContext, which onAttach sets before the view is created.
        loadPreferences();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    /**
     * Rebuilds the whole panel stack from layoutModel. It returns early if there is no model yet
     * or the view has not been bound. Panels are recreated in model order, so adapters and view
     * fields are replaced while the backing data lists are kept.
     */
    private void applyLayout(boolean layoutChanged, boolean isInitialized) {
        if (layoutModel == null || layoutParent == null) {
            return;
        }

        // re-construct layouts
        layoutParent.removeAllViews();
        customerPanel = null;
        insightPanel = null;
        focusPanel = null;
        salesLeadPanel = null;
        followRecordPanel = null;
        contractPlanPanel = null;
        fallCommentPanel = null;
        fallDealPanel = null;
        unfollowedPanel = null;
        opportunityPanel = null;

        // The customer panel is added unconditionally and always first; placeView and reorderItems
        // rely on it holding index 0.
        customerPanel = createCustomerPanel();
        layoutParent.addView(customerPanel);

        // Item ids pick the panel: 1 adds three insight panels, 2 follow records, 3 contract
        // plans, 4 fall-comment, 6 fall-deal, 5 unfollowed, 7 opportunities. Any other id adds
        // nothing.
        List<CrmPlatformItem> items = layoutModel.item;
        if (ArrayUtils.isNotEmpty(items)) {
            for (CrmPlatformItem item : items) {
                // Only items with hidden equal to 0 are shown; the loop order becomes the
                // on-screen order.
                if (item.hidden == 0) {
                    if (item.id == 1) {
                        addInsightPanels();
                    } else if (item.id == 2) {
                        followRecordPanel = createFollowRecordPanel();
                        layoutParent.addView(followRecordPanel);
                    } else if (item.id == 3) {
                        contractPlanPanel = createContractPlanPanel();
                        layoutParent.addView(contractPlanPanel);
                    } else if (item.id == 4) {
                        fallCommentPanel = createFallCommentPanel();
                        layoutParent.addView(fallCommentPanel);
                    } else if (item.id == 6) {
                        fallDealPanel = createFallDealPanel();
                        layoutParent.addView(fallDealPanel);
                    } else if (item.id == 5) {
                        unfollowedPanel = createUnfollowedPanel();
                        layoutParent.addView(unfollowedPanel);
                    } else if (item.id == 7) {
                        opportunityPanel = createOpportunityPanel();
                        layoutParent.addView(opportunityPanel);
                    }
                }
            }
        }

        // Refreshes right away only when the fragment is visible, the layout actually changed and
        // this is not the initial setup. Clearing isLoadPending stops the base class's deferred
        // loadData from fetching a second time.
        if (isVisibleToUser && layoutChanged && !isInitialized) {
            refreshAll();
            isLoadPending = false;
        }
    }

    /**
     * Entry point for the host to supply the layout. The flags are passed through to applyLayout
     * to decide whether to fetch data immediately.
     */
    public void setLayout(CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel, boolean layoutChanged, boolean isInitialized) {
        this.layoutModel = layoutModel;
        applyLayout(layoutChanged, isInitialized);
    }

    /**
     * Inflates the stats panel, stores its tile and text views in fields, and wires three tiles to
     * the shared click listener. The retention tile gets no listener and only displays a value.
     */
    private View createCustomerPanel() {
        View view = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_customer, layoutParent, false);
        applyMargins(view);
        unapprovedLayout = view.findViewById(R.id.layout_customer_unapproved_count);
        retentionLayout = view.findViewById(R.id.layout_customer_retention_count);
        approvedLayout = view.findViewById(R.id.layout_customer_approved_count);
        followLayout = view.findViewById(R.id.layout_customer_follow_count);
        unapprovedText = (TextView) view.findViewById(R.id.tv_customer_unapproved_count);
        retentionText = (TextView) view.findViewById(R.id.tv_customer_retention_count);
        approvedText = (TextView) view.findViewById(R.id.tv_customer_approved_count);
        followText = (TextView) view.findViewById(R.id.tv_customer_follow_count);

        // Only these three tiles open a list; the retention tile is display-only.
        approvedLayout.setOnClickListener(clickListener);
        unapprovedLayout.setOnClickListener(clickListener);
        followLayout.setOnClickListener(clickListener);

        return view;
    }

    /**
     * Layout item 1 expands into three adjacent panels in this fixed order (insight stats, focus
     * customers, sales leads); removeHiddenItems and reorderItems treat them as one group.
     */
    private void addInsightPanels() {
        insightPanel = createInsightPanel();
        layoutParent.addView(insightPanel);

        focusPanel = createFocusPanel();
        layoutParent.addView(focusPanel);

        salesLeadPanel = createSalesLeadPanel();
        layoutParent.addView(salesLeadPanel);
    }

    /**
     * Wires the four stage tiles and the info link; stage texts stay untagged until
     * refreshInsightStats fills them.
     */
    private View createInsightPanel() {
        View view = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_customer_insight, layoutParent, false);
        applyMargins(view);

        insightStage1Layout = view.findViewById(R.id.layout_customer_insight_stage1);
        insightStage2Layout = view.findViewById(R.id.layout_customer_insight_stage2);
        insightStage3Layout = view.findViewById(R.id.layout_customer_insight_stage3);
        insightStage4Layout = view.findViewById(R.id.layout_customer_insight_stage4);
        insightStage1Text = (TextView) view.findViewById(R.id.tv_customer_insight_stage1);
        insightStage2Text = (TextView) view.findViewById(R.id.tv_customer_insight_stage2);
        insightStage3Text = (TextView) view.findViewById(R.id.tv_customer_insight_stage3);
        insightStage4Text = (TextView) view.findViewById(R.id.tv_customer_insight_stage4);
        knowTourcText = (TextView) view.findViewById(R.id.tv_know_tourc);
        insightStage1Layout.setOnClickListener(clickListener);
        insightStage2Layout.setOnClickListener(clickListener);
        insightStage3Layout.setOnClickListener(clickListener);
        insightStage4Layout.setOnClickListener(clickListener);
        knowTourcText.setOnClickListener(clickListener);
        return view;
    }

    /**
     * The focus list shows at most three customers from focusCustomers; tapping a row records a
     * tracking event and opens that customer's detail.
     */
    private View createFocusPanel() {
        View view = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_focus_customer, layoutParent, false);
        applyMargins(view);

        focusList = (RecyclerView) view.findViewById(R.id.rv_focus_customer);
        focusEmpty = (TextView) view.findViewById(R.id.tv_focus_customer_empty);
        focusMore = (TextView) view.findViewById(R.id.tv_focus_customer_more);
        focusMore.setOnClickListener(clickListener);
        focusList.setLayoutManager(new LinearLayoutManager(attachedContext));
        // The adapter is built on the shared focusCustomers list, so refreshFocus only needs to
        // refill that list and call notifyDataSetChanged.
        focusAdapter = new FocusCustomerAdapter(attachedContext, focusCustomers);
        focusList.setAdapter(focusAdapter);
        focusAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PelvaraAgent.trackTimedEvent("M10602");

                CustomerDetailActivity.navToCustomerDetail(attachedContext, focusCustomers.get(position).getId());
            }
        });
        return view;
    }

    /**
     * Sales-lead preview built on the shared clues list; tapping a row opens clue detail by the
     * clue id.
     */
    private View createSalesLeadPanel() {
        View view = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_sales_lead, layoutParent, false);
        applyMargins(view);

        clueList = (RecyclerView) view.findViewById(R.id.rv_clue);
        clueEmpty = (TextView) view.findViewById(R.id.tv_clue_empty);
        clueMore = (TextView) view.findViewById(R.id.tv_clue_more);
        clueMore.setOnClickListener(clickListener);
        clueList.setLayoutManager(new LinearLayoutManager(attachedContext));
        clueAdapter = new ClueAdapter(attachedContext, clues);
        clueAdapter.setViewType(20);
        clueAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClueModel clueModel = clues.get(position);
                Intent intent = ClueDetailActivity.getIntent(attachedContext, clueModel.clueId, 0);
                attachedContext.startActivity(intent);
            }
        });
        clueList.setAdapter(clueAdapter);
        return view;
    }

    /**
     * Follow-record preview; tapping a row opens a different screen depending on the record's sub
     * type.
     */
    private View createFollowRecordPanel() {
        View view = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_follow_record, layoutParent, false);
        applyMargins(view);

        followRecordList = (RecyclerView) view.findViewById(R.id.rv_follow_record);
        followRecordEmpty = (TextView) view.findViewById(R.id.tv_follow_record_empty);
        followRecordMore = (TextView) view.findViewById(R.id.tv_follow_record_more);
        followRecordMore.setOnClickListener(clickListener);
        followRecordList.setLayoutManager(new LinearLayoutManager(attachedContext));
        followAdapter = new CrmPlatformFollowAdapter(attachedContext, followRecords);
        followAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CrmCommentModel followRecord = followRecords.get(position);
                // Sub types 10 to 14 open the linked item by its sub id (some through the Router,
                // some through a detail screen). Type 15 parses an approval, and 0 to 4 open the
                // follow record itself. Any other value ignores the tap.
                int subType = followRecord.getSubType();
                if (subType == 10) {
                    new Router.Builder()
                            .setContext(attachedContext)
                            .setUrl("gct://outdoor/detail")
                            .setId(String.valueOf(followRecord.getSubId()))
                            .open();
                } else if (subType == 11) {
                    ReportDetailActivity.runActivity(attachedContext, String.valueOf(followRecord.getSubId()));
                } else if (subType == 12) {
                    new Router.Builder()
                            .setContext(attachedContext).setUrl("gct://task/detail")
                            .setId(Long.toString(followRecord.getSubId())).open();
                } else if (subType == 13) {
                    ScheduleDetailActivity.navScheduleDetailActivity(attachedContext, String.valueOf(followRecord.getSubId()));
                } else if (subType == 14) {
                    new Router.Builder()
                            .setContext(attachedContext)
                            .setUrl("gct://project/detail")
                            .addParam("projectId", String.valueOf(followRecord.getSubId()))
                            .open();
                } else if (subType == 15) {
                    // For approvals the content field holds JSON with approvalType and id. If
                    // parsing fails both stay empty strings, so the generic approval detail opens
                    // with an empty id. Only approvalType "reimburse" opens the reimbursement
                    // screen.
                    String approvalId = "";
                    String approvalType = "";
                    try {
                        JSONObject jsonObject = new JSONObject(followRecord.getContent());
                        approvalType = jsonObject.optString("approvalType");
                        approvalId = jsonObject.optString("id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if ("reimburse".equals(approvalType)) {
                        ReimburseDetailActivity.navReimburseDetailActivity(attachedContext, approvalId, approvalType);
                    } else {
                        ApprovalDetailActivity.navApprovalDetailActivity(attachedContext, approvalId, approvalType);
                    }
                } else if (subType == 0
                        || subType == 2
                        || subType == 1
                        || subType == 3
                        || subType == 4) {
                    // Plain follow records are tracked with an analytics event and opened by
                    // passing the whole model, not just an id.
                    PelvaraAgent.trackTimedEvent("M10243");
                    Intent intent = FollowRecordDetailActivity.getIntent(attachedContext, followRecord);
                    attachedContext.startActivity(intent);
                }
            }
        });
        followRecordList.setAdapter(followAdapter);
        return view;
    }

    /**
     * Contract-plan panel. The label, label colour and adapter highlight all depend on
     * contractPlanTimeDays, so they reflect the saved preference when the panel is recreated.
     */
    private View createContractPlanPanel() {
        View view = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_contract_plan, layoutParent, false);
        applyMargins(view);

        contractPlanTimeLayout = view.findViewById(R.id.layout_select_contract_plan_time);
        contractPlanTimeText = (TextView) view.findViewById(R.id.tv_select_contract_plan_time);
        contractPlanList = (RecyclerView) view.findViewById(R.id.rv_contract_plan);
        contractPlanEmpty = (TextView) view.findViewById(R.id.tv_contract_plan_empty);
        contractPlanMore = (TextView) view.findViewById(R.id.tv_contract_plan_more);

        // Orange marks the overdue setting (0 days) and grey any future range;
        // onEvent(OnSelectDictEvent) applies the same rule after a new pick.
        if (contractPlanTimeDays == 0) {
            contractPlanTimeText.setTextColor(getResources().getColor(R.color.crm_color_orange));
        } else {
            contractPlanTimeText.setTextColor(getResources().getColor(R.color.color_666666));
        }
        contractPlanTimeText.setText(contractPlanLabel(contractPlanTimeDays));
        contractPlanTimeLayout.setOnClickListener(clickListener);
        contractPlanMore.setOnClickListener(clickListener);
        contractPlanList.setLayoutManager(new LinearLayoutManager(attachedContext));
        contractPlanAdapter = new ContractPlanAdapter(attachedContext, contractPlans);
        // Highlighting is on only for the overdue setting, matching the flag sent to the full list
        // screen.
        contractPlanAdapter.setHighlightPaidDate(contractPlanTimeDays == 0);
        contractPlanAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                attachedContext.startActivity(CrmPayPlanActivity.buildIntent(attachedContext, contractPlans.get(position).id));
            }
        });
        contractPlanList.setAdapter(contractPlanAdapter);
        return view;
    }

    /**
     * Fall-comment panel. It differs from the fall-deal panel only in its layout, its backing list
     * and the final adapter argument (1 here, 0 there).
     */
    private View createFallCommentPanel() {
        View view = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_fall_comment_customer, layoutParent, false);
        applyMargins(view);

        fallCommentList = (RecyclerView) view.findViewById(R.id.rv_fall_comment_customer);
        fallCommentEmpty = (TextView) view.findViewById(R.id.tv_fall_comment_customer_empty);
        fallCommentMore = (TextView) view.findViewById(R.id.tv_fall_comment_customer_more);
        fallCommentMore.setOnClickListener(clickListener);
        fallCommentList.setLayoutManager(new LinearLayoutManager(attachedContext));
        fallCommentAdapter = new FallCustomerAdapter(attachedContext, fallCommentCustomers, 1);
        fallCommentAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomerDetailActivity.navToCustomerDetail(attachedContext, fallCommentCustomers.get(position).getId());
            }
        });
        fallCommentList.setAdapter(fallCommentAdapter);
        return view;
    }

    private View createFallDealPanel() {
        View view = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_fall_deal_customer, layoutParent, false);
        applyMargins(view);

        fallDealList = (RecyclerView) view.findViewById(R.id.rv_fall_deal_customer);
        fallDealEmpty = (TextView) view.findViewById(R.id.tv_fall_deal_customer_empty);
        fallDealMore = (TextView) view.findViewById(R.id.tv_fall_deal_customer_more);
        fallDealMore.setOnClickListener(clickListener);
        fallDealList.setLayoutManager(new LinearLayoutManager(attachedContext));
        fallDealAdapter = new FallCustomerAdapter(attachedContext, fallDealCustomers, 0);
        fallDealAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomerDetailActivity.navToCustomerDetail(attachedContext, fallDealCustomers.get(position).getId());
            }
        });
        fallDealList.setAdapter(fallDealAdapter);
        return view;
    }

    /**
     * Unfollowed-customer panel; its label comes from unfollowedTimeLabel, which falls back to the
     * 7-day text for unknown values.
     */
    private View createUnfollowedPanel() {
        View view = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_unfollowed_customer, layoutParent, false);
        applyMargins(view);

        unfollowedTimeLayout = view.findViewById(R.id.layout_select_unfollowed_customer_time);
        unfollowedTimeText = (TextView) view.findViewById(R.id.tv_select_unfollowed_customer_time);
        unfollowedList = (RecyclerView) view.findViewById(R.id.rv_unfollowed_customer);
        unfollowedEmpty = (TextView) view.findViewById(R.id.tv_unfollowed_customer_empty);
        unfollowedMore = (TextView) view.findViewById(R.id.tv_unfollowed_customer_more);
        unfollowedTimeText.setText(unfollowedTimeLabel(unfollowedTimeDays));
        unfollowedTimeLayout.setOnClickListener(clickListener);
        unfollowedMore.setOnClickListener(clickListener);
        unfollowedList.setLayoutManager(new LinearLayoutManager(attachedContext));
        unfollowedAdapter = new UnFollowedCustomerAdapter(attachedContext, unfollowedCustomers);
        unfollowedAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Copies id and name into a CustomerModel only to read the id back for navigation.
                UnfollowedCustomerModel unfollowedCustomerModel = unfollowedCustomers.get(position);
                CustomerModel customerModel = new CustomerModel();
                customerModel.setId(unfollowedCustomerModel.id);
                customerModel.setName(unfollowedCustomerModel.name);
                CustomerDetailActivity.navToCustomerDetail(attachedContext, customerModel.getId());
            }
        });
        unfollowedList.setAdapter(unfollowedAdapter);
        return view;
    }

    /**
     * Opportunity panel; the label reflects opportunityTimeDays and a tap opens the opportunity
     * detail by id.
     */
    private View createOpportunityPanel() {
        View view = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_opportunity, layoutParent, false);
        applyMargins(view);

        opportunityTimeLayout = view.findViewById(R.id.layout_select_opportunity_time);
        opportunityTimeText = (TextView) view.findViewById(R.id.tv_select_opportunity_time);
        opportunityList = (RecyclerView) view.findViewById(R.id.rv_opportunity);
        opportunityEmpty = (TextView) view.findViewById(R.id.tv_opportunity_empty);
        opportunityMore = (TextView) view.findViewById(R.id.tv_opportunity_more);
        opportunityTimeLayout.setOnClickListener(clickListener);
        opportunityMore.setOnClickListener(clickListener);

        opportunityTimeText.setText(opportunityLabel(opportunityTimeDays));
        opportunityAdapter = new CrmPlatformOpportunityAdapter(attachedContext, opportunities);
        opportunityAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                attachedContext.startActivity(OpportunityDetailActivity.getIntent(attachedContext, opportunities.get(position).id));
            }
        });
        opportunityList.setLayoutManager(new LinearLayoutManager(attachedContext));
        opportunityList.setAdapter(opportunityAdapter);
        return view;
    }

    /**
     * Sets 10dp left, right and top margins on a freshly inflated panel. The cast works because
     * inflating with layoutParent as parent (not attached) gives LinearLayout params, which extend
     * MarginLayoutParams.
     */
    private void applyMargins(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.leftMargin = Utils.dpToPx(10f);
        marginLayoutParams.rightMargin = Utils.dpToPx(10f);
        marginLayoutParams.topMargin = Utils.dpToPx(10f);
        view.setLayoutParams(marginLayoutParams);
    }

    @Override
    protected void loadData() {
        if (layoutModel == null) {
            isLoadPending = true;
        } else {
            refreshAll();
        }
    }

    /**
     * Reads the per-user settings. Defaults are 7 days for unfollowed customers and 0 (overdue /
     * already due) for contract plans and opportunities.
     */
    private void loadPreferences() {
        String userId = Account.getInstance().getUserId();
        // The file name includes the user id, so each account on the device keeps its own ranges
        // and contact selection.
        preferences = attachedContext.getSharedPreferences("crm_platform_" + userId, Context.MODE_PRIVATE);
        loadSelectedContacts();
        unfollowedTimeDays = preferences.getInt("un_follow_customer_time", 7);
        contractPlanTimeDays = preferences.getInt("contract_plan_time", 0);
        opportunityTimeDays = preferences.getInt("opportunity_time", 0);
    }

    /**
     * Rebuilds selectedContacts from preferences. The default is the current user's id alone, so
     * with nothing saved the dashboard shows the user's own data. An empty stored string leaves
     * the list empty.
     */
    private void loadSelectedContacts() {
        selectedContacts.clear();
        String selectedContactsStr = preferences.getString("selected_contacts", Account.getInstance().getUserId());
        if (!TextUtils.isEmpty(selectedContactsStr)) {
            // Stored ids are joined with the "、" character; splitting "12、34" gives ids 12 and 34,
            // which are resolved through ContactDoc.
            List<String> selectedContactIds = Arrays.asList(selectedContactsStr.split("、"));
            List<Contact> contactList = ContactDoc.getInstance().getContactsByIds(Contact.toLongIds(selectedContactIds));
            selectedContacts.addAll(contactList);
        }
    }

    /**
     * Offers three ranges with ids 0, 1 and 2 for 7, 15 and 30 days and preselects the current
     * one. The picker reports back through OnSelectDictEvent carrying request code 4144.
     */
    private void showUnfollowedTimeDialog() {
        ArrayList<DictItem> dictItems = new ArrayList<>();
        dictItems.add(new DictItem("最近7天", 0));
        dictItems.add(new DictItem("最近15天", 1));
        dictItems.add(new DictItem("最近30天", 2));

        ArrayList<DictItem> selectedDictItems = new ArrayList<>();
        // If the stored day count matches no option, current keeps whatever id a new DictItem has
        // by default.
        DictItem current = new DictItem();
        if (unfollowedTimeDays == 7) {
            current.setId(0);
        } else if (unfollowedTimeDays == 15) {
            current.setId(1);
        } else if (unfollowedTimeDays == 30) {
            current.setId(2);
        }
        selectedDictItems.add(current);
        // The request code is how onEvent(OnSelectDictEvent) tells this picker's answer apart from
        // the other two.
        attachedContext.startActivity(CrmDictsActivity.getIntent(attachedContext, selectedDictItems, dictItems, true, "待跟进客户", false, 4144));
    }

    /**
     * Contract-plan picker: ids 0 to 3 stand for 0 (overdue), 7, 15 and 30 days; the answer
     * returns with request code 4145.
     */
    private void showContractPlanTimeDialog() {
        ArrayList<DictItem> dictItems = new ArrayList<>();
        dictItems.add(new DictItem("已逾期", 0));
        dictItems.add(new DictItem("未来7天", 1));
        dictItems.add(new DictItem("未来15天", 2));
        dictItems.add(new DictItem("未来30天", 3));

        ArrayList<DictItem> selectedDictItems = new ArrayList<>();
        DictItem current = new DictItem();
        if (contractPlanTimeDays == 0) {
            current.setId(0);
        } else if (contractPlanTimeDays == 7) {
            current.setId(1);
        } else if (contractPlanTimeDays == 15) {
            current.setId(2);
        } else if (contractPlanTimeDays == 30) {
            current.setId(3);
        }
        selectedDictItems.add(current);
        attachedContext.startActivity(CrmDictsActivity.getIntent(attachedContext, selectedDictItems, dictItems, true, "回款计划", false, 4145));
    }

    /**
     * Opportunity picker: ids 0 to 4 stand for 0 (already due), 3, 7, 15 and 30 days; the answer
     * returns with request code 4153.
     */
    private void showOpportunityTimeDialog() {
        ArrayList<DictItem> dictItems = new ArrayList<>();
        dictItems.add(new DictItem("已到期", 0));
        dictItems.add(new DictItem("未来3天", 1));
        dictItems.add(new DictItem("未来7天", 2));
        dictItems.add(new DictItem("未来15天", 3));
        dictItems.add(new DictItem("未来30天", 4));

        ArrayList<DictItem> selectedDictItems = new ArrayList<>();
        DictItem current = new DictItem();
        if (opportunityTimeDays == 0) {
            current.setId(0);
        } else if (opportunityTimeDays == 3) {
            current.setId(1);
        } else if (opportunityTimeDays == 7) {
            current.setId(2);
        } else if (opportunityTimeDays == 15) {
            current.setId(3);
        } else if (opportunityTimeDays == 30) {
            current.setId(4);
        }
        selectedDictItems.add(current);
        attachedContext.startActivity(CrmDictsActivity.getIntent(attachedContext, selectedDictItems, dictItems, true, "商机提醒", false, 4153));
    }

    /**
     * Shows the host's loading indicator only when attached to a RootActivity; otherwise the
     * refreshes run with no indicator.
     */
    private void showLoading() {
        if (attachedContext instanceof RootActivity) {
            ((RootActivity) attachedContext).showLoading();
        }
    }

    private void dismissLoading() {
        if (attachedContext instanceof RootActivity) {
            ((RootActivity) attachedContext).dismissLoading();
        }
    }

    /**
     * Refreshes every panel. With no selected contacts it resets them all to their zero or empty
     * state instead. Each refresh returns on its own if its panel is not shown.
     */
    private void refreshAll() {
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetAll();
            return;
        }
        refreshCustomerStats();
        refreshInsight();
        refreshFollowRecords();
        refreshContractPlans();
        refreshFallComment();
        refreshFallDeal();
        refreshUnfollowed();
        refreshOpportunity();
    }

    /**
     * Fetches the customer stats for the selected contacts. On success the unapproved tile shows
     * the total, the approved tile shows the current number, and the retention and follow tiles
     * appear only for a single user. On failure the server message is shown as a toast.
     */
    private void refreshCustomerStats() {
        if (customerPanel == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetCustomerStats();
            return;
        }
        showLoading();
        CrmPlatformApiController.fetchCustomerStats(attachedContext, selectedContacts, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                dismissLoading();
                // The callback passes four strings by position; the order here (total, limit,
                // current, deal ratio) must match what fetchCustomerStats delivers.
                final String totalNum = (String) response[0];
                final String numLimit = (String) response[1];
                final String currentNum = (String) response[2];
                final String dealRatio = (String) response[3];
                unapprovedLayout.setVisibility(View.VISIBLE);
                approvedLayout.setVisibility(View.VISIBLE);
                unapprovedText.setText(totalNum);
                approvedText.setText(currentNum);
                // Retention and deal-ratio tiles apply only when exactly one contact is selected
                // and that contact is a user; for any larger or non-user selection they are
                // hidden.
                if (selectedContacts.size() == 1 && selectedContacts.get(0).isUser()) {
                    retentionLayout.setVisibility(View.VISIBLE);
                    followLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) retentionText.getLayoutParams();
                    // A limit of "0" shows the no-limit text at 14sp with a 3dp top margin.
                    // Otherwise it shows "total/limit" at 16sp, for example "12/50" for total 12
                    // and limit 50.
                    if (TextUtils.equals(numLimit, "0")) {
                        retentionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        layoutParams.setMargins(Utils.dpToPx(14f), Utils.dpToPx(3f), 0, 0);
                        retentionText.setLayoutParams(layoutParams);
                        retentionText.setText("无上限");
                    } else {
                        retentionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        layoutParams.setMargins(Utils.dpToPx(14f), 0, 0, 0);
                        retentionText.setLayoutParams(layoutParams);
                        retentionText.setText(totalNum + "/" + numLimit);
                    }
                    followText.setText(dealRatio);
                } else {
                    retentionLayout.setVisibility(View.GONE);
                    followLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                Toast.makeText(attachedContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The insight group's three panels refresh together, each still guarded by its own null check.
     */
    private void refreshInsight() {
        refreshInsightStats();
        refreshFocus();
        refreshClue();
    }

    /**
     * Fills the four stage tiles from the tourc stats; with the selection empty it zeroes them
     * instead.
     */
    private void refreshInsightStats() {
        if (insightPanel == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetInsightStats();
            return;
        }
        showLoading();
        CrmPlatformApiController.fetchTourcCustomerStats(attachedContext, selectedContacts, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                dismissLoading();
                // Entries map by position to stages 1 to 4, and entries past the fourth are
                // ignored. With fewer than four entries the remaining stages keep their earlier
                // text and tag. Each text is the value plus "%", and the name becomes the tag used
                // on tap.
                List<Map<String, String>> tilCustomers = (List<Map<String, String>>) response[0];
                int len = tilCustomers.size();
                for (int i = 0; i < len; ++i) {
                    Map<String, String> tilCustomer = tilCustomers.get(i);
                    if (i == 0) {
                        insightStage1Text.setTag(tilCustomer.get("name"));
                        insightStage1Text.setText(tilCustomer.get("value") + "%");
                    } else if (i == 1) {
                        insightStage2Text.setTag(tilCustomer.get("name"));
                        insightStage2Text.setText(tilCustomer.get("value") + "%");
                    } else if (i == 2) {
                        insightStage3Text.setTag(tilCustomer.get("name"));
                        insightStage3Text.setText(tilCustomer.get("value") + "%");
                    } else if (i == 3) {
                        insightStage4Text.setTag(tilCustomer.get("name"));
                        insightStage4Text.setText(tilCustomer.get("value") + "%");
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                Toast.makeText(attachedContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the top customers from TourcApiController. Unlike most panels this call does not pass
     * selectedContacts, though an empty selection still resets the panel.
     */
    private void refreshFocus() {
        if (focusPanel == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetFocus();
            return;
        }
        showLoading();
        TourcApiController.getTopCustomers(attachedContext, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                dismissLoading();
                List<CustomerModel> customers = (List<CustomerModel>) response[0];
                int count = customers.size();
                // Same rule in every list panel: 0 results shows the empty text, 1 to 3 show the
                // list only, and more than 3 also show the "more" link. For example 5 results give
                // three rows plus "more".
                if (count == 0) {
                    focusMore.setVisibility(View.GONE);
                    focusEmpty.setVisibility(View.VISIBLE);
                    focusList.setVisibility(View.GONE);
                } else if (count <= 3) {
                    focusEmpty.setVisibility(View.GONE);
                    focusMore.setVisibility(View.GONE);
                    focusList.setVisibility(View.VISIBLE);
                } else if (count > 3) {
                    focusEmpty.setVisibility(View.GONE);
                    focusMore.setVisibility(View.VISIBLE);
                    focusList.setVisibility(View.VISIBLE);
                }
                // The adapter gets the full result count even though focusCustomers holds at most
                // three entries.
                focusAdapter.setTotalCount(count);
                focusCustomers.clear();
                // Copies at most the first three results; with count 5 the loop stops at i == 3
                // after adding indices 0 to 2.
                for (int i = 0; i < count; ++i) {
                    if (i == 3) {
                        break;
                    }
                    focusCustomers.add(customers.get(i));
                }
                focusAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                Toast.makeText(attachedContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads recommended clues without the contact selection and shows up to three, plus "more"
     * when over three.
     */
    private void refreshClue() {
        if (salesLeadPanel == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetClue();
            return;
        }
        showLoading();
        TourcApiController.getTourcRecommendClues(attachedContext, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                dismissLoading();
                List<ClueModel> clueModels = (List<ClueModel>) response[0];
                int count = clueModels.size();
                if (count == 0) {
                    clueMore.setVisibility(View.GONE);
                    clueEmpty.setVisibility(View.VISIBLE);
                    clueList.setVisibility(View.GONE);
                } else if (count <= 3) {
                    clueMore.setVisibility(View.GONE);
                    clueEmpty.setVisibility(View.GONE);
                    clueList.setVisibility(View.VISIBLE);
                } else if (count > 3) {
                    clueMore.setVisibility(View.VISIBLE);
                    clueEmpty.setVisibility(View.GONE);
                    clueList.setVisibility(View.VISIBLE);
                }
                // As with the other panels, the adapter is told the full result count while clues
                // holds at most three.
                clueAdapter.setRemainCount(count);
                clues.clear();
                for (int i = 0; i < count; ++i) {
                    if (i == 3) {
                        break;
                    }
                    clues.add(clueModels.get(i));

                }
                clueAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                Toast.makeText(attachedContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the follow-record feed for the selected contacts, keeps the first three records and
     * toggles empty and "more" by count.
     */
    private void refreshFollowRecords() {
        if (followRecordPanel == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetFollowRecords();
            return;
        }
        showLoading();
        // 0 and 20 are passed straight to the controller; whatever the controller returns, only
        // the first three records are displayed.
        CrmPlatformApiController.fetchCommentFeed(attachedContext, selectedContacts, 0, 20,
                new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... response) {
                        dismissLoading();
                        List<CrmCommentModel> followRecordModels = (List<CrmCommentModel>) response[0];
                        int count = followRecordModels.size();
                        if (count == 0) {
                            followRecordMore.setVisibility(View.GONE);
                            followRecordEmpty.setVisibility(View.VISIBLE);
                            followRecordList.setVisibility(View.GONE);
                        } else if (count <= 3) {
                            followRecordEmpty.setVisibility(View.GONE);
                            followRecordMore.setVisibility(View.GONE);
                            followRecordList.setVisibility(View.VISIBLE);
                        } else if (count > 3) {
                            followRecordEmpty.setVisibility(View.GONE);
                            followRecordMore.setVisibility(View.VISIBLE);
                            followRecordList.setVisibility(View.VISIBLE);
                        }
                        followAdapter.setVisibleLimit(count);
                        followRecords.clear();
                        for (int i = 0; i < count; ++i) {
                            if (i == 3) {
                                break;
                            }
                            followRecords.add(followRecordModels.get(i));
                        }
                        followAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading();
                        Toast.makeText(attachedContext, message, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Loads unpaid contract plans for the chosen range (0 means overdue). The day count is read
     * when the call is made, so a new pick must be saved before this runs, as onEvent does.
     */
    private void refreshContractPlans() {
        if (contractPlanPanel == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetContractPlans();
            return;
        }
        showLoading();
        CrmPlatformApiController.fetchUnpaidContractPlans(attachedContext, selectedContacts, contractPlanTimeDays, 0, 20,
                new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... response) {
                        dismissLoading();
                        List<ContractPlan> plans = (List<ContractPlan>) response[0];
                        int count = plans.size();
                        if (count == 0) {
                            contractPlanMore.setVisibility(View.GONE);
                            contractPlanEmpty.setVisibility(View.VISIBLE);
                            contractPlanList.setVisibility(View.GONE);
                        } else if (count <= 3) {
                            contractPlanMore.setVisibility(View.GONE);
                            contractPlanEmpty.setVisibility(View.GONE);
                            contractPlanList.setVisibility(View.VISIBLE);
                        } else if (count > 3) {
                            contractPlanMore.setVisibility(View.VISIBLE);
                            contractPlanEmpty.setVisibility(View.GONE);
                            contractPlanList.setVisibility(View.VISIBLE);
                        }
                        contractPlanAdapter.setVisibleCount(count);
                        contractPlans.clear();
                        for (int i = 0; i < count; ++i) {
                            if (i == 3) {
                                break;
                            }
                            contractPlans.add(plans.get(i));
                        }
                        contractPlanAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading();
                        Toast.makeText(attachedContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Loads customers of the COMMENT fall kind for the selection and previews the first three.
     */
    private void refreshFallComment() {
        if (fallCommentPanel == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetFallComment();
            return;
        }
        showLoading();
        CrmPlatformApiController.fetchRetentionFallCustomers(attachedContext, selectedContacts, "COMMENT", 0, 20,
                new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... response) {
                        dismissLoading();
                        List<CustomerModel> customers = (List<CustomerModel>) response[0];
                        int count = customers.size();
                        if (count == 0) {
                            fallCommentMore.setVisibility(View.GONE);
                            fallCommentEmpty.setVisibility(View.VISIBLE);
                            fallCommentList.setVisibility(View.GONE);
                        } else if (count <= 3) {
                            fallCommentMore.setVisibility(View.GONE);
                            fallCommentEmpty.setVisibility(View.GONE);
                            fallCommentList.setVisibility(View.VISIBLE);
                        } else if (count > 3) {
                            fallCommentMore.setVisibility(View.VISIBLE);
                            fallCommentEmpty.setVisibility(View.GONE);
                            fallCommentList.setVisibility(View.VISIBLE);
                        }
                        fallCommentAdapter.setLoadedCount(count);
                        fallCommentCustomers.clear();
                        for (int i = 0; i < count; ++i) {
                            if (i == 3) {
                                break;
                            }
                            fallCommentCustomers.add(customers.get(i));
                        }
                        fallCommentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading();
                        Toast.makeText(attachedContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Same as refreshFallComment but with the DEAL kind and its own panel, list and adapter.
     */
    private void refreshFallDeal() {
        if (fallDealPanel == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetFallDeal();
            return;
        }
        showLoading();
        CrmPlatformApiController.fetchRetentionFallCustomers(attachedContext, selectedContacts, "DEAL", 0, 20,
                new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... response) {
                        dismissLoading();
                        List<CustomerModel> customers = (List<CustomerModel>) response[0];
                        int count = customers.size();
                        if (count == 0) {
                            fallDealMore.setVisibility(View.GONE);
                            fallDealEmpty.setVisibility(View.VISIBLE);
                            fallDealList.setVisibility(View.GONE);
                        } else if (count <= 3) {
                            fallDealMore.setVisibility(View.GONE);
                            fallDealEmpty.setVisibility(View.GONE);
                            fallDealList.setVisibility(View.VISIBLE);
                        } else if (count > 3) {
                            fallDealMore.setVisibility(View.VISIBLE);
                            fallDealEmpty.setVisibility(View.GONE);
                            fallDealList.setVisibility(View.VISIBLE);
                        }
                        fallDealAdapter.setLoadedCount(count);
                        fallDealCustomers.clear();
                        for (int i = 0; i < count; ++i) {
                            if (i == 3) {
                                break;
                            }
                            fallDealCustomers.add(customers.get(i));
                        }
                        fallDealAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading();
                        Toast.makeText(attachedContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Loads customers not followed within unfollowedTimeDays and previews up to three.
     */
    private void refreshUnfollowed() {
        if (unfollowedPanel == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetUnfollowed();
            return;
        }
        showLoading();
        CrmPlatformApiController.fetchUnfollowedCustomers(attachedContext, selectedContacts, unfollowedTimeDays, 0, 20,
                new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... response) {
                        dismissLoading();
                        List<UnfollowedCustomerModel> customers = (List<UnfollowedCustomerModel>) response[0];
                        int count = customers.size();
                        if (count == 0) {
                            unfollowedMore.setVisibility(View.GONE);
                            unfollowedEmpty.setVisibility(View.VISIBLE);
                            unfollowedList.setVisibility(View.GONE);
                        } else if (count <= 3) {
                            unfollowedMore.setVisibility(View.GONE);
                            unfollowedEmpty.setVisibility(View.GONE);
                            unfollowedList.setVisibility(View.VISIBLE);
                        } else if (count > 3) {
                            unfollowedMore.setVisibility(View.VISIBLE);
                            unfollowedEmpty.setVisibility(View.GONE);
                            unfollowedList.setVisibility(View.VISIBLE);
                        }
                        unfollowedAdapter.setDisplayLimit(count);
                        unfollowedCustomers.clear();
                        for (int i = 0; i < count; ++i) {
                            if (i == 3) {
                                break;
                            }
                            unfollowedCustomers.add(customers.get(i));
                        }
                        unfollowedAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading();
                        Toast.makeText(attachedContext, message, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Loads opportunities for opportunityTimeDays (0 means already due) and previews up to three.
     */
    private void refreshOpportunity() {
        if (opportunityPanel == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetOpportunity();
            return;
        }
        showLoading();
        CrmPlatformApiController.fetchDoneOpportunities(attachedContext, selectedContacts, opportunityTimeDays, 0, 20,
                new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... response) {
                        dismissLoading();
                        List<OpportunityModel> opportunityModels = (List<OpportunityModel>) response[0];
                        int count = opportunityModels.size();
                        if (count == 0) {
                            opportunityMore.setVisibility(View.GONE);
                            opportunityEmpty.setVisibility(View.VISIBLE);
                            opportunityList.setVisibility(View.GONE);
                        } else if (count <= 3) {
                            opportunityMore.setVisibility(View.GONE);
                            opportunityEmpty.setVisibility(View.GONE);
                            opportunityList.setVisibility(View.VISIBLE);
                        } else if (count > 3) {
                            opportunityMore.setVisibility(View.VISIBLE);
                            opportunityEmpty.setVisibility(View.GONE);
                            opportunityList.setVisibility(View.VISIBLE);
                        }
                        opportunityAdapter.setDisplayCount(count);
                        opportunities.clear();
                        for (int i = 0; i < count; ++i) {
                            if (i == 3) {
                                break;
                            }
                            opportunities.add(opportunityModels.get(i));
                        }
                        opportunityAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading();
                        Toast.makeText(attachedContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Puts every shown panel into its empty state; refreshAll uses it when no contacts are
     * selected.
     */
    private void resetAll() {
        resetCustomerStats();
        resetInsightStats();
        resetFocus();
        resetClue();
        resetFollowRecords();
        resetContractPlans();
        resetFallComment();
        resetFallDeal();
        resetUnfollowed();
        resetOpportunity();
    }

    /**
     * Sets all four stat texts to "0" but leaves their visibility as the last fetch set it.
     */
    private void resetCustomerStats() {
        if (customerPanel == null) {
            return;
        }
        followText.setText("0");
        retentionText.setText("0");
        unapprovedText.setText("0");
        approvedText.setText("0");
    }

    /**
     * Zeroes the stage texts but keeps their tags, so tapping a stage can still open the list for
     * a stage name from an earlier fetch.
     */
    private void resetInsightStats() {
        if (insightPanel == null) {
            return;
        }
        insightStage1Text.setText("0");
        insightStage2Text.setText("0");
        insightStage3Text.setText("0");
        insightStage4Text.setText("0");
    }

    /**
     * Hides the list and "more" link and shows the empty text. focusCustomers keeps its old
     * entries until the next successful fetch.
     */
    private void resetFocus() {
        if (focusPanel == null) {
            return;
        }
        focusEmpty.setVisibility(View.VISIBLE);
        focusMore.setVisibility(View.GONE);
        focusList.setVisibility(View.GONE);
    }

    private void resetClue() {
        if (salesLeadPanel == null) {
            return;
        }
        clueEmpty.setVisibility(View.VISIBLE);
        clueMore.setVisibility(View.GONE);
        clueList.setVisibility(View.GONE);
    }

    private void resetFollowRecords() {
        if (followRecordPanel == null) {
            return;
        }
        followRecordEmpty.setVisibility(View.VISIBLE);
        followRecordMore.setVisibility(View.GONE);
        followRecordList.setVisibility(View.GONE);
    }

    private void resetContractPlans() {
        if (contractPlanPanel == null) {
            return;
        }
        contractPlanEmpty.setVisibility(View.VISIBLE);
        contractPlanMore.setVisibility(View.GONE);
        contractPlanList.setVisibility(View.GONE);
    }

    private void resetFallComment() {
        if (fallCommentPanel == null) {
            return;
        }
        fallCommentEmpty.setVisibility(View.VISIBLE);
        fallCommentMore.setVisibility(View.GONE);
        fallCommentList.setVisibility(View.GONE);
    }

    private void resetFallDeal() {
        if (fallDealPanel == null) {
            return;
        }
        fallDealEmpty.setVisibility(View.VISIBLE);
        fallDealMore.setVisibility(View.GONE);
        fallDealList.setVisibility(View.GONE);
    }

    private void resetUnfollowed() {
        if (unfollowedPanel == null) {
            return;
        }
        unfollowedEmpty.setVisibility(View.VISIBLE);
        unfollowedMore.setVisibility(View.GONE);
        unfollowedList.setVisibility(View.GONE);
    }

    private void resetOpportunity() {
        if (opportunityPanel == null) {
            return;
        }
        opportunityEmpty.setVisibility(View.VISIBLE);
        opportunityMore.setVisibility(View.GONE);
        opportunityList.setVisibility(View.GONE);
    }

    /**
     * Unregisters before the base teardown so no further events reach this fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles answers from the three time-range pickers, telling them apart by request code. Each
     * branch maps the picked id to a day count, saves it, updates the label from the picked item's
     * name and refetches that one panel.
     */
    public void onEvent(OnSelectDictEvent event) {
        // Ids 0, 1 and 2 become 7, 15 and 30 days, the reverse of the mapping in
        // showUnfollowedTimeDialog.
        if (event.requestCode == 4144) {
            DictItem selectedItem = event.selectedItems.get(0);
            if (selectedItem.getId() == 0) {
                unfollowedTimeDays = 7;
            } else if (selectedItem.getId() == 1) {
                unfollowedTimeDays = 15;
            } else if (selectedItem.getId() == 2) {
                unfollowedTimeDays = 30;
            }
            preferences.edit().putInt("un_follow_customer_time", unfollowedTimeDays).apply();
            unfollowedTimeText.setText(selectedItem.getName());
            refreshUnfollowed();

        } else if (event.requestCode == 4145) {
            // Choosing id 0 turns on overdue mode (0 days with highlighting). The other ids give
            // 7, 15 or 30 days with highlighting off.
            DictItem selectedItem = event.selectedItems.get(0);
            if (selectedItem.getId() == 0) {
                contractPlanTimeDays = 0;
                contractPlanAdapter.setHighlightPaidDate(true);
            } else if (selectedItem.getId() == 1) {
                contractPlanTimeDays = 7;
                contractPlanAdapter.setHighlightPaidDate(false);
            } else if (selectedItem.getId() == 2) {
                contractPlanTimeDays = 15;
                contractPlanAdapter.setHighlightPaidDate(false);
            } else if (selectedItem.getId() == 3) {
                contractPlanTimeDays = 30;
                contractPlanAdapter.setHighlightPaidDate(false);
            }
            preferences.edit().putInt("contract_plan_time", contractPlanTimeDays).apply();
            if (contractPlanTimeDays == 0) {
                contractPlanTimeText.setTextColor(getResources().getColor(R.color.crm_color_orange));
            } else {
                contractPlanTimeText.setTextColor(getResources().getColor(R.color.color_666666));
            }
            contractPlanTimeText.setText(selectedItem.getName());
            refreshContractPlans();
        } else if (event.requestCode == 4153) {
            // Ids 0 to 4 become 0, 3, 7, 15 and 30 days, the reverse of showOpportunityTimeDialog.
            DictItem selectedItem = event.selectedItems.get(0);
            if (selectedItem.getId() == 0) {
                opportunityTimeDays = 0;
            } else if (selectedItem.getId() == 1) {
                opportunityTimeDays = 3;
            } else if (selectedItem.getId() == 2) {
                opportunityTimeDays = 7;
            } else if (selectedItem.getId() == 3) {
                opportunityTimeDays = 15;
            } else if (selectedItem.getId() == 4) {
                opportunityTimeDays = 30;
            }
            preferences.edit().putInt("opportunity_time", opportunityTimeDays).apply();
            opportunityTimeText.setText(selectedItem.getName());
            refreshOpportunity();
        }
    }

    /**
     * An approval decision can change the customer counts, so only the stats panel is refetched.
     */
    public void onEvent(DealCrmApprovalEvent event) {
        refreshCustomerStats();
    }

    public void onEvent(OnMyCustomerChangedEvent event) {
        refreshFollowRecords();
        refreshUnfollowed();
    }

    /**
     * Changes of customer ownership, and moves into or out of the open sea in the next two
     * handlers, affect the counts, the unfollowed list and contract plans, so those three refresh.
     */
    public void onEvent(OnOwnerChangedEvent event) {
        refreshCustomerStats();
        refreshUnfollowed();
        refreshContractPlans();
    }

    public void onEvent(OnPutCustomerToOpenseaEvent event) {
        refreshCustomerStats();
        refreshUnfollowed();
        refreshContractPlans();
    }

    public void onEvent(OnGetCustomerFromOpenseaEvent event) {
        refreshCustomerStats();
        refreshUnfollowed();
        refreshContractPlans();
    }

    /**
     * Type 1 refreshes only the stats. Types 5, 6 and 7 refresh follow records, unfollowed
     * customers and the fall-comment panel. Other types are ignored.
     */
    public void onEvent(OnCreateEvent event) {
        if (event.type == 1) {
            refreshCustomerStats();
        } else if (event.type == 7 || event.type == 5
                || event.type == 6) {
            refreshFollowRecords();
            refreshUnfollowed();
            refreshFallComment();
        }
    }

    /**
     * Types 3 and 4 both refetch follow records; any other deleted type leaves the dashboard as it
     * is.
     */
    public void onEvent(OnDeleteEvent event) {
        if (event.type == 3) {
            refreshFollowRecords();
        } else if (event.type == 4) {
            refreshFollowRecords();
        }
    }

    public void onEvent(OnContractPlanChangedEvent event) {
        refreshContractPlans();
    }

    /**
     * Flag 2 marks the matching clue as called and redraws just that row. Only the up to three
     * clues held in the preview are searched, and the search stops at the first id match.
     */
    public void onEvent(OnContactClueEvent event) {
        if (event.flag == 2) {
            int count = clues.size();
            for (int i = 0; i < count; ++i) {
                ClueModel clueModel = clues.get(i);
                if (TextUtils.equals(event.mClueId, clueModel.clueId)) {
                    clueModel.called = 1;
                    clueAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * After the contact scope changes, the selection is reloaded from preferences and every panel
     * refetches for the new contacts.
     */
    public void onEvent(CrmPlatformScopeChangeEvent event) {
        loadSelectedContacts();
        refreshAll();
    }

    /**
     * Applies layout edits incrementally instead of rebuilding. Only models with id 2 are taken.
     * Flag 3 removes hidden panels, 2 adds newly visible ones and 4 reorders; other flags store
     * the model and do nothing else.
     */
    public void onEvent(CrmPlatformLayoutChangedEvent event) {
        if (event.layoutModel != null && event.layoutModel.id == 2) {
            this.layoutModel = event.layoutModel;
            if (event.operateFlag == 3) {
                removeHiddenItems();
            } else if (event.operateFlag == 2) {
                addVisibleItems();
            } else if (event.operateFlag == 4) {
                reorderItems();
            }
        }
    }

    public void onEvent(OnOpportunityChangedEvent event) {
        refreshOpportunity();
    }

    /**
     * Removes the panel of every item now marked hidden and nulls its reference, so later
     * refreshes skip it. Panels already absent are left alone.
     */
    public void removeHiddenItems() {
        List<CrmPlatformItem> items = layoutModel.item;
        if (ArrayUtils.isNotEmpty(items)) {
            for (CrmPlatformItem item : items) {
                if (item.hidden == 1) {
                    if (item.id == 1) {
                        // The insight group is removed only when all three of its panels exist,
                        // which keeps the three views together.
                        if (insightPanel != null && focusPanel != null && salesLeadPanel != null) {
                            layoutParent.removeView(insightPanel);
                            layoutParent.removeView(focusPanel);
                            layoutParent.removeView(salesLeadPanel);
                            insightPanel = null;
                            focusPanel = null;
                            salesLeadPanel = null;
                        }
                    } else if (item.id == 2) {
                        if (followRecordPanel != null) {
                            layoutParent.removeView(followRecordPanel);
                            followRecordPanel = null;
                        }
                    } else if (item.id == 3) {
                        if (contractPlanPanel != null) {
                            layoutParent.removeView(contractPlanPanel);
                            contractPlanPanel = null;
                        }
                    } else if (item.id == 4) {
                        if (fallCommentPanel != null) {
                            layoutParent.removeView(fallCommentPanel);
                            fallCommentPanel = null;
                        }
                    } else if (item.id == 6) {
                        if (fallDealPanel != null) {
                            layoutParent.removeView(fallDealPanel);
                            fallDealPanel = null;
                        }
                    } else if (item.id == 5) {
                        if (unfollowedPanel != null) {
                            layoutParent.removeView(unfollowedPanel);
                            unfollowedPanel = null;
                        }
                    } else if (item.id == 7) {
                        if (opportunityPanel != null) {
                            layoutParent.removeView(opportunityPanel);
                            opportunityPanel = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates, appends and immediately refreshes the panel for every visible item that has none
     * yet. New panels go to the end of layoutParent, not to their position in the model.
     */
    public void addVisibleItems() {
        List<CrmPlatformItem> items = layoutModel.item;
        if (ArrayUtils.isNotEmpty(items)) {
            for (CrmPlatformItem item : items) {
                if (item.hidden == 0) {
                    if (item.id == 1) {
                        // The group is added only if all three insight panels are missing, and
                        // refreshInsight then fetches all three.
                        if (insightPanel == null && focusPanel == null && salesLeadPanel == null) {
                            addInsightPanels();
                            refreshInsight();
                        }
                    } else if (item.id == 2) {
                        if (followRecordPanel == null) {
                            followRecordPanel = createFollowRecordPanel();
                            layoutParent.addView(followRecordPanel);
                            refreshFollowRecords();
                        }
                    } else if (item.id == 3) {
                        if (contractPlanPanel == null) {
                            contractPlanPanel = createContractPlanPanel();
                            layoutParent.addView(contractPlanPanel);
                            refreshContractPlans();
                        }
                    } else if (item.id == 4) {
                        if (fallCommentPanel == null) {
                            fallCommentPanel = createFallCommentPanel();
                            layoutParent.addView(fallCommentPanel);
                            refreshFallComment();
                        }
                    } else if (item.id == 6) {
                        if (fallDealPanel == null) {
                            fallDealPanel = createFallDealPanel();
                            layoutParent.addView(fallDealPanel);
                            refreshFallDeal();
                        }
                    } else if (item.id == 5) {
                        if (unfollowedPanel == null) {
                            unfollowedPanel = createUnfollowedPanel();
                            layoutParent.addView(unfollowedPanel);
                            refreshUnfollowed();
                        }
                    } else if (item.id == 7) {
                        if (opportunityPanel == null) {
                            opportunityPanel = createOpportunityPanel();
                            layoutParent.addView(opportunityPanel);
                            refreshOpportunity();
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves existing panels to match the order of visible items. The target index skips the
     * customer panel at child 0, and placeView also accounts for the two extra insight panels.
     */
    public void reorderItems() {
        List<CrmPlatformItem> items = layoutModel.item;
        if (ArrayUtils.isNotEmpty(items)) {
            List<CrmPlatformItem> visibleItems = new ArrayList<>();
            for (CrmPlatformItem item : items) {
                if (item.hidden == 0) {
                    visibleItems.add(item);
                }
            }
            int count = visibleItems.size();
            for (int i = 0; i < count; ++i) {
                CrmPlatformItem item = visibleItems.get(i);
                if (item.id == 1) {
                    // The insight group is moved as a unit when its first panel is out of place,
                    // putting insight, focus and sales lead at i+1, i+2 and i+3.
                    if (layoutParent.indexOfChild(insightPanel) != i + 1) {
                        layoutParent.removeView(insightPanel);
                        layoutParent.removeView(focusPanel);
                        layoutParent.removeView(salesLeadPanel);
                        layoutParent.addView(insightPanel, i + 1);
                        layoutParent.addView(focusPanel, i + 2);
                        layoutParent.addView(salesLeadPanel, i + 3);
                    }
                } else if (item.id == 2) {
                    placeView(followRecordPanel, i);
                } else if (item.id == 3) {
                    placeView(contractPlanPanel, i);
                } else if (item.id == 4) {
                    placeView(fallCommentPanel, i);
                } else if (item.id == 6) {
                    placeView(fallDealPanel, i);
                } else if (item.id == 5) {
                    placeView(unfollowedPanel, i);
                } else if (item.id == 7) {
                    placeView(opportunityPanel, i);
                }
            }
        }
    }

    // The customer panel always sits first; the insight item takes three panels, so views after it shift by two.
    private void placeView(View view, int index) {
        // Example: visible items follow, insight, contract. Follow (i=0) sits before insight, so
        // it goes to index 1. Contract (i=2) sits after insight, so it goes to 2+1+2 = 5, giving
        // customer, follow, insight, focus, sales lead, contract.
        if (insightPanel != null && layoutParent.indexOfChild(insightPanel) <= layoutParent.indexOfChild(view)) {
            if (layoutParent.indexOfChild(view) != index + 1 + 2) {
                layoutParent.removeView(view);
                layoutParent.addView(view, index + 1 + 2);
            }
        } else {
            if (layoutParent.indexOfChild(view) != index + 1) {
                layoutParent.removeView(view);
                layoutParent.addView(view, index + 1);
            }
        }
    }

    /**
     * Turns a stored day count into its picker label; unknown values fall back to the 7-day label,
     * matching the preference default.
     */
    private String unfollowedTimeLabel(int time) {
        if (time == 7) {
            return "最近7天";
        } else if (time == 15) {
            return "最近15天";
        } else if (time == 30) {
            return "最近30天";
        }
        return "最近7天";
    }

    /**
     * Unknown day counts fall back to the overdue label, which is also the meaning of the default
     * value 0.
     */
    private String contractPlanLabel(int time) {
        if (time == 0) {
            return "已逾期";
        } else if (time == 7) {
            return "未来7天";
        } else if (time == 15) {
            return "未来15天";
        } else if (time == 30) {
            return "未来30天";
        }
        return "已逾期";
    }

    /**
     * Unknown day counts fall back to the already-due label, which is also the meaning of the
     * default value 0.
     */
    private String opportunityLabel(int time) {
        if (time == 0) {
            return "已到期";
        } else if (time == 3) {
            return "未来3天";
        } else if (time == 7) {
            return "未来7天";
        } else if (time == 15) {
            return "未来15天";
        } else if (time == 30) {
            return "未来30天";
        }
        return "已到期";
    }
}
