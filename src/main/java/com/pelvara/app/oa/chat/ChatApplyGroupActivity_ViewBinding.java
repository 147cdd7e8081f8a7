/*
 * Finds the views of ChatApplyGroupActivity in its layout, stores them on the activity and routes
 * clicks on tv_apply_group to target.applyGroup. The constructor binds and unbind releases; unbind
 * works once only, since a second call throws. It also detaches the click listener, so the button
 * no longer reaches the activity.
 */
package com.pelvara.app.oa.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of ChatApplyGroupActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChatApplyGroupActivity_ViewBinding implements Unbinder {
  private ChatApplyGroupActivity target;

  /**
   * Kept so that unbind can detach the listener from the same view it was set on.
   */
  private View viewTvApplyGroup;

  @UiThread
  public ChatApplyGroupActivity_ViewBinding(final ChatApplyGroupActivity target, View source) {
    this.target = target;

    View view;
    target.iv_group_icon = Utils.findRequiredViewAsType(source, R.id.iv_group_icon, "field 'iv_group_icon'", SimpleDraweeView.class);
    target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
    target.layout_invite = Utils.findRequiredView(source, R.id.layout_invite, "field 'layout_invite'");
    target.tv_recommend_name = Utils.findRequiredViewAsType(source, R.id.tv_recommend_name, "field 'tv_recommend_name'", TextView.class);
    // One lookup serves both the field and the click method; the description names both, so a
    // missing id reports every use of it.
    view = Utils.findRequiredView(source, R.id.tv_apply_group, "field 'tv_apply_group' and method 'applyGroup'");
    target.tv_apply_group = Utils.castView(view, R.id.tv_apply_group, "field 'tv_apply_group'", TextView.class);
    viewTvApplyGroup = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // dispatched, so quick repeat taps do not call applyGroup twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.applyGroup(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatApplyGroupActivity target = this.target;
    // Clearing target right after this check is what makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_group_icon = null;
    target.tv_group_name = null;
    target.layout_invite = null;
    target.tv_recommend_name = null;
    target.tv_apply_group = null;

    // The anonymous listener holds the activity; removing it lets the view stop referring to it.
    viewTvApplyGroup.setOnClickListener(null);
    viewTvApplyGroup = null;
  }
}
