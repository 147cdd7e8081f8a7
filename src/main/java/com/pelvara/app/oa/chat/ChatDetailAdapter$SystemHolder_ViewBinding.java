package com.pelvara.app.oa.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ChatDetailAdapter.SystemHolder by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChatDetailAdapter$SystemHolder_ViewBinding implements Unbinder {
  private ChatDetailAdapter.SystemHolder target;

  @UiThread
  public ChatDetailAdapter$SystemHolder_ViewBinding(ChatDetailAdapter.SystemHolder target, View source) {
    this.target = target;

    target.textview_system_msg = Utils.findRequiredViewAsType(source, R.id.textview_system_msg, "field 'textview_system_msg'", TextView.class);
    target.textview_chat_time = Utils.findRequiredViewAsType(source, R.id.textview_chat_time, "field 'textview_chat_time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatDetailAdapter.SystemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textview_system_msg = null;
    target.textview_chat_time = null;
  }
}
