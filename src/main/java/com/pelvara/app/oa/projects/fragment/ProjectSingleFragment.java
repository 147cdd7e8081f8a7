/*
 * Shows a selectable list in a refreshable RecyclerView. The list is filled either from a
 * serialized selection bundle in the arguments or from later setData calls. Arguments are read at
 * attach time and the views are built in onCreateView, so refresh and load listeners must be set
 * before the view is created. setData replaces or appends items, keeps the preselected id, and
 * updates the empty view and the refresh state. A bottom button can be shown with a click listener
 * or hidden again.
 */
package com.pelvara.app.oa.projects.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.ProjectSingleAdapter;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import java.util.List;

public class ProjectSingleFragment extends BaseFragment {

    private BaseActivity activity;
    private Bundle arguments;
    private ProjectSingleAdapter adapter;
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.emptyView)
    EmptyView emptyView;
    @BindView(R.id.refreshView)
    CustomSwipeRefreshView refreshView;
    @BindView(R.id.bottom_button)
    View bottomButton;
    private String selectId;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private CustomSwipeRefreshView.OnLoadListener loadListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if the host is not a BaseActivity, yet initViews passes it to the
        // layout manager and adapter and calls setTitle on it when selection data exists.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        // Read once here; initViews dereferences it without a check, so the fragment must be
        // created with arguments.
        arguments = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_single_fragment, container, false);
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    private void initViews() {
        // Refresh and load-more are enabled only if a listener was supplied before onCreateView;
        // setter calls made afterwards are not wired into the view.
        refreshView.setIsRefresh(false);
        if (refreshListener != null) {
            refreshView.setOnRefreshListener(refreshListener);
            refreshView.setEnabled(true);
        }
        if (loadListener != null) {
            refreshView.setOnLoadListener(loadListener);
            refreshView.setLoadMore(true);
        }
        recycleView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ProjectSingleAdapter(activity);
        // A non-empty "type" argument puts the adapter into event mode with that value.
        if (!TextUtils.isEmpty(arguments.getString("type"))) {
            adapter.enableEventMode(arguments.getString("type"));
        }
        // With a SelectData bundle, its title, items and selected ids fill the page; otherwise the
        // list starts empty with only the "selectId" argument, which later setData calls reuse.
        ProjectSingleHelper.SelectData data = (ProjectSingleHelper.SelectData) arguments.getSerializable("data_key");
        if (data != null) {
            activity.setTitle(data.pageTitle);
            adapter.setItems(data.datas, true, data.selectIds);
        } else {
            selectId = arguments.getString("selectId");
            adapter.setItems(null, true, selectId);
        }
        recycleView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        updateEmptyView();
    }

    protected void updateEmptyView() {
        emptyView.setTitle("\u65e0\u6570\u636e");
        emptyView.setImage(R.drawable.empty_generator);
        int visibility = adapter.getItems().size() == 0 ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(visibility);
    }

    /**
     * 刷新数据
     *
     * @param items   需要刷新的数据
     * @param refresh 是向下重新刷新or向上加载更多
     */
    public void setData(List<MutiSelectModel> items, boolean refresh) {
        // selectId is still null here when SelectData was supplied, because it is only read in the
        // else branch of initViews.
        adapter.setItems(items, refresh, selectId);
        updateEmptyView();
        if (refresh) {
            scrollToPosition((LinearLayoutManager) recycleView.getLayoutManager(), 0);
        }
        // State 1 is set for a refresh or a non-empty page, state 2 for an empty load-more page;
        // for example zero items with refresh false gives 2. Loading is dismissed only when some
        // listener exists.
        if (refreshListener != null || loadListener != null) {
            if (refresh || (items != null && !items.isEmpty())) {
                refreshView.setState(1);
            } else {
                refreshView.setState(2);
            }
            refreshView.dissmissLoading();
        }
    }

    /**
     * Aligns the item at position with the top edge of the list, with an offset of 0.
     */
    public static void scrollToPosition(LinearLayoutManager manager, int position) {
        manager.scrollToPositionWithOffset(position, 0);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setLoadListener(CustomSwipeRefreshView.OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Touches bound views, so it must be called after onCreateView.
     */
    public void showBottomButton(OnSingleClickListener listener) {
        bottomButton.setVisibility(View.VISIBLE);
        bottomButton.setOnClickListener(listener);
    }

    public void hideBottomButton(){
        bottomButton.setVisibility(View.GONE);
    }
}
