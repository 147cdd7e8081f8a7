/*
 * Finds the eleven views a ZCGLViewHolder exposes by resource id in the row view and assigns them
 * to the holder's fields, then sets them back to null in unbind. One instance serves one holder,
 * and the constructor fills every field before returning. unbind drops the holder reference first,
 * so calling it a second time throws IllegalStateException instead of clearing the fields twice.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ZCGLList2Adapter$ZCGLViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, and null afterwards.
     */
    private ZCGLList2Adapter.ZCGLViewHolder holder;

    @UiThread
    public ZCGLList2Adapter$ZCGLViewHolder_ViewBinding(ZCGLList2Adapter.ZCGLViewHolder holder, View view) {
        this.holder = holder;
        // Each lookup throws if the id is absent or the view has another class, so the row layout
        // must contain all eleven ids.
        holder.rLayout = Utils.findRequiredViewAsType(view, R.id.rLayout, "field 'rLayout'", RelativeLayout.class);
        holder.tvModel = Utils.findRequiredViewAsType(view, R.id.tvModel, "field 'tvModel'", TextView.class);
        holder.tvItemSpecificName = Utils.findRequiredViewAsType(view, R.id.tvItemSpecificName, "field 'tvItemSpecificName'", TextView.class);
        holder.tvName = Utils.findRequiredViewAsType(view, R.id.tvName, "field 'tvName'", TextView.class);
        holder.tvBatch = Utils.findRequiredViewAsType(view, R.id.tvBatch, "field 'tvBatch'", TextView.class);
        holder.tvPrice = Utils.findRequiredViewAsType(view, R.id.tvPrice, "field 'tvPrice'", TextView.class);
        holder.tvOperator = Utils.findRequiredViewAsType(view, R.id.tvOperator, "field 'tvOperator'", TextView.class);
        holder.tvRight = Utils.findRequiredViewAsType(view, R.id.tvRight, "field 'tvRight'", TextView.class);
        holder.tvDelete = Utils.findRequiredViewAsType(view, R.id.tvDelete, "field 'tvDelete'", TextView.class);
        holder.tvReturn = Utils.findRequiredViewAsType(view, R.id.tvReturn, "field 'tvReturn'", TextView.class);
        holder.tvOut = Utils.findRequiredViewAsType(view, R.id.tvOut, "field 'tvOut'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ZCGLList2Adapter.ZCGLViewHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a repeated unbind is caught by the null check above.
        this.holder = null;

        // Setting the view fields to null means the holder object no longer refers to the row
        // views after unbind.
        holder.rLayout = null;
        holder.tvModel = null;
        holder.tvItemSpecificName = null;
        holder.tvName = null;
        holder.tvBatch = null;
        holder.tvPrice = null;
        holder.tvOperator = null;
        holder.tvRight = null;
        holder.tvDelete = null;
        holder.tvReturn = null;
        holder.tvOut = null;
    }
}
