/*
 * Wraps one content child with header and footer ProgressBars and turns vertical pulls into
 * refresh and load-more requests. onInterceptTouchEvent watches each gesture from ACTION_DOWN and
 * takes it over once it passes the touch slop in a direction the child can no longer scroll.
 * onTouchEvent then waits for the finger to lift and starts a refresh or load-more if the pull
 * reached 64dp. refreshing and loadingMore block each other and every new pull until the caller
 * calls finishRefresh or finishRefreshLoadMore.
 */
package com.pelvara.app.oa.projects.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container around one scrolling child. Pulling down while the child is at its top
 * starts a refresh; pulling up while the child is at its end starts a load-more when load-more is
 * on. A progress bar shows at the top (refresh) or bottom (load-more) until the caller finishes.
 */
public class MaterialRefreshLayout extends FrameLayout {
    /**
     * Pull distance a released gesture must reach, in dp; at density 3 that is 192 pixels.
     */
    private static final float TRIGGER_DP = 64f;

    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private final ProgressBar headerProgress;
    private final ProgressBar footerProgress;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerProgress = new ProgressBar(context);
        footerProgress = new ProgressBar(context);
        // Hidden until a refresh or load-more starts; they join the layout only in
        // onFinishInflate.
        headerProgress.setVisibility(GONE);
        footerProgress.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A 36dp square, e.g. 108 pixels at density 3.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        // onFinishInflate runs only for XML inflation, and the bars are added after the inflated
        // children, so content() still finds the XML child first.
        addView(headerProgress, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(footerProgress, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    /** The first colour tints the progress indicators. */
    public void setProgressColors(int[] colors) {
        // Tinting the indeterminate drawable needs API 21; below that, or with no colours, nothing
        // changes.
        if (colors != null && colors.length > 0 && android.os.Build.VERSION.SDK_INT >= 21) {
            android.content.res.ColorStateList tint = android.content.res.ColorStateList.valueOf(colors[0]);
            headerProgress.setIndeterminateTintList(tint);
            footerProgress.setIndeterminateTintList(tint);
        }
    }

    /** Shows the refreshing header until finishRefresh; the caller loads the data itself. */
    public void autoRefresh() {
        // Unlike startRefresh this does not call onRefresh, so the caller starts the load.
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        headerProgress.setVisibility(VISIBLE);
        headerProgress.bringToFront();
    }

    public void finishRefresh() {
        // Clears the state even when no refresh runs and still calls onfinish.
        refreshing = false;
        headerProgress.setVisibility(GONE);
        if (listener != null) {
            listener.onfinish();
        }
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        footerProgress.setVisibility(GONE);
        if (listener != null) {
            listener.onfinish();
        }
    }

    private void startRefresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        headerProgress.setVisibility(VISIBLE);
        headerProgress.bringToFront();
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (refreshing || loadingMore || !loadMore) {
            return;
        }
        loadingMore = true;
        footerProgress.setVisibility(VISIBLE);
        footerProgress.bringToFront();
        if (listener != null) {
            listener.onRefreshLoadMore(this);
        }
    }

    /**
     * The content is the first child that is neither progress bar.
     */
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
        View child = content();
        // While busy, or with no content, no pull can start.
        if (child == null || refreshing || loadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // canScrollVertically(-1) false means the child is at its top, so a downward pull
                // there is a refresh pull.
                if (dy > touchSlop && !child.canScrollVertically(-1)) {
                    dragging = true;
                    return true;
                }
                // A load-more pull needs load-more on and the child unable to scroll further down.
                if (dy < -touchSlop && loadMore && !child.canScrollVertically(1)) {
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
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only the distance from the down point at release counts, not the path in
                // between.
                float dy = event.getY() - downY;
                float trigger = TRIGGER_DP * getResources().getDisplayMetrics().density;
                // A pull past the slop but short of the trigger does nothing; e.g. at density 2
                // the trigger is 128 pixels, so a release at 100 pixels is ignored.
                if (dy >= trigger) {
                    startRefresh();
                } else if (dy <= -trigger) {
                    startLoadMore();
                }
                return true;
            default:
                return true;
        }
    }
}
