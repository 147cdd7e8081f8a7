// Stand-in for iFlytek's com.iflytek.util.IflyRecorder (the SDK's microphone recorder). Records for real with
// android.media.AudioRecord and hands each block of PCM to the listener from a recording thread.
package com.iflytek.util;

import android.media.AudioRecord;

public class IflyRecorder {

    private static IflyRecorder sInstance;

    private AudioRecord audioRecord;
    private int bufferSize;
    private volatile boolean recording;
    private Thread thread;

    private IflyRecorder() {
    }

    public static synchronized IflyRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new IflyRecorder();
        }
        return sInstance;
    }

    /**
     * @param sampleRate    e.g. 16000
     * @param channelConfig an AudioFormat channel configuration (2 = mono)
     * @param audioFormat   an AudioFormat encoding (2 = 16-bit PCM)
     * @param audioSource   a MediaRecorder.AudioSource (1 = microphone, 6 = voice recognition)
     */
    public synchronized void initRecoder(int sampleRate, int channelConfig, int audioFormat, int audioSource) {
        stopRecorder();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        int min = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        bufferSize = Math.max(min > 0 ? min : 0, sampleRate / 10 * 2);
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize * 2);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new IllegalStateException("microphone not available");
        }
    }

    public synchronized void startRecoder(final IflyRecorderListener listener) {
        if (audioRecord == null) {
            throw new IllegalStateException("initRecoder first");
        }
        if (recording) {
            return;
        }
        recording = true;
        final AudioRecord record = audioRecord;
        record.startRecording();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                while (recording) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0 && listener != null) {
                        listener.OnReceiveBytes(buffer, read);
                    } else if (read < 0) {
                        break;
                    }
                }
            }
        }, "ifly-recorder");
        thread.start();
    }

    public synchronized void stopRecorder() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            audioRecord.stop();
        } catch (IllegalStateException ignored) {
        }
        thread = null;
    }

    public synchronized boolean isRecording() {
        return recording;
    }
}
