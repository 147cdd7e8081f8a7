/*
 * Gets a picture, shows it and hands it to QRCodeDecoder, whose listener reports either the text
 * or a failure. The picture comes from the intent's path on first creation, or from the gallery
 * through onActivityResult, which reads file URIs by path and other URIs through the content
 * resolver. Success goes to onScanSuccess and closes the screen; a failure only updates the status
 * line and shows a toast, so the user can pick another picture.
 */
package com.lanritor.libzxing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;

import java.io.InputStream;

/**
 * The QR code scan screen. This build has no camera preview: the code is read from a picture, either the
 * file named by {@link #EXTRA_IMAGE_PATH} in the intent or one the user picks from the gallery.
 * <p>
 * Started for a result, it answers {@link Activity#RESULT_OK} with the text in {@link #SCAN_RESULT_DATA};
 * otherwise it hands the text to the handler set in {@link ZxingConfig#setScanUtils}. Either way it then
 * closes.
 */
public class CaptureActivity extends Activity {

    /** Extra of the result intent that holds the decoded text. */
    public static final String SCAN_RESULT_DATA = "scan_result_data";

    /** Extra naming the picture file to read the code from. */
    public static final String EXTRA_IMAGE_PATH = "image_path";

    /**
     * Request code of the gallery pick, checked in onActivityResult so that other results are
     * ignored.
     */
    private static final int RC_PICK_IMAGE = 0x3a1;

    private ImageView previewView;
    private TextView statusView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Started without a result, the decoded text goes to the handler from
     * ZxingConfig.getScanUtils.
     */
    public static void runActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    public static void runActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
    }

    public static void runActivity(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CaptureActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture);
        previewView = (ImageView) findViewById(R.id.zxing_preview);
        statusView = (TextView) findViewById(R.id.zxing_status);
        findViewById(R.id.zxing_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back ends the scan with RESULT_CANCELED and no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.zxing_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        // Only on first creation: after the screen is recreated the path is not decoded again, and
        // the pick hint is shown instead.
        if (savedInstanceState == null && !TextUtils.isEmpty(path)) {
            decodeFile(path);
        } else {
            statusView.setText(R.string.zxing_hint_pick_image);
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, RC_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.zxing_no_gallery, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a URI, leaves the screen waiting.
        if (requestCode != RC_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // File URIs go through the path decoder; content and other URIs are opened as streams.
        if ("file".equals(uri.getScheme())) {
            decodeFile(uri.getPath());
        } else {
            decodeBitmap(readBitmap(uri));
        }
    }

    private Bitmap readBitmap(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size and uses up the stream, so a fresh stream is
            // opened for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Sampled down to the longer screen side: on a 1080 by 2340 screen a 4000 by 3000
            // picture uses 2, giving 2000 by 1500. A zero maxSide skips the loop and keeps a
            // sample size of 1.
            int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
            int sampleSize = 1;
            while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
                sampleSize *= 2;
            }
            // New options, so inJustDecodeBounds is false again for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            // Closes whichever stream was opened last, also when reading failed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void decodeFile(String path) {
        decodeBitmap(QRCodeDecoder.getDecodeAbleBitmap(path));
    }

    private void decodeBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            onDecodeFailed(R.string.zxing_image_unreadable);
            return;
        }
        // The picture is shown before decoding so the user sees what is being read.
        previewView.setImageBitmap(bitmap);
        statusView.setText(R.string.zxing_decoding);
        QRCodeDecoder.decodeQRCode(bitmap, new QRCodeDecoder.DecodeQRCodeListener() {
            @Override
            public void onDecodeSuccess(String result) {
                onScanSuccess(result);
            }

            @Override
            public void onDecodeFailure() {
                onDecodeFailed(R.string.zxing_no_code_found);
            }
        });
    }

    private void onDecodeFailed(int message) {
        // No message is shown once the screen is closing.
        if (isFinishing()) {
            return;
        }
        statusView.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the decoded text on: to the caller that waits for a result, else to the app's scan handler.
     */
    protected void onScanSuccess(String result) {
        if (isFinishing()) {
            return;
        }
        statusView.setText(result);
        // getCallingActivity is non-null only when the screen was started for a result; the text
        // then goes back in SCAN_RESULT_DATA.
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra(SCAN_RESULT_DATA, result);
            setResult(RESULT_OK, data);
        } else {
            OnZxingResultListener listener = ZxingConfig.getScanUtils();
            // Without a handler the text is dropped and the screen closes anyway.
            if (listener != null) {
                listener.onScanQRCodeSuccess(this, result);
            }
        }
        finish();
    }
}
