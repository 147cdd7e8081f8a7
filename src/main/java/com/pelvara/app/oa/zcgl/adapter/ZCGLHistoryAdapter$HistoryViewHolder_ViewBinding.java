/*
 * Looks up each of the eight row views a HistoryViewHolder needs by resource id and stores them in
 * the holder's public fields, then clears them again in unbind. The constructor does all the
 * lookups at once, so the holder is fully filled as soon as this object exists. Each instance can
 * be unbound only once, because unbind drops its own holder reference and a second call throws.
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

public class ZCGLHistoryAdapter$HistoryViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the holder only so unbind can reach it; it becomes null after unbind, which is how a
     * repeated unbind is detected.
     */
    private ZCGLHistoryAdapter.HistoryViewHolder holder;

    @UiThread
    public ZCGLHistoryAdapter$HistoryViewHolder_ViewBinding(ZCGLHistoryAdapter.HistoryViewHolder holder, View view) {
        this.holder = holder;
        // findRequiredViewAsType throws if the id is missing from the row view or the found view
        // is not of the given class; the quoted field name is used in that error message.
        holder.rLayout = Utils.findRequiredViewAsType(view, R.id.rLayout, "field 'rLayout'", RelativeLayout.class);
        holder.tvName = Utils.findRequiredViewAsType(view, R.id.tvName, "field 'tvName'", TextView.class);
        holder.tvModel = Utils.findRequiredViewAsType(view, R.id.tvModel, "field 'tvModel'", TextView.class);
        holder.tvBatch = Utils.findRequiredViewAsType(view, R.id.tvBatch, "field 'tvBatch'", TextView.class);
        holder.tvOperator = Utils.findRequiredViewAsType(view, R.id.tvOperator, "field 'tvOperator'", TextView.class);
        holder.tvUser = Utils.findRequiredViewAsType(view, R.id.tvUser, "field 'tvUser'", TextView.class);
        holder.tvDate = Utils.findRequiredViewAsType(view, R.id.tvDate, "field 'tvDate'", TextView.class);
        holder.tvOperation = Utils.findRequiredViewAsType(view, R.id.tvOperation, "field 'tvOperation'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ZCGLHistoryAdapter.HistoryViewHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields are, so any later unbind call fails the null check above
        // instead of clearing twice.
        this.holder = null;

        holder.rLayout = null;
        holder.tvName = null;
        holder.tvModel = null;
        holder.tvBatch = null;
        holder.tvOperator = null;
        holder.tvUser = null;
        holder.tvDate = null;
        holder.tvOperation = null;
    }
}
