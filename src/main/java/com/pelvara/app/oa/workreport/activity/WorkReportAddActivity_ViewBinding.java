/*
 * Binds the views of the work report add screen into the activity's fields and wires four
 * clickable layouts to the activity's single onViewClicked handler, and unbind reverses both. The
 * constructor must run on the UI thread after the layout is inflated, because every lookup is made
 * against source. unbind may be called only once per binding, and after it the activity's view
 * fields are null.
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

public class WorkReportAddActivity_ViewBinding implements Unbinder {
    private WorkReportAddActivity target;
    /**
     * Kept only so unbind can detach the click listeners, since the activity itself holds no
     * reference to these four layouts.
     */
    private View workTypeView;
    private View workTimeView;
    private View workProjectView;
    private View addTaskView;

    @UiThread
    public WorkReportAddActivity_ViewBinding(final WorkReportAddActivity target, View source) {
        this.target = target;
        // Each required lookup throws if the id is absent from source or the view is not of the
        // given class, and the quoted text names the field in that message.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvWorkType = Utils.findRequiredViewAsType(source, R.id.tv_work_type, "field 'tvWorkType'", TextView.class);
        target.tvWorkTime = Utils.findRequiredViewAsType(source, R.id.tv_work_time, "field 'tvWorkTime'", TextView.class);
        target.tvWorkProject = Utils.findRequiredViewAsType(source, R.id.tv_work_project, "field 'tvWorkProject'", TextView.class);
        target.layoutProjectPerson = Utils.findRequiredViewAsType(source, R.id.layout_project_person, "field 'layoutProjectPerson'", LinearLayout.class);
        target.tvProjectPerson = Utils.findRequiredViewAsType(source, R.id.tv_project_person, "field 'tvProjectPerson'", TextView.class);
        target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
        target.tvNormalTime = Utils.findRequiredViewAsType(source, R.id.tv_normal_time, "field 'tvNormalTime'", TextView.class);
        target.tvNormal = Utils.findRequiredViewAsType(source, R.id.tv_normal, "field 'tvNormal'", TextView.class);
        // Bound as a plain View, so no type check is made for this field.
        target.center = Utils.findRequiredView(source, R.id.center, "field 'center'");
        target.tvOverTime = Utils.findRequiredViewAsType(source, R.id.tv_over_time, "field 'tvOverTime'", TextView.class);
        target.tvOver = Utils.findRequiredViewAsType(source, R.id.tv_over, "field 'tvOver'", TextView.class);
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
        View view;
        // The same local is reused for each clickable layout. All four listeners call the same
        // handler, so onViewClicked must tell them apart by the clicked view's id.
        view = Utils.findRequiredView(source, R.id.layout_work_type, "method 'onViewClicked'");
        workTypeView = view;
        // The debouncing listener ignores a second tap that arrives before the first has been
        // handled, so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_work_time, "method 'onViewClicked'");
        workTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_work_project, "method 'onViewClicked'");
        workProjectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_add_task, "method 'onViewClicked'");
        addTaskView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkReportAddActivity target = this.target;
        // A null target means unbind already ran, and a second call is rejected with an exception
        // rather than ignored.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared first so the check above catches any later call.
            this.target = null;
            target.tvName = null;
            target.tvWorkType = null;
            target.tvWorkTime = null;
            target.tvWorkProject = null;
            target.layoutProjectPerson = null;
            target.tvProjectPerson = null;
            target.tvTotal = null;
            target.tvNormalTime = null;
            target.tvNormal = null;
            target.center = null;
            target.tvOverTime = null;
            target.tvOver = null;
            target.recycler = null;
            // Removing each listener drops the anonymous listener, which captures target, so the
            // views no longer point back at the activity.
            workTypeView.setOnClickListener(null);
            workTypeView = null;
            workTimeView.setOnClickListener(null);
            workTimeView = null;
            workProjectView.setOnClickListener(null);
            workProjectView = null;
            addTaskView.setOnClickListener(null);
            addTaskView = null;
        }
    }
}
