/*
 * Records an MP3 voice clip while the dialog is on screen and hands the finished file to a
 * FinishCallbackListenner. show() opens a new cache file named by a fresh UUID, starts the
 * recorder, starts a Timer whose task posts volume messages, and schedules a countdown message 50
 * seconds later. The handler swaps the level icon, runs the last ten seconds and then calls
 * dismiss(), or deletes the file and cancels. Outside code picks the hint state through
 * switchState(). Only switchState(0) marks the clip to be kept, so dismiss() discards the file
 * unless state 0 was the last of states 0, 1 and 2 chosen.
 */
package com.pelvara.app.oa.chat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 语音录制
 */
public class ChatVoiceDialog extends Dialog {
    /**
     * Must be the Activity passed to the constructor; while it is finishing, show() returns at once
     * and dismiss() only stops the recording.
     */
    private Activity activity;
    private MP3Recorder recorder;
    private FinishCallbackListenner listener;
    private View cancelArea; // 取消录音
    private View animArea; // 录音中
    private View deadTimeArea; // 到达录音时长，倒数
    private View tooShortArea; // 声音过短
    private ImageView voiceIcon;
    private TextView deadTimeText;

    private int countdown = 10; // 倒数时间
    /**
     * True once the countdown has begun. From then on volume messages are ignored, and
     * switchState(0) and (1) still change the flag but no longer change the views.
     */
    private boolean finished;

    private final int MSG_CANCEL = 100;
    private final int MSG_VOLUME = 200;
    private final int MSG_COUNTDOWN = 300;
    /**
     * Set only by switchState(0) and cleared by states 1 and 2. While it is false, dismiss()
     * deletes the file instead of reporting it. show() does not reset it.
     */
    private boolean recordSaved;
    /**
     * Wall-clock start in milliseconds, from which dismiss() derives the clip length. While it is
     * still 0 the listener is never called.
     */
    private long startTime;
    /**
     * Runs on its own thread, so its task only posts MSG_VOLUME and leaves all view work to the
     * handler.
     */
    private Timer timer;
    private String filePath;
    private File audioFile;
    private String recordId;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the dialog, so every
     * view change below runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CANCEL:
                    // Reached 2 s after the too-short state. Dialog.cancel() ends in dismiss(), so
                    // this re-enters the override below. By then at least 2 s have passed and
                    // recordSaved is false, so that pass closes the window and skips the listener.
                    if (audioFile != null) {
                        audioFile.delete();
                    }
                    cancel();
                    break;
                case MSG_VOLUME:
                    if (finished) {
                        return;
                    }
                    int db = recorder.getVolume();
                    PelvaraLog.debug("voice_debug", "voice==" + db);
                    // getVolume() readings fall into four icons: up to 200, 201 to 400, 401 to
                    // 600, and above 600. A reading of 450 shows the third icon.
                    if (db <= 200) {
                        voiceIcon.setImageResource(R.drawable.icon_voice_ing_1);
                    } else if (db <= 400) {
                        voiceIcon.setImageResource(R.drawable.icon_voice_ing_2);
                    } else if (db <= 600) {
                        voiceIcon.setImageResource(R.drawable.icon_voice_ing_3);
                    } else {
                        voiceIcon.setImageResource(R.drawable.icon_voice_ing_4);
                    }
                    break;
                case MSG_COUNTDOWN:
                    // First arrives 50 s after show(), then re-posts itself each second, showing
                    // 10 down to 1. At about 60 s countdown is 0 and dismiss() ends the recording,
                    // which matches the 60 s cap there.
                    finished = true;
                    switchState(3);
                    if (countdown > 0) {
                        deadTimeText.setText(countdown + "");
                        countdown--;
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    } else {
                        dismiss();
                    }
                    break;
            }

        }
    };


    public ChatVoiceDialog(Context context, FinishCallbackListenner listener) {
        super(context, R.style.Theme_at_her);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.record_voice_dialog);

        animArea = findViewById(R.id.voice_rcd_hint_anim_area);
        cancelArea = findViewById(R.id.voice_rcd_hint_cancel_area);
        tooShortArea = findViewById(R.id.voice_rcd_hint_tooshort);
        deadTimeArea = findViewById(R.id.layout_voice_deadtime);
        deadTimeText = (TextView) findViewById(R.id.textview_deadtime);
        voiceIcon = (ImageView) findViewById(R.id.voice_rcd_hint_anim);
    }

    @Override
    public void show() {
        try {
            if (activity.isFinishing()) {
                return;
            }
            // Without mounted external storage nothing is recorded and the dialog is not shown;
            // only a toast appears.
            if (SDCardUtils.isSdCardMounted()) {
                super.show();
                // A new id and path on every call, so a second show() never writes over the
                // previous clip.
                this.recordId = UUID.randomUUID().toString();
                this.filePath = DownAudioUtil.getCachePath(recordId);
                this.audioFile = new File(filePath);
                recorder = new MP3Recorder(audioFile);
                recorder.start();
                startTime = System.currentTimeMillis(); // 开始时间
                timer = new Timer();
                // First volume poll after 500 ms, then every 100 ms until dismiss() cancels the
                // timer.
                timer.schedule(new MyTimerTask(), 500, 100);
                finished = false;
                // Reset here because the previous recording's countdown may have run it down to 0
                // and left finished true.
                countdown = 10;
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 50 * 1000);
                Utils.setAudioFocus(getContext(), true);
            } else {
                Toast.makeText(activity, R.string.no_externalstorage_tip, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, R.string.no_action_permissin, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dismiss() {
        // While the activity is finishing, only the recorder, the timer, all pending messages and
        // audio focus are released. The window is not closed and the listener is not called.
        if (activity.isFinishing()) {
            if (recorder != null) {
                recorder.stop();
            }
            if (timer != null) {
                timer.cancel();
            }
            handler.removeCallbacksAndMessages(null);
            Utils.setAudioFocus(getContext(), false);
            return;
        }
        if (recorder != null) {
            recorder.stop();
        }
        Utils.setAudioFocus(getContext(), false);
        handler.removeMessages(MSG_COUNTDOWN);
        handler.removeMessages(MSG_CANCEL);
        handler.removeMessages(MSG_VOLUME);
        // The division is done on longs before the float conversion, so 1999 ms gives 1.0 and 999
        // ms gives 0.0. The reported length is always a whole number of seconds.
        float time = (System.currentTimeMillis() - startTime) / 1000; // 待上传的时长

        if (time > 60) {
            time = 60;
        }
        if (timer != null) {
            timer.cancel();
        }
        // Under one second the dialog stays open on the too-short hint, and MSG_CANCEL closes it 2
        // s later.
        if (time < 1) {
            // 录制时间过短
            switchState(2);
            handler.sendEmptyMessageDelayed(MSG_CANCEL, 2000);
            return;
        }
        super.dismiss();
        // The listener hears about the clip only if it was marked kept, has a path and an id, and
        // the file is non-empty. Otherwise the file is deleted.
        if (listener != null && startTime > 0 && audioFile != null) {
            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(recordId) || !recordSaved || audioFile.length() <= 0) {
                audioFile.delete();
            } else {
                listener.onRecordFinished(filePath, recordId, time);
            }
        }
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(MSG_VOLUME);
        }
    }

    /**
     * States are 0 recording, 1 cancel hint, 2 too short and 3 final countdown. States 0 and 1
     * change the views only before the countdown starts, while 2 and 3 always do. State 3 leaves
     * recordSaved as it was.
     */
    public void switchState(int state) {
        switch (state) {
            case 0: // 正常录制
                recordSaved = true;
                if (!finished) {
                    tooShortArea.setVisibility(View.GONE);
                    deadTimeArea.setVisibility(View.GONE);

                    cancelArea.setVisibility(View.GONE);
                    animArea.setVisibility(View.VISIBLE);
                }

                break;
            case 1: // 取消录制
                recordSaved = false;
                if (!finished) {
                    tooShortArea.setVisibility(View.GONE);
                    deadTimeArea.setVisibility(View.GONE);

                    animArea.setVisibility(View.GONE);
                    cancelArea.setVisibility(View.VISIBLE);
                }

                break;
            case 2: // 录制时间过短
                recordSaved = false;
                cancelArea.setVisibility(View.GONE);
                deadTimeArea.setVisibility(View.GONE);

                animArea.setVisibility(View.GONE);
                tooShortArea.setVisibility(View.VISIBLE);

                break;
            case 3: // 进入到10秒倒计时状态
                cancelArea.setVisibility(View.GONE);
                deadTimeArea.setVisibility(View.VISIBLE);

                animArea.setVisibility(View.GONE);
                tooShortArea.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 录音结束后的回调
     */
    public interface FinishCallbackListenner {
        /**
         * time is whole seconds from 1 to 60, stored as a float.
         */
        void onRecordFinished(String filePath, String recordId, float time);
    }
}
