/*
 * Wraps a single MediaPlayer that plays one audio source at a time and mirrors its state onto an
 * optional SeekBar and an AudioPlayerListener. load() resets the player and prepares the url
 * asynchronously; onPrepared sizes the seek bar and calls start(), so a successful load begins
 * playback by itself. Player callbacks and public methods post numbered messages to a Handler,
 * which calls the listener and updates the seek bar. A Timer task posts a progress message once a
 * second while playing. release() cancels the timer and sets the player to null, so it comes last.
 */
package com.pelvara.lib.sdk.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音播放器
 */
public class AudioPlayer implements OnBufferingUpdateListener, OnCompletionListener, OnErrorListener, OnPreparedListener {
    /**
     * Public, and set to null by release(); the progress task and isPlaying() check for null
     * before using it.
     */
    public MediaPlayer player;
    private String dataSource;// 当前语音数据源
    /**
     * True from load() until stop(), onError() or a failed load; release() reads it to decide
     * whether to call player.stop() first.
     */
    private boolean loading;// 是否加载了数据源
    private WakeLock wakeLock;
    private Timer timer = new Timer();
    private SeekBar seekBar;// 播放进度显示
    private AudioPlayerListener listener;

    /**
     * Built without a Looper, so it binds to the thread that constructs the AudioPlayer, and the
     * listener calls made here run on that thread. Message codes: 0 start, 1 complete, 2 pause, 3
     * load start, 4 progress, 5 stop, 6 error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (listener != null)
                        listener.onPlayStart();
                    break;
                case 1:
                    if (listener != null)
                        listener.onPlayComplete();
                    break;
                case 2:
                    if (listener != null)
                        listener.onPlayPause();
                    break;
                case 3:
                    // Acquired with a timeout, so the wake lock lets go by itself after that many
                    // milliseconds without an explicit release call.
                    wakeLock.acquire(78000);
                    if (listener != null)
                        listener.onLoadStart();
                    break;
                // After an error the seek bar returns to the start, as reset() has done for the
                // player.
                case 6:
                    if (listener != null)
                        listener.onPlayError();
                    if (null != seekBar)
                        seekBar.setProgress(0);
                    break;
                case 4:
                    if (null != seekBar && null != player) {
                        // 更新播放位置
                        int position = player.getCurrentPosition();
                        int duration = player.getDuration();

                        Log.i("update progress", "position : " + position + "  duration : " + duration
                                + "  seekbar max : " + seekBar.getMax()
                                + "  progress : " + seekBar.getProgress());

                        // Duration can be zero or unknown before the player is prepared, and the
                        // division below needs a positive value. Example: position 47,700 ms of
                        // 95,400 ms gives 0.5; with a seek bar max of 95, the progress is (int)
                        // 47.5 = 47.
                        if (duration > 0) {
                            float percentage = ((float) player.getCurrentPosition()) / ((float) player.getDuration());
                            int value = (int) (seekBar.getMax() * percentage);

                            Log.i("update progress", "percentage : " + percentage + "  seekbar position : " + value);

                            seekBar.setProgress(value);
                            if (listener != null)
                                listener.onProgressUpdate(value);
                        }
                    }
                    break;
                case 5:
                    if (listener != null)
                        listener.onPlayStop();
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's background thread, so it only posts message 4 and leaves the seek bar to
     * the handler. It skips the update while the bar is pressed, so the timer doesn't overwrite a
     * drag in progress.
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            if (player == null)
                return;
            if (player.isPlaying() && !seekBar.isPressed()) {
                handler.sendEmptyMessage(4); // 发送消息
            }
        }
    };

    public AudioPlayer(Context context, SeekBar sb) {
        seekBar = sb;

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Acquired only when the load-start message is handled.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "AudioPlayer");

        player = new MediaPlayer();
        player.setOnBufferingUpdateListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        if (sb != null) {
            sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek, so setProgress calls from the handler never trigger a
                    // seek. Example: progress 19 of max 95 gives 0.2, and 0.2 × 95,400 ms seeks to
                    // 19,080 ms.
                    if (fromUser && player != null) {
                        float percentage = progress / (float) seekBar.getMax();
                        int position = (int) (percentage * player.getDuration());
                        player.seekTo(position);
                        if (listener != null)
                            listener.onProgressUpdate(progress);
                    }
                }
            });

            // First run is immediate, then every 1000 ms; without a SeekBar no progress task is
            // ever scheduled.
            timer.schedule(progressTask, 0, 1000);
        }

    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 开始播放声音
     */
    public void start() {
        // Reached from onPrepared after an asynchronous load, or called directly to resume after
        // pause().
        player.start();
        handler.sendEmptyMessage(0);
    }

    /**
     * 载入新的声音文件
     */
    public void load(String url) {
        try {
            // The load-start message is sent before reset(), so the listener hears it even if
            // setDataSource throws. Those exceptions are logged and reported as an error.
            handler.sendEmptyMessage(3);
            loading = true;
            // reset() returns the player to idle, so setDataSource is allowed whatever state the
            // previous source left it in.
            player.reset();
            dataSource = url;
            player.setDataSource(url);
            // Returns at once; onPrepared or onError reports the outcome later.
            player.prepareAsync();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            PelvaraLog.logException(e);
            loading = false;
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * @return 当前播放的语音文件
     */
    public String getDataSource() {
        return dataSource;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Checked first, so pausing an idle or stopped player sends no pause message.
        if (player.isPlaying()) {
            player.pause();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 停止播放并重置
     */
    public void stop() {
        // The stop message is queued before the player stops, and dataSource becomes an empty
        // string rather than null.
        handler.sendEmptyMessage(5);
        player.stop();
        player.reset();
        loading = false;
        dataSource = "";
    }

    /**
     * 是否已加载语音
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * 资源释放
     */
    public void release() {
        // Stops playback only while loading is true, which both stop() and onError clear.
        timer.cancel();
        if (player != null) {
            if (loading)
                player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (seekBar != null) {
            // The seek bar's max is the length in whole seconds, e.g. 95,400 ms gives 95, so
            // progress values count seconds while that max stands.
            int timeLength = Math.round(mp.getDuration() / 1000);
            seekBar.setMax(timeLength);
        }
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (seekBar != null) {
            // The buffered percentage is passed straight through as secondary progress.
            seekBar.setSecondaryProgress(percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        player.stop();
        player.reset();
        loading = false;
        handler.sendEmptyMessage(6);
        // Returning false marks the error as unhandled, which MediaPlayer's contract answers by
        // also calling onCompletion.
        return false;
    }

    /**
     * Callbacks sent through the handler run on the AudioPlayer's constructing thread.
     * onProgressUpdate receives seek bar units, either from the timer update or directly from a
     * user drag.
     */
    public interface AudioPlayerListener {
        void onLoadStart();

        void onPlayStart();

        void onPlayComplete();

        void onPlayPause();

        void onPlayStop();

        void onPlayError();

        void onProgressUpdate(int progress);
    }
}
