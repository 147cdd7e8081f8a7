package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.file.db.UploadFileManager;
import com.pelvara.app.oa.file.model.UploadFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Disk upload: UploadService takes the chosen files one at a time, asks the server a Qiniu token for each (a POST the
 * stand-in server can only echo, so the token comes back empty), and Qiniu, pointed at the stand-in server through the
 * account's upload host, refuses the token-less upload: both records are kept as failed, nothing is reported to the
 * disk. (A class of its own: the file database is a process singleton bound to the first test's Application.)
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void uploadServiceAsksATokenPerFileAndMarksTokenlessUploadsFailed() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ArrayList<UploadFileWrapper> files = new ArrayList<>();
        for (String name : new String[]{"plan.txt", "budget.txt"}) {
            File file = new File(dir, name);
            Files.write(file.toPath(), ("contents of " + name).getBytes(StandardCharsets.UTF_8));
            files.add(UploadFileWrapper.create(file));
        }
        // as the disk's upload button hands the chosen files to the service
        UploadService.startUpload(RuntimeEnvironment.getApplication(), files, "f1", 1);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);

        // one file at a time: a token, then Qiniu's refusal, then the next
        boolean bothFailed = false;
        for (int i = 0; i < 4 && !bothFailed; i++) {
            bothFailed = SignedInSession.await(() -> {
                List<UploadFiles> pending = UploadFileManager.getInstance().listPending();
                return pending.size() == 2 && "1".equals(pending.get(0).status) && "1".equals(pending.get(1).status);
            });
        }
        assertTrue(bothFailed);
        List<UploadFiles> pending = UploadFileManager.getInstance().listPending();
        assertEquals("plan.txt", pending.get(0).fileName);
        assertEquals("f1", pending.get(1).parentId);
        assertEquals("budget.txt", session.server.get("/files/qiniu/token").getAsJsonObject().get("fileName").getAsString());
        assertNull(session.server.get("/onlinedisk/upload"));
    }
}
