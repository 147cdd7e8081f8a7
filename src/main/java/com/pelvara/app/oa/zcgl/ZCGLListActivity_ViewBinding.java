/*
 * Connects the view fields of ZCGLListActivity to a layout. The constructor looks up each id
 * inside source and assigns the view to the matching field, and unbind clears the same fields.
 * Each lookup takes a string naming the field, which the required-view helpers use when the view
 * cannot be found.
 */
package com.pelvara.app.oa.zcgl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class ZCGLListActivity_ViewBinding implements Unbinder {

    private ZCGLListActivity target;

    @UiThread
    public ZCGLListActivity_ViewBinding(ZCGLListActivity target, View source) {
        this.target = target;

        // Field bindings
        target.center = Utils.findRequiredView(source, R.id.center, "field 'center'");
        target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tvAmount, "field 'tvAmount'", TextView.class);
        target.tvInAmount = Utils.findRequiredViewAsType(source, R.id.tvInAmount, "field 'tvInAmount'", TextView.class);
        target.mSwiperRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwiperRefreshView'", CustomSwipeRefreshView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mTitleView'", TextView.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ZCGLListActivity target = this.target;
        // target is cleared on the first call, so a second unbind throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.center = null;
        target.tvAmount = null;
        target.tvInAmount = null;
        target.mSwiperRefreshView = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
        target.mTitleView = null;
        target.fab = null;
    }

}
