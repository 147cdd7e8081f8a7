/*
 * Shows one tab's documents in a RecyclerView inside a pull-to-refresh layout, with an EmptyView
 * for empty and error messages. The tab type comes from the "data" argument set by the host. The
 * host context must implement EditorListener.Listener, which receives fetchData for the first page
 * on refresh and for further pages on load. The host pushes results back through setData, the
 * state setters and showEmptyMessage. These methods check the bound views for null, so a response
 * that arrives after the view is destroyed does nothing.
 */
package com.pelvara.app.oa.editor.ui;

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
import com.pelvara.app.oa.editor.data.EditorListener;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class EditorDocumentListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, EditorFragment, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeLayout;

    @BindView(R.id.editor_empty_view)
    EmptyView mEmptyView;

    /**
     * Its size is the offset for the next page, and it is cleared on every refresh.
     */
    private List<EditorModel> models = new ArrayList<>();
    Unbinder unbinder;
    private EditorListener.Listener listener;
    int tabType;

    public static Fragment newInstance() {
        return new EditorDocumentListFragment();
    }

    /**
     * Fails fast when the host does not implement the listener, since every fetch goes through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditorListener.Listener) {
            listener = (EditorListener.Listener) context;
        } else {
            throw new IllegalArgumentException(context.getClass().getName() + " must implements interface " + EditorListener.Listener.class.getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments; a fragment from newInstance without setArguments would fail here.
        tabType = getArguments().getInt("data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.editor_fragment_document_list, container, false);
        unbinder = ButterKnife.bind(this, root);
        // The recent list is fetched in one call without an offset, so it gets no load-more
        // listener.
        if (tabType != EditorDocumentListActivity.TAB_RECENT) {
            mSwipeLayout.setOnLoadListener(this);
        }
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.crm_color_yellow_gct);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (models == null) {
            models = new ArrayList<>();
        }
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new EditorAdapter(getContext(), models)));
        // Runs last, once the views are bound and the adapter is set (onRefresh returns early
        // without mSwipeLayout). Every view creation therefore starts a first fetch, which is why
        // showTab does not refresh new fragments.
        onRefresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields that the null checks in the other methods rely on.
        unbinder.unbind();
    }


    public int getTabType() {
        return tabType;
    }

    /**
     * Counts the items of the inner adapter, leaving out the header and footer wrapper, and
     * returns 0 once the view is gone.
     */
    public int getItemCount() {
        return mRecyclerView == null ? 0 : ((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter()).getInnerAdapter().getItemCount();
    }

    /**
     * Appends through addData, and does so only while the view exists and the user-visible hint is
     * true.
     */
    public void setData(List<EditorModel> models) {
        if (mRecyclerView != null && getUserVisibleHint()) {
            ((EditorAdapter) ((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter()).getInnerAdapter()).addData(models);
        }
    }


    public void setRefreshIdle() {
        if (mSwipeLayout != null) {
            stopLoading();
            mSwipeLayout.setState(1);
        }
    }

    public void setNoMoreData() {
        if (mSwipeLayout != null) {
            stopLoading();
            mSwipeLayout.setState(2);
        }
    }

    public void showLoadError(String err) {
        if (mSwipeLayout != null) {
            stopLoading();
            mSwipeLayout.setState(4);
        }
    }

    public void stopLoading() {
        if (mSwipeLayout != null) {
            mSwipeLayout.dissmissLoading();
        }
    }

    public void showEmptyMessage(String msg) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setMessage(msg);
        }
    }

    public void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad() {
        // Requests the next page of 20 starting after the loaded models; with 40 loaded this
        // becomes fetchData(tabType, 40, 20).
        listener.fetchData(tabType, CollectionUtils.sizeOf(models), 20);
        hideEmptyView();
    }

    @Override
    public void onRefresh() {
        if (mSwipeLayout == null) {
            return;
        }
        // Clears the list and resets the swipe state, then asks for the first 20 items from offset
        // 0 and hides any earlier empty message until the answer arrives.
        models.clear();
        mSwipeLayout.setState(1);
        listener.fetchData(tabType, 0, 20);
        hideEmptyView();
    }

}
