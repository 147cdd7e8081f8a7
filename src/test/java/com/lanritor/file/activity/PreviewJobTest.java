/*
 * Opens the preview screen directly with a delete-mode intent over two real PNG files, pages
 * between them, deletes one through its confirm dialog and checks what comes back. The test object
 * registers on the default EventBus for the test, collects the path of each PreviewEvent and
 * unregisters in tearDown. The result must carry the OK flag, the one item left and exactly one
 * event whose path is the album key.
 */
package com.lanritor.file.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lanritor.file.R;
import com.lanritor.file.adapter.PreviewAdapter;
import com.lanritor.file.event.PreviewEvent;
import com.pelvara.app.oa.SignedInSession;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview: nothing in the app starts PreviewActivity, so it is opened with the extras the album's scan builds
 * (mode 1, the picked images as PreviewItems, position, the album key) over two pictures on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobTest {
    private SignedInSession session;
    /**
     * Paths from the PreviewEvents received while registered, in order of arrival.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        session.stop();
    }

    /**
     * Public and named onEvent, because this EventBus library finds handlers by that method name
     * and parameter type.
     */
    public void onEvent(PreviewEvent event) {
        events.add(event.path);
    }

    @Test
    public void pagesTwoPicturesDeletesOneAndHandsBackTheRest() throws Exception {
        ArrayList<PreviewAdapter.PreviewItem> items = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
            file.getParentFile().mkdirs();
            // Each file is a real 64 by 48 PNG, so the pager has decodable pictures.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
            PreviewAdapter.PreviewItem item = new PreviewAdapter.PreviewItem();
            item.originPath = file.getAbsolutePath();
            items.add(item);
        }
        // Registered before launch, so events sent while the screen runs are caught.
        EventBus.getDefault().register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra("mode", PreviewActivity.MODE_DEL);
        intent.putExtra("items", items);
        intent.putExtra("position", 5); // past the end: the pager stays on the first page
        intent.putExtra(PreviewActivity.INTENT_KEY, "album-1");
        PreviewActivity preview = (PreviewActivity) SignedInSession.launch(intent);

        ViewPager pager = (ViewPager) preview.findViewById(R.id.vPager);
        TextView index = (TextView) preview.findViewById(R.id.index);
        assertEquals(0, pager.getCurrentItem());
        // The index label reads the current page over the total.
        assertEquals("1/2", index.getText().toString());
        pager.setCurrentItem(1);
        assertEquals("2/2", index.getText().toString());

        preview.findViewById(R.id.nav_button_left).performClick(); // delete the second, confirmed
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work waiting on the main looper, so the label reflects the deletion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1/1", index.getText().toString());

        // Back must finish the screen with RESULT_OK, the FLAG_OK flag and the remaining item
        // a.png. The single event's path equals the key passed in, album-1.
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(PreviewActivity.FLAG_OK, result.getIntExtra("flag", -1));
        ArrayList<PreviewAdapter.PreviewItem> left = result.getParcelableArrayListExtra("items");
        assertEquals(1, left.size());
        assertEquals(items.get(0).originPath, left.get(0).originPath);
        assertEquals("[album-1]", events.toString());
    }
}
