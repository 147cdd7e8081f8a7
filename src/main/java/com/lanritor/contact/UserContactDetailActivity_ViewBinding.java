/*
 * The constructor stores seven display views in fields of the activity and wires three buttons,
 * refuse, apply and send, so their clicks call groupRefuse, groupApply and sendMsg on the activity
 * with the clicked view. It also remembers those three buttons itself, because unbind must take
 * their listeners off again after nulling the activity's fields; otherwise the buttons would still
 * reach the activity through the listeners.
 */
package com.lanritor.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds the views and listeners of UserContactDetailActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class UserContactDetailActivity_ViewBinding implements Unbinder {
  private UserContactDetailActivity target;

  /**
   * Kept only so unbind can remove this button's click listener; set in the constructor and nulled
   * in unbind.
   */
  private View viewBtnGroupRefuse;

  private View viewBtnGroupApply;

  private View viewBtnSend;

  @UiThread
  public UserContactDetailActivity_ViewBinding(final UserContactDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.txt_user_name, "field 'mUserName'", TextView.class);
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.img_user_avatar, "field 'mUserAvatar'", SimpleDraweeView.class);
    target.mUserTitle = Utils.findRequiredViewAsType(source, R.id.txt_user_title, "field 'mUserTitle'", TextView.class);
    target.mStatusIcon = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'mStatusIcon'", TextView.class);
    target.mAdminIcon = Utils.findRequiredViewAsType(source, R.id.admin_icon, "field 'mAdminIcon'", ImageView.class);
    target.titleTab = Utils.findRequiredViewAsType(source, R.id.titletab, "field 'titleTab'", TabLayout.class);
    target.mSendLayout = Utils.findRequiredViewAsType(source, R.id.send_layout, "field 'mSendLayout'", LinearLayout.class);
    // The view is fetched once as a plain View and then cast, so the same object gets both the
    // field and the listener, and a failure message names both the field and the method.
    view = Utils.findRequiredView(source, R.id.btn_group_refuse, "field 'mGroupRefuse' and method 'groupRefuse'");
    target.mGroupRefuse = Utils.castView(view, R.id.btn_group_refuse, "field 'mGroupRefuse'", TextView.class);
    viewBtnGroupRefuse = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous click's
    // re-enable has run on the main thread, so a quick double tap calls groupRefuse once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target is final so the anonymous listener can reach the activity; the listener keeps the
        // activity reachable for as long as it stays set on the button.
        target.groupRefuse(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_group_apply, "field 'mGroupApply' and method 'groupApply'");
    target.mGroupApply = Utils.castView(view, R.id.btn_group_apply, "field 'mGroupApply'", TextView.class);
    viewBtnGroupApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.groupApply(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'mSendBtn' and method 'sendMsg'");
    target.mSendBtn = Utils.castView(view, R.id.btn_send, "field 'mSendBtn'", TextView.class);
    viewBtnSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendMsg(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserContactDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserName = null;
    target.mUserAvatar = null;
    target.mUserTitle = null;
    target.mStatusIcon = null;
    target.mAdminIcon = null;
    target.titleTab = null;
    target.mSendLayout = null;
    target.mGroupRefuse = null;
    target.mGroupApply = null;
    target.mSendBtn = null;

    // Removing the listeners breaks the chain from button to listener to activity once the screen
    // is unbound.
    viewBtnGroupRefuse.setOnClickListener(null);
    viewBtnGroupRefuse = null;
    viewBtnGroupApply.setOnClickListener(null);
    viewBtnGroupApply = null;
    viewBtnSend.setOnClickListener(null);
    viewBtnSend = null;
  }
}
