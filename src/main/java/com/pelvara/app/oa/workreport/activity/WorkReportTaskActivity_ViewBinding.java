/*
 * Connects WorkReportTaskActivity's annotated view fields to views in an inflated layout and later
 * releases them. The constructor looks up each view by id. A required lookup fails with an
 * exception naming the field when its view is missing or has the wrong type. The task row also
 * gets a click listener that forwards to the activity's onViewClicked. unbind undoes all of this
 * and may run only once.
 */
package com.pelvara.app.oa.workreport.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class WorkReportTaskActivity_ViewBinding implements Unbinder {
    private WorkReportTaskActivity target;

    /**
     * Kept only so that unbind can detach the click listener from the task row.
     */
    private View viewLayoutTask;

    @UiThread
    public WorkReportTaskActivity_ViewBinding(final WorkReportTaskActivity target, View source) {
        this.target = target;

        View view;
        target.tvNormalTime = Utils.findRequiredViewAsType(source, R.id.tv_normal_time, "field 'tvNormalTime'", TextView.class);
        target.tvNormal = Utils.findRequiredViewAsType(source, R.id.tv_normal, "field 'tvNormal'", TextView.class);
        target.tvOverTime = Utils.findRequiredViewAsType(source, R.id.tv_over_time, "field 'tvOverTime'", TextView.class);
        target.tvOver = Utils.findRequiredViewAsType(source, R.id.tv_over, "field 'tvOver'", TextView.class);
        target.tvTask = Utils.findRequiredViewAsType(source, R.id.tv_task, "field 'tvTask'", TextView.class);
        // The task row is looked up once. It is used for the field, after a cast to LinearLayout,
        // and for the click listener.
        view = Utils.findRequiredView(source, R.id.layout_task, "field 'layoutTask' and method 'onViewClicked'");
        target.layoutTask = Utils.castView(view, R.id.layout_task, "field 'layoutTask'", LinearLayout.class);
        viewLayoutTask = view;
        // ButterKnife's debouncing listener suppresses clicks that arrive in quick succession, so
        // one burst of taps does not open the picker twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.layoutTaskPerson = Utils.findRequiredViewAsType(source, R.id.layout_task_person, "field 'layoutTaskPerson'", LinearLayout.class);
        target.layoutTaskPerson_line = Utils.findRequiredView(source, R.id.layout_task_person_line, "field 'layoutTaskPerson_line'");
        target.tvTaskPerson = Utils.findRequiredViewAsType(source, R.id.tv_task_person, "field 'tvTaskPerson'", TextView.class);
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
        target.tvProgressNormalTime = Utils.findRequiredViewAsType(source, R.id.tv_progress_normal_time, "field 'tvProgressNormalTime'", TextView.class);
        target.tvProgressApprovalTime = Utils.findRequiredViewAsType(source, R.id.tv_progress_approval_time, "field 'tvProgressApprovalTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkReportTaskActivity target = this.target;
        // Clearing target first makes a second call throw instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvNormalTime = null;
        target.tvNormal = null;
        target.tvOverTime = null;
        target.tvOver = null;
        target.tvTask = null;
        target.layoutTask = null;
        target.layoutTaskPerson = null;
        target.layoutTaskPerson_line = null;
        target.tvTaskPerson = null;
        target.recycler = null;
        target.tvProgressNormalTime = null;
        target.tvProgressApprovalTime = null;

        // Removes the listener so the row no longer refers back to the activity.
        viewLayoutTask.setOnClickListener(null);
        viewLayoutTask = null;
    }
}
