/*
 * Lists opportunities for a set of contacts over a window of days, 20 per page. buildIntent
 * carries the days in an extra and parks the contacts in App; setupList takes them back, reads
 * days with a default of 7, and wires the adapter over the opportunities list. refreshList clears
 * the list and loads from offset zero, while onLoad appends the next page at offset
 * opportunities.size(). An OnOpportunityChangedEvent from EventBus triggers a refresh, with
 * registration lasting from onCreate to onDestroy.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmPlatformOpportunityAdapter;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlatformOpportunityListActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener, CustomSwipeRefreshView.OnLoadListener{

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    /**
     * The adapter is built over this same instance; loads append to it and refreshList clears it.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();
    /**
     * Starts empty and is filled once in setupList, so the fetch always gets a non-null list.
     */
    private List<Contact> contacts = new ArrayList<>();
    private CrmPlatformOpportunityAdapter adapter;
    /**
     * Day window sent with each fetch, read from the "days" extra with 7 as the default.
     */
    private int days;

    /**
     * Days travel as an Intent extra. Contacts are parked in App under this class as the key and
     * read back in setupList.
     */
    public static Intent buildIntent(Context context, int days, List<Contact> contacts){
        Intent intent = new Intent(context, PlatformOpportunityListActivity.class);
        intent.putExtra("days", days);
        App.stashObject(PlatformOpportunityListActivity.class, contacts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_opportunity_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initViews();
        // setupList has to run before refreshList because it sets the contacts, days and adapter
        // that the first fetch and its callback use.
        setupList();
        refreshList();
    }

    private void initViews() {
        initToolbar();
        setTitle("商机提醒");
        ImageView ivEmptyView = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        ivEmptyView.setImageResource(R.drawable.crm_empty_customer);
        TextView tvEmptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
        tvEmptyTitle.setText("暂无客户");
        TextView tvEmptyHint = (TextView) mEmptyView.findViewById(R.id.tv_empty_hint);
        tvEmptyHint.setVisibility(View.GONE);
    }

    private void setupList(){
        // This local shadows the field; its items are copied into the field with addAll, and null,
        // when nothing was parked, leaves the field empty.
        List<Contact> contacts = (List<Contact>) App.takeObject(PlatformOpportunityListActivity.class);
        days = getIntent().getIntExtra("days", 7);
        if(contacts != null) {
            this.contacts.addAll(contacts);
        }
        adapter = new CrmPlatformOpportunityAdapter(this, opportunities);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    private void refreshList() {
        opportunities.clear();
        mSwipeRefreshView.setState(1);
        // Uses the swipe view's own loading indicator rather than a dialog.
        mSwipeRefreshView.showLoading();
        loadOpportunities();
    }

    private void loadOpportunities() {
        // Offset is opportunities.size() and the page size is 20, so after two full pages the next
        // request starts at 40.
        CrmPlatformApiController.fetchDoneOpportunities(this, contacts, days,
                opportunities.size(), 20, new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... objs) {
                        List<OpportunityModel> models = (List<OpportunityModel>) objs[0];
                        // A non-empty page is appended and the state set to 1; an empty page while
                        // items are already shown sets state 2; an empty page on an empty list
                        // changes no state and shows the empty view.
                        if(!models.isEmpty()){
                            opportunities.addAll(models);
                            mSwipeRefreshView.setState(1);
                        } else if(models.isEmpty() && !opportunities.isEmpty()){
                            mSwipeRefreshView.setState(2);
                        }
                        // Notifies through the RecyclerView's adapter, which is the header/footer
                        // wrapper, so the new rows appear.
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        mEmptyView.setVisibility(opportunities.isEmpty() ? View.VISIBLE : View.GONE);
                        mSwipeRefreshView.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure the list is left as it was; the state returns to 1,
                        // refreshing stops and the message is shown.
                        mSwipeRefreshView.setState(1);
                        mSwipeRefreshView.setRefreshing(false);
                        Toast.makeText(PlatformOpportunityListActivity.this, msg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public void onLoad() {
        loadOpportunities();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes opportunities directly; its id opens the opportunity detail screen.
        startActivity(OpportunityDetailActivity.getIntent(this,
                opportunities.get(position).id));
    }

    /**
     * Any opportunity change reloads the list from the first page.
     */
    public void onEvent(OnOpportunityChangedEvent event){
        refreshList();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
