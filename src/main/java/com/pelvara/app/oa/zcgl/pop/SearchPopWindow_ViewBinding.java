/*
 * Looks up the popup's four views by id in the inflated layout and assigns them to its fields,
 * failing if a required view is missing or has the wrong type; unbind sets those fields to null
 * again.
 */
package com.pelvara.app.oa.zcgl.pop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class SearchPopWindow_ViewBinding implements Unbinder {
    private SearchPopWindow target;

    @UiThread
    public SearchPopWindow_ViewBinding(SearchPopWindow target, View source) {
        this.target = target;

        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
        target.tvReset = Utils.findRequiredViewAsType(source, R.id.tvReset, "field 'tvReset'", TextView.class);
        target.tvSure = Utils.findRequiredViewAsType(source, R.id.tvSure, "field 'tvSure'", TextView.class);
        target.backView = Utils.findRequiredView(source, R.id.backView, "field 'backView'");

    }

    @Override
    @CallSuper
    public void unbind() {
        SearchPopWindow target = this.target;
        // target is cleared before the fields, so a second call to unbind throws here instead of
        // running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler = null;
        target.tvReset = null;
        target.tvSure = null;
        target.backView = null;

    }
}
