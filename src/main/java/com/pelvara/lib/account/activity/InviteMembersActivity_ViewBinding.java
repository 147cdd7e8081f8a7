/*
 * Looks up one status TextView and attaches debounced click handlers to seven views, each
 * forwarding to one method of the activity. Each clickable view is kept in its own field so unbind
 * can detach its listener, while the status view is only set on the target. The listeners hold the
 * target, so removing them in unbind stops clicks from reaching the activity afterwards.
 */
package com.pelvara.lib.account.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.lib.account.R;

/**
 * Binds the views and listeners of InviteMembersActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class InviteMembersActivity_ViewBinding implements Unbinder {
  private InviteMembersActivity target;

  /**
   * These seven view fields are used only by unbind; the click listeners reach the target
   * directly.
   */
  private View viewInviteByMessageButton;

  private View viewInviteByEmailButton;

  private View viewInviteByWeixinButton;

  private View viewCopyInvitationMessage;

  private View viewToBePermittedLayout;

  private View viewHaveBeenPermittedLayout;

  private View viewHaveBeenDeniedLayout;

  @UiThread
  public InviteMembersActivity_ViewBinding(final InviteMembersActivity target, View source) {
    this.target = target;

    // Reused for each lookup in turn, while the matching field keeps each view.
    View view;
    target.inviteStatus = Utils.findRequiredViewAsType(source, R.id.inviteStatus, "field 'inviteStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.invite_by_message_button, "method 'inviteByMessage'");
    viewInviteByMessageButton = view;
    // A DebouncingOnClickListener drops clicks that arrive while one is still being handled, so a
    // quick double tap does not call the method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteByMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_by_email_button, "method 'inviteByEmail'");
    viewInviteByEmailButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteByEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_by_weixin_button, "method 'inviteByWexin'");
    viewInviteByWeixinButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteByWexin();
      }
    });
    // The same pattern repeats for each view: required lookup, stored field, then a debounced
    // listener that calls one method on the target.
    view = Utils.findRequiredView(source, R.id.copy_invitation_message, "method 'copyInviteMessage'");
    viewCopyInvitationMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.copyInviteMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.to_be_permitted_layout, "method 'toBePermitted'");
    viewToBePermittedLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toBePermitted();
      }
    });
    view = Utils.findRequiredView(source, R.id.have_been_permitted_layout, "method 'havebeenPermitted'");
    viewHaveBeenPermittedLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.havebeenPermitted();
      }
    });
    view = Utils.findRequiredView(source, R.id.have_been_denied_layout, "method 'haveBeenDenied'");
    viewHaveBeenDeniedLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.haveBeenDenied();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteMembersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a second unbind throws at the check above instead of touching fields that
    // are already cleared.
    this.target = null;

    target.inviteStatus = null;

    // Each listener is removed before its field is nulled, because the field is the only handle to
    // that view here.
    viewInviteByMessageButton.setOnClickListener(null);
    viewInviteByMessageButton = null;
    viewInviteByEmailButton.setOnClickListener(null);
    viewInviteByEmailButton = null;
    viewInviteByWeixinButton.setOnClickListener(null);
    viewInviteByWeixinButton = null;
    viewCopyInvitationMessage.setOnClickListener(null);
    viewCopyInvitationMessage = null;
    viewToBePermittedLayout.setOnClickListener(null);
    viewToBePermittedLayout = null;
    viewHaveBeenPermittedLayout.setOnClickListener(null);
    viewHaveBeenPermittedLayout = null;
    viewHaveBeenDeniedLayout.setOnClickListener(null);
    viewHaveBeenDeniedLayout = null;
  }
}
