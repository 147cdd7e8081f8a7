// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout.SmartRefreshLayout, not on Maven Central; only
// the v2 package com.scwang.smart.refresh is): a pull-to-refresh container around one content child.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pulling down while the content shows its top starts a refresh; pulling up while it shows its end starts a
 * load-more. A progress bar shows at the top (refresh) or the bottom (load-more) until the caller finishes it.
 * Refresh is on by default; load-more comes on with its listener unless it was set explicitly.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float TRIGGER_DP = 64f;

    private final int touchSlop;
    private final ProgressBar headerProgress;
    private final ProgressBar footerProgress;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean manualLoadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        headerProgress = new ProgressBar(context);
        footerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        footerProgress.setVisibility(GONE);
        // The header and footer are plain progress bars added as the first two children and never
        // move, whereas the real layout shows header and footer views that slide in with the
        // content as it is pulled.
        addView(headerProgress, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(footerProgress, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || (!manualLoadMore && listener != null);
        return this;
    }

    /**
     * The header disappears at once with no closing animation, unlike the real layout, which
     * animates the header back after a refresh ends; finishLoadMore does the same for the footer.
     */
    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        headerProgress.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loadingMore = false;
        footerProgress.setVisibility(GONE);
        return this;
    }

    private void startRefresh() {
        if (!enableRefresh || refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        headerProgress.setVisibility(VISIBLE);
        headerProgress.bringToFront();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (!enableLoadMore || refreshing || loadingMore) {
            return;
        }
        loadingMore = true;
        footerProgress.setVisibility(VISIBLE);
        footerProgress.bringToFront();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /** The content child: the first child that is not one of the progress bars. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerProgress && child != footerProgress) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore || !isEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        View child = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && (child == null || !child.canScrollVertically(-1))) {
                    dragging = true;
                    return true;
                }
                if (dy < -touchSlop && enableLoadMore && (child == null || !child.canScrollVertically(1))) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
            }
            // An empty area takes the gesture too, so a layout without scrolling content can still be pulled.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loadingMore && isEnabled()) {
                float dy = event.getY() - downY;
                dragging = (dy > touchSlop && enableRefresh) || (dy < -touchSlop && enableLoadMore);
            }
            return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                float dy = event.getY() - downY;
                // A pull counts only when the finger is at least a fixed 64 dp from where it went
                // down at release, and the content is never moved while dragging, whereas the real
                // layout drags the content with the finger and triggers by the header's height.
                float trigger = TRIGGER_DP * getResources().getDisplayMetrics().density;
                if (dy >= trigger) {
                    startRefresh();
                } else if (dy <= -trigger) {
                    startLoadMore();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
