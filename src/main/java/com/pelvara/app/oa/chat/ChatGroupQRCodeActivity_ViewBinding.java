package com.pelvara.app.oa.chat;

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

/**
 * Binds the views and listeners of ChatGroupQRCodeActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChatGroupQRCodeActivity_ViewBinding implements Unbinder {
  private ChatGroupQRCodeActivity target;

  private View viewLlQrcodeRoot;

  private View viewTvRecommend;

  @UiThread
  public ChatGroupQRCodeActivity_ViewBinding(final ChatGroupQRCodeActivity target, View source) {
    this.target = target;

    View view;
    target.iv_group_icon = Utils.findRequiredViewAsType(source, R.id.iv_group_icon, "field 'iv_group_icon'", SimpleDraweeView.class);
    target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
    target.iv_group_qrcode = Utils.findRequiredViewAsType(source, R.id.iv_group_qrcode, "field 'iv_group_qrcode'", ImageView.class);
    target.tv_qrcode_msg = Utils.findRequiredViewAsType(source, R.id.tv_qrcode_msg, "field 'tv_qrcode_msg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_qrcode_root, "method 'saveQRCode'");
    viewLlQrcodeRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveQRCode(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recommend, "method 'recommend'");
    viewTvRecommend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recommend(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatGroupQRCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_group_icon = null;
    target.tv_group_name = null;
    target.iv_group_qrcode = null;
    target.tv_qrcode_msg = null;

    viewLlQrcodeRoot.setOnClickListener(null);
    viewLlQrcodeRoot = null;
    viewTvRecommend.setOnClickListener(null);
    viewTvRecommend = null;
  }
}
