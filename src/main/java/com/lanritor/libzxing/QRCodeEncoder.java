/*
 * Renders text as a square QR code bitmap with ZXing's QRCodeWriter. The overloads narrow down to
 * the four-argument syncEncodeQRCode, with black as the default foreground and white as the
 * default background. encodeQRCode runs the same work on a new thread and posts the bitmap, or the
 * failure, to the main thread. No state is kept between calls.
 */
package com.lanritor.libzxing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes with ZXing.
 */
public final class QRCodeEncoder {

    public interface EncodeQRCodeListener {
        void onEncodeSuccess(Bitmap bitmap);

        void onEncodeFailure();
    }

    private QRCodeEncoder() {
    }

    /**
     * Draws the code of content, size x size pixels, in foregroundColor on white, off the main thread;
     * the listener is called on the main thread.
     */
    public static void encodeQRCode(final String content, final int size, final int foregroundColor,
                                    final EncodeQRCodeListener listener) {
        // Bound to the main looper, so the listener runs on the main thread even when this is
        // called from another thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = syncEncodeQRCode(content, size, foregroundColor);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked on the main thread after encoding, so a null
                        // listener still pays for the encode and the bitmap is simply dropped.
                        if (listener == null) {
                            return;
                        }
                        if (bitmap != null) {
                            listener.onEncodeSuccess(bitmap);
                        } else {
                            listener.onEncodeFailure();
                        }
                    }
                });
            }
        }, "QRCodeEncoder").start();
    }

    public static Bitmap syncEncodeQRCode(String content, int size) {
        return syncEncodeQRCode(content, size, Color.BLACK);
    }

    /**
     * @return the code, or null when content is empty or too long for a QR code
     */
    public static Bitmap syncEncodeQRCode(String content, int size, int foregroundColor) {
        return syncEncodeQRCode(content, size, foregroundColor, Color.WHITE);
    }

    public static Bitmap syncEncodeQRCode(String content, int size, int foregroundColor, int backgroundColor) {
        // Null or empty content, or a size of zero or less, returns null before ZXing is called.
        if (TextUtils.isEmpty(content) || size <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H is the highest error correction: the code survives the most damage but holds the
        // least data, so long text runs out of room sooner.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // No quiet-zone border of modules is requested; the only padding is whatever pixels are
        // left over when the modules are scaled to size.
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // The sizes are read from the matrix instead of taken from size, because the writer
            // can return a larger matrix when size is smaller than the code's module count.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major, as setPixels expects: pixel (x, y) lands at index y * width + x.
                    pixels[y * width + x] = matrix.get(x, y) ? foregroundColor : backgroundColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
