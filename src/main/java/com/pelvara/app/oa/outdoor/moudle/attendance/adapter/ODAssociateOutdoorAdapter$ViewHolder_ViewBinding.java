/*
 * Wires the row views of an associate-outdoor list item into its ViewHolder fields and clears them
 * again. The constructor looks up each view by id in the inflated row and assigns it. unbind may
 * be called at most once per binding, and it nulls every field the constructor set.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ODAssociateOutdoorAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ODAssociateOutdoorAdapter.ViewHolder target;

    @UiThread
    public ODAssociateOutdoorAdapter$ViewHolder_ViewBinding(ODAssociateOutdoorAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup is required, so a layout that lacks one of these ids fails here at
        // construction rather than later as a null field.
        target.mView = Utils.findRequiredView(source, R.id.outdoor_item, "field 'mView'");
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.outdoor_title, "field 'mTitleTv'", TextView.class);
        target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.outdoor_time, "field 'mTimeTv'", TextView.class);
        target.mLocationTv = Utils.findRequiredViewAsType(source, R.id.outdoor_location, "field 'mLocationTv'", TextView.class);
        target.mTypeIv = Utils.findRequiredViewAsType(source, R.id.outdoor_type, "field 'mTypeIv'", ImageView.class);
        target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.select_outdoor_btn, "field 'mCheckbox'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ODAssociateOutdoorAdapter.ViewHolder target = this.target;
        // A second unbind is treated as misuse and throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mView = null;
        target.mTitleTv = null;
        target.mTimeTv = null;
        target.mLocationTv = null;
        target.mTypeIv = null;
        target.mCheckbox = null;
    }
}
