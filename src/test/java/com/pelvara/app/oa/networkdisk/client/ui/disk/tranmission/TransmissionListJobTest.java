/*
 * Checks the transmission list's download tab for the disk key. Two finished tasks are saved to
 * the local file database, but a file is written for only one of them. The download service is
 * created by hand and registered with the shadow application, so the fragment's bind call gets its
 * binder. After tab 1 opens, the test waits for both rows and lays the list out. It then checks
 * that only the row with the absent file shows the missing label, that finished rows hide the
 * pause button, and that the empty view stays hidden.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.download.DownloadNotificationService;
import com.pelvara.app.oa.file.download.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The transmission list's download tab, as the disk opens it after a download (NetDiskFileUtils: key_netdisk, tab 1). */
@RunWith(RobolectricTestRunner.class)
public class TransmissionListJobTest {
    /**
     * Created before each test and stopped after it, so recorded state does not carry over.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** A finished download as DownloadTask.finish stores it. */
    private static DownloadTask finished(File dir, String id, String name, long size) {
        // Each task carries key_netdisk, the same key passed to the activity's intent, and a
        // target folder in the temp directory; saveFromTask records it without writing any file.
        DownloadTask task = DownloadTask.newInstance();
        task.setTaskId(id);
        task.setName(name);
        task.setUrl("http://files/" + id);
        task.setTargetDir(dir.getAbsolutePath());
        task.setKey("key_netdisk");
        task.setFileSize(size);
        LocalFileManager.getInstance().saveFromTask(task);
        return task;
    }

    /**
     * Finds the row whose file_name text equals name; holders exist only for laid-out rows, so the
     * list must be laid out first, and an unmatched name fails the test.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) item.findViewById(R.id.file_name)).getText().toString())) return item;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void downloadTabListsFinishedFilesAndMarksOneGoneFromDisk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("downloads").toFile();
        DownloadTask kept = finished(dir, "d1", "plan.pdf", 1024);
        // Only plan.pdf gets real bytes at its task's file path; budget.xlsx stays recorded but
        // absent.
        Files.write(new File(kept.getFilePath()).toPath(), new byte[1024]);
        finished(dir, "d2", "budget.xlsx", 2048); // its file was removed since
        // the system binds the fragment to the download service
        DownloadNotificationService service = Robolectric.buildService(DownloadNotificationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadNotificationService.class),
                service.onBind(new Intent(app, DownloadNotificationService.class)));

        TransmissionListActivity activity = SignedInSession.launch(TransmissionListActivity.class,
                TransmissionListActivity.getIntent(app, "key_netdisk", 1));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter is set and filled after loading, so the test polls until it exists and holds
        // both tasks.
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        // Laying out creates the view holders that row() looks up.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("plan.pdf") && shown.contains("budget.xlsx"));

        View keptRow = row(list, "plan.pdf"), goneRow = row(list, "budget.xlsx");
        // only the row whose file is missing on disk shows the label; finished rows have no pause button
        assertEquals(View.VISIBLE, goneRow.findViewById(R.id.delete_tv).getVisibility());
        assertEquals(View.GONE, keptRow.findViewById(R.id.delete_tv).getVisibility());
        assertEquals(View.GONE, keptRow.findViewById(R.id.pause_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}
