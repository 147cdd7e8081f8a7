/*
 * Connects AgoraInviteActivity's avatar, name, blurred background and calling-animation views to
 * its fields, and its accept and decline buttons to agree and refuse. The constructor binds
 * everything from the source view. unbind undoes the binding once; calling it a second time
 * throws.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.view.LoadingView;

/**
 * Binds the views and listeners of AgoraInviteActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AgoraInviteActivity_ViewBinding implements Unbinder {
  private AgoraInviteActivity target;

  /**
   * Kept only so that unbind can detach the click listener, since the activity has no field for
   * this button.
   */
  private View viewIvAgoraAlertCallOn;

  private View viewIvAgoraAlertCallOff;

  @UiThread
  public AgoraInviteActivity_ViewBinding(final AgoraInviteActivity target, View source) {
    this.target = target;

    // Reused for both buttons: each one is found by id, stored, and then given its listener.
    View view;
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_agora_alert_avatar, "field 'iv_avatar'", SimpleDraweeView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_agora_alert_name, "field 'tv_name'", TextView.class);
    target.iv_blur = Utils.findRequiredViewAsType(source, R.id.blur_bg, "field 'iv_blur'", ImageView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.tv_agora_alert_calling, "field 'loadingView'", LoadingView.class);
    view = Utils.findRequiredView(source, R.id.iv_agora_alert_call_on, "method 'agree'");
    viewIvAgoraAlertCallOn = view;
    // The debouncing listener drops taps that arrive before the main thread's next pass, so a
    // double tap calls agree only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.agree(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_agora_alert_call_off, "method 'refuse'");
    viewIvAgoraAlertCallOff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refuse();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgoraInviteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind hits the check above and throws.
    this.target = null;

    target.iv_avatar = null;
    target.tv_name = null;
    target.iv_blur = null;
    target.loadingView = null;

    // Removing the listeners drops the views' references back to the activity once it is unbound.
    viewIvAgoraAlertCallOn.setOnClickListener(null);
    viewIvAgoraAlertCallOn = null;
    viewIvAgoraAlertCallOff.setOnClickListener(null);
    viewIvAgoraAlertCallOff = null;
  }
}
