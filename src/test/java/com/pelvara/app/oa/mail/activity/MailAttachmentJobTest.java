/*
 * Tests the attachment download screen under Robolectric: a plain host activity starts it for a
 * result with a DownloadFile and an overwrite flag, and the screen starts DownloadService, which
 * the test creates and runs by hand against the session's local server. setUp grants storage
 * permission and reports a mounted card with free space before any screen opens. The tests check
 * the saved file, the finished result code and its data, that an existing file with overwrite off
 * starts no download, and that pressing back while the service runs opens no image preview when
 * the download ends.
 */
package com.pelvara.app.oa.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanritor.file.utils.SDCardUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.lib.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A mail's attachment: downloaded from the mail host through the download service, or opened when already there. */
@RunWith(RobolectricTestRunner.class)
public class MailAttachmentJobTest {
    private SignedInSession session;
    /**
     * The plain activity that starts the download screen for a result, so its shadow holds the
     * started intent.
     */
    private Activity mail;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        Account.getInstance().getAppSetting().mailBaseUrl = session.server.url();
        // The download writes to external storage, so write permission is granted before any
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device with a mounted card with room on it
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registers block counts for the storage directory, so a free-space check finds room.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        mail = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The next start of the download service (the app starts others, e.g. its MQTT service, meanwhile). */
    private static Intent nextDownload(Activity activity) {
        // Drains the started-service queue, skipping other services, and returns null once the
        // queue is empty; each call consumes what it reads, so a later call sees only later
        // starts.
        for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; ) {
            if (DownloadService.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    @Test
    public void downloadsTheAttachmentThenOffersAnAppForIt() throws Exception {
        // The body is read back from the saved file below, so its text serves as the marker.
        session.put("/attach/notes.dat", "{\"text\":\"minutes of the meeting\"}");
        // Creates the target directory first so the file has somewhere to be written.
        new File(SDCardUtils.downloadFileDir).mkdirs();
        // the mail's attachment row "download" (AttachLayout: overwrite)
        DownloadFile file = new DownloadFile(session.server.url() + "attach/notes.dat", "notes.dat", SDCardUtils.downloadFileDir, 34);
        // true means overwrite: the screen downloads even if a file with this name is already
        // there.
        AttachDownloadActivity.actionStartForResult(mail, file, true);
        AttachDownloadActivity activity = SignedInSession.launch(AttachDownloadActivity.class,
                shadowOf(mail).getNextStartedActivityForResult().intent);
        assertEquals("notes.dat", ((TextView) activity.findViewById(R.id.file_name)).getText().toString());

        // the system runs the download service the screen started
        Intent start = nextDownload(activity);
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services, so the test builds DownloadService from the
        // captured intent and delivers one start command itself.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        File saved = new File(SDCardUtils.downloadFileDir, "notes.dat");
        // The saved file is read only after this result code is set.
        assertTrue(SignedInSession.await(() -> shadowOf(activity).getResultCode() == AttachDownloadActivity.DOWNLOAD_RESULT_CODE_FINISHED));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("minutes of the meeting"));
        // The result intent's data is the saved file's absolute path, which the caller can then
        // open.
        assertEquals(saved.getAbsolutePath(), shadowOf(activity).getResultIntent().getData().toString());
        // no app is known for the type: the screen offers to choose one
        assertEquals(activity.getString(R.string.choose_app), ((TextView) activity.findViewById(R.id.cancel_preview)).getText().toString());

        // opened again without overwrite, the file on the device is used: nothing is downloaded
        AttachDownloadActivity.actionStartForResult(mail, file, false);
        AttachDownloadActivity again = SignedInSession.launch(AttachDownloadActivity.class,
                shadowOf(mail).getNextStartedActivityForResult().intent);
        // null means no DownloadService start was queued for the second screen: with overwrite off
        // and the file present, the download is skipped.
        assertEquals(null, nextDownload(again));
        assertEquals(activity.getString(R.string.choose_app), ((TextView) again.findViewById(R.id.cancel_preview)).getText().toString());
    }

    @Test
    public void aDownloadLeftWithBackOpensNothingWhenItEnds() throws Exception {
        session.put("/attach/photo.jpg", "{\"text\":\"pixels\"}");
        new File(SDCardUtils.downloadFileDir).mkdirs();
        DownloadFile file = new DownloadFile(session.server.url() + "attach/photo.jpg", "photo.jpg", SDCardUtils.downloadFileDir, 34);
        AttachDownloadActivity.actionStartForResult(mail, file, true);
        AttachDownloadActivity activity = SignedInSession.launch(AttachDownloadActivity.class,
                shadowOf(mail).getNextStartedActivityForResult().intent);
        Intent start = nextDownload(activity);
        // Back is pressed before the service runs, so the download completes after the screen is
        // already finishing.
        activity.onBackPressed(); // the user leaves while the download runs
        assertTrue(activity.isFinishing());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        assertTrue(SignedInSession.await(() -> shadowOf(activity).getResultCode() == AttachDownloadActivity.DOWNLOAD_RESULT_CODE_FINISHED));
        // the image is saved, but no preview opens over whatever the user went to
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), started.getComponent() != null
                    && ScanImagesActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
