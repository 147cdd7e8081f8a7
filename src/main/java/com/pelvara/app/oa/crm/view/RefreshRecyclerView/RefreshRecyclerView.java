/*
 * Puts a RecyclerView it creates itself inside a SwipeRefreshLayout and turns the pull gesture and
 * reaching the end of the list into onRefresh and onLoadMore calls on one listener. Both features
 * stay off until setCanRefresh or setCanLoad is called. The loadingMore and hasMore flags keep
 * load-more requests from piling up: only one is in flight at a time, none follow
 * stopLoadMore(false), and a refresh, whether from the gesture or from refresh(), turns hasMore
 * back on. Item taps are found with a GestureDetector and reported by adapter position without
 * consuming the touch.
 */
package com.pelvara.app.oa.crm.view.RefreshRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;

/**
 * A vertical RecyclerView inside a SwipeRefreshLayout: pull down to refresh, scroll to the end to
 * load more. The owner answers each request with stopRefresh / stopLoadMore.
 */
public class RefreshRecyclerView extends SwipeRefreshLayout {

    /**
     * Asked for the first page (onRefresh) or the next one (onLoadMore).
     */
    public interface RecyclerViewRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    private RecyclerViewRefreshListener refreshListener;
    private RecyclerViewOnItemClickListener itemClickListener;
    private boolean canRefresh;
    private boolean canLoad;
    private boolean loadingMore;
    /** False after a page came back empty: no more pages to ask for. */
    private boolean hasMore = true;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Pull-to-refresh stays disabled until setCanRefresh is called, so a list that never
        // enables it cannot be pulled.
        setEnabled(false);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new first page means later pages may exist again, which undoes an earlier
                // stopLoadMore(false).
                hasMore = true;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // This fires only on a downward scroll that reaches the bottom, where
                // canScrollVertically(1) is false. A list shorter than the screen never scrolls,
                // so it never asks for more.
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The detector reports true only on the up event of a single tap, so drags and
                // flings are not taken as item clicks.
                if (itemClickListener != null && detector.onTouchEvent(e)) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        int position = rv.getChildAdapterPosition(child);
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(child, position);
                        }
                    }
                }
                // Returning false leaves the touch to the RecyclerView and its children, so
                // scrolling and the children's own click handlers keep working.
                return false;
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setCanRefresh() {
        canRefresh = true;
        setEnabled(true);
    }

    public void setCanLoad() {
        canLoad = true;
    }

    public void setRefreshListener(RecyclerViewRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Shows the refresh indicator and asks the listener for the first page.
     */
    public void refresh() {
        hasMore = true;
        if (canRefresh) {
            // The spinner shows only when refreshing is enabled, but the listener is asked either
            // way, so a first load works without the pull gesture.
            setRefreshing(true);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * @param success whether the refresh succeeded; the indicator stops either way.
     */
    public void stopRefresh(boolean success) {
        setRefreshing(false);
    }

    /**
     * @param hasMore false when no more pages follow.
     */
    public void stopLoadMore(boolean hasMore) {
        loadingMore = false;
        // Owners pass false when no more pages follow, so reaching the end sends no further
        // requests until the next refresh.
        this.hasMore = hasMore;
    }

    private void loadMore() {
        // Any one of these skips the request: loading is off, a page is still on its way, no pages
        // are left, a refresh is running, or there is no listener to ask.
        if (!canLoad || loadingMore || !hasMore || isRefreshing() || refreshListener == null) {
            return;
        }
        // This is set before calling out, so scroll events during the load are ignored until
        // stopLoadMore clears it. If the owner never calls stopLoadMore, no further loads are
        // sent.
        loadingMore = true;
        refreshListener.onLoadMore();
    }
}
