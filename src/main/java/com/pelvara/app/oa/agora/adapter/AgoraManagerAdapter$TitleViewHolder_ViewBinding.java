package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of AgoraManagerAdapter.TitleViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AgoraManagerAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private AgoraManagerAdapter.TitleViewHolder target;

  @UiThread
  public AgoraManagerAdapter$TitleViewHolder_ViewBinding(AgoraManagerAdapter.TitleViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgoraManagerAdapter.TitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
