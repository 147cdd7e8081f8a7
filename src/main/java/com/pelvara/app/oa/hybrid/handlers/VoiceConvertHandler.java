/*
 * Lets page JS start, stop or cancel a speech-to-text session, chosen by msgId. A non-null
 * voiceUtil marks a session in progress. startRecord creates it along with a 60-second timer that
 * stops it by itself, stopRecord returns the recognized text or the speech error through the
 * callback, and cancelRecord drops the session. Stop or cancel without a running session gets an
 * error response, and so does a second start.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;

import com.pelvara.app.oa.core.util.VoiceConvertWordUtil;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.iflytek.cloud.SpeechError;
import com.lanritor.hybrid.JsHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@JsHandler
public class VoiceConvertHandler extends BaseHandler<JSONObject> {

    private VoiceConvertWordUtil voiceUtil;

    /**
     * Timer of the current session. The timer task compares it by identity.
     */
    private Timer autoStopTimer;

    public VoiceConvertHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject params, final JSCallback callback, String msgId) {
        // Any other msgId is ignored and gets no response.
        switch (msgId) {
            case "startIntelligence":
                startRecord(callback);
                break;
            case "stopIntelligence":
                stopRecord(callback);
                break;
            case "cancelIntelligence":
                cancelRecord(callback);
                break;
        }
    }

    private void startRecord(final JSCallback callback) {
        if (voiceUtil != null) {
            callback.respond(NativeResponse.error("already started !"));
            return;
        }
        // Without the permission, the request is raised and this call fails. JS has to call start
        // again once the permission is granted.
        if (!Utils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
            // request record audio permission
            mFragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RC_PERMISSION_RECORD);
            callback.respond(NativeResponse.error("no audio record permission"));
            return;
        }
        voiceUtil = new VoiceConvertWordUtil(mActivity);
        voiceUtil.restartRecording();

        // 自动停止计时器
        final Timer timer = new Timer();
        autoStopTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread after 60000 ms. The identity check keeps a timer
                // from an earlier session from stopping a newer one.
                if (voiceUtil != null && autoStopTimer == timer) {
                    stopRecord(callback);
                }
            }
        }, 60000L);
    }

    private void stopRecord(final JSCallback callback) {
        if (voiceUtil == null) {
            callback.respond(NativeResponse.error("already stopped !"));
            return;
        }
        // Cancelling keeps the timer from firing a second stop after a manual one.
        autoStopTimer.cancel();
        voiceUtil.finishRecording(new VoiceConvertWordUtil.IFinalString() {
            @Override
            public void onFinalString(String text) {
                JSONObject data = new JSONObject();
                // The success payload has the form {"text": recognized text}.
                JsonHelp.putObject(data, "text", text);
                callback.respond(NativeResponse.successWithData(data));
            }

            public void callDismissDialog() {
            }

            @Override
            public void onError(SpeechError error) {
                callback.respond(NativeResponse.error(error.getMessage()));
            }
        });
        // Cleared right after finishRecording() is called, before any result arrives, so a second stop reports
        // "already stopped !".
        voiceUtil = null;
    }

    private void cancelRecord(final JSCallback callback) {
        if (voiceUtil == null) {
            callback.respond(NativeResponse.error("not started !"));
            return;
        }
        autoStopTimer.cancel();
        // Unlike stop, a successful cancel sends no response to the callback.
        voiceUtil.stopVoice();
        voiceUtil = null;
    }
}
