// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechRecognizer (cloud speech recognition; needs the vendor's
// native library and servers, which can't be had here). It takes parameters and audio like the real one but
// recognises nothing: each session ends, on the main thread, with SpeechError 11401 "识别失败" reported to the
// session's listener, so callers take their recognition-failed path.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    /** The error every session ends with: no recognition is available. */
    public static final int ERROR_NOT_RECOGNIZED = 11401;

    private static SpeechRecognizer sRecognizer;

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;
    private boolean listening;
    private long audioBytes;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (sRecognizer == null) {
            sRecognizer = new SpeechRecognizer();
        }
        if (initListener != null) {
            initListener.onInit(0);
        }
        return sRecognizer;
    }

    public static synchronized SpeechRecognizer getRecognizer() {
        return sRecognizer;
    }

    /** A null value removes the parameter; "params" with null clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** Starts a session; it ends with the not-recognised error. Returns 0 (started). */
    public synchronized int startListening(final RecognizerListener recognizerListener) {
        listener = recognizerListener;
        listening = true;
        audioBytes = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishSession();
            }
        });
        return 0;
    }

    /** Audio handed in while a session runs is counted and dropped. */
    public synchronized int writeAudio(byte[] buffer, int offset, int length) {
        if (listening && buffer != null && length > 0) {
            audioBytes += length;
        }
        return 0;
    }

    public synchronized void stopListening() {
        if (listening) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finishSession();
                }
            });
        }
    }

    public synchronized void cancel() {
        listening = false;
        listener = null;
    }

    public synchronized boolean isListening() {
        return listening;
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            if (sRecognizer == this) {
                sRecognizer = null;
            }
        }
        return true;
    }

    private void finishSession() {
        RecognizerListener target;
        synchronized (this) {
            if (!listening) {
                return;
            }
            listening = false;
            target = listener;
            listener = null;
        }
        if (target != null) {
            target.onError(new SpeechError(ERROR_NOT_RECOGNIZED, "识别失败：语音识别服务不可用"));
        }
    }
}
