/*
 * Turns AbsListView scroll callbacks into a direction flag by comparing each reported first
 * visible position with the previous one. The flag goes to an optional OnScrollDirectionListener.
 */
package com.pelvara.lib.sdk.listener;

import android.widget.AbsListView;

public class DirectionScrollListener implements AbsListView.OnScrollListener {
    private OnScrollDirectionListener directionListener;
    private int lastFirstVisibleItem;

    public DirectionScrollListener(OnScrollDirectionListener listener) {
        directionListener = listener;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Equal positions count as scrolling down, so a callback fires on every onScroll even
        // without movement. The stored position starts at 0, so the first call always reports
        // true.
        if (lastFirstVisibleItem <= firstVisibleItem) {
            if (directionListener != null) {
                directionListener.onScrollDirectionChanged(absListView, true);
            }
        } else if (directionListener != null) {
            directionListener.onScrollDirectionChanged(absListView, false);
        }
        this.lastFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    public interface OnScrollDirectionListener {
        void onScrollDirectionChanged(AbsListView absListView, boolean scrollingDown);
    }
}
