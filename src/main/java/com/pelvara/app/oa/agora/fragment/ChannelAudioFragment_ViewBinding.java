package com.pelvara.app.oa.agora.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Binds the views of ChannelAudioFragment by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChannelAudioFragment_ViewBinding implements Unbinder {
  private ChannelAudioFragment target;

  @UiThread
  public ChannelAudioFragment_ViewBinding(ChannelAudioFragment target, View source) {
    this.target = target;

    target.refreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'refreshView'", CustomSwipeRefreshView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.empty_layout = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'empty_layout'", LinearLayout.class);
    target.empty_iv = Utils.findRequiredViewAsType(source, R.id.iv_info, "field 'empty_iv'", ImageView.class);
    target.empty_tv = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'empty_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelAudioFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshView = null;
    target.recyclerView = null;
    target.empty_layout = null;
    target.empty_iv = null;
    target.empty_tv = null;
  }
}
