/*
 * Assigns WorkReportTaskDetailActivity's three annotated view fields from an inflated layout and
 * clears them again in unbind. Each required lookup throws, naming the field, when its view is
 * missing or of the wrong type.
 */
package com.pelvara.app.oa.workreport.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class WorkReportTaskDetailActivity_ViewBinding implements Unbinder {
    private WorkReportTaskDetailActivity target;

    @UiThread
    public WorkReportTaskDetailActivity_ViewBinding(WorkReportTaskDetailActivity target, View source) {
        this.target = target;

        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
        target.relativeProgress = Utils.findRequiredViewAsType(source, R.id.relative_progress, "field 'relativeProgress'", RelativeLayout.class);
        target.tvProgressNormalTime = Utils.findRequiredViewAsType(source, R.id.tv_progress_normal_time, "field 'tvProgressNormalTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkReportTaskDetailActivity target = this.target;
        // target is nulled before the fields, so a second unbind call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler = null;
        target.relativeProgress = null;
        target.tvProgressNormalTime = null;
    }
}
