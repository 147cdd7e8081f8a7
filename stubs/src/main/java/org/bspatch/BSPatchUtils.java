// Stand-in for org.bspatch.BSPatchUtils, a JNI wrapper around Colin Percival's native bspatch (no Java build of it
// is served). Does the same work in Java: applies a BSDIFF40 patch (header, then bzip2-compressed control, diff and
// extra blocks; bzip2 from Apache Commons Compress) to the old file and writes the new one.
package org.bspatch;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public final class BSPatchUtils {

    private static final String MAGIC = "BSDIFF40";
    private static final int HEADER_SIZE = 32;

    private BSPatchUtils() {
    }

    /**
     * Writes newPath = oldPath patched with patchPath. Returns 0; a missing or corrupt file throws,
     * and no new file is left behind then.
     */
    public static int patch(String oldPath, String newPath, String patchPath) throws IOException {
        byte[] patch = readFile(new File(patchPath));
        if (patch.length < HEADER_SIZE || !MAGIC.equals(new String(patch, 0, 8, StandardCharsets.US_ASCII))) {
            throw new IOException("not a BSDIFF40 patch: " + patchPath);
        }
        long ctrlLen = offtin(patch, 8);
        long diffLen = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || newSize > Integer.MAX_VALUE
                || HEADER_SIZE + ctrlLen + diffLen > patch.length) {
            throw new IOException("corrupt patch header: " + patchPath);
        }
        byte[] old = readFile(new File(oldPath));
        byte[] out = new byte[(int) newSize];

        InputStream ctrl = bzip2(patch, HEADER_SIZE, (int) ctrlLen);
        InputStream diff = bzip2(patch, HEADER_SIZE + (int) ctrlLen, (int) diffLen);
        int extraStart = HEADER_SIZE + (int) ctrlLen + (int) diffLen;
        InputStream extra = bzip2(patch, extraStart, patch.length - extraStart);
        try {
            int newPos = 0;
            long oldPos = 0;
            byte[] ctrlBuf = new byte[24];
            while (newPos < newSize) {
                readFully(ctrl, ctrlBuf, 0, 24);
                long add = offtin(ctrlBuf, 0);
                long copy = offtin(ctrlBuf, 8);
                long seek = offtin(ctrlBuf, 16);
                if (add < 0 || newPos + add > newSize) {
                    throw new IOException("corrupt patch: diff block past the end");
                }
                readFully(diff, out, newPos, (int) add);
                for (int i = 0; i < add; i++) {
                    long o = oldPos + i;
                    if (o >= 0 && o < old.length) {
                        out[newPos + i] += old[(int) o];
                    }
                }
                newPos += (int) add;
                oldPos += add;
                if (copy < 0 || newPos + copy > newSize) {
                    throw new IOException("corrupt patch: extra block past the end");
                }
                readFully(extra, out, newPos, (int) copy);
                newPos += (int) copy;
                oldPos += seek;
            }
        } finally {
            ctrl.close();
            diff.close();
            extra.close();
        }

        File newFile = new File(newPath);
        File parent = newFile.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        OutputStream os = new FileOutputStream(newFile);
        try {
            os.write(out);
        } finally {
            os.close();
        }
        return 0;
    }

    /** bspatch's signed 64-bit integer: little-endian magnitude, sign in the top bit. */
    private static long offtin(byte[] buf, int off) {
        long y = buf[off + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (buf[off + i] & 0xFF);
        }
        return (buf[off + 7] & 0x80) != 0 ? -y : y;
    }

    private static InputStream bzip2(byte[] data, int off, int len) throws IOException {
        return new BZip2CompressorInputStream(new ByteArrayInputStream(data, off, len));
    }

    private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(buf, off, len);
            if (n < 0) {
                throw new EOFException("corrupt patch: block ends early");
            }
            off += n;
            len -= n;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            if (raf.length() > Integer.MAX_VALUE) {
                throw new IOException("file too large: " + file);
            }
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            return data;
        } finally {
            raf.close();
        }
    }
}
