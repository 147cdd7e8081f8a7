/*
 * ButterKnife binding for ODShowLocationActivity. The constructor assigns the map view and the
 * recycler view found in the source view, failing through findRequiredViewAsType if either id is
 * missing or has the wrong type. unbind clears both fields and drops the target.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.widget.ODMapView;

public class ODShowLocationActivity_ViewBinding implements Unbinder {
    private ODShowLocationActivity target;

    @UiThread
    public ODShowLocationActivity_ViewBinding(ODShowLocationActivity target, View source) {
        this.target = target;

        target.mODMapView = Utils.findRequiredViewAsType(source, R.id.mMapView, "field 'mODMapView'", ODMapView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ODShowLocationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first is what makes a second unbind call hit the check above.
        this.target = null;

        target.mODMapView = null;
        target.mRecyclerView = null;
    }
}
