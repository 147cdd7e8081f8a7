/*
 * Fills the three view fields of PlatformOpportunityListActivity from a source view by id, and
 * clears them again on unbind. The swipe layout and recycler view are looked up with a type check,
 * while the empty view is taken as a plain View.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class PlatformOpportunityListActivity_ViewBinding implements Unbinder {
    private PlatformOpportunityListActivity target;

    @UiThread
    public PlatformOpportunityListActivity_ViewBinding(PlatformOpportunityListActivity target,
                                                       View source) {
        this.target = target;

        // The "field ..." text names the field in the error these Utils helpers raise when the id
        // is missing or has the wrong type.
        target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout,
                "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list,
                "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        PlatformOpportunityListActivity target = this.target;
        // target is nulled on the first unbind, so a second call fails here instead of clearing
        // the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefreshView = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
    }
}
