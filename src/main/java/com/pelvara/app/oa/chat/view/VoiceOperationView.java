/*
 * Hosts the voice input bar: a full-width vertical layout on the voice background with a wave
 * view, a listening-status label, a voice input button, a keyboard switch and a help entry.
 * ButterKnife binds the fields and the click and touch handlers when the view is attached. The
 * update methods look their views up by id if they are called before that. User actions are passed
 * unchanged to the one registered OnVoiceOperationClickListener, and each handler does nothing
 * while no listener is set.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.pelvara.app.oa.R;

public class VoiceOperationView extends LinearLayout {

    private OnVoiceOperationClickListener onOperationClickListener;

    @BindView(R.id.view_voice_wave)
    VoiceWaveView voiceWaveView;
    @BindView(R.id.tv_voice_listening_status)
    TextView listeningStatusView;
    @BindView(R.id.iv_voice_input)
    ImageView voiceInputView;

    /**
     * Values accepted by updateVoiceInputState; any other value leaves the button's enabled state
     * as it is.
     */
    public static final int TYPE_VIEW_ABLE = 1;
    public static final int TYPE_VIEW_UNABLE = 2;

    public VoiceOperationView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.voice_operation, this, true);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        setBackgroundColor(getResources().getColor(R.color.voice_bg));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ButterKnife.bind(this);
    }

    public void dismiss() {
        ViewGroup parentView = (ViewGroup) getParent();
        parentView.removeView(this);
    }

    public void updateListeningStatusView(String tips, int color) {
        // Fields stay null until ButterKnife.bind runs in onAttachedToWindow, so the view is found
        // by id here to allow updates before attachment.
        if (listeningStatusView == null) {
            listeningStatusView = (TextView) findViewById(R.id.tv_voice_listening_status);
        }
        listeningStatusView.setText(tips);
        listeningStatusView.setTextColor(color);
    }

    public void updateVoiceInputBackground(int resId) {
        if (voiceInputView == null) {
            voiceInputView = (ImageView) findViewById(R.id.iv_voice_input);
        }
        voiceInputView.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    public void updateVoiceInputState(int voiceInputState) {
        if (voiceInputView == null) {
            voiceInputView = (ImageView) findViewById(R.id.iv_voice_input);
        }
        if (voiceInputState == TYPE_VIEW_ABLE) {
            voiceInputView.setEnabled(true);
        } else if (voiceInputState == TYPE_VIEW_UNABLE) {
            voiceInputView.setEnabled(false);
        }
    }

    @OnClick(R.id.iv_keyboard_switch)
    public void inputPanelSwitch() {
        if (onOperationClickListener != null) {
            onOperationClickListener.inputPanelSwitch();
        }
    }

    /**
     * Returning true consumes every touch event, so the listener receives the whole press, move
     * and release sequence and the image's own touch handling does not run.
     */
    @OnTouch(R.id.iv_voice_input)
    public boolean voiceInputTouch(MotionEvent motionEvent) {
        if (onOperationClickListener != null) {
            onOperationClickListener.voiceInputTouch(motionEvent);
        }
        return true;
    }

    @OnClick(R.id.tv_voice_help)
    public void voiceHelpClick() {
        if (onOperationClickListener != null) {
            onOperationClickListener.voiceHelpClick();
        }
    }

    /**
     * Callbacks for the keyboard switch click, the raw touch events on the voice input button and
     * the help click.
     */
    public interface OnVoiceOperationClickListener {
        void inputPanelSwitch();
        void voiceInputTouch(MotionEvent event);
        void voiceHelpClick();
    }

    public void setOnVoiceOperationClickListener(OnVoiceOperationClickListener listener) {
        this.onOperationClickListener = listener;
    }
}
