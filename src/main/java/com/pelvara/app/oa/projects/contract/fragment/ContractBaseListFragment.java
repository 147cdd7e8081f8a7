/*
 * Generic base for the contract list screens. It inflates one shared layout with a swipe-refresh
 * RecyclerView, tab bar, bottom bar and empty view, and its internal adapter reads the items list.
 * Row creation and binding are delegated to createViewHolder and bindItem. onCreateView runs
 * initRecyclerView, setupEmptyView and setupData in that order, and onActivityCreated then calls
 * loadPage(0) unless autoLoad() is false. onCreate and onDestroy register and unregister with
 * EventBus when usesEventBus() is true.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractListActivity;
import com.pelvara.app.oa.projects.contract.ContractListCustomActivity;
import com.pelvara.app.oa.projects.contract.model.ContractRequestFilterModel;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the row model type; VH is the holder type that createViewHolder returns and bindItem fills.
 */
public abstract class ContractBaseListFragment<T, VH extends RecyclerView.ViewHolder> extends ContractBaseFragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.emptyView)
    EmptyView emptyView;
    @BindView(R.id.tab_bar)
    public ContractTabOptionView mContractTabOptionView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView swipeLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.bottom_bar)
    LinearLayout bottomBar;
    @BindView(R.id.comment_layout_line)
    LinearLayout commentLayoutLine;
    @BindView(R.id.re_amount)
    TextView reAmount;
    @BindView(R.id.py_amount)
    TextView pyAmount;
    @BindView(R.id.refund)
    TextView refundView;

    protected ContractListAdapter adapter;
    /**
     * The single list the adapter reads. setItems and subclasses change its contents in place,
     * then call notifyDataSetChanged on the adapter.
     */
    protected List<T> items = new ArrayList<>();
    protected ContractRequestFilterModel filterModel;
    /**
     * Key/value pairs kept by setFilterParam and emptied by refreshByParams.
     */
    protected Map<String, String> filterParams = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contract_list_fragment, container, false);
        // Views must be bound before initRecyclerView and the two setup hooks, all of which touch
        // bound views. setupData runs last so a subclass can re-enable refresh or fill items after
        // the adapter exists.
        ButterKnife.bind(this, view);
        initRecyclerView();
        setupEmptyView();
        setupData();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // usesEventBus() must return the same value here and in onDestroy. Otherwise the fragment
        // could be unregistered without having been registered, or stay registered after
        // destruction.
        if (usesEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (usesEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading dialog shown here is left for the subclass to hide, as
        // ContractApplyListFragment does in the onFinish of its loadPage.
        if (autoLoad()) {
            showLoading();
            loadPage(0);
        }
    }

    protected void hideSearchBg() {
        if (activity instanceof ContractListActivity) {
            ((ContractListActivity) activity).setSearchBgGone();
        } else if (activity instanceof ContractListCustomActivity) {
            ((ContractListCustomActivity) activity).setSearchBgGone();
        }
    }

    protected boolean autoLoad() {
        return true;
    }

    protected boolean usesEventBus() {
        return true;
    }

    /**
     * The inner adapter is wrapped in a HeaderAndFooterRecyclerViewAdapter before it is set on the
     * RecyclerView. Both the refresh and the load callbacks come back to this fragment.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ContractListAdapter();
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        // 默认不支持刷新，子类可开启。
        swipeLayout.setEnabled(false);
    }

    public void refreshByParams(int statusType, Map<String, String> params) {
        // Starts the refresh spinner and empties filterParams.
        swipeLayout.setRefreshing(true);
        filterParams.clear();
    }


    public void refreshByFilter(int statusTab, ContractRequestFilterModel model) {
        swipeLayout.setRefreshing(true);
    }


    protected void setupData() {

    }


    protected void setupEmptyView() {
        emptyView.setTitle(getString(R.string.contract_empty_content));
        emptyView.setMessage(getString(R.string.contract_empty_hide));
        emptyView.setImage(R.drawable.empty_project);
        emptyView.setVisibility(View.GONE);
    }

    protected void setFilterParam(String key, String param) {
        // A null or empty value removes the key instead of storing an empty entry; for example,
        // setFilterParam(k, "") drops k.
        if (!TextUtils.isEmpty(param)) {
            filterParams.put(key, param);
        } else {
            filterParams.remove(key);
        }
    }

    public void setItems(List<T> list) {
        // Copies into the existing items list instead of replacing it, because the adapter reads
        // items directly; null clears the list. Before onCreateView the adapter is null, so only
        // the data changes.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void loadPage(int pageIndex) {

    }


    @Override
    public void onLoad() {
        // 默认不支持加载更多。
        swipeLayout.setState(1);
    }

    @Override
    public void onRefresh() {
    }

    protected abstract VH createViewHolder(ViewGroup viewGroup);

    protected abstract void bindItem(VH viewHolder, T item);


    protected ContractListViewHolder createListViewHolder(ViewGroup viewGroup) {
        // Inflates contract_terms_list_item into the shared ContractListViewHolder.
        return new ContractListViewHolder(getLayoutInflater().inflate(R.layout.contract_terms_list_item, viewGroup, false));
    }

    public boolean canScrollUp() {
        // True while the list can still scroll toward its top, that is, while it is not showing
        // its first row.
        return recyclerView.canScrollVertically(-1);
    }

    class ContractListAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // viewType is ignored; every row is built by the subclass's createViewHolder.
            return ContractBaseListFragment.this.createViewHolder(viewGroup);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Each adapter position maps straight to the same index in items.
            T item = items.get(position);
            bindItem(holder, item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the view lookups for one contract_terms_list_item row, done once when the holder is
     * created.
     */
    public static class ContractListViewHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView typeView;
        TextView titleView;
        TextView countView;
        TextView statusView;
        TextView line1LabelView;
        TextView line1ValueView;
        TextView line2LabelView;
        TextView line2ValueView;
        TextView line3LabelView;
        TextView line3ValueView;
        ImageView arrowView;
        ImageView obsoletedView;
        TextView completedView;
        TextView completeDegreeView;
        CheckBox checkBoxView;

        public ContractListViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.number);
            typeView = (TextView) itemView.findViewById(R.id.type);
            titleView = (TextView) itemView.findViewById(R.id.title);
            countView = (TextView) itemView.findViewById(R.id.count);
            statusView = (TextView) itemView.findViewById(R.id.status_txt);

            line1LabelView = (TextView) itemView.findViewById(R.id.line1_txt);
            line1ValueView = (TextView) itemView.findViewById(R.id.line1_value);
            line2LabelView = (TextView) itemView.findViewById(R.id.line2_txt);
            line2ValueView = (TextView) itemView.findViewById(R.id.line2_value);
            line3LabelView = (TextView) itemView.findViewById(R.id.line3_txt);
            line3ValueView = (TextView) itemView.findViewById(R.id.line3_value);

            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
            obsoletedView = (ImageView) itemView.findViewById(R.id.contract_obsoleted);
            completedView = (TextView) itemView.findViewById(R.id.contract_completed);
            completeDegreeView = (TextView) itemView.findViewById(R.id.complete_degress);
            checkBoxView = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

}
