/*
 * Copies views out of the source hierarchy into fields of the activity, and gives ten of them a
 * debounced click listener that passes the clicked view to a method on the activity. Each
 * clickable view is also kept in a private field here, because unbind nulls the activity's fields
 * first and still has to reach those views to detach their listeners. The constructor runs on the
 * UI thread. Each binding object can be unbound only once, since a second unbind finds its target
 * already null and throws.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.view.TimeView;

/**
 * Binds the views and listeners of AgoraVideoChannelActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AgoraVideoChannelActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the views. Null means the bindings were cleared, and unbind checks this
   * first.
   */
  private AgoraVideoChannelActivity target;

  /**
   * This field and the nine below hold the clickable views apart from the activity's own fields,
   * so unbind can call setOnClickListener(null) on each after the activity fields are nulled.
   */
  private View viewIvAudioMinimize;

  private View viewTvLog;

  private View viewTvVideoClose;

  private View viewTvHandUpList;

  private View viewTvJoinChannel;

  private View viewLayoutAgoraMute;

  private View viewLayoutAgoraSwitchCamera;

  private View viewLayoutAgoraCloseCamera;

  private View viewLayoutAgoraManager;

  /**
   * View whose click is forwarded to target.hangup, as set up below.
   */
  private View viewLayoutAgoraHandup;

  /**
   * Views are looked up by id under source. Each description string names the field and, where
   * present, the method, so a failed lookup's message points at them. If a lookup throws partway
   * through, the fields and listeners set before it stay on the activity.
   */
  @UiThread
  public AgoraVideoChannelActivity_ViewBinding(final AgoraVideoChannelActivity target, View source) {
    this.target = target;

    // Scratch variable reused for each clickable view. The view is found untyped, cast into the
    // activity field, saved for unbind, then given its listener.
    View view;
    // Found as a plain View, so any widget type at statusbar_holder passes. Only the id must
    // exist.
    target.view_status_bar = Utils.findRequiredView(source, R.id.statusbar_holder, "field 'view_status_bar'");
    target.layout_status = Utils.findRequiredViewAsType(source, R.id.layout_user_status, "field 'layout_status'", LinearLayout.class);
    target.layout_video = Utils.findRequiredViewAsType(source, R.id.bigScreen, "field 'layout_video'", FrameLayout.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.iv_remote_muteAudio = Utils.findRequiredViewAsType(source, R.id.agora_remote_mute_audio, "field 'iv_remote_muteAudio'", ImageView.class);
    target.tv_localName = Utils.findRequiredViewAsType(source, R.id.tv_local_name, "field 'tv_localName'", TextView.class);
    // Bound as a plain View with no type check, unlike most fields here.
    target.iv_net_status = Utils.findRequiredView(source, R.id.iv_net_status, "field 'iv_net_status'");
    // Two-step lookup. findRequiredView finds the view, then castView checks its type, so one
    // object serves both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.iv_audio_minimize, "field 'iv_minimize' and method 'minimizeVideo'");
    target.iv_minimize = Utils.castView(view, R.id.iv_audio_minimize, "field 'iv_minimize'", ImageView.class);
    // Saved so unbind can remove the listener set on the next line.
    viewIvAudioMinimize = view;
    // Butter Knife's DebouncingOnClickListener shares one static enabled flag across every
    // debounced listener and re-enables it with a posted runnable. A second tap on any of these
    // buttons before that runnable runs is dropped, even on a different button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // v is the same object as target.iv_minimize.
        target.minimizeVideo(v);
      }
    });
    // Must be a TimeView or later a subclass, or the cast check throws.
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_video_time, "field 'tv_time'", TimeView.class);
    view = Utils.findRequiredView(source, R.id.tv_log, "field 'tv_log' and method 'showLog'");
    target.tv_log = Utils.castView(view, R.id.tv_log, "field 'tv_log'", TextView.class);
    viewTvLog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showLog(v);
      }
    });
    // The close-video button is bound to target.closeVideo.
    view = Utils.findRequiredView(source, R.id.tv_video_close, "field 'tv_closeVideo' and method 'closeVideo'");
    target.tv_closeVideo = Utils.castView(view, R.id.tv_video_close, "field 'tv_closeVideo'", TextView.class);
    viewTvVideoClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeVideo(v);
      }
    });
    target.tv_userNumber = Utils.findRequiredViewAsType(source, R.id.tv_user_number, "field 'tv_userNumber'", TextView.class);
    target.ll_net_speed = Utils.findRequiredViewAsType(source, R.id.ll_net_speed, "field 'll_net_speed'", LinearLayout.class);
    target.tv_net_speed = Utils.findRequiredViewAsType(source, R.id.tv_net_speed, "field 'tv_net_speed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_hand_up_list, "field 'tv_hand_up_list' and method 'showHandUpList'");
    target.tv_hand_up_list = Utils.castView(view, R.id.tv_hand_up_list, "field 'tv_hand_up_list'", TextView.class);
    viewTvHandUpList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showHandUpList(v);
      }
    });
    // The click calls showApplyList, a name not derived from the id. Renaming the method means
    // changing both this string and the call below.
    view = Utils.findRequiredView(source, R.id.tv_join_channel, "field 'tv_join_channel' and method 'showApplyList'");
    target.tv_join_channel = Utils.castView(view, R.id.tv_join_channel, "field 'tv_join_channel'", TextView.class);
    viewTvJoinChannel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showApplyList(v);
      }
    });
    // Checked against the support-library RecyclerView class imported here.
    target.rv_users = Utils.findRequiredViewAsType(source, R.id.users, "field 'rv_users'", RecyclerView.class);
    target.layout_options = Utils.findRequiredViewAsType(source, R.id.options, "field 'layout_options'", LinearLayout.class);
    // Clicks go to the whole mute container, not just its icon or text.
    view = Utils.findRequiredView(source, R.id.layout_agora_mute, "field 'layout_muteAudio' and method 'muteAudio'");
    target.layout_muteAudio = Utils.castView(view, R.id.layout_agora_mute, "field 'layout_muteAudio'", LinearLayout.class);
    viewLayoutAgoraMute = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.muteAudio(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_agora_switch_camera, "field 'layout_switchCamera' and method 'switchCamera'");
    target.layout_switchCamera = Utils.castView(view, R.id.layout_agora_switch_camera, "field 'layout_switchCamera'", LinearLayout.class);
    viewLayoutAgoraSwitchCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchCamera(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_agora_close_camera, "field 'layout_closeCamera' and method 'closeCamera'");
    target.layout_closeCamera = Utils.castView(view, R.id.layout_agora_close_camera, "field 'layout_closeCamera'", LinearLayout.class);
    viewLayoutAgoraCloseCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeCamera(v);
      }
    });
    // Text inside the close-camera container. It has no listener of its own, because clicks are
    // handled by layout_closeCamera above.
    target.tv_closeCamera = Utils.findRequiredViewAsType(source, R.id.tv_close_camera, "field 'tv_closeCamera'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_agora_manager, "field 'layout_manager' and method 'channelManager'");
    target.layout_manager = Utils.castView(view, R.id.layout_agora_manager, "field 'layout_manager'", LinearLayout.class);
    viewLayoutAgoraManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.channelManager(v);
      }
    });
    // The layout_agora_handup container is wired to target.hangup.
    view = Utils.findRequiredView(source, R.id.layout_agora_handup, "field 'layout_handup' and method 'hangup'");
    target.layout_handup = Utils.castView(view, R.id.layout_agora_handup, "field 'layout_handup'", LinearLayout.class);
    viewLayoutAgoraHandup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hangup(v);
      }
    });
    // Bound last, so if any earlier lookup throws, layout_root is never set.
    target.layout_root = Utils.findRequiredViewAsType(source, R.id.contentRoot, "field 'layout_root'", RelativeLayout.class);
  }

  /**
   * Reads the target into a local and nulls the field before any other step. A second call
   * therefore throws IllegalStateException instead of clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    AgoraVideoChannelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Done before the clearing below, so even if a later line throws, this binding stays marked
    // cleared.
    this.target = null;

    // Drops the activity's references to the views so the activity no longer points into the view
    // hierarchy after unbinding.
    target.view_status_bar = null;
    target.layout_status = null;
    target.layout_video = null;
    target.tv_status = null;
    target.iv_remote_muteAudio = null;
    target.tv_localName = null;
    target.iv_net_status = null;
    target.iv_minimize = null;
    target.tv_time = null;
    target.tv_log = null;
    target.tv_closeVideo = null;
    target.tv_userNumber = null;
    target.ll_net_speed = null;
    target.tv_net_speed = null;
    target.tv_hand_up_list = null;
    target.tv_join_channel = null;
    target.rv_users = null;
    target.layout_options = null;
    target.layout_muteAudio = null;
    target.layout_switchCamera = null;
    target.layout_closeCamera = null;
    target.tv_closeCamera = null;
    target.layout_manager = null;
    target.layout_handup = null;
    target.layout_root = null;

    // The anonymous listeners capture target, so detaching them stops the views from keeping the
    // activity reachable. The saved views are used because the activity fields are already null.
    viewIvAudioMinimize.setOnClickListener(null);
    viewIvAudioMinimize = null;
    viewTvLog.setOnClickListener(null);
    viewTvLog = null;
    viewTvVideoClose.setOnClickListener(null);
    viewTvVideoClose = null;
    viewTvHandUpList.setOnClickListener(null);
    viewTvHandUpList = null;
    viewTvJoinChannel.setOnClickListener(null);
    viewTvJoinChannel = null;
    viewLayoutAgoraMute.setOnClickListener(null);
    viewLayoutAgoraMute = null;
    viewLayoutAgoraSwitchCamera.setOnClickListener(null);
    viewLayoutAgoraSwitchCamera = null;
    viewLayoutAgoraCloseCamera.setOnClickListener(null);
    viewLayoutAgoraCloseCamera = null;
    viewLayoutAgoraManager.setOnClickListener(null);
    viewLayoutAgoraManager = null;
    viewLayoutAgoraHandup.setOnClickListener(null);
    viewLayoutAgoraHandup = null;
  }
}
