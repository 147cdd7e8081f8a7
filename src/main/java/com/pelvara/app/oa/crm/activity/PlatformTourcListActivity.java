/*
 * Shows one of two lists, chosen by the type extra: focus customers with scores, or recommended
 * clues with a guide bar that opens the full clue list. initViews builds only the adapter and list
 * for the chosen type and fetches it once. A success replaces the list contents; a failure only
 * shows a toast. The activity is registered on the default EventBus from onCreate to onDestroy, so
 * an OnContactClueEvent can mark a shown clue as called in place.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.OnContactClueEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlatformTourcListActivity extends RootActivity implements RecyclerViewOnItemClickListener {
    /**
     * A missing type extra falls back to TYPE_FOCUS_CUSTOMER. Any other unknown value builds no
     * adapter and loads nothing.
     */
    public static final int TYPE_FOCUS_CUSTOMER = 0;
    public static final int TYPE_CLUE_RECOMMEND = 1;

    private int type;
    @BindView(R.id.layout_guide_clue) View mLayoutGuideClue;
    @BindView(R.id.view_shadow) View mViewShadow;
    @BindView(R.id.rv_list) RecyclerView mRecyclerView;

    /**
     * Only the adapter for the active type is created; the other stays null for the life of the
     * activity.
     */
    private CrmCustomerAdapter customerAdapter;
    private List<CustomerModel> customerList = new ArrayList<>();

    private ClueAdapter clueAdapter;
    private List<ClueModel> clueList = new ArrayList<>();

    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, PlatformTourcListActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_tourc_list);
        ButterKnife.bind(this);
        // This must be matched by unregister in onDestroy, or the bus keeps a reference to the
        // finished activity and keeps sending it events.
        EventBus.getDefault().register(this);

        type = getIntent().getIntExtra("type", TYPE_FOCUS_CUSTOMER);

        initViews();
    }

    private void initViews() {
        initToolbar();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (type == TYPE_FOCUS_CUSTOMER) {
            setTitle("重点关注");

            mLayoutGuideClue.setVisibility(View.GONE);
            mViewShadow.setVisibility(View.GONE);

            // Customers are built with the "updatedAt" key, and their scores are shown.
            customerAdapter = new CrmCustomerAdapter(customerList, this, "updatedAt");
            customerAdapter.setShowScore(true);
            customerAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(customerAdapter);

            loadTopCustomers();
        } else if (type == TYPE_CLUE_RECOMMEND) {
            setTitle("线索推荐");

            mLayoutGuideClue.setVisibility(View.VISIBLE);
            mViewShadow.setVisibility(View.VISIBLE);

            mLayoutGuideClue.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    startActivity(ClueListActivity.getIntent(PlatformTourcListActivity.this));
                }
            });

            clueAdapter = new ClueAdapter(PlatformTourcListActivity.this, clueList);
            clueAdapter.setViewType(10);
            clueAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(clueAdapter);
            loadClues();
        }
    }

    /**
     * Not paged. A success clears and refills customerList in one step, and a failure keeps
     * whatever was shown and toasts the message. loadClues follows the same pattern for clueList.
     */
    private void loadTopCustomers() {
        showLoading();

        TourcApiController.getTopCustomers(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... params) {
                dismissLoading();
                List<CustomerModel> model = (List<CustomerModel>) params[0];
                customerList.clear();
                customerList.addAll(model);
                customerAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                Toast.makeText(PlatformTourcListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadClues() {
        showLoading();
        TourcApiController.getTourcRecommendClues(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                dismissLoading();
                List<ClueModel> list = (List<ClueModel>) response[0];
                clueList.clear();
                clueList.addAll(list);
                clueAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errMsg) {
                dismissLoading();
                Toast.makeText(PlatformTourcListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A customer tap records the tracking event before navigating. A clue tap opens the clue
     * detail with its clueId and 0.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (type == TYPE_FOCUS_CUSTOMER) {
            PelvaraAgent.trackEvent("M10602");
            CustomerDetailActivity.navToCustomerDetail(this, customerList.get(position).getId());
        } else if (type == TYPE_CLUE_RECOMMEND) {
            startActivity(ClueDetailActivity.getIntent(this, clueList.get(position).clueId, 0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles only events with flag 2. The first clue whose id equals event.mClueId is set to
     * called = 1, and only that row is redrawn. In focus-customer mode clueList stays empty, so
     * the loop never reaches the null clueAdapter.
     */
    public void onEvent(OnContactClueEvent event) {
        if (event.flag != 2) {
            return;
        }

        int size = clueList.size();
        for (int i = 0; i < size; i++) {
            ClueModel clue = clueList.get(i);
            if (TextUtils.equals(event.mClueId, clue.clueId)) {
                clue.called = 1;
                clueAdapter.notifyItemChanged(i);
                return;
            }
        }
    }
}
