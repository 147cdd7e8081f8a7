/*
 * Binds the four view fields of SelectTimeActivity by id when constructed and nulls them on
 * unbind. Each lookup throws, naming the field, if the id is missing from source or has another
 * view type.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class SelectTimeActivity_ViewBinding implements Unbinder {
    private SelectTimeActivity target;

    @UiThread
    public SelectTimeActivity_ViewBinding(SelectTimeActivity target, View source) {
        this.target = target;

        target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
        target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
        target.rlNullLayout = Utils.findRequiredViewAsType(source, R.id.rlNullLayout, "field 'rlNullLayout'", RelativeLayout.class);
        target.selectNullBox = Utils.findRequiredViewAsType(source, R.id.select_null_btn, "field 'selectNullBox'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectTimeActivity target = this.target;
        // unbind works only once: the first call clears target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvStartTime = null;
        target.tvEndTime = null;
        target.rlNullLayout = null;
        target.selectNullBox = null;
    }
}
