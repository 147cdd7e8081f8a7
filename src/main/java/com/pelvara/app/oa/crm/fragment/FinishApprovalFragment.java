/*
 * Shows a paged, pull-to-refresh list of approvals in the completed status for one type, taken
 * from the fragment arguments and changeable through setType. onCreateView binds the views,
 * registers with the default EventBus, wires the adapter and listeners, fills the empty view and
 * requests the first page. Every request goes through loadData, which appends the returned page to
 * the approvals list given to the adapter and notifies it; the list size sets where the next page
 * starts. A refresh, a type change and a DealCrmApprovalEvent all empty the list before requesting
 * again.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CrmApprovalDetailActivity;
import com.pelvara.app.oa.crm.adapter.CrmApprovalAdapter;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FinishApprovalFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.recyclerview_finish_approval)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View emptyView;

    /**
     * Created once in the constructor and only cleared or appended to, never reassigned, because
     * this same instance is handed to the adapter.
     */
    private List<CrmApproval> approvals;
    private String type;
    /**
     * True while a user-started refresh or load-more is running, so loadData skips the activity's
     * loading indicator; both callbacks set it back to false.
     */
    private boolean loading = false;

    public FinishApprovalFragment() {
        approvals = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finish_approval, null);
        ButterKnife.bind(this, view);
        // onCreateView can run again on the same fragment instance and EventBus rejects a second
        // registration, so this check keeps one registration until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Needs a non-null arguments bundle; if the "type" key is missing, type stays null.
        type = (String) getArguments().get("type");

        setupRecyclerView();
        initEmptyView();
        loadData();
        return view;
    }

    private void setupRecyclerView() {
        CrmApprovalAdapter adapter = new CrmApprovalAdapter(getActivity(), approvals);
        adapter.setShowPendingStatus(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(this);

        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
    }

    public void setType(String type) {
        // TextUtils.equals treats two nulls as equal, so an unchanged or still-null type triggers
        // no reload.
        if (TextUtils.equals(type, this.type)) {
            return;
        }

        this.type = type;
        reload();
    }

    private void reload() {
        // Clearing first makes the next request start from the beginning, because loadData uses
        // the list size as its starting position.
        approvals.clear();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRefreshView.setState(1);
        loadData();
    }

    private void loadData() {
        if (!loading && isAdded()) {
            ((RootActivity) getActivity()).showLoading();
        }

        // Pages hold 20 rows and start at approvals.size(), so after two full pages the next
        // load-more passes 40.
        CrmApprovalApiController.getApprovalsByStatus(getActivity(), type,
                CrmApprovalApiController.completedStatus, approvals.size(), 20, new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        List<CrmApproval> approvalList = (List<CrmApproval>) data[0];
                        // A non-empty page is appended and the view set to state 1. An empty page
                        // after earlier rows sets state 2. An empty first page changes no state
                        // and only shows the empty view.
                        if (!approvalList.isEmpty()) {
                            approvals.addAll(approvalList);
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                            mRefreshView.setState(1);
                        } else if (!approvals.isEmpty() && approvalList.isEmpty()) {
                            mRefreshView.setState(2);
                        }

                        emptyView.setVisibility(approvals.isEmpty() ? View.VISIBLE : View.GONE);

                        mRefreshView.setRefreshing(false);
                        // The answer can arrive after the fragment is detached, when getActivity()
                        // may be null, so the indicator is dismissed only while the fragment is
                        // added.
                        if (isAdded()) {
                            ((RootActivity) getActivity()).dismissLoading();
                        }
                        loading = false;
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        mRefreshView.setRefreshing(false);
                        // Nothing is appended on failure, so the next load-more retries from the
                        // same list size.
                        mRefreshView.setState(1);
                        if (isAdded()) {
                            ((RootActivity) getActivity()).dismissLoading();
                            App.showToast(errMsg);
                        }
                        loading = false;
                    }
                });
    }

    private void initEmptyView() {
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.empty_approval);
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
        emptyTitle.setText("暂无成交记录");
        TextView emptyText = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
        emptyText.setText("这里还没有成交记录哦~");
    }

    @Override
    public void onItemClick(View view, int position) {
        // getActivity() is null once detached; otherwise the detail screen opens with the id of
        // the approval at the tapped position.
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(CrmApprovalDetailActivity.buildIntent(activity, approvals.get(position).id));
        }
    }

    @Override
    public void onRefresh() {
        // Set before reload so that the loadData call it triggers leaves the activity loading
        // indicator hidden.
        loading = true;
        approvals.clear();
        mRefreshView.setState(3);
        reload();
    }

    @Override
    public void onLoad() {
        // Appends the next page without clearing; the flag keeps the activity indicator hidden for
        // this request.
        loading = true;
        mRefreshView.setState(3);
        loadData();
    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers a DealCrmApprovalEvent here by method name and parameter type; the list
     * reloads from the first page for the current type.
     */
    public void onEvent(DealCrmApprovalEvent event) {
        reload();
    }
}
