/*
 * Captures microphone audio and feeds it to a speech recognizer, passing recognized text to a
 * callback supplied by the caller. The recorder pushes byte chunks into a concurrent queue through
 * OnReceiveBytes. A background thread started by startRecording polls that queue and writes each
 * chunk to the recognizer, and recognizerListener receives the results and errors. After each
 * final sentence, or after the skipped no-speech error, the listener starts a new recognition
 * round, so dictation continues until finishRecognition sets finishRequested. stopAll then cancels
 * the recognizer, stops the recorder and reports either the last error or the accumulated text.
 */
package com.pelvara.app.oa.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.VoiceJsonParser;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.inputmethod.asr.vad.VadEngine;
import com.iflytek.util.IflyRecorder;
import com.iflytek.util.IflyRecorderListener;

import java.util.concurrent.ConcurrentLinkedQueue;

public class VoiceConvertWordUtil implements IflyRecorderListener {
    private static final String TAG = VoiceConvertWordUtil.class.getSimpleName();
    private SpeechRecognizer recognizer;
    /**
     * Filled on the recorder's callback thread and drained by audioPumpTask on another thread,
     * hence a concurrent queue; startRecording clears it so chunks from an earlier session are not
     * written.
     */
    private ConcurrentLinkedQueue<byte[]> audioQueue = null;//语音数据缓存队列
    private VadEngine vadEngine = null;

    /**
     * Gates the pump. While it is false, queued chunks stay in the queue and the pump only sleeps.
     * It is read and written through synchronized accessors because the pump thread reads it.
     */
    private boolean listening = true;
    /**
     * Volatile so the pump thread sees the value that finishRecognition or stopAll sets and leaves
     * its loop.
     */
    private volatile boolean finished = false;

    /**
     * onFinalString gets either the text gathered by stopAll or, while a callback is set, each
     * parsed result directly; onError is called only from stopAll after a recognizer error that
     * was not skipped.
     */
    public static interface IFinalString {
        public void onFinalString(String result);

        public void onError(SpeechError error);
    }

    final int sampleRate = 16000;
    /**
     * Set by finishRecognition. Once it is true, the next final result or no-speech error ends the
     * session instead of starting a new round.
     */
    boolean finishRequested = false;
    /**
     * Decides whether stopAll calls onError or onFinalString, and makes finishRecording stop at
     * once.
     */
    boolean hasError = false;
    private IFinalString callback;

    /**
     * Text is appended here only while no callback is set; resetState empties it at each start.
     */
    private String resultText;

    private SpeechError lastError;

    private VolumeListener volumeListener;

    public interface VolumeListener {
        void onVolumeChanged(int volume);
    }

    /**
     * Registers the speech SDK with the app id from resources; a failed registration is only
     * printed, and the engines are created anyway.
     */
    public VoiceConvertWordUtil(Context ctx) {
        try {
            SpeechUtility.createUtility(ctx, "appid=" + ctx.getString(R.string.voice_app_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initEngines(ctx);
    }

    /**
     * Passing null drops the current callback, so results gather in resultText until
     * finishRecording supplies a callback.
     */
    public void restartRecording() {
        startRecording(null);
    }

    /**
     * Order matters: state is reset and the queue emptied before the recorder starts pushing
     * chunks, and the recognizer is listening before the pump thread writes to it. Any exception
     * is only logged.
     */
    public void startRecording(final IFinalString callback) {
        PelvaraLog.debug(TAG, "开始录音");
        try {
            resetState();
            initRecorder();
            this.callback = callback;
            audioQueue.clear();
            setListening(true);
            finished = false;
            IflyRecorder.getInstance().startRecoder(this);

            configureRecognizer();
            recognizer.startListening(recognizerListener);
            Thread thread = new Thread(audioPumpTask);
            thread.start();
        } catch (Exception e) {
            PelvaraLog.error(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Swaps in the callback that should get the outcome. After an earlier error, stopAll reports
     * lastError to it at once; otherwise the outcome arrives later through recognizerListener.
     */
    public void finishRecording(IFinalString callback) {
        this.callback = callback;
        if (hasError) { // the session already ended with an error: report it to this callback
            stopAll();
            return;
        }
        finishRecognition();
    }

    /**
     * Setting finished stops the pump from writing more audio. stopListening lets the recognizer
     * deliver its last result, and onResult then sees finishRequested and calls stopAll.
     */
    public void finishRecognition() {
        PelvaraLog.debug(TAG, "录音结束 finishVoiceListening");
        finishRequested = true;
        finished = true;
        if (recognizer != null)
            recognizer.stopListening();
    }

    private void resetState() {
        finishRequested = false;
        hasError = false;
        resultText = "";
    }

    /**
     * Clearing the callback first means stopAll tears everything down without reporting.
     */
    public void stopVoice() {
        PelvaraLog.debug(TAG, "stopVoice");
        callback = null;
        stopAll();
    }

    /**
     * Uses cancel rather than stopListening, so pending recognition is dropped. A failure to stop
     * the recorder is swallowed so that the callback is still notified; resultText is empty if
     * every result already went straight to a callback.
     */
    private void stopAll() {
        finished = true;
        if (recognizer != null)
            recognizer.cancel();
        try {
            IflyRecorder.getInstance().stopRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (callback != null)
            if (hasError)
                callback.onError(lastError);
            else {
                callback.onFinalString(resultText);
            }
    }

    /**
     * If any step throws, the fields after it stay null.
     */
    private void initEngines(Context ctx) {
        try {
            recognizer = SpeechRecognizer.createRecognizer(ctx, null);
            vadEngine = VadEngine.getInstance();
            vadEngine.reset();
            audioQueue = new ConcurrentLinkedQueue<byte[]>();
        } catch (Exception e) {
            PelvaraLog.error(TAG, "Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs at every start, before startRecoder. Samsung devices get a different last argument, and
     * an exception from that call reaches the catch in startRecording.
     */
    @SuppressLint("InlinedApi")
    private void initRecorder() {
        // 采样率为16000Hz
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            IflyRecorder.getInstance().initRecoder(sampleRate, 2, 2, 6);
        } else {
            try {
                IflyRecorder.getInstance().initRecoder(sampleRate, 2, 2, 1);
            } catch (Exception e) {
                PelvaraLog.error(TAG, "" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    protected synchronized void setListening(boolean listening) {
        this.listening = listening;
    }

    protected synchronized boolean isListening() {
        return listening;
    }

    /**
     * Reapplied before every startListening, including the restarts from the listener, so each
     * recognition round uses the same values.
     */
    private void configureRecognizer() {
        // 设置参数
        recognizer.setParameter("params", null);
        //vad_bos：前端点检测。从录音开始到出现有效的音频之间的最长时间
        recognizer.setParameter("vad_bos", "5000");
        recognizer.setParameter("timeout", "15000");
        recognizer.setParameter("audio_source", "-1");//音频源
        recognizer.setParameter("vad_eos", "500");//vad_eos:后端点检测

    }

    /**
     * Copies the first channelNumber bytes into a new array, so the queued chunk does not share
     * the recorder's buffer. For example, a count of 640 on a 4096-byte buffer queues a 640-byte
     * chunk; a count of zero or less is ignored.
     */
    @Override
    public void OnReceiveBytes(byte[] audioData, int channelNumber) {
        if (channelNumber > 0) {
            byte[] buffer = new byte[channelNumber];
            System.arraycopy(audioData, 0, buffer, 0, channelNumber);
            if (audioData.length == 0) return;
            audioQueue.add(buffer);
        }
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    /**
     * Loops until finished is set. While listening, it polls one chunk, sleeps 5 ms if the queue
     * is empty, and otherwise writes the chunk and sleeps 10 ms; while not listening it sleeps 5
     * ms. A backlog therefore drains at about one chunk per 10 ms.
     */
    private Runnable audioPumpTask = new Runnable() {
        public void run() {
            while (!finished) {
                if (isListening()) {
                    byte[] buffer = audioQueue.poll();
                    if (buffer == null) {
                        PelvaraLog.debug(TAG, "no----data");
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        continue;
                    }
                    if (buffer.length >= 0) {
                        PelvaraLog.debug(TAG, "no----volume");
                        recognizer.writeAudio(buffer, 0, buffer.length);
                        // 每次休眠10毫秒
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        PelvaraLog.debug(TAG, "no----checked");
                        vadEngine.reset();
                        recognizer.stopListening();
                        setListening(false);
                    }
                } else {
                    // 每次休眠5毫秒
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        // Forwards only the level to the optional volumeListener, not the audio bytes.
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            PelvaraLog.debug(TAG, "volume:" + volume);
            if (volumeListener != null) {
                volumeListener.onVolumeChanged(volume);
            }
        }

        @Override
        public void onEndOfSpeech() {
            PelvaraLog.debug(TAG, "onEndOfSpeech");
        }

        @Override
        public void onBeginOfSpeech() {
            PelvaraLog.debug(TAG, "onBeginOfSpeech");
        }

        // A null error restarts the whole session through restartRecording, which also drops the
        // current callback.
        @Override
        public void onError(SpeechError error) {

            if (error == null) {
                restartRecording();
                return;
            }

            if (!TextUtils.isEmpty(error.getErrorDescription())) {
                PelvaraLog.error(TAG, "录音 onError :" + error.getErrorCode() + "  " + error.getErrorDescription());
            }
            // For this code the session continues with a fresh round unless a finish was
            // requested; in that case stopAll reports the text, because hasError stays false. Any
            // other code is stored and ends the session through onError.
            if (error.getErrorCode() == 10118) {//10118没有说话，跳过
                if (finishRequested) {
                    stopAll();
                    return;
                }
                configureRecognizer();
                recognizer.startListening(recognizerListener);
                setListening(true);
            } else {
                hasError = true;
                lastError = error;
                stopAll();
            }

        }

        // Each parsed piece goes straight to the callback when one is set and is otherwise
        // appended. When isLast closes a sentence, the session ends if a finish was requested;
        // otherwise a new round starts, so dictation continues across sentences.
        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            //解析返回结果
            String asr = VoiceJsonParser.parseResult(result.getResultString());
            if (callback != null) {
                callback.onFinalString(asr);
            } else {
                resultText += asr;
            }

            PelvaraLog.debug(TAG, isLast + " 语音结果:" + resultText);
            if (isLast) {//一句话结束
                if (finishRequested) {//说话结果结束
                    PelvaraLog.debug(TAG, "语音结束");
                    stopAll();
                    return;
                }
                //还在听录音
                configureRecognizer();
                recognizer.startListening(recognizerListener);
                setListening(true);
            }
        }
    };
}
