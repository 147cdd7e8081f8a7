// Stand-in for iFlytek's com.iflytek.util.IflyRecorderListener: receives each block of recorded PCM audio.
package com.iflytek.util;

public interface IflyRecorderListener {
    void OnReceiveBytes(byte[] audioData, int length);
}
