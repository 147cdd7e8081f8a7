/*
 * A vertical container that shows one child per adapter section, or a single empty ImageView when
 * there are none. It keeps its children in sync by acting as the adapter's observer. setAdapter
 * registers it and builds the children. onPause saves a snapshot through WorkbenchController when
 * the adapter reports changes. On each touch-down, every section that does not contain the touch
 * has its drag grid reset.
 */
package com.pelvara.app.oa.work.view;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.DragGridView;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class WorkbenchGridView extends LinearLayout implements WorkbenchDataAdapter.Observer {

    private WorkbenchDataAdapter mDataAdapter;

    public WorkbenchGridView(Context context) {
        this(context, null);
    }

    public WorkbenchGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkbenchGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WorkbenchGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setDividerDrawable(getResources().getDrawable(R.drawable.gap_horizontal_10dp));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        // Animates children as sections are added or removed.
        setLayoutTransition(new LayoutTransition());
    }


    public void setAdapter(WorkbenchDataAdapter adapter) {
        if (adapter == null) {
            return;
        }
        mDataAdapter = adapter;
        mDataAdapter.addObserver(this);
        inflateChildView();
    }

    private void inflateChildView() {
        if (mDataAdapter == null) {
            return;
        }

        // The empty view is added only when the first child is not already an ImageView, so
        // repeated calls never stack it.
        if (mDataAdapter.getSectionCount() == 0) {
            ImageView emptyView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.workbench_empty_layout, this, false);
            if (getChildCount() > 0 && getChildAt(0) instanceof ImageView) {
                PelvaraLog.debug("workbench", "EmptyView already attached");
            } else {
                addView(emptyView);
            }
        }
        else {
            // A leading empty view is removed first so the child count can equal the section
            // count.
            if (getChildCount() > 0 && getChildAt(0) instanceof ImageView) {
                removeViewAt(0);
            }
        }

        if (mDataAdapter.getSectionCount() > 0) {
            // With equal counts, children are rebound in place by position; otherwise every child
            // is dropped and recreated. Three sections and three children means a rebind, four and
            // three a rebuild. The count is re-read each pass because getView can drop empty
            // sections.
            if (mDataAdapter.getSectionCount() == getChildCount()) {
                for (int i = 0; i < mDataAdapter.getSectionCount(); ++i) {
                    View view = getChildAt(i);
                    mDataAdapter.getView(i, view, this);
                }
            } else {
                removeAllViews();
                if (null != mDataAdapter && mDataAdapter.getSectionCount() > 0) {
                    for (int i = 0; i < mDataAdapter.getSectionCount(); ++i) {
                        View view = mDataAdapter.getView(i, null, this);
                        addView(view);
                    }
                }
            }
        }
        // no sections: drop a leftover section view at the top
        else {
            // Only the first child is removed here; an empty view added just above sits after it.
            if (getChildCount() > 0 && !(getChildAt(0) instanceof ImageView)) {
                removeViewAt(0);
            }
        }
    }

    @Override
    public void onDataChanged() {
        inflateChildView();
    }

    @Override
    public void onSectionRemoved(int index) {
        // Rebinds just the affected child; getView then hides and drops the section if it is
        // empty.
        if (mDataAdapter.getSectionCount() > 0){
            mDataAdapter.getView(index, getChildAt(index), this);
        }
    }

    public void onPause() {
        // setAdapter must have been called first. The flag is cleared only after the save call
        // returns.
        if (mDataAdapter.isChanged()) {
            // save changes
            WorkbenchController.saveWorkbench(mDataAdapter.buildSnapshot());
            mDataAdapter.setChanged(false);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are compared with each child's on-screen bounds using strict
        // inequalities, so a touch on an edge counts as outside. The event is always dispatched
        // on, so this only resets and never consumes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); ++i) {
                View childView = getChildAt(i);
                int[] location = new int[2];
                childView.getLocationOnScreen(location);
                if (ev.getRawX() > location[0] && ev.getRawY() > location[1]
                        && ev.getRawX() < location[0] + childView.getWidth()
                        && ev.getRawY() < location[1] + childView.getHeight()) {
                    PelvaraLog.debug("workbench", "click inside child  " + i);
                } else {
                    PelvaraLog.debug("workbench", "click outside child " + i);

                    // The empty ImageView has no grid, so the lookup returns null for it.
                    DragGridView gridView = (DragGridView) childView.findViewById(R.id.grid_section);
                    if (gridView != null) {
                        gridView.reset();
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
