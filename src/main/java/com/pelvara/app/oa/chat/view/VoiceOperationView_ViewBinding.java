/*
 * Connects VoiceOperationView to its layout in Butter Knife style. The constructor finds each view
 * by id in the source view, stores the wave, status and voice input views in the target's fields,
 * and routes the touch and click events to the target's methods. It also keeps every view that
 * received a listener, so unbind can detach those listeners and drop all references. Binding
 * happens once in the constructor, and unbind may run only once after it.
 */
package com.pelvara.app.oa.chat.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of VoiceOperationView by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class VoiceOperationView_ViewBinding implements Unbinder {
  private VoiceOperationView target;

  /**
   * These three references exist only so unbind can remove the listeners; the keyboard switch and
   * help views are not stored on the target at all.
   */
  private View viewIvVoiceInput;

  private View viewIvKeyboardSwitch;

  private View viewTvVoiceHelp;

  @UiThread
  public VoiceOperationView_ViewBinding(final VoiceOperationView target, View source) {
    this.target = target;

    View view;
    target.voiceWaveView = Utils.findRequiredViewAsType(source, R.id.view_voice_wave, "field 'voiceWaveView'", VoiceWaveView.class);
    target.listeningStatusView = Utils.findRequiredViewAsType(source, R.id.tv_voice_listening_status, "field 'listeningStatusView'", TextView.class);
    // The voice input view is found once as a plain View and then cast, because it serves both as
    // the target's field and as the holder of the touch listener.
    view = Utils.findRequiredView(source, R.id.iv_voice_input, "field 'voiceInputView' and method 'voiceInputTouch'");
    target.voiceInputView = Utils.castView(view, R.id.iv_voice_input, "field 'voiceInputView'", ImageView.class);
    viewIvVoiceInput = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The target's return value is passed straight back, so voiceInputTouch decides whether
        // the touch is consumed and whether the rest of the gesture reaches this view.
        return target.voiceInputTouch(event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_keyboard_switch, "method 'inputPanelSwitch'");
    viewIvKeyboardSwitch = view;
    // The debouncing listener ignores rapid repeated clicks, so a double tap switches the input
    // panel only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inputPanelSwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_voice_help, "method 'voiceHelpClick'");
    viewTvVoiceHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.voiceHelpClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceOperationView target = this.target;
    // A second unbind throws instead of silently doing nothing, because the fields were already
    // cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voiceWaveView = null;
    target.listeningStatusView = null;
    target.voiceInputView = null;

    // The listeners are removed because they hold the target; the views may outlive the binding
    // and would otherwise keep it reachable.
    viewIvVoiceInput.setOnTouchListener(null);
    viewIvVoiceInput = null;
    viewIvKeyboardSwitch.setOnClickListener(null);
    viewIvKeyboardSwitch = null;
    viewTvVoiceHelp.setOnClickListener(null);
    viewTvVoiceHelp = null;
  }
}
