package com.pelvara.app.oa.agora.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of CreateDialog by id. Every lookup is required, so a missing id
 * or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class CreateDialog_ViewBinding implements Unbinder {
  private CreateDialog target;

  private View viewLayoutCreateAudio;

  private View viewLayoutCreateVideo;

  private View viewIvClose;

  @UiThread
  public CreateDialog_ViewBinding(final CreateDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout_create_audio, "field 'layout_createAudio' and method 'createAudio'");
    target.layout_createAudio = Utils.castView(view, R.id.layout_create_audio, "field 'layout_createAudio'", LinearLayout.class);
    viewLayoutCreateAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createAudio(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_create_video, "field 'layout_createVideo' and method 'createVideo'");
    target.layout_createVideo = Utils.castView(view, R.id.layout_create_video, "field 'layout_createVideo'", LinearLayout.class);
    viewLayoutCreateVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createVideo(v);
      }
    });
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onTvCloseClicked'");
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTvCloseClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_createAudio = null;
    target.layout_createVideo = null;
    target.background = null;

    viewLayoutCreateAudio.setOnClickListener(null);
    viewLayoutCreateAudio = null;
    viewLayoutCreateVideo.setOnClickListener(null);
    viewLayoutCreateVideo = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
  }
}
