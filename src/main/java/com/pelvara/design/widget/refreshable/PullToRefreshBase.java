/*
 * Stacks a loading line, the pulled view and a second loading line in a vertical LinearLayout and
 * turns vertical drags at either edge into refreshes. onInterceptTouchEvent decides when a drag
 * past the touch slop, in a direction the mode allows and at an edge the subclass reports ready,
 * belongs to this view. onTouchEvent then grows the matching line to half the finger's travel and,
 * on release past its trigger height, calls startRefreshing, which tells whichever listener is
 * set. The refreshing flag blocks all touch handling until onRefreshComplete hides both lines and
 * resets them.
 */
package com.pelvara.design.widget.refreshable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A view that can be pulled down at its top or up at its end to refresh: the pull shows a loading
 * line; let go far enough, it stays showing while the listener loads, until
 * {@link #onRefreshComplete()}. Which pulls count is set by {@link Mode}.
 *
 * @param <T> the view pulled (a ListView, say), made by {@link #createRefreshableView}
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls refresh. */
    public enum Mode {
        /** No pull refreshes. */
        DISABLED,
        /** Pulling down at the top refreshes. */
        PULL_DOWN_TO_REFRESH,
        /** Pulling up at the end loads more. */
        PULL_UP_TO_REFRESH,
        /** Both pulls. */
        BOTH;

        boolean permitsPullDown() {
            return this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        boolean permitsPullUp() {
            return this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    /** Told of a refresh of either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told of a pull down and of a pull up separately. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this to get the line's height, so the line grows at half the
     * finger's speed.
     */
    private static final float FRICTION = 2.0f;

    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    /**
     * At most one of the two listeners is set: each setter clears the other.
     */
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private boolean refreshing;
    private boolean isBeingDragged;
    /** Which end is pulled: 1 the top, -1 the end. */
    private int pullDirection;
    /**
     * Finger Y at the down event; the pull is measured from here, so it includes the slop
     * travelled before the drag was taken.
     */
    private float initialY;
    /**
     * Latest finger Y once a drag is under way; used for the pull height on release.
     */
    private float lastY;
    private final int touchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footerLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
        // Runs inside this constructor, before any subclass constructor body, so an override
        // cannot rely on subclass fields being set.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the pulled view take whatever height the two lines leave.
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayout.setVisibility(GONE);
        footerLayout.setVisibility(GONE);
    }

    /**
     * @return the view pulled, made once in the constructor
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** @return true when the view shows its very top */
    protected abstract boolean isReadyForPullDown();

    /** @return true when the view shows its very end */
    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
        this.onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
        this.onRefreshListener = null;
    }

    /** Sets the icon turning in the loading lines. */
    public void setLoadingDrawable(Drawable drawable) {
        headerLayout.setLoadingDrawable(drawable);
        footerLayout.setLoadingDrawable(drawable);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The load is done: the loading line goes away.
     */
    public void onRefreshComplete() {
        // Also ends a short or cancelled drag: clears the direction, hides both lines and puts
        // each back to its pull label and natural height.
        refreshing = false;
        pullDirection = 0;
        headerLayout.setVisibility(GONE);
        footerLayout.setVisibility(GONE);
        headerLayout.reset();
        footerLayout.reset();
    }

    /**
     * Starts a refresh of the top as a pull would, and tells the listener.
     */
    public void setRefreshing() {
        startRefreshing(1);
    }

    /**
     * Shows the line for the direction (1 the top, otherwise the end) at its natural height with
     * the loading label; the single-callback listener wins over the two-callback one, and with
     * neither set the line still stays until onRefreshComplete.
     */
    private void startRefreshing(int direction) {
        refreshing = true;
        pullDirection = direction;
        LoadingLayout layout = direction > 0 ? headerLayout : footerLayout;
        layout.setVisibility(VISIBLE);
        layout.refreshing();
        layout.setPullHeight(LayoutParams.WRAP_CONTENT);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (direction > 0) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing or disabled, every touch passes through to the pulled view.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // A drag is taken only past the touch slop, toward an end the mode allows, and
                // only when the subclass says that edge is in view; once the flag is set,
                // returning true takes the rest of the gesture from the child.
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullDown() && isReadyForPullDown()) {
                        isBeingDragged = true;
                        pullDirection = 1;
                    } else if (dy < 0 && mode.permitsPullUp() && isReadyForPullUp()) {
                        isBeingDragged = true;
                        pullDirection = -1;
                    }
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                // Claiming the down event makes later events of the gesture come here when no
                // child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A gesture that reached here undecided is checked with the same rules as
                // interception.
                if (!isBeingDragged) {
                    onInterceptTouchEvent(event);
                }
                if (isBeingDragged) {
                    lastY = event.getY();
                    // Travel toward the pulled end, clamped at 0 when the finger goes back past
                    // its start, divided by FRICTION. Example: pulling up (direction -1) from 500
                    // to 380 gives (-120) * (-1) / 2 = 60, which at density 1 reaches the 50 dp
                    // trigger and shows the release label.
                    int pull = (int) (Math.max(0f, (lastY - initialY) * pullDirection) / FRICTION);
                    LoadingLayout layout = pullDirection > 0 ? headerLayout : footerLayout;
                    layout.setVisibility(VISIBLE);
                    layout.setPullHeight(pull);
                    layout.pulled(pull >= layout.triggerHeight());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    LoadingLayout layout = pullDirection > 0 ? headerLayout : footerLayout;
                    int pull = (int) (Math.max(0f, (lastY - initialY) * pullDirection) / FRICTION);
                    // Only a real lift past the trigger starts a refresh; a cancel or a short pull
                    // puts both lines back.
                    if (event.getAction() == MotionEvent.ACTION_UP && pull >= layout.triggerHeight()) {
                        startRefreshing(pullDirection);
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** The line at either end: an icon and a text telling how the pull stands. */
    static class LoadingLayout extends LinearLayout {
        /**
         * Shown while loading only when a drawable has been set; the progress bar is used
         * otherwise.
         */
        private final ImageView icon;
        private final ProgressBar progress;
        private final TextView text;
        private final String pullLabel;
        private final String releaseLabel;
        private final String refreshingLabel;

        LoadingLayout(Context context, String pullLabel, String releaseLabel, String refreshingLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int padding = dp(10);
            setPadding(padding, padding, padding, padding);
            icon = new ImageView(context);
            icon.setVisibility(GONE);
            addView(icon, new LayoutParams(dp(20), dp(20)));
            progress = new ProgressBar(context);
            progress.setIndeterminate(true);
            progress.setVisibility(GONE);
            addView(progress, new LayoutParams(dp(20), dp(20)));
            text = new TextView(context);
            text.setTextColor(0xFF999999);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = dp(8);
            addView(text, textParams);
            reset();
        }

        /**
         * Converts dp to pixels with the display density, truncating; e.g. 10 dp at density 1.5 is
         * 15 px.
         */
        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }

        /**
         * Pull height in pixels a drag must reach to refresh: 50 dp, so 100 px at density 2.
         */
        int triggerHeight() {
            return dp(50);
        }

        void setLoadingDrawable(Drawable drawable) {
            icon.setImageDrawable(drawable);
        }

        /**
         * Does nothing before the line has been added to a parent, as it has no layout params yet;
         * WRAP_CONTENT gives back its natural height.
         */
        void setPullHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = height;
                setLayoutParams(lp);
            }
        }

        void pulled(boolean releaseToRefresh) {
            text.setText(releaseToRefresh ? releaseLabel : pullLabel);
        }

        void refreshing() {
            text.setText(refreshingLabel);
            if (icon.getDrawable() != null) {
                icon.setVisibility(VISIBLE);
                progress.setVisibility(GONE);
            } else {
                progress.setVisibility(VISIBLE);
            }
        }

        /**
         * Back to the idle look: pull label, no icon or progress bar, natural height.
         */
        void reset() {
            text.setText(pullLabel);
            icon.setVisibility(GONE);
            progress.setVisibility(GONE);
            setPullHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        CharSequence getText() {
            return text.getText();
        }
    }
}
