/*
 * Runs push-to-talk voice input for the chat screen. A press starts the recorder, whose byte
 * callbacks fill a queue that a background thread drains into a streaming speech recognizer, while
 * gesture and release handlers switch the on-screen button and status text. Listening restarts
 * after each final result or error code 10118 until finishFlag is set by a release or by the
 * countdown. The accumulated resultText is then posted to the assistant service, and the returned
 * wording is passed to ChatMessageActivity. A handler on the creating thread drives a wave-refresh
 * tick and a timeout that starts a ten-second countdown fifty seconds into a session, and
 * beginVoiceInput resets the flags that decide which exit path runs.
 */
package com.pelvara.app.oa.chat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MqttMessageModel;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.view.VoiceAssistantView;
import com.pelvara.app.oa.chat.view.VoiceOperationView;
import com.pelvara.app.oa.chat.view.VoiceWaveView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.util.IflyRecorder;
import com.iflytek.util.IflyRecorderListener;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceAssistantManager implements View.OnAttachStateChangeListener, IflyRecorderListener {

    private static final String logTag = "VoiceAssistantManager";

    private Context context;
    /**
     * Filled by OnReceiveBytes from the recorder callback and drained by audioPumpTask; cleared at
     * the start of each session so stale audio is not written.
     */
    private ConcurrentLinkedQueue<byte[]> audioQueue = null;
    private SpeechRecognizer recognizer;

    /**
     * Read and written only through the synchronized accessors, because the pump thread and the
     * recognizer callbacks both use it.
     */
    private boolean writeEnabled = true;

    /**
     * Loop condition of the pump thread; both stop paths set it true so the thread exits.
     */
    private boolean recordingStopped = false;
    private boolean slideCancel = false;
    /**
     * Set once input has ended, by a release or by countdown expiry; the recognizer callbacks then
     * finish the session instead of restarting listening.
     */
    public boolean finishFlag = false;
    /**
     * Once true, handleGesture and finishVoiceInput ignore input until beginVoiceInput clears it.
     */
    private boolean aborted = false;
    private long listenStartTime;
    private boolean pressedTooShort = false;
    /**
     * Accumulates the text from every onResult across all restarted listening rounds of one
     * session.
     */
    private String resultText = "";

    private String countdownText = "";
    /**
     * Remaining seconds shown once the timeout fires; handleGesture treats any value below 10 as a
     * countdown in progress.
     */
    private int countdownSeconds = 10;

    private VoiceWaveView waveView;
    private VoiceOperationView operationView;
    private VoiceAssistantView assistantView;

    private List<String> draftList = new ArrayList<>();

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the manager. Message 1 only re-posts itself every 5 s while the wave runs and is
     * removed by stopWave; message 2 is the timeout countdown.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                uiHandler.sendEmptyMessageDelayed(1, 5000);
            } else if (msg.what == 2) {
                // Example: the first 2 arrives 50 s after beginVoiceInput; with countdownSeconds
                // at 10 it shows "10秒" and drops to 9, then one tick per second down to "1秒", and
                // the tick that finds 0 ends input about 60 s after the press.
                if (countdownSeconds > 0) {
                    countdownText = countdownSeconds + "秒";

                    // A slide during the countdown switches to the cancel colour but keeps the
                    // seconds text visible.
                    if (slideCancel)
                        updateStatusText(6, countdownText);
                    else
                        updateStatusText(4, countdownText);

                    countdownSeconds--;
                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                } else {
                    // Same finishing steps as a normal release in finishVoiceInput, plus aborted
                    // so that a later release is ignored; the text is delivered when the
                    // recognizer reports its last result.
                    aborted = true;
                    resetCountdown();
                    stopWave();
                    updateStatusText(5, null);
                    updateButtonState(5);
                    slideCancel = false;
                    finishFlag = true;
                    recognizer.stopListening();
                }
            }
        };
    };

    /**
     * Started on a new thread for each session. It feeds queued chunks to the recognizer while
     * writes are enabled, sleeps 5 ms when the queue is empty or writes are disabled, and sleeps
     * 10 ms after each write to pace the stream.
     */
    private Runnable audioPumpTask = new Runnable() {
        @Override
        public void run() {
            while (recordingStopped == false) {
                if (isWriteEnabled()) {
                    byte[] data = audioQueue.poll();
                    if (data == null) {
                        PelvaraLog.debug(logTag, "no----data");
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    if (data.length >= 0) {
                        PelvaraLog.debug(logTag, "no----volume");
                        // Writes the whole chunk; chunks reach the recognizer in recording order
                        // because the queue is first-in first-out.
                        recognizer.writeAudio(data, 0, data.length);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        PelvaraLog.debug(logTag, "no----checked");
                        recognizer.stopListening();
                        setWriteEnabled(false);
                    }
                } else {
                    // 识别doing...无法写音频就延迟一下看是否能写入音频了。
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public VoiceAssistantManager(Context context) {
        this.context = context;
        // The utility is registered with the app id before initRecognizer creates the recognizer.
        SpeechUtility.createUtility(context, "appid=" + context.getString(R.string.voice_app_id));
        initRecognizer(context);
    }

    @SuppressLint("InlinedApi")
    private void initRecorder() {
        // Only the last init argument differs for this manufacturer; the other arguments are
        // shared.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            IflyRecorder.getInstance().initRecoder(16000, 2, 2, 6);
        } else {
            IflyRecorder.getInstance().initRecoder(16000, 2, 2, 1);
        }
    }

    private void initRecognizer(Context context) {
        // The queue is created once here and reused by every session.
        recognizer = SpeechRecognizer.createRecognizer(context, null);
        audioQueue = new ConcurrentLinkedQueue<>();
    }

    public void releaseViews() {
        releaseAssistantView();
        releaseOperationView();
    }

    public void releaseAssistantView() {
        if (assistantView != null) {
            assistantView = null;
        }
    }

    public void releaseOperationView() {
        if (operationView != null) {
            operationView = null;
        }
    }

    public void cancelRecognition() {
        //writeEnabled为true时，说明出于持续识别状态
        if (recognizer != null && writeEnabled) {
            recognizer.cancel();
        }
    }

    public void showAssistantView(ViewGroup parent) {
        if (assistantView == null) {
            // The view is created once and re-added on each call. The layout params place it above
            // R.id.layout_send, so the parent is expected to be a RelativeLayout containing that
            // view.
            assistantView = new VoiceAssistantView(parent.getContext());
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        params.addRule(RelativeLayout.ABOVE, R.id.layout_send);
        parent.addView(assistantView, params);

        updateStatusText(1, null);
        assistantView.showListeningView();
    }

    public void showOperationView(ViewGroup parent,
                                  VoiceOperationView.OnVoiceOperationClickListener listener) {
        // Id 1 tags the operation view, so a repeated call first removes the previous instance
        // instead of stacking a second one.
        View view = parent.findViewById(1);
        if (view != null) {
            parent.removeView(view);
        }

        operationView = new VoiceOperationView(parent.getContext());
        operationView.setId(1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        parent.removeView(operationView);
        parent.addView(operationView, params);
        operationView.setOnVoiceOperationClickListener(listener);
        // Resets button and status to the idle press-to-talk state, then refreshes the draft tip
        // list from the server.
        updateButtonState(1);
        updateStatusText(1, null);
        fetchDraft();
    }

    public void dismissOperationView() {
        if (operationView != null)
            operationView.dismiss();
    }

    public void dismissAssistantView() {
        dismissListeningView();
        if (assistantView != null) {
            assistantView.dismiss();
        }
    }

    public void dismissListeningView() {
        if (assistantView != null) {
            assistantView.dismissListeningView();
        }
    }

    private void fetchDraft() {
        // On success the list is rebuilt from voiceAssistantDraft with empty entries skipped.
        // Preferences are updated only when the array has at least one element, so an empty or
        // missing array leaves the stored tips unchanged.
        PelvaraRestClient.get(context, "assistant/va/draft", null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String url, JSONObject response) {
                super.onObject(url, response);
                draftList.clear();
                JSONArray array = response.optJSONArray("voiceAssistantDraft");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String item = array.optString(i);
                        if (!TextUtils.isEmpty(item)) {
                            draftList.add(item);
                        }
                    }
                    ChatPreferences.setVoiceTipList(draftList);
                }
            }
        });
    }

    private void startWave() {
        // Looked up lazily inside operationView, so showOperationView must have run first;
        // stopWave clears the reference, so the next session looks it up again.
        if (waveView == null)
            waveView = (VoiceWaveView) operationView.findViewById(R.id.view_voice_wave);

        waveView.setPaintColor(1, false);
        waveView.setVisibility(View.VISIBLE);
        if (waveView != null) {
            waveView.start();
            uiHandler.sendEmptyMessage(1);
        }
    }

    private void stopWave() {
        if (waveView != null && waveView.isStarting()) {
            waveView.stop();
            uiHandler.removeMessages(1);
            waveView.setVisibility(View.GONE);
            waveView = null;
        }
    }

    private void scheduleTimeout() {
        if (uiHandler != null) {
            // Fires the first countdown tick 50 s after the press; resetCountdown removes it if
            // input ends earlier.
            uiHandler.sendEmptyMessageDelayed(2, 50 * 1000);
        }
    }

    private void resetCountdown() {
        // Restores the full 10 s and drops any pending tick, so the next session starts a fresh
        // timeout.
        countdownSeconds = 10;
        if (uiHandler != null) {
            uiHandler.removeMessages(2);
        }
    }

    private void setWaveColor(int color) {
        if (waveView != null) {
            waveView.setPaintColor(color, true);
        }
    }

    /*********************************************** 手势 ***********************************************/
    public void beginVoiceInput() {
        // Clears all per-session flags and text first, since an earlier session may have left
        // slideCancel, aborted or pressedTooShort set.
        countdownText = "";
        finishFlag = false;//回复true 时表示开始检测识别结束
        slideCancel = false;
        pressedTooShort = false;
        aborted = false;
        resultText = "";
        updateStatusText(2, null);
        updateButtonState(2);
        startWave();
        startVoiceListening();
        listenStartTime = System.currentTimeMillis();
        // startVoiceListening sets aborted when the recorder fails to start, and the timeout is
        // scheduled only if it did not.
        if (!aborted)
            scheduleTimeout();
    }

    public void handleGesture(MotionEvent event) {

        if (aborted)
            return;
        float y = event.getY();

        // y is the touch position relative to the pressed view, so moving more than 60 dp away in
        // either direction arms cancel and coming back disarms it. Status text changes only before
        // the countdown starts, so the seconds stay on screen.
        if (Math.abs(y) > Utils.dpToPx(60.0F)) {
            if (countdownSeconds >= 10)
                updateStatusText(3, null);
            updateButtonState(3);
            setWaveColor(2);
            slideCancel = true;
        } else {
            if (countdownSeconds >= 10)
                updateStatusText(2, null);
            updateButtonState(2);
            setWaveColor(1);
            slideCancel = false;
        }


    }

    public void finishVoiceInput() {
        PelvaraLog.error("语音助手", "finishVoiceListening");
        if (aborted)
            return;
        // Example: a release 800 ms after the press is too short and discards the input, while one
        // at 1500 ms without a slide ends listening and waits for the final result. Exactly 1000
        // ms counts as too short, and a slide takes precedence over duration.
        long listenDuration = System.currentTimeMillis() - listenStartTime;
        PelvaraLog.error("语音助手", listenDuration + "");
        if (!slideCancel && listenDuration > 1000) {
            PelvaraLog.error("语音助手", "finishVoiceListening-结束语音听写-finishFlag:" + finishFlag);
            updateStatusText(5, null);
            updateButtonState(5);
            stopWave();
            resetCountdown();
            finishFlag = true;
            // Only stops audio intake; the session ends later in onResult or onError, which see
            // finishFlag and call stopVoiceListening.
            recognizer.stopListening();//通知下面的recognizer.startListening(recognizerListener)倒计时
        } else if (slideCancel) {
            PelvaraLog.error("语音助手", "finishVoiceListening-上滑取消-即将执行stopVoiceListening");
            stopWave();
            resetCountdown();
            stopVoiceListening();
        } else if (listenDuration <= 1000) {
            PelvaraLog.error("语音助手", "finishVoiceListening-按键时间短-即将执行stopVoiceListening");
            pressedTooShort = true;
            stopWave();
            resetCountdown();
            stopVoiceListening();
        }
    }

    /**
     * States: 1 idle, 2 and 4 pressed, 3 pressed over cancel, 5 recognizing. Any other value
     * leaves the button unchanged, and nothing happens while the operation view is not shown.
     */
    private void updateButtonState(int state) {
        if (operationView != null) {
            switch (state) {
                case 1:
                    PelvaraLog.error("语音助手", "等待监听");

                    operationView.updateVoiceInputBackground(R.drawable.voice);
                    operationView.updateVoiceInputState(1);
                    break;
                case 2:
                    operationView.updateVoiceInputBackground(R.drawable.voice_pressed);
                    break;
                case 3:
                    operationView.updateVoiceInputBackground(R.drawable.voice_pressed_cancel);
                    break;
                case 5:
                    PelvaraLog.error("语音助手", "识别中");
                    operationView.updateVoiceInputBackground(R.drawable.voice_recognize);
                    operationView.updateVoiceInputState(2);
                    break;
                case 4:
                    operationView.updateVoiceInputBackground(R.drawable.voice_pressed);
                    break;
            }
        }
    }


    /**
     * Uses the same state numbers as updateButtonState. States 4 and 6 show the supplied countdown
     * text in the recognize or cancel colour, and the others show fixed strings.
     */
    private void updateStatusText(int state, String str) {
        if (operationView != null) {
            switch (state) {
                case 1:
                    operationView.updateListeningStatusView(
                            context.getResources().getString(R.string.voice_gesture_press_talk),
                            context.getResources().getColor(R.color.voice_text_listening));
                    break;
                case 2:
                    operationView.updateListeningStatusView(
                            context.getResources().getString(R.string.voice_gesture_finish_cancel),
                            context.getResources().getColor(R.color.voice_text_listening));
                    break;
                case 3:
                    operationView.updateListeningStatusView(
                            context.getResources().getString(R.string.voice_gesture_cancel_recognize),
                            context.getResources().getColor(R.color.voice_text_listening_cancel));
                    break;
                case 4:

                    operationView.updateListeningStatusView(
                            str,
                            context.getResources().getColor(R.color.voice_text_recognize));
                    break;
                case 5:
                    operationView.updateListeningStatusView(
                            context.getResources().getString(R.string.voice_recognition),
                            context.getResources().getColor(R.color.voice_text_recognize));
                    break;
                case 6:
                    operationView.updateListeningStatusView(
                            str,
                            context.getResources().getColor(R.color.voice_text_listening_cancel));
                    break;
            }
        }
    }

    /*********************************************** 语音监听 ***********************************************/
    public void startVoiceListening() {

        PelvaraLog.error("语音助手", "startVoiceListening");
        // The recorder is re-initialised for each session before the queue is cleared and the pump
        // flag is reset.
        initRecorder();

        // start record
        audioQueue.clear();
        setWriteEnabled(true);
        recordingStopped = false;
        //启动录音
        try {
            // The manager itself receives the recorded bytes through OnReceiveBytes.
            IflyRecorder.getInstance().startRecoder(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // If the recorder cannot start, the session ends through the error path and skips both
            // recognizer setup and the pump thread.
            aborted = true;
            stopVoiceListeningByError();
            return;
        }
        configureRecognizer();
        // The recognizer starts before the pump thread, so written audio always has a listening
        // session to go to.
        recognizer.startListening(recognizerListener);
        //启动数据推流
        new Thread(audioPumpTask).start();
    }

    public void stopVoiceListening() {
        PelvaraLog.error("语音助手", "stopVoiceListening");
        // stop record
        recordingStopped = true;
        //停止recognizer识别
        if (recognizer != null) {
            // Cancelling discards any pending recognition; resultText keeps whatever arrived
            // before.
            recognizer.cancel();
        }
        try {
            //停止录音
            IflyRecorder.getInstance().stopRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismissAssistantView();
        updateButtonState(1);
        updateStatusText(1, null);

        // Only a normal finish sends the accumulated text, and the assistant's reply is handed to
        // the activity asynchronously. A cancelled or too-short press reports no message, with a
        // toast only for the short press.
        if (!slideCancel && !pressedTooShort) {
            if (context instanceof ChatMessageActivity) {
                sendVoiceText(resultText, new ICorrectString() {
                    @Override
                    public void onCorrected(String message) {
                        ((ChatMessageActivity) context).onResultMessageInfo(message);
                    }
                });
            }
        } else {

            if (slideCancel) {

            } else {
                //按键时间短
                Toast.makeText(context, R.string.voice_press_too_short, Toast.LENGTH_SHORT).show();
            }

            ((ChatMessageActivity) context).onResultWithoutMessage();
        }

    }

    /**
     * Mirrors stopVoiceListening, but also stops the wave and the countdown and never sends any
     * text.
     */
    private void stopVoiceListeningByError() {
        PelvaraLog.error("语音助手", "stopVoiceListeningByError");
        // stop record
        recordingStopped = true;
        //停止recognizer识别
        if (recognizer != null) {
            recognizer.cancel();
        }
        try {
            //停止录音
            IflyRecorder.getInstance().stopRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopWave();
        resetCountdown();
        updateButtonState(1);
        updateStatusText(1, null);
        dismissAssistantView();
        ((ChatMessageActivity) context).onResultWithoutMessage();

    }

    interface ICorrectString {
        void onCorrected(String str);
    }

    /**
     * Returns without a request when text or listener is null. Otherwise the text is wrapped as
     * the JSON content of a send-message model, with a fresh UUID used as both uuid and id, the
     * current millis as createdAt and the current user as source.
     */
    void sendVoiceText(String text, final ICorrectString listener) {
        if (listener == null || text == null)
            return;
        ChatContent content = new ChatContent();
        content.text = text;
        content.type = "0";
        final MqttMessageModel.SendMessageModel model = new MqttMessageModel.SendMessageModel();
        model.uuid = UUID.randomUUID().toString();
        model.id = model.uuid;
        model.createdAt = String.valueOf(System.currentTimeMillis());
        model.sourceId = Account.getInstance().getUserId();
        model.targetId = ContactDoc.getInstance().getWeimiUser().getSId();
        model.tenantId = String.valueOf(ContactDoc.getOrgIdHash());
        model.targetType = "7";
        model.contentType = "0";
        model.content = Convert.toJson(content);
        PelvaraRestClient.IHttpResult iHttpResult = new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String method, JSONObject responseObject, JSONArray responseArray, String responseString) {

                // The reply's content field is itself a JSON string whose own content field holds
                // the corrected text, e.g. {"content":"{\"content\":\"hi\"}"} yields hi. A parse
                // failure, an empty value or a null response object falls back to the original
                // text.
                if (responseObject != null) {
                    String result = null;
                    try {
                        String obj = JsonHelp.getString(responseObject, "content");
                        result = JsonHelp.getString(new JSONObject(obj), "content");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(result))
                        result = text;

                    listener.onCorrected(result);

                } else {
                    listener.onCorrected(text);
                }
            }
        };
        PelvaraRestClient.post(context, getAssistantUrl("ec"), null, JsonHelp.toJson(model), iHttpResult);
    }


    String getAssistantUrl(String method) {
        // Appends the method name directly to the host, so the host value is expected to end with
        // its own separator.
        return Account.getInstance().getIAHost() + method;
    }

    /*********************************************** RecognizerListener ***********************************************/
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onEndOfSpeech() {
            PelvaraLog.debug(logTag, "onEndOfSpeech");
        }

        @Override
        public void onError(SpeechError error) {

            PelvaraLog.error("语音助手", "SpeechError");

            // 10118 is handled like a final result: the session ends when finishFlag is set, and
            // otherwise listening restarts for continuous input. Any other error aborts the
            // session.
            if (error.getErrorCode() == 10118) {
                if (finishFlag) {
                    PelvaraLog.debug("语音助手", "onError:10118:" + error.getErrorDescription());
                    stopVoiceListening();
                } else {
                    configureRecognizer();
                    recognizer.startListening(recognizerListener);
                    setWriteEnabled(true);
                }
            } else {
                PelvaraLog.debug("语音助手", "onError:" + error.getErrorDescription());
                aborted = true;
                stopVoiceListeningByError();
            }
        }

        @Override
        public void onEvent(int event, int arg1, int arg2, Bundle bundle) {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = VoiceJsonParser.parseResult(results.getResultString());
            PelvaraLog.error("语音助手", "onResult 结果:" + text);
            // Partial results from each round are concatenated in arrival order.
            resultText += text;
            if (isLast) {
                if (finishFlag) {
                    PelvaraLog.debug("语音助手", "onResult-isLast-finishFlag-即将执行stopVoiceListening:");
                    stopVoiceListening();
                } else {
                    // Restarting with writes re-enabled lets dictation continue across rounds
                    // until the user releases or the countdown ends.
                    configureRecognizer();
                    recognizer.startListening(recognizerListener);
                    setWriteEnabled(true);
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            PelvaraLog.debug(logTag, "volume:" + volume);
        }

        @Override
        public void onBeginOfSpeech() {
            PelvaraLog.debug(logTag, "onBeginOfSpeech");
        }
    };

    /**
     * Synchronized because the pump thread reads the flag while session start and the recognizer
     * callbacks write it.
     */
    protected synchronized void setWriteEnabled(boolean enabled) {
        this.writeEnabled = enabled;
    }

    protected synchronized boolean isWriteEnabled() {
        return writeEnabled;
    }

    /**
     * 参数设置
     */
    public void configureRecognizer() {
        // Clear previous settings
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        // Specify silentwindow length
        recognizer.setParameter(SpeechConstant.VAD_BOS, "5000");
        // With -1 the recognizer takes its audio from the writeAudio calls made by the pump
        // thread.
        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        // A round ends after 500 ms of trailing silence; onResult then restarts listening unless
        // finishFlag is set.
        recognizer.setParameter(SpeechConstant.VAD_EOS, "500");

    }

    @Override
    public void OnReceiveBytes(byte[] bytes, int i) {
        // Only a positive count is queued. The first i bytes are copied into a fresh array, so the
        // queued chunk does not share the recorder's buffer.
        if (i > 0) {
            byte[] data = new byte[i];
            System.arraycopy(bytes, 0, data, 0, i);
            if (bytes.length == 0)
                return;
            audioQueue.add(data);
            // Just send capture BYTE data to queue.
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }
}
