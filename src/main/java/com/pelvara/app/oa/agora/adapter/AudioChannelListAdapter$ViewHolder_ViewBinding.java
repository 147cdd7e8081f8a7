/*
 * Binds one icon and four text views of a channel-list row into its view holder by id, scoped to
 * the row view. No listeners are set, so unbind only nulls the five fields.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of AudioChannelListAdapter.ViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AudioChannelListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. Null after unbind.
   */
  private AudioChannelListAdapter.ViewHolder target;

  /**
   * A failure at one lookup leaves the earlier fields set.
   */
  @UiThread
  public AudioChannelListAdapter$ViewHolder_ViewBinding(AudioChannelListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Must be an ImageView. The other four are TextViews.
    target.iv_callingType = Utils.findRequiredViewAsType(source, R.id.iv_calling_type, "field 'iv_callingType'", ImageView.class);
    target.tv_createTime = Utils.findRequiredViewAsType(source, R.id.tv_calling_create_time, "field 'tv_createTime'", TextView.class);
    target.tv_principals = Utils.findRequiredViewAsType(source, R.id.tv_calling_principals, "field 'tv_principals'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_calling_time, "field 'tv_time'", TextView.class);
    // The field name and the id differ, so renaming one does not rename the other.
    target.tv_outcoming = Utils.findRequiredViewAsType(source, R.id.tv_calling_coming, "field 'tv_outcoming'", TextView.class);
  }

  /**
   * Nulls the target before the fields, so a repeated call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    AudioChannelListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_callingType = null;
    target.tv_createTime = null;
    target.tv_principals = null;
    target.tv_time = null;
    target.tv_outcoming = null;
  }
}
