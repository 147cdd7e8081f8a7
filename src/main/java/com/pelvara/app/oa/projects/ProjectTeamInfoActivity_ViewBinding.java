/*
 * Binds the team-info screen's views into fields of the given activity and routes clicks on the
 * view-all row to its OnClick method, using ButterKnife lookup helpers that fail when a required
 * id is missing from the source hierarchy. The constructor must run before the activity reads
 * those fields. unbind reverses every assignment and may run only once; afterwards the fields hold
 * null.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.view.HorizontalMembersView;
import com.pelvara.design.widget.emptyView.EmptyView;

public class ProjectTeamInfoActivity_ViewBinding implements Unbinder {
  private ProjectTeamInfoActivity target;

  /**
   * Kept only so unbind can detach the click listener installed in the constructor.
   */
  private View viewAllRow;

  @UiThread
  public ProjectTeamInfoActivity_ViewBinding(ProjectTeamInfoActivity target, View source) {
    this.target = target;

    target.mProjectsView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mProjectsView'", ExpandableListView.class);
    target.mViewAll = Utils.findRequiredViewAsType(source, R.id.mViewAll, "field 'mViewAll'", TextView.class);
    target.mRightArrow = Utils.findRequiredViewAsType(source, R.id.mRightArrow, "field 'mRightArrow'", ImageView.class);
    target.mMembersView = Utils.findRequiredViewAsType(source, R.id.view_members, "field 'mMembersView'", HorizontalMembersView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    // The description string is what the lookup reports if the id is absent, naming the method
    // this view is bound for.
    View view = Utils.findRequiredView(source, R.id.mViewAllRow, "method 'OnClick'");
    viewAllRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectTeamInfoActivity target = this.target;
    // A second call finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProjectsView = null;
    target.mViewAll = null;
    target.mRightArrow = null;
    target.mMembersView = null;
    target.fab = null;
    target.mEmptyView = null;
    target.mScrollView = null;

    viewAllRow.setOnClickListener(null);
    viewAllRow = null;
  }
}
