/*
 * Shows a paged, pull-to-refresh list of approvals in the processing status for one type, taken
 * from the fragment arguments and changeable through setType. Each request goes through loadData,
 * which appends the returned page to the approvals list handed to the adapter and uses the list
 * size as the starting position. A refresh, a type change, a DealCrmApprovalEvent or an
 * OnCreateEvent of type 8 or 9 clears the list and increments requestGeneration. Each callback
 * compares the generation it captured, so answers to superseded requests change nothing.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CrmApprovalDetailActivity;
import com.pelvara.app.oa.crm.adapter.CrmApprovalAdapter;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PendingApprovalFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.recyclerview_pending_approval)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View emptyView;

    private String type;
    /**
     * The same instance for the fragment's whole life, given to the adapter; it is only cleared or
     * appended to.
     */
    private List<CrmApproval> approvals;
    /**
     * Set by refresh and load-more so that loadData skips the activity's loading indicator; reset
     * by any callback whose generation is still current.
     */
    private boolean loading = false;
    /** Incremented by reload so that responses to earlier requests are ignored. */
    private int requestGeneration = 0;

    public PendingApprovalFragment() {
        approvals = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending_approval, null);
        ButterKnife.bind(this, view);
        // Guarded because onCreateView may run again on the same instance and EventBus rejects a
        // second registration.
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
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CrmApprovalAdapter adapter = new CrmApprovalAdapter(getActivity(), approvals);
        adapter.setShowPendingStatus(false);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(this);

        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
    }

    public void setType(String type) {
        // Equal types, including two nulls, skip the reload.
        if (TextUtils.equals(type, this.type)) {
            return;
        }

        this.type = type;
        reload();
    }

    private void reload() {
        // Incrementing the generation before clearing means a load-more still in flight for the
        // old list is dropped, instead of adding rows that were requested for a different starting
        // position.
        requestGeneration++;
        approvals.clear();
        mRefreshView.setState(1);
        loadData();
    }

    private void loadData() {
        if (!loading && isAdded()) {
            ((RootActivity) getActivity()).showLoading();
        }
        // Captured per request. If a load-more starts at generation 0 and the user then pulls to
        // refresh, reload makes the generation 1, so the late load-more answer sees 0 != 1 and
        // returns.
        final int generation = requestGeneration;

        // Pages hold 20 rows and start at approvals.size(), so after one full page the next
        // load-more passes 20.
        CrmApprovalApiController.getApprovalsByStatus(getActivity(), type,
                CrmApprovalApiController.processingStatus, approvals.size(), 20, new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        List<CrmApproval> approvalList = (List<CrmApproval>) data[0];
                        // A non-empty page is appended and state 1 set. An empty page after
                        // earlier rows sets state 2. An empty first page only shows the empty
                        // view.
                        if (!approvalList.isEmpty()) {
                            approvals.addAll(approvalList);
                            mRefreshView.setState(1);
                        } else if (!approvals.isEmpty() && approvalList.isEmpty()) {
                            mRefreshView.setState(2);
                        }

                        emptyView.setVisibility(approvals.isEmpty() ? View.VISIBLE : View.GONE);

                        // The answer can arrive after detaching, when getActivity() may be null.
                        if (isAdded()) {
                            ((RootActivity) getActivity()).dismissLoading();
                        }
                        mRefreshView.setRefreshing(false);
                        loading = false;
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // Stale failures are dropped too, so an old error neither shows a toast
                        // nor resets the refresh view during a newer request.
                        if (generation != requestGeneration) {
                            return;
                        }
                        mRefreshView.setRefreshing(false);
                        // Nothing is appended, so the next load-more retries from the same list
                        // size.
                        mRefreshView.setState(1);
                        if (isAdded()) {
                            ((RootActivity) getActivity()).dismissLoading();
                            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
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
        // getActivity() is null once detached; the position indexes approvals directly.
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(CrmApprovalDetailActivity.buildIntent(activity, approvals.get(position).id));
        }
    }

    @Override
    public void onRefresh() {
        // Set before reload so that the loadData call it triggers keeps the activity indicator
        // hidden.
        loading = true;
        reload();
    }

    @Override
    public void onLoad() {
        loading = true;
        // Appends the next page without clearing the list or changing the generation.
        loadData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus picks these handlers by method name and parameter type; a DealCrmApprovalEvent
     * reloads the list from the first page.
     */
    public void onEvent(DealCrmApprovalEvent event) {
        reload();
    }

    public void onEvent(OnCreateEvent event) {
        // Only OnCreateEvent types 8 and 9 reload; every other type is ignored.
        if (event.type == 8 || event.type == 9) {
            reload();
        }
    }
}
