/*
 * Shows one sales opportunity by id. onCreate reads the id from the launch intent, binds views,
 * registers on the default EventBus and starts an asynchronous fetch. The fetch callback stores
 * the Opportunity, copies its customer id and name into customerModel, and either fills the header
 * or closes the screen when access is missing. A two-page ViewPager holds a comment fragment and a
 * detail fragment, both given the same id. The floating button's popup actions and the customer
 * button check the fetched record's operations list, so they refuse until a fetch has succeeded,
 * and any OnOpportunityChangedEvent re-runs the fetch.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.fragment.CommentFragment;
import com.pelvara.app.oa.crm.fragment.OpportunityDetailFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.ProgressStageItem;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.view.OpportunityDetailPopupWindow;
import com.pelvara.design.view.CircleStepProgress;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OpportunityDetailActivity extends RootActivity {

    /**
     * Builds the launch intent with the id under the key that onCreate reads back; if the extra is
     * missing, it later reads as 0.
     */
    public static Intent getIntent(Context context, long opportunityId) {
        Intent intent = new Intent(context, OpportunityDetailActivity.class);
        intent.putExtra("opportunityId", opportunityId);
        return intent;
    }

    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tv_customer_name)
    TextView mCustomerName1;
    @BindView(R.id.opportunity_progress)
    TextView tv_progress;
    @BindView(R.id.opportunity_progress_info)
    TextView tv_progress_info;
    @BindView(R.id.csp_progress)
    CircleStepProgress csp_progress;
    @BindView(R.id.progressStatus)
    ImageView progressStatus;
    /**
     * Created once in initViews. Its two callbacks read the opportunity field at click time, so
     * they act on whatever the latest fetch stored.
     */
    private OpportunityDetailPopupWindow popupWindow;

    @BindView(R.id.fab)
    FloatingActionButton mActionBtn;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Index-aligned with tabTitles, with position 0 the comment page and 1 the detail page; the
     * adapter reads both lists by position.
     */
    private List<android.support.v4.app.Fragment> fragments;
    private List<String> tabTitles;

    private long opportunityId;

    private CustomerModel customerModel;
    /**
     * Null until the first successful fetch, and every permission check treats null as having no
     * rights.
     */
    private Opportunity opportunity;


    {
        // Created before any fetch so that customerBtn and showOpportunity never dereference null;
        // the fetch only overwrites its id and name.
        customerModel = new CustomerModel();
    }

    @Override
    protected boolean shouldUseElevation() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this sits between
        // super.onCreate and the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_opportunity_detail);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so change events reach onEvent only while
        // the screen exists.
        EventBus.getDefault().register(this);
        opportunityId = getIntent().getLongExtra("opportunityId", 0);
        initViews();
        // The fetch is asynchronous, and the fragments below are built from opportunityId alone,
        // so building them does not wait for the result.
        loadOpportunity();
        fragments = new ArrayList<>();
        CommentFragment commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        // The comment fragment takes a record-type code plus the id, while the detail fragment
        // below gets only the id.
        bundle.putInt("type_comment", 2);
        bundle.putLong("type_id", opportunityId);
        commentFragment.setArguments(bundle);
        fragments.add(commentFragment);
        OpportunityDetailFragment detailFragment = new OpportunityDetailFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putLong("type_id", opportunityId);
        detailFragment.setArguments(bundle1);
        fragments.add(detailFragment);
        tabTitles = new ArrayList<>();
        tabTitles.add("跟进记录");
        tabTitles.add("商机详情");
        viewPager.setAdapter(new OpportunityPageAdapter(getSupportFragmentManager()));
        // With exactly two pages, a limit of 2 keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        // Posted so that the tab indent is applied after TabLayout has laid out the tabs created
        // by setupWithViewPager.
        tabLayout.post(new Runnable() {

            @Override
            public void run() {
                AgoraUtils.setTabIndent(tabLayout, true, 0, 0);
            }
        });
    }

    private void initViews() {
        initToolbar();
        popupWindow = new OpportunityDetailPopupWindow(this, new OpportunityDetailPopupWindow.OnSelectCallback() {
            @Override
            public void onCreateFollow() {
                // Opens the follow-record screen only for a fetched record whose operations
                // contain COMMENT_CREATE; otherwise only a no-permission toast appears.
                if (opportunity != null && opportunity.operations != null
                        && opportunity.operations.contains("COMMENT_CREATE")) {
                    startActivity(CreateFollowRecordActivity.buildIntent(OpportunityDetailActivity.this, opportunityId, opportunity.item.getName(), 3));
                } else {
                    Toast.makeText(OpportunityDetailActivity.this, R.string.crm_no_permission_create_comment, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCreateContract() {
                // Same rule with CONTRACT_CREATE: with no fetched record or no such operation, the
                // toast is shown and no contract page opens.
                if (opportunity != null && opportunity.operations != null
                        && opportunity.operations.contains("CONTRACT_CREATE")) {
                    CrmPageUtils.openContractFromOpportunity(OpportunityDetailActivity.this, opportunity);
                } else {
                    Toast.makeText(OpportunityDetailActivity.this, R.string.crm_no_permission_create_contract, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops a late event from starting a fetch for a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem menuItem = menu.findItem(R.id.iv_right);
        menuItem.setIcon(R.drawable.ic_menu_edit);
        menuItem.setTitle("商机");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit icon and the title click log the same event id and open the same edit screen
        // for this id.
        if (item.getItemId() == R.id.iv_right) {
            PelvaraAgent.trackTimedEvent("M10261");
            startActivity(CrmOpportunityActivity.getIntent(this, opportunityId));
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.tv_title)
    public void tv_title() {
        PelvaraAgent.trackTimedEvent("M10261");
        startActivity(CrmOpportunityActivity.getIntent(this, opportunityId));
    }

    @OnClick(R.id.customerBtn)
    public void customerBtn() {
        // Before the first fetch returns, opportunity is null, so this check shows the toast
        // rather than navigating.
        if (opportunity == null || opportunity.operations == null || !opportunity.operations.contains("CUSTOMER_ENTER")) {
            Toast.makeText(OpportunityDetailActivity.this, R.string.crm_no_permission_view_customer, Toast.LENGTH_SHORT).show();
            return;
        }
        CustomerDetailActivity.navToCustomerDetail(this, customerModel.getId());
    }

    @OnClick(R.id.fab)
    public void fab() {
        // popupWindow is assigned in initViews during onCreate, so this check only matters
        // for a click arriving before that.
        if (popupWindow == null) {
            return;
        }
        popupWindow.showAtLocation((View) findViewById(R.id.layout_opportunity_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @OnClick(R.id.layout_progress)
    public void progressClick(View view) {
        // Passes the current field as it is, which is null if no fetch has completed yet.
        OpportunityProgressActivity.startActivity(this, opportunity);
    }

    private void loadOpportunity() {
        // Each call sends a new request, and onEvent also calls this. Several responses can
        // therefore arrive, and each one overwrites opportunity and redraws the header.
        OpportunityApiController.fetchOpportunityPortal(this, opportunityId, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // The controller hands null for a record without OPPORTUNITY_ACCESS.
                if (object == null) {
                    Toast.makeText(OpportunityDetailActivity.this, R.string.crm_no_permission_view_opportunity, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                opportunity = (Opportunity) object;
                if (opportunity.progressStage != null) {
                    // Lets the stage data prepare itself before showOpportunity reads its progress
                    // sum and items.
                    opportunity.progressStage.handleProgress();
                }
                // The customer id and name are copied before the access check, so customerModel
                // changes even when the screen then closes.
                customerModel.setId(opportunity.item.getCustomerId());
                customerModel.setName(opportunity.item.getCustomerName());
                // A record lacking OPPORTUNITY_ACCESS is handled like a null result: a toast, then
                // the screen closes.
                if (opportunity != null &&
                        opportunity.operations != null
                        && opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                    showOpportunity(opportunity);
                } else {
                    Toast.makeText(OpportunityDetailActivity.this, R.string.crm_no_permission_view_opportunity, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailed(String errMsg) {
                Toast.makeText(OpportunityDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                // Any failure, including a refresh triggered by an event, shows the message and
                // closes the screen.
                finish();
            }
        });
    }

    /**
     * Both title views get the record name. The progress area shows a win or lose icon with its
     * label, or, for an open opportunity, the circle progress with a stage label.
     */
    private void showOpportunity(Opportunity opportunity) {
        mTitle.setText(opportunity.item.getName());
        title.setText(opportunity.item.getName());
        mCustomerName1.setText(customerModel.getName());
        if (opportunity.isWin()) {
            csp_progress.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            progressStatus.setVisibility(View.VISIBLE);
            tv_progress_info.setText(opportunity.getWinName());
            progressStatus.setImageResource(R.drawable.opportunity_icon_win_no_shadow);
        } else if (opportunity.isLose()) {
            csp_progress.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            progressStatus.setVisibility(View.VISIBLE);
            tv_progress_info.setText(opportunity.getLoseName());
            progressStatus.setImageResource(R.drawable.opportunity_icon_lose_no_shadow);
        } else {
            csp_progress.setVisibility(View.VISIBLE);
            tv_progress.setVisibility(View.VISIBLE);
            progressStatus.setVisibility(View.GONE);
            List<ProgressStageItem> progressStageItems;
            if (opportunity.progressStage != null) {
                progressStageItems = opportunity.progressStage.progressStageItem;
                // The circle's maximum is the stage sum, and with no stage items the progress is
                // reset to 0.
                csp_progress.setMax(opportunity.progressStage.getProgressSum());
                if (progressStageItems.size() == 0) {
                    csp_progress.setProgress(0);
                }
            }
            // Looks up the current stage by item.stageId. For a found stage with order 3, the
            // circle is set to 3 out of the sum and the label text ends in 3. If no stage matches,
            // the previous progress and texts stay.
            ProgressStageItem progressStage = opportunity.getProgressById(opportunity.item.stageId);
            if (progressStage != null) {
                csp_progress.setProgress(progressStage.order);
                tv_progress.setText("阶段" + progressStage.order);
                tv_progress_info.setText(progressStage.stageName);
            }
        }
    }


    /**
     * EventBus calls this for each posted OnOpportunityChangedEvent; it reloads the whole record
     * and redraws the header.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        loadOpportunity();
    }

    /**
     * Serves pages and titles straight from the activity's lists, so both must be filled before
     * setAdapter, as onCreate does.
     */
    private class OpportunityPageAdapter extends FragmentPagerAdapter {

        public OpportunityPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
