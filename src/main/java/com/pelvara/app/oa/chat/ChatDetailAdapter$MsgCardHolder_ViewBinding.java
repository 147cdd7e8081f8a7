package com.pelvara.app.oa.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views of ChatDetailAdapter.MsgCardHolder by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChatDetailAdapter$MsgCardHolder_ViewBinding implements Unbinder {
  private ChatDetailAdapter.MsgCardHolder target;

  @UiThread
  public ChatDetailAdapter$MsgCardHolder_ViewBinding(ChatDetailAdapter.MsgCardHolder target, View source) {
    this.target = target;

    target.textviewChatTime = Utils.findRequiredViewAsType(source, R.id.textview_chat_time, "field 'textviewChatTime'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.imageview = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageview'", SimpleDraweeView.class);
    target.iv_group_join_icon = Utils.findRequiredViewAsType(source, R.id.iv_group_join_icon, "field 'iv_group_join_icon'", SimpleDraweeView.class);
    target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
    target.tv_group_des = Utils.findRequiredViewAsType(source, R.id.tv_group_des, "field 'tv_group_des'", TextView.class);
    target.tv_handle_group = Utils.findRequiredViewAsType(source, R.id.tv_handle_group, "field 'tv_handle_group'", TextView.class);
    target.layout_normal_card = Utils.findRequiredView(source, R.id.contentPart, "field 'layout_normal_card'");
    target.layout_group_join = Utils.findRequiredView(source, R.id.layout_group_join, "field 'layout_group_join'");
    target.layout_not_support = Utils.findRequiredView(source, R.id.layout_not_support, "field 'layout_not_support'");
    target.tv_not_support = Utils.findRequiredViewAsType(source, R.id.tv_not_support, "field 'tv_not_support'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatDetailAdapter.MsgCardHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textviewChatTime = null;
    target.title = null;
    target.time = null;
    target.content = null;
    target.imageview = null;
    target.iv_group_join_icon = null;
    target.tv_group_name = null;
    target.tv_group_des = null;
    target.tv_handle_group = null;
    target.layout_normal_card = null;
    target.layout_group_join = null;
    target.layout_not_support = null;
    target.tv_not_support = null;
  }
}
