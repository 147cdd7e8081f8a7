/*
 * Connects AgoraAudioChannelActivity to its layout: the constructor looks up each view by id,
 * stores it in the activity's field and attaches debouncing click listeners that call mute,
 * speaker and hangUp. ButterKnife's required-view lookups throw when a view is missing or has the
 * wrong type, so a layout mismatch fails during binding. unbind reverses this once, clearing the
 * fields and listeners.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.view.TimeView;

public class AgoraAudioChannelActivity_ViewBinding implements Unbinder {
    private AgoraAudioChannelActivity target;

    /**
     * Kept so unbind can detach the click listeners after the activity fields are cleared.
     */
    private View muteView;
    private View speakerView;
    private View hangUpView;

    @UiThread
    public AgoraAudioChannelActivity_ViewBinding(final AgoraAudioChannelActivity target, View source) {
        this.target = target;

        View view;
        target.statusbar_holder = Utils.findRequiredView(source, R.id.statusbar_holder, "field 'statusbar_holder'");
        target.tv_mode = Utils.findRequiredViewAsType(source, R.id.tv_audio_mode, "field 'tv_mode'", TextView.class);
        target.iv_ownerAvatar = Utils.findRequiredViewAsType(source, R.id.iv_audio_owner_avatar, "field 'iv_ownerAvatar'", SimpleDraweeView.class);
        target.iv_ownerMute = Utils.findRequiredViewAsType(source, R.id.iv_audio_mute, "field 'iv_ownerMute'", ImageView.class);
        target.tv_ownerName = Utils.findRequiredViewAsType(source, R.id.tv_audio_owner_name, "field 'tv_ownerName'", TextView.class);
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_audio_conference_time, "field 'tv_time'", TimeView.class);
        target.rv_user = Utils.findRequiredViewAsType(source, R.id.rv_audio_remote_users, "field 'rv_user'", RecyclerView.class);
        target.rv_log = Utils.findRequiredViewAsType(source, R.id.logList, "field 'rv_log'", RecyclerView.class);
        // One view serves as both the layout_mute field and the target of the mute click handler.
        view = Utils.findRequiredView(source, R.id.layout_audio_mute, "field 'layout_mute' and method 'mute'");
        target.layout_mute = Utils.castView(view, R.id.layout_audio_mute, "field 'layout_mute'", LinearLayout.class);
        muteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.mute(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_audio_speaker, "field 'layout_speaker' and method 'speaker'");
        target.layout_speaker = Utils.castView(view, R.id.layout_audio_speaker, "field 'layout_speaker'", LinearLayout.class);
        speakerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.speaker(v);
            }
        });
        // The hang-up view has a handler but no field, so only this class keeps a reference to it.
        view = Utils.findRequiredView(source, R.id.layout_hang_up, "method 'hangUp'");
        hangUpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.hangUp(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AgoraAudioChannelActivity target = this.target;
        // A second call throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.statusbar_holder = null;
        target.tv_mode = null;
        target.iv_ownerAvatar = null;
        target.iv_ownerMute = null;
        target.tv_ownerName = null;
        target.tv_time = null;
        target.rv_user = null;
        target.rv_log = null;
        target.layout_mute = null;
        target.layout_speaker = null;

        // Detaching the listeners means a late click can no longer reach the activity after
        // unbinding.
        muteView.setOnClickListener(null);
        muteView = null;
        speakerView.setOnClickListener(null);
        speakerView = null;
        hangUpView.setOnClickListener(null);
        hangUpView = null;
    }
}
