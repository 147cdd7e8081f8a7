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

/**
 * Speech-to-text bridge. msgId picks start, stop or cancel; any other id gets no reply.
 */
@JsHandler
public class VoiceConvertHandler extends BaseHandler<JSONObject> {

    private VoiceConvertWordUtil voiceUtil;

    public VoiceConvertHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject params, final JSCallback callback, String msgId) {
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
        // A non-null voiceUtil marks a running session; only one may run at a time.
        if (voiceUtil != null) {
            callback.a(NativeResponse.a("already started !"));
            return;
        }
        if (!Utils.b(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // request record audio permission
            mFragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RC_PERMISSION_RECORD);
            callback.a(NativeResponse.a("no audio record permission"));
            return;
        }
        voiceUtil = new VoiceConvertWordUtil(mActivity);
        voiceUtil.a();

        // 自动停止计时器
        Timer timer = new Timer();
        // Auto-stops after 60 s (60000 ms) on the Timer thread if still running; the result goes
        // to the start call's callback.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (voiceUtil != null) {
                    stopRecord(callback);
                }
            }
        }, 60000L);
    }

    private void stopRecord(final JSCallback callback) {
        if (voiceUtil == null) {
            callback.a(NativeResponse.a("already stopped !"));
            return;
        }
        voiceUtil.b(new VoiceConvertWordUtil.IFinalString() {
            @Override
            public void onFinalString(String text) {
                JSONObject data = new JSONObject();
                JsonHelp.a(data, "text", text);
                callback.a(NativeResponse.a(data));
            }

            public void callDismissDialog() {
            }

            @Override
            public void onError(SpeechError error) {
                callback.a(NativeResponse.a(error.getMessage()));
            }
        });
        // Cleared right after b() is called, before any result arrives, so a second stop reports
        // "already stopped !".
        voiceUtil = null;
    }

    private void cancelRecord(final JSCallback callback) {
        if (voiceUtil == null) {
            callback.a(NativeResponse.a("not started !"));
            return;
        }
        // A successful cancel sends no reply.
        voiceUtil.c();
        voiceUtil = null;
    }
}
