/*
 * Copies sixteen views into the activity and gives two of them debounced click listeners that call
 * reEnter and reCreate. The re-launch view has no field on the activity at all. It is kept only in
 * a private field here so unbind can detach its listener. Butter Knife's debounce flag is shared
 * across all debounced listeners, so back-to-back taps on the two buttons within one frame run
 * only the first.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.view.WaveView;
import com.pelvara.design.widget.emptyView.EmptyView;

/**
 * Binds the views and listeners of ChannelDetailActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChannelDetailActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind. A second unbind then throws.
   */
  private ChannelDetailActivity target;

  /**
   * Same object as target.tv_reEnter, kept separately because unbind nulls the target field first.
   */
  private View viewTvReEnterConference;

  /**
   * The only reference to the re-launch view. The activity never receives it.
   */
  private View viewTvReLaunchConference;

  /**
   * If any lookup fails, the fields already assigned stay set on the activity.
   */
  @UiThread
  public ChannelDetailActivity_ViewBinding(final ChannelDetailActivity target, View source) {
    this.target = target;

    View view;
    target.rv_users = Utils.findRequiredViewAsType(source, R.id.rv_user_list, "field 'rv_users'", RecyclerView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageView'", ImageView.class);
    target.layout_going = Utils.findRequiredViewAsType(source, R.id.layout_conference_ongoing, "field 'layout_going'", RelativeLayout.class);
    // A Fresco SimpleDraweeView, so the layout must use that class or a subclass at this id.
    target.iv_on_avatar = Utils.findRequiredViewAsType(source, R.id.iv_owner_avatar, "field 'iv_on_avatar'", SimpleDraweeView.class);
    target.tv_on_name = Utils.findRequiredViewAsType(source, R.id.tv_owner_name, "field 'tv_on_name'", TextView.class);
    target.tv_ongoing = Utils.findRequiredViewAsType(source, R.id.tv_ongoing, "field 'tv_ongoing'", TextView.class);
    // Type-checked against the app's own WaveView class.
    target.v_waveView = Utils.findRequiredViewAsType(source, R.id.waveview, "field 'v_waveView'", WaveView.class);
    target.layout_finish = Utils.findRequiredViewAsType(source, R.id.layout_conference_done, "field 'layout_finish'", RelativeLayout.class);
    target.tv_done = Utils.findRequiredViewAsType(source, R.id.tv_conference_done, "field 'tv_done'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_conference_status, "field 'tv_status'", TextView.class);
    target.tv_create_time = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'tv_create_time'", TextView.class);
    target.tv_owner = Utils.findRequiredViewAsType(source, R.id.tv_owner, "field 'tv_owner'", TextView.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    // Found once and then cast, so the field and the listener share one view.
    view = Utils.findRequiredView(source, R.id.tv_re_enter_conference, "field 'tv_reEnter' and method 'reEnter'");
    target.tv_reEnter = Utils.castView(view, R.id.tv_re_enter_conference, "field 'tv_reEnter'", TextView.class);
    viewTvReEnterConference = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reEnter(v);
      }
    });
    // The cast check requires the app's EmptyView class at mEmpty_view.
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.mEmpty_view, "field 'emptyView'", EmptyView.class);
    // Only the method is named in the description string, because no field is bound for this view.
    view = Utils.findRequiredView(source, R.id.tv_re_launch_conference, "method 'reCreate'");
    viewTvReLaunchConference = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reCreate(v);
      }
    });
  }

  /**
   * Nulls the sixteen activity fields, then detaches both listeners through the saved views.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChannelDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_users = null;
    target.imageView = null;
    target.layout_going = null;
    target.iv_on_avatar = null;
    target.tv_on_name = null;
    target.tv_ongoing = null;
    target.v_waveView = null;
    target.layout_finish = null;
    target.tv_done = null;
    target.tv_status = null;
    target.tv_create_time = null;
    target.tv_owner = null;
    target.tv_type = null;
    target.tv_time = null;
    target.tv_reEnter = null;
    target.emptyView = null;

    // The listeners hold the activity, so they are removed to release it.
    viewTvReEnterConference.setOnClickListener(null);
    viewTvReEnterConference = null;
    viewTvReLaunchConference.setOnClickListener(null);
    viewTvReLaunchConference = null;
  }
}
