/*
 * Connects ProjectRoleDetailActivity's seven @BindView layout fields to views in its layout and
 * clears them again. The constructor fills every field from the source view; unbind nulls them and
 * can run only once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.AutoLinearLayout;

public class ProjectRoleDetailActivity_ViewBinding implements Unbinder {
    private ProjectRoleDetailActivity target;

    @UiThread
    public ProjectRoleDetailActivity_ViewBinding(ProjectRoleDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing or the view has a different type, so
        // a layout change fails here instead of later.
        target.taskBoardLayout = Utils.findRequiredViewAsType(source, R.id.taskBoardLayout, "field 'taskBoardLayout'", AutoLinearLayout.class);
        target.taskLayout = Utils.findRequiredViewAsType(source, R.id.taskLayout, "field 'taskLayout'", AutoLinearLayout.class);
        target.memberLayout = Utils.findRequiredViewAsType(source, R.id.memberLayout, "field 'memberLayout'", AutoLinearLayout.class);
        target.netdiskLayout = Utils.findRequiredViewAsType(source, R.id.netdiskLayout, "field 'netdiskLayout'", AutoLinearLayout.class);
        target.statisLayout = Utils.findRequiredViewAsType(source, R.id.statisLayout, "field 'statisLayout'", AutoLinearLayout.class);
        target.calendarLayout = Utils.findRequiredViewAsType(source, R.id.calendarLayout, "field 'calendarLayout'", AutoLinearLayout.class);
        target.projectSettingLayout = Utils.findRequiredViewAsType(source, R.id.projectSettingLayout, "field 'projectSettingLayout'", AutoLinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProjectRoleDetailActivity target = this.target;
        // A second unbind call fails here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.taskBoardLayout = null;
        target.taskLayout = null;
        target.memberLayout = null;
        target.netdiskLayout = null;
        target.statisLayout = null;
        target.calendarLayout = null;
        target.projectSettingLayout = null;
    }
}
