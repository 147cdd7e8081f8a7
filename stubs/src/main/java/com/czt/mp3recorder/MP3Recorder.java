// Stand-in for com.czt.mp3recorder.MP3Recorder (the MP3 recorder library, not served by any registry; the real one
// reads the microphone through AudioRecord and encodes with LAME). Under the JVM there is no microphone: this
// recorder hears silence, so it writes a valid MP3 of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) as
// long as the recording lasts, and reports a volume of 0.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {
    /** The largest value {@link #getVolume()} returns. */
    private static final int MAX_VOLUME = 2000;
    /** One MPEG-1 Layer III frame at 128 kbit/s, 44.1 kHz: 144 * 128000 / 44100 = 417 bytes, 1152 samples. */
    private static final int FRAME_BYTES = 417;
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

    private final File mRecordFile;
    private OutputStream mOut;
    private long mStartedAt;
    private volatile boolean mIsRecording;

    public MP3Recorder(File recordFile) {
        mRecordFile = recordFile;
    }

    /** Opens the file and starts recording. */
    public void start() throws IOException {
        if (mIsRecording) {
            return;
        }
        File parent = mRecordFile.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        mOut = new FileOutputStream(mRecordFile);
        mStartedAt = System.currentTimeMillis();
        mIsRecording = true;
    }

    /** Stops recording: writes the frames the elapsed time took and closes the file. */
    public void stop() {
        if (!mIsRecording) {
            return;
        }
        mIsRecording = false;
        long elapsed = System.currentTimeMillis() - mStartedAt;
        int frames = Math.max(1, (int) Math.ceil(elapsed / FRAME_MILLIS));
        byte[] frame = new byte[FRAME_BYTES];
        // header: sync, MPEG-1, Layer III, no CRC; 128 kbit/s, 44.1 kHz, no padding; mono. All-zero side info
        // and main data decode as silence.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try {
            for (int i = 0; i < frames; i++) {
                mOut.write(frame);
            }
        } catch (IOException ignored) {
            // the file stays as far as it was written
        } finally {
            try {
                mOut.close();
            } catch (IOException ignored) {
            }
            mOut = null;
        }
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /** The volume heard now, 0 .. {@link #getMaxVolume()}; silence is 0. */
    public int getVolume() {
        return 0;
    }

    public int getMaxVolume() {
        return MAX_VOLUME;
    }
}
