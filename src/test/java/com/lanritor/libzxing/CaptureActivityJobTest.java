/*
 * Checks that the QR scan screen decodes a still picture it is handed by path. Each test writes a
 * bitmap to a temporary PNG, starts CaptureActivity with that path, and runs the main looper until
 * the status stops reading "decoding" or the screen finishes. A code made by QRCodeEncoder must
 * come back unchanged and open the text screen; a blank picture leaves the screen open with a "no
 * code" status.
 */
package com.lanritor.libzxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.activity.ZXingScanTextActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The QR scan screen reads a picture made by QRCodeEncoder and hands the text to the app's scan handler. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityJobTest {
    /**
     * Holds the PNG files; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File png(Bitmap bitmap) throws Exception {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Lossless PNG keeps the modules' edges exact for the decoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private CaptureActivity scan(File file) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra(CaptureActivity.EXTRA_IMAGE_PATH, file.getPath());
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.zxing_status);
        String decoding = activity.getString(R.string.zxing_decoding);
        // At most 200 rounds, each running the main looper, where the decode result is posted, and
        // then sleeping 20 ms; it stops early once the status changes or the screen finishes.
        for (int i = 0; i < 200 && !activity.isFinishing() && decoding.equals(status.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void plainTextCodeOpensTheTextScreen() throws Exception {
        // Mixed Chinese and ASCII text makes sure the encoding round trip keeps non-ASCII
        // characters.
        CaptureActivity activity = scan(png(QRCodeEncoder.syncEncodeQRCode("会议室 A-301 / room 301", 300)));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ZXingScanTextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("会议室 A-301 / room 301", next.getStringExtra("scan_text"));
    }

    @Test
    public void pictureWithoutCodeSaysSoAndStays() throws Exception {
        // A 200 by 200 all-white bitmap, with no code in it.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        CaptureActivity activity = scan(png(blank));
        // With no code found, the screen does not finish and starts nothing.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.zxing_no_code_found),
                ((TextView) activity.findViewById(R.id.zxing_status)).getText().toString());
    }
}
