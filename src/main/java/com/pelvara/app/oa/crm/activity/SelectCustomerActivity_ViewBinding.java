/*
 * Connects SelectCustomerActivity's view fields to the views with matching ids in a source view.
 * The constructor looks up each required view, checking its type where a type is given, and
 * assigns it to the target. unbind clears the stored target first and then nulls every bound
 * field, so a second call fails instead of silently doing nothing.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class SelectCustomerActivity_ViewBinding implements Unbinder {
    private SelectCustomerActivity target;

    @UiThread
    public SelectCustomerActivity_ViewBinding(SelectCustomerActivity target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_text_with_icon, "field 'mTitle'", TextView.class);
        target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        target.mLayoutSelection = Utils.findRequiredView(source, R.id.layout_selection, "field 'mLayoutSelection'");
        target.mTvMultiSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_select_count, "field 'mTvMultiSelectCount'", TextView.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectCustomerActivity target = this.target;
        // A null target means unbind already ran, so the bindings cannot be cleared twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mSwipeRefreshView = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
        target.mLayoutSelection = null;
        target.mTvMultiSelectCount = null;
        target.fab = null;
    }
}
