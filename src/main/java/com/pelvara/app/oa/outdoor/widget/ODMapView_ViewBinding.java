/*
 * Fills the four annotated view fields of ODMapView by id and clears them again on unbind. Each
 * lookup throws if the view is missing or has a different type.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.pelvara.app.oa.R;

public class ODMapView_ViewBinding implements Unbinder {
    private ODMapView target;

    @UiThread
    public ODMapView_ViewBinding(ODMapView target, View source) {
        this.target = target;

        // The quoted field name only appears in the error message when a lookup fails.
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mMapView'", MapView.class);
        target.mLocationBtn = Utils.findRequiredViewAsType(source, R.id.locate_btn, "field 'mLocationBtn'", ImageView.class);
        target.mHelperBtn = Utils.findRequiredViewAsType(source, R.id.help_btn, "field 'mHelperBtn'", ImageView.class);
        target.mChangeMapBtn = Utils.findRequiredViewAsType(source, R.id.change_btn, "field 'mChangeMapBtn'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ODMapView target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMapView = null;
        target.mLocationBtn = null;
        target.mHelperBtn = null;
        target.mChangeMapBtn = null;
    }
}
