/*
 * Turns pictures into the text of a QR code or one of eleven other barcode formats, using ZXing. A
 * file path is first decoded into a bitmap no larger than 1024 pixels a side. The bitmap's ARGB
 * pixels then go into a luminance source, and up to three binarize-and-read attempts run until one
 * gives a result. decodeQRCode runs that work on a new thread and posts the outcome to the main
 * thread; the other entry points block the caller. The only shared state is the HINTS map, which
 * is filled once when the class loads.
 */
package com.lanritor.libzxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads QR codes (and the common bar codes) from pictures with ZXing.
 */
public final class QRCodeDecoder {

    public interface DecodeQRCodeListener {
        void onDecodeSuccess(String result);

        void onDecodeFailure();
    }

    /** Pictures are scaled down to at most this many pixels a side before decoding. */
    private static final int MAX_SIDE = 1024;

    /**
     * Shared by every decode call and written only in the static block below, so decodes on
     * several threads all read the same settings.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        // TRY_HARDER trades speed for a more thorough search, and CHARACTER_SET tells the reader
        // how to turn byte-mode data into text.
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // Limits the reader to these twelve formats, so no other symbology is looked for.
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.AZTEC, BarcodeFormat.PDF_417, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR));
    }

    private QRCodeDecoder() {
    }

    /**
     * Decodes bitmap off the main thread; the listener is called on the main thread.
     */
    public static void decodeQRCode(final Bitmap bitmap, final DecodeQRCodeListener listener) {
        // Created on the calling thread but bound to the main looper, so the callbacks land on the
        // main thread whichever thread calls this.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, and nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = syncDecodeQRCode(bitmap);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked only after decoding, so a null listener still
                        // costs a full decode. A bitmap recycled before the thread reads it ends
                        // in onDecodeFailure.
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onDecodeSuccess(result);
                        } else {
                            listener.onDecodeFailure();
                        }
                    }
                });
            }
        }, "QRCodeDecoder").start();
    }

    /**
     * @return the text of the code in the picture file, or null when there is none or the file can't be read
     */
    public static String syncDecodeQRCode(String picturePath) {
        Bitmap bitmap = getDecodeAbleBitmap(picturePath);
        if (bitmap == null) {
            return null;
        }
        try {
            return syncDecodeQRCode(bitmap);
        } finally {
            // This method created the bitmap, so it recycles it here. Doing so in finally frees
            // the pixels even when decoding throws.
            bitmap.recycle();
        }
    }

    /**
     * @return the text of the code in bitmap, or null when there is none
     */
    public static String syncDecodeQRCode(Bitmap bitmap) {
        // A recycled bitmap has no pixels to read, so it counts as no code instead of throwing.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Row-major ARGB copy with stride width; a 1000x750 picture needs 750,000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // Local thresholding runs first. If it fails, the same source is retried with one global
        // threshold over the whole picture.
        Result result = decode(new BinaryBitmap(new HybridBinarizer(source)));
        if (result == null) {
            result = decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
        }
        // As a last try, the picture is turned a quarter turn counter-clockwise, but only when the
        // source reports that it can rotate.
        if (result == null && source.isRotateSupported()) {
            result = decode(new BinaryBitmap(new HybridBinarizer(source.rotateCounterClockwise())));
        }
        return result == null ? null : result.getText();
    }

    private static Result decode(BinaryBitmap binaryBitmap) {
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // Each attempt uses a new reader, which is reset in finally. NotFoundException and
            // every other exception both become null, and that null is what tells syncDecodeQRCode
            // to try the next binarizer.
            return reader.decode(binaryBitmap, HINTS);
        } catch (NotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * The picture at picturePath, scaled down so that neither side exceeds {@value #MAX_SIDE} pixels.
     */
    public static Bitmap getDecodeAbleBitmap(String picturePath) {
        if (picturePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the header into outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        decodeFile(picturePath, options);
        int sampleSize = 1;
        int side = Math.max(options.outWidth, options.outHeight);
        // Doubles until the larger side fits. For a 4000x3000 picture the side goes 4000, then
        // 2000, then 1000, which is at most 1024, so sampleSize is 4 and the bitmap is roughly
        // 1000x750. If the file can't be read, the sizes are not above zero, so the loop never
        // runs and the second decode returns null.
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return decodeFile(picturePath, options);
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        // try-with-resources closes the stream on every path, and a missing or unreadable file
        // gives null instead of an exception.
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
