// Stand-in for iFlytek's com.iflytek.inputmethod.asr.vad.VadEngine (native voice-activity detection). Keeps the
// one value the detector has here: the count of audio bytes checked since the last reset.
package com.iflytek.inputmethod.asr.vad;

public class VadEngine {

    private static VadEngine sInstance;
    private long checkedBytes;

    private VadEngine() {
    }

    public static synchronized VadEngine getInstance() {
        if (sInstance == null) {
            sInstance = new VadEngine();
        }
        return sInstance;
    }

    public synchronized void reset() {
        checkedBytes = 0;
    }

    public synchronized long getCheckedBytes() {
        return checkedBytes;
    }
}
