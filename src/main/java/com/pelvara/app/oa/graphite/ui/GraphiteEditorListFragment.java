/*
 * Shows one tab's document list in a swipe-refresh recycler view and asks the host activity for
 * its pages. The tab comes from the data argument. Pull-to-refresh clears and fetches from offset
 * 0, and load-more fetches from the current count, 20 items at a time. The host answers by calling
 * setModels and the state methods, which null-check the views because results can arrive after
 * onDestroyView has cleared them.
 */
package com.pelvara.app.oa.graphite.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.graphite.data.GraphiteEditorListener;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GraphiteEditorListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, GraphiteEditorFragment, CustomSwipeRefreshView.OnLoadListener {
    Unbinder unbinder;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeLayout;
    @BindView(R.id.editor_empty_view)
    EmptyView mEmptyView;

    /**
     * Read from the arguments in onCreate; it picks which list fetchData loads and which host
     * callback fills this fragment.
     */
    int tabType;

    private GraphiteEditorListener.Listener listener;

    private List<GraphiteEditorModel> models = new ArrayList<>();

    /**
     * Sets no arguments, so the caller must put the int "data" before the fragment is created, as
     * showTab does, or onCreate fails on null arguments.
     */
    public static Fragment newInstance() {
        return new GraphiteEditorListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Listener; any other host is rejected with an exception at attach
        // time.
        if (context instanceof GraphiteEditorListener.Listener) {
            listener = (GraphiteEditorListener.Listener) context;
        } else {
            throw new IllegalArgumentException(context.getClass().getName()
                    + " must implements interface " + GraphiteEditorListener.Listener.class.getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabType = getArguments().getInt("data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.editor_fragment_document_list, container, false);
        unbinder = ButterKnife.bind(this, root);

        // The recent list is fetched without paging, so it gets no load-more listener.
        if (tabType != GraphiteEditorListActivity.TAB_RECENT) {
            mSwipeLayout.setOnLoadListener(this);
        }
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.crm_color_yellow_gct);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (models == null) {
            models = new ArrayList<>();
        }
        GraphiteEditorAdapter adapter = new GraphiteEditorAdapter(getContext(), models);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        // Triggers the first fetch here, because the host's showTab refreshes only fragments that
        // already existed.
        onRefresh();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, which is why the methods below check them before use.
        unbinder.unbind();
    }

    public int getTabType() {
        return tabType;
    }

    public int getItemCount() {
        // Counts only the inner adapter's items, not header or footer rows; returns 0 once the
        // view is gone.
        return mRecyclerView == null ? 0 : ((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter()).getInnerAdapter().getItemCount();
    }

    public void setModels(List<GraphiteEditorModel> list) {
        // Results are dropped while the view is gone or the fragment is not user-visible;
        // otherwise they are handed to the adapter's addData.
        if (mRecyclerView != null && getUserVisibleHint()) {
            HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter();
            ((GraphiteEditorAdapter) adapter.getInnerAdapter()).addData(list);
        }
    }

    public void showIdle() {
        if (mSwipeLayout != null) {
            hideLoading();
            mSwipeLayout.setState(1);
        }
    }

    public void showNoMoreData() {
        if (mSwipeLayout != null) {
            hideLoading();
            mSwipeLayout.setState(2);
        }
    }

    public void showLoadError(String message) {
        if (mSwipeLayout != null) {
            hideLoading();
            mSwipeLayout.setState(4);
        }
    }

    public void hideLoading() {
        if (mSwipeLayout != null) {
            mSwipeLayout.dissmissLoading();
        }
    }

    public void showEmptyView(String message) {
        if (mEmptyView != null) {
            hideLoading();
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setMessage(message);
        }
    }

    public void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Load-more uses the size of models as the offset and a page size of 20; the empty view is
     * hidden while the next page loads.
     */
    @Override
    public void onLoad() {
        listener.fetchData(tabType, CollectionUtils.sizeOf(models), 20);
        hideEmptyView();
    }

    @Override
    public void onRefresh() {
        // Before onCreateView the swipe layout is null, so an early refresh is ignored;
        // onCreateView calls this itself once the views exist.
        if (mSwipeLayout == null) {
            return;
        }
        models.clear();
        mSwipeLayout.setState(1);
        listener.fetchData(tabType, 0, 20);
        hideEmptyView();
    }
}
