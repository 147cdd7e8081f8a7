/*
 * Supplies a ListView as the pulled view and reports when it shows either edge, with a few setters
 * passed through to the list.
 */
package com.pelvara.design.widget.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled to refresh at its top and to load more at its end.
 */
public class RefreshableListView extends PullToRefreshBase<ListView> {

    public RefreshableListView(Context context) {
        super(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return getRefreshableView().getAdapter();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // An empty list counts as at the top; otherwise the first row must be position 0 and start
        // at or below the top padding.
        ListView list = getRefreshableView();
        if (list.getCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() == 0) {
            View first = list.getChildAt(0);
            return first == null || first.getTop() >= list.getPaddingTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        // The last row must be shown and end within the list's height less its bottom padding;
        // children are indexed from the first shown position, so with rows 10 to 14 shown of 15
        // the last row is child 4.
        int last = list.getLastVisiblePosition();
        if (last >= count - 1) {
            View lastView = list.getChildAt(last - list.getFirstVisiblePosition());
            return lastView == null || lastView.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return false;
    }
}
