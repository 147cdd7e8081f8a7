package com.pelvara.design.widget.refreshRecyclerView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Pull-to-refresh layout around a RecyclerView that also loads more when the list is scrolled to
 * its end. The page loaded is reported through {@link OnLoadListener#onLoad()}; the caller then
 * tells the view how it went through {@link #setState(int)}:
 * <ul>
 * <li>1 {@link #STATE_NORMAL}: more pages may follow, load-more stays on</li>
 * <li>2 {@link #STATE_THE_END}: there is nothing more to load, load-more stops</li>
 * <li>3 {@link #STATE_LOADING}: a page is loading, no further load starts</li>
 * <li>4 {@link #STATE_ERROR}: the last load failed; a tap on the footer or a new scroll retries</li>
 * </ul>
 * Where the list's adapter is a {@link HeaderAndFooterRecyclerViewAdapter} a footer line shows the
 * state below the items.
 */
public class CustomSwipeRefreshView extends SwipeRefreshLayout {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_THE_END = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_ERROR = 4;

    /** Load-more starts only once the list holds at least this many items. */
    public static final int DEFAULT_PAGE_SIZE = 10;

    private OnLoadListener onLoadListener;
    private RecyclerView recyclerView;
    private TextView footerView;

    private int state = STATE_NORMAL;
    private boolean loadMore = true;
    private boolean isRefresh = true;
    private int pageSize = DEFAULT_PAGE_SIZE;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (dy > 0) {
                checkLoadMore();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkLoadMore();
            }
        }
    };

    public CustomSwipeRefreshView(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnLoadListener {
        /** The list was scrolled to its end: load the next page. */
        void onLoad();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
        findRecyclerView();
    }

    /**
     * Turns pull-to-refresh on or off; load-more is not touched.
     */
    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
        setEnabled(isRefresh);
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * Turns load-more on or off.
     */
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
        updateFooter();
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    /**
     * @param pageSize the number of items the list must hold before load-more starts
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * @param state one of {@link #STATE_NORMAL}, {@link #STATE_THE_END}, {@link #STATE_LOADING},
     *              {@link #STATE_ERROR}
     */
    public void setState(int state) {
        this.state = state;
        updateFooter();
    }

    public int getState() {
        return state;
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    /** Shows the refresh spinner. */
    public void showLoading() {
        setRefreshing(true);
    }

    /** Hides the refresh spinner. */
    public void dissmissLoading() {
        setRefreshing(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findRecyclerView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (recyclerView == null) {
            findRecyclerView();
        }
    }

    /**
     * The list inside decides whether a pull is a refresh: only when it shows its top, even where
     * it sits in a layout of its own within this view.
     */
    @Override
    public boolean canChildScrollUp() {
        if (recyclerView != null && recyclerView.getVisibility() == VISIBLE) {
            return recyclerView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    /**
     * @return the RecyclerView this view loads more for: the first one among its children
     */
    public RecyclerView getRecyclerView() {
        findRecyclerView();
        return recyclerView;
    }

    private void findRecyclerView() {
        RecyclerView found = findRecyclerView(this);
        if (found != recyclerView) {
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            recyclerView = found;
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }
        }
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts loading the next page when the last item shows and nothing keeps load-more off.
     */
    void checkLoadMore() {
        if (recyclerView == null || onLoadListener == null || !loadMore) {
            return;
        }
        if (state == STATE_LOADING || state == STATE_THE_END || isRefreshing()) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || itemCount(adapter) < Math.max(pageSize, 1)) {
            return;
        }
        int last = lastVisiblePosition(recyclerView.getLayoutManager());
        if (last < 0 || last < adapter.getItemCount() - 1 - footerCount(adapter)) {
            return;
        }
        startLoad();
    }

    private void startLoad() {
        setState(STATE_LOADING);
        onLoadListener.onLoad();
    }

    private static int itemCount(RecyclerView.Adapter adapter) {
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            RecyclerView.Adapter inner = ((HeaderAndFooterRecyclerViewAdapter) adapter).getInnerAdapter();
            return inner == null ? 0 : inner.getItemCount();
        }
        return adapter.getItemCount();
    }

    private static int footerCount(RecyclerView.Adapter adapter) {
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            return ((HeaderAndFooterRecyclerViewAdapter) adapter).getFooterViewsCount();
        }
        return 0;
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager too.
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = -1;
            for (int p : positions) {
                max = Math.max(max, p);
            }
            return max;
        }
        return -1;
    }

    /**
     * Shows the state in the footer of a {@link HeaderAndFooterRecyclerViewAdapter}: loading,
     * the end or the error; in the normal state the footer is taken away.
     */
    private void updateFooter() {
        findRecyclerView();
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter();
        String text = null;
        if (loadMore && onLoadListener != null) {
            if (state == STATE_LOADING) {
                text = "正在加载...";
            } else if (state == STATE_THE_END && itemCount(adapter) > 0) {
                text = "没有更多了";
            } else if (state == STATE_ERROR) {
                text = "加载失败，点击重试";
            }
        }
        if (text == null) {
            if (footerView != null) {
                adapter.removeFooterView(footerView);
            }
        } else {
            if (footerView == null) {
                footerView = createFooterView();
            }
            footerView.setText(text);
            adapter.addFooterView(footerView);
        }
        // callers add their rows and then set the state: the list shows them from here
        adapter.notifyDataSetChanged();
    }

    private TextView createFooterView() {
        TextView footer = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.GRAY);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed page is loaded again on a tap.
                if (state == STATE_ERROR && onLoadListener != null) {
                    startLoad();
                }
            }
        });
        return footer;
    }
}
