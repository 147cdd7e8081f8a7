package com.pelvara.app.oa.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.view.CardMessageView;
import com.pelvara.app.oa.chat.view.UrlCardView;
import com.pelvara.design.emoticon.EmoticonsTextView;

/**
 * Binds the views of ChatDetailAdapter.ToViewHolder by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChatDetailAdapter$ToViewHolder_ViewBinding implements Unbinder {
  private ChatDetailAdapter.ToViewHolder target;

  @UiThread
  public ChatDetailAdapter$ToViewHolder_ViewBinding(ChatDetailAdapter.ToViewHolder target, View source) {
    this.target = target;

    target.textview_chat_content = Utils.findRequiredViewAsType(source, R.id.textview_chat_content, "field 'textview_chat_content'", EmoticonsTextView.class);
    target.image_chat_status = Utils.findRequiredViewAsType(source, R.id.image_chat_status, "field 'image_chat_status'", ImageView.class);
    target.progress_chat_status = Utils.findRequiredView(source, R.id.progress_chat_status, "field 'progress_chat_status'");
    target.progress_audio_statusView = Utils.findRequiredView(source, R.id.progress_audio_status, "field 'progress_audio_statusView'");
    target.iamge_chat_content = Utils.findRequiredViewAsType(source, R.id.image_chat_content, "field 'iamge_chat_content'", SimpleDraweeView.class);
    target.action_emotion_chat_content = Utils.findRequiredViewAsType(source, R.id.action_emotion_chat_content, "field 'action_emotion_chat_content'", SimpleDraweeView.class);
    target.textview_chat_time = Utils.findRequiredViewAsType(source, R.id.textview_chat_time, "field 'textview_chat_time'", TextView.class);
    target.imageview_author_icon = Utils.findRequiredViewAsType(source, R.id.imageview_author_icon, "field 'imageview_author_icon'", SimpleDraweeView.class);
    target.textview_file_length = Utils.findRequiredViewAsType(source, R.id.textview_file_length, "field 'textview_file_length'", TextView.class);
    target.textview_file_title = Utils.findRequiredViewAsType(source, R.id.textview_file_title, "field 'textview_file_title'", TextView.class);
    target.textview_file_status = Utils.findRequiredViewAsType(source, R.id.textview_file_status, "field 'textview_file_status'", TextView.class);
    target.textview_audio_duration = Utils.findRequiredViewAsType(source, R.id.textview_audio_duration, "field 'textview_audio_duration'", TextView.class);
    target.layout_file_content = Utils.findRequiredView(source, R.id.layout_file_content, "field 'layout_file_content'");
    target.layout_content_img = Utils.findRequiredView(source, R.id.layout_content_img, "field 'layout_content_img'");
    target.layout_content_action_emotion = Utils.findRequiredView(source, R.id.layout_content_action_emotion, "field 'layout_content_action_emotion'");
    target.layout_content = Utils.findRequiredView(source, R.id.layout_content, "field 'layout_content'");
    target.layout_chat_content = Utils.findRequiredView(source, R.id.layout_chat_content, "field 'layout_chat_content'");
    target.layout_audio_content = Utils.findRequiredView(source, R.id.layout_audio_content, "field 'layout_audio_content'");
    target.imageview_audio_play = Utils.findRequiredViewAsType(source, R.id.audio_status, "field 'imageview_audio_play'", ImageView.class);
    target.imageview_type_icon = Utils.findRequiredViewAsType(source, R.id.imageview_type_icon, "field 'imageview_type_icon'", SimpleDraweeView.class);
    target.position_chat_content = Utils.findRequiredViewAsType(source, R.id.position_chat_content, "field 'position_chat_content'", SimpleDraweeView.class);
    target.position_title = Utils.findRequiredViewAsType(source, R.id.position_title, "field 'position_title'", TextView.class);
    target.layout_position_content = Utils.findRequiredView(source, R.id.layout_position_content, "field 'layout_position_content'");
    target.layout_join_group = Utils.findRequiredView(source, R.id.layout_join_group, "field 'layout_join_group'");
    target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
    target.tv_group_title = Utils.findRequiredViewAsType(source, R.id.tv_group_title, "field 'tv_group_title'", TextView.class);
    target.iv_group_image = Utils.findRequiredViewAsType(source, R.id.iv_group_image, "field 'iv_group_image'", SimpleDraweeView.class);
    target.cardMessageView = Utils.findRequiredViewAsType(source, R.id.cardMessageView, "field 'cardMessageView'", CardMessageView.class);
    target.urlCardView = Utils.findRequiredViewAsType(source, R.id.urlCardView, "field 'urlCardView'", UrlCardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatDetailAdapter.ToViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textview_chat_content = null;
    target.image_chat_status = null;
    target.progress_chat_status = null;
    target.progress_audio_statusView = null;
    target.iamge_chat_content = null;
    target.action_emotion_chat_content = null;
    target.textview_chat_time = null;
    target.imageview_author_icon = null;
    target.textview_file_length = null;
    target.textview_file_title = null;
    target.textview_file_status = null;
    target.textview_audio_duration = null;
    target.layout_file_content = null;
    target.layout_content_img = null;
    target.layout_content_action_emotion = null;
    target.layout_content = null;
    target.layout_chat_content = null;
    target.layout_audio_content = null;
    target.imageview_audio_play = null;
    target.imageview_type_icon = null;
    target.position_chat_content = null;
    target.position_title = null;
    target.layout_position_content = null;
    target.layout_join_group = null;
    target.tv_group_name = null;
    target.tv_group_title = null;
    target.iv_group_image = null;
    target.cardMessageView = null;
    target.urlCardView = null;
  }
}
