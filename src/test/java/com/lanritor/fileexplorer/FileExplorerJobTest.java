package com.lanritor.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.lanritor.file.MediaStoreOfTheDevice;
import com.lanritor.file.R;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The local file picker (FileExplorer.launch, as the network disk's upload starts it): categories, then "all
 * files" over the device's storage, a folder opened, two files picked and handed back; an empty file is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        // A new session resets the crash list and the app's tap guard, and stores the signed-in
        // account before the test runs.
        session = new SignedInSession();
        MediaStoreOfTheDevice.install();
    }

    @After
    public void tearDown() {
        // Waits for background tasks and HTTP calls to end before the server stops, so none posts
        // to the looper during Robolectric's reset.
        session.stop();
    }

    /**
     * ListView makes child rows only while being laid out, so the list gets an exact 1080 by 3000
     * size and a layout before any row or text is read.
     */
    private static ListView layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    /**
     * The first child row that has a visible text equal to the whole name; the test fails and
     * lists the shown texts when none has one.
     */
    private static View row(ListView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (SignedInSession.texts(child).contains(name)) return child;
        }
        throw new AssertionError(name + " not in " + SignedInSession.texts(list));
    }

    @Test
    public void browsesStoragePicksTwoFilesAndRefusesAnEmptyOne() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        assertTrue(docs.mkdirs());
        File plan = new File(docs, "plan.txt");
        File report = new File(docs, "report.pdf");
        File photo = new File(docs, "photo.jpg");
        Files.write(plan.toPath(), "plan".getBytes());
        Files.write(report.toPath(), "%PDF-1.4".getBytes());
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A zero-byte file, put in no media store entry, so only the all-files view shows it.
        assertTrue(new File(docs, "empty.txt").createNewFile());
        MediaStoreOfTheDevice.add(plan.getAbsolutePath(), "text/plain", "file", 0);
        MediaStoreOfTheDevice.add(report.getAbsolutePath(), "application/pdf", "file", 0);
        MediaStoreOfTheDevice.add(photo.getAbsolutePath(), "image/jpeg", "images", 0);
        MediaStoreOfTheDevice.add(photo.getAbsolutePath(), "image/jpeg", "file", 0);
        // the device: a storage volume, storage and all-files access granted by the user
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);

        // A bare Activity stands in as the caller; launch records a start-for-result on it, which
        // the test takes and builds with SignedInSession.launch.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FileExplorer.launch(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        final FileExplorerActivity explorer = (FileExplorerActivity) SignedInSession.launch(started.intent);
        // the categories count what the media store holds; documents list their files
        final android.widget.TextView docCount = (android.widget.TextView) explorer.findViewById(R.id.file_world_number);
        // The counts fill in later, so the main looper is run until the documents count reads 2;
        // on failure the message shows the text it had.
        assertTrue(docCount.getText().toString(), SignedInSession.await(() -> "2".equals(docCount.getText().toString())));
        assertEquals("1", ((android.widget.TextView) explorer.findViewById(R.id.file_image_number)).getText().toString());
        assertEquals("0", ((android.widget.TextView) explorer.findViewById(R.id.file_install_number)).getText().toString());
        explorer.findViewById(R.id.file_word_layout).performClick();
        final ListView category = (ListView) explorer.findViewById(R.id.list_view);
        // Loading is asynchronous: the wait ends once the adapter holds plan.txt and report.pdf.
        assertTrue(SignedInSession.await(() -> category.getAdapter().getCount() == 2));
        List<String> shown = SignedInSession.texts(layout(category));
        assertTrue(shown.toString(), shown.contains("plan.txt") && shown.contains("report.pdf"));
        explorer.showCategory();

        explorer.findViewById(R.id.file_all_layout).performClick();
        final ListView list = (ListView) explorer.findViewById(R.id.list_view);
        // Each check lays the list out again, since rows only appear as children after a layout.
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(layout(list)).contains("docs")));
        row(list, "docs").performClick();
        // Four entries: plan.txt, report.pdf, photo.jpg and empty.txt.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 4));

        row(list, "empty.txt").performClick();
        // The wait's result is not checked; the next assertion fails if no toast showed.
        SignedInSession.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(explorer.getString(R.string.file_length_error_empty), ShadowToast.getTextOfLatestToast());
        row(list, "plan.txt").performClick();
        row(list, "report.pdf").performClick();
        // The button reads the formatted count 2, so the refused empty file was not selected.
        assertEquals(explorer.getString(R.string.file_choose_submit, 2),
                ((android.widget.TextView) explorer.findViewById(R.id.submit_btn)).getText().toString());

        explorer.findViewById(R.id.submit_btn).performClick();
        assertTrue(explorer.isFinishing());
        // The test expects result code 1002 and, in the result intent, the picked files in the
        // order they were tapped.
        assertEquals(1002, shadowOf(explorer).getResultCode());
        List<String> names = new ArrayList<>();
        for (CommonFileModel model : FileExplorer.getSelectedFiles(shadowOf(explorer).getResultIntent())) {
            names.add(new File(model.getPath()).getName());
        }
        assertEquals("[plan.txt, report.pdf]", names.toString());
    }
}
