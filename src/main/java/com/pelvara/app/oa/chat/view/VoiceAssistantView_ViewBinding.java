package com.pelvara.app.oa.chat.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of VoiceAssistantView by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class VoiceAssistantView_ViewBinding implements Unbinder {
  private VoiceAssistantView target;

  @UiThread
  public VoiceAssistantView_ViewBinding(VoiceAssistantView target, View source) {
    this.target = target;

    target.voiceTips = Utils.findRequiredViewAsType(source, R.id.lv_voice_tips, "field 'voiceTips'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceAssistantView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voiceTips = null;
  }
}
