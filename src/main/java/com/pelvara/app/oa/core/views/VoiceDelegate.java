/*
 * Implements press-and-hold voice input that turns speech into text for a callback. The host
 * forwards touches to onTouchEvent, which posts message 0 on press, and message 1 on release,
 * cancel or a vertical drag past 150 dp. MyHandler then starts or ends recording through
 * VoiceConvertWordUtil while a dialog shows a volume icon. On a normal stop the converter reports
 * to resultListener, which hides the loading indicator and passes the text on. The recording flag
 * and recordStartTime, kept across messages, block a second start and reject short presses.
 */
package com.pelvara.app.oa.core.views;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.util.VoiceConvertWordUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.iflytek.cloud.SpeechError;

import java.lang.ref.WeakReference;

public class VoiceDelegate {

    private VoiceConvertWordUtil converter;

    private Activity activity;

    /**
     * Set when message 0 starts a recording; message 1 compares it with the current time to reject
     * presses under one second.
     */
    private long recordStartTime;

    private ImageView volumeImage;

    private Dialog dialog;

    private OnVoiceCallback callback;

    /**
     * Read and written only inside MyHandler, so every change happens on the handler's thread.
     */
    private boolean recording;

    /**
     * Handler() without a Looper binds to the constructing thread's looper, so the delegate must
     * be built on a thread that has one.
     */
    private Handler handler = new MyHandler(this);

    public VoiceDelegate(Activity activity) {
        this.activity = activity;
        converter = new VoiceConvertWordUtil(this.activity);
        initDialog(activity);
    }


    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.Transparent_Dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        View view = View.inflate(context, R.layout.dialog_voice, null);
        volumeImage = (ImageView) view.findViewById(R.id.volume_image);
        dialog.setContentView(view);
    }

    /**
     * Without RECORD_AUDIO this only asks for the permission, yet the handler still marks the
     * press as recording. The release then fails the permission check and takes the cancel branch.
     */
    private void startRecording() {
        if (checkRecordPermission()) {

            converter.restartRecording();
            converter.setVolumeListener(new VoiceConvertWordUtil.VolumeListener() {
                @Override
                public void onVolumeChanged(int volume) {
                    updateVolumeIcon(volume);
                }
            });
            dialog.show();
        }
    }

    /**
     * Stops the converter and closes the dialog only while the permission is held; the loading
     * indicator is hidden in every case.
     */
    private void cancelRecording() {
        if (hasRecordPermission()) {
            converter.stopVoice();
            dialog.dismiss();
        }
        hideLoading();
    }

    /**
     * Hands the recording to the converter with resultListener, then shows the converting
     * indicator until that listener reports.
     */
    private void stopRecording() {
        if (hasRecordPermission()) {
            converter.finishRecording(resultListener);
            showLoading();
            dialog.dismiss();
        }
    }

    private boolean checkRecordPermission() {
        if (!Utils.checkPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            PermissionHintDialog.getInstance().requestPermissionWithHint(activity,
                    "此功能需要音频权限",
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    3);
            return false;
        }
        return true;
    }

    private boolean hasRecordPermission() {
        return Utils.checkPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the delegate or its activity
     * reachable; messages arriving after collection are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<VoiceDelegate> delegateRef;

        MyHandler(VoiceDelegate delegate) {
            delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VoiceDelegate delegate = delegateRef.get();
            if (delegate == null) {
                return;
            }
            // The press starts recording only with a network connection and when no recording is
            // running; without a network it shows a toast.
            if (msg.what == 0) {
                if (NetworkUtils.isNetworkConnected()) {
                    if (delegate.recording) {
                        return;
                    }
                    delegate.recordStartTime = System.currentTimeMillis();
                    delegate.startRecording();
                    delegate.recording = true;
                } else {
                    Toast.makeText(delegate.activity, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
            } else if(msg.what == 1){
                if (delegate.recording && NetworkUtils.isNetworkConnected() && Utils.checkPermission(delegate.activity, Manifest.permission.RECORD_AUDIO)) {
                    if (System.currentTimeMillis() - delegate.recordStartTime < 1000) {
                        Toast.makeText(delegate.activity, "录音时间太短，长按开始录音", Toast.LENGTH_SHORT).show();
                        delegate.cancelRecording();
                    } else {
                        delegate.stopRecording();
                    }
                    delegate.recording = false;
                }else {
                    delegate.cancelRecording();
                    delegate.recording = false;
                }
            }
        }

    }

    public void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 0 gives the silent icon, up to 10 low, 11 to 20 center and above 20 high, so 15 shows
     * center. Negative values fall into the low band.
     */
    private void updateVolumeIcon(int volume) {
        if (volume == 0) {
            volumeImage.setImageResource(R.drawable.od_voice_volume_0);
        } else if (volume <= 10) {
            volumeImage.setImageResource(R.drawable.od_voice_volume_low);
        } else if (volume <= 20) {
            volumeImage.setImageResource(R.drawable.od_voice_volume_center);
        } else {
            volumeImage.setImageResource(R.drawable.od_voice_volume_high);
        }
    }

    public void setCallback(OnVoiceCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true for every action so the caller can consume the whole gesture; the work itself
     * is deferred to the handler.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.sendEmptyMessage(0);
                break;
            case MotionEvent.ACTION_UP:
                handler.sendEmptyMessage(1);
                break;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to the touched view, so moving more than 150 dp above or below
                // its top ends recording like a release, and each later move posts again.
                if (Math.abs(event.getY()) > Utils.dpToPx(150.0F)) {
                    handler.sendEmptyMessage(1);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.sendEmptyMessage(1);
                break;
        }
        return true;
    }

    public interface OnVoiceCallback {
        void onResult(String content);
    }

    /**
     * Both outcomes hide the indicator that stopRecording showed; the text goes to callback only
     * if one is set.
     */
    private VoiceConvertWordUtil.IFinalString resultListener = new VoiceConvertWordUtil.IFinalString() {
        @Override
        public void onFinalString(String finalResult) {
            hideLoading();
            if (callback != null) {
                callback.onResult(finalResult);
            }
        }

        @Override
        public void onError(SpeechError mError) {
            hideLoading();
            // Only this single error code produces a toast; any other error just hides the
            // indicator.
            if (mError != null && mError.getErrorCode() == 11401) {
                Toast.makeText(activity,"识别失败",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Only BaseActivity and RootActivity hosts get an indicator, and hideLoading matches the same
     * two cases.
     */
    private void showLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog("转换中...");
        } else if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading("转换中...");
        }
    }

    private void hideLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        } else if (activity instanceof RootActivity) {
            ((RootActivity) activity).dismissLoading();
        }
    }
}
