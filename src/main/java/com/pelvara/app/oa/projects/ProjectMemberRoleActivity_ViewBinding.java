/*
 * Besides storing the role screen's views in its fields, wires two clickable views to
 * OnClickMemberRights and OnClickAdminRights. Those two views are kept in this object so that
 * unbind can detach their listeners. unbind nulls every field it set and throws if it is called a
 * second time.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of ProjectMemberRoleActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ProjectMemberRoleActivity_ViewBinding implements Unbinder {
  private ProjectMemberRoleActivity target;

  /**
   * Kept only so unbind can remove its listener, since the activity has no field for this view.
   */
  private View viewMemberRights;

  private View viewAdminRights;

  @UiThread
  public ProjectMemberRoleActivity_ViewBinding(final ProjectMemberRoleActivity target, View source) {
    this.target = target;

    // One local is reused for both clickable views; each is saved to its own field before the next
    // lookup overwrites it.
    View view;
    target.mCheck1 = Utils.findRequiredViewAsType(source, R.id.mCheck1, "field 'mCheck1'", ImageView.class);
    target.mCheck2 = Utils.findRequiredViewAsType(source, R.id.mCheck2, "field 'mCheck2'", ImageView.class);
    target.mInfoText = Utils.findRequiredViewAsType(source, R.id.mInfoText, "field 'mInfoText'", TextView.class);
    target.mText1 = Utils.findRequiredViewAsType(source, R.id.mText1, "field 'mText1'", TextView.class);
    target.mText2 = Utils.findRequiredViewAsType(source, R.id.mText2, "field 'mText2'", TextView.class);
    target.mText3 = Utils.findRequiredViewAsType(source, R.id.mText3, "field 'mText3'", TextView.class);
    target.mText4 = Utils.findRequiredViewAsType(source, R.id.mText4, "field 'mText4'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mMemberRights, "method 'OnClickMemberRights'");
    viewMemberRights = view;
    // ButterKnife's DebouncingOnClickListener ignores taps that arrive before it is re-enabled on
    // the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickMemberRights();
      }
    });
    view = Utils.findRequiredView(source, R.id.mAdminRights, "method 'OnClickAdminRights'");
    viewAdminRights = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickAdminRights();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectMemberRoleActivity target = this.target;
    // target is set to null on the first call, so a second unbind throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheck1 = null;
    target.mCheck2 = null;
    target.mInfoText = null;
    target.mText1 = null;
    target.mText2 = null;
    target.mText3 = null;
    target.mText4 = null;

    // The listeners are removed so that the views no longer call into the activity after unbind.
    viewMemberRights.setOnClickListener(null);
    viewMemberRights = null;
    viewAdminRights.setOnClickListener(null);
    viewAdminRights = null;
  }
}
