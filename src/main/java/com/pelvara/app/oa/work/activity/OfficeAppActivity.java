/*
 * Lists office apps in a RecyclerView through MoreAppAdapter, wrapped in
 * HeaderAndFooterRecyclerViewAdapter, with dividers and 800 ms add and remove animations. The
 * adapter reports its remaining items through onDataChange, which shows the empty view when none
 * are left. When the activity pauses, any change the adapter has flagged is saved as a workbench
 * through WorkbenchController, and the flag is cleared.
 */
package com.pelvara.app.oa.work.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.animator.SlideLeftTopOutItemAnimator;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.app.oa.work.adapter.MoreAppAdapter;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import java.util.List;

public class OfficeAppActivity extends BaseActivity implements MoreAppAdapter.OnDataChangeListener {

    private View emptyView;

    MoreAppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_app);
        initToolbar();
        initViews();
    }

    private void initViews() {
        setTitle(R.string.app_more_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
        adapter = new MoreAppAdapter(this);
        assert recyclerView != null;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SlideLeftTopOutItemAnimator animator = new SlideLeftTopOutItemAnimator(recyclerView);
        animator.setAddDuration(800);
        animator.setRemoveDuration(800);
        recyclerView.setItemAnimator(animator);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saving only when the flag is set avoids writing on every pause; clearing it stops the
        // same state from being saved again.
        if (adapter.isChanged()) {
            WorkbenchController.saveWorkbench(adapter.buildWorkbench());
            adapter.setChanged(false);
        }
    }

    @Override
    public void onDataChange(List<OfficeAppItem> leftList) {
        // An empty list shows the empty view; one or more items hide it.
        if (leftList.size() <= 0) {
            showView(emptyView);
        } else {
            hideView(emptyView);
        }

    }
}
