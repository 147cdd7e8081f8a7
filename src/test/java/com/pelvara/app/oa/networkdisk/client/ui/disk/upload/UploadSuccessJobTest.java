package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.file.db.UploadFileManager;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.networkdisk.client.event.UploadSuccessEvent;

import de.greenrobot.event.EventBus;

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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Disk upload, the path that succeeds: for each chosen file UploadService gets a Qiniu token from the server, puts the
 * file to Qiniu (pointed at the stand-in server through the account's upload host), reports the upload to the disk
 * (onlinedisk/upload, into the folder chosen) and tells the disk screen (UploadSuccessEvent); both records end as
 * finished. The stand-in answers Qiniu's form in the app's envelope, not with Qiniu's bare answer, so no file id
 * comes back to report. (A class of its own: the file database is a process singleton bound to the first test's
 * Application.)
 */
@RunWith(RobolectricTestRunner.class)
public class UploadSuccessJobTest {
    private SignedInSession session;
    private final List<String> refreshed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        session.stop();
    }

    public void onEventMainThread(UploadSuccessEvent event) {
        refreshed.add(event.getFilePath());
    }

    @Test
    public void eachFileGoesToQiniuAndIsReportedToTheChosenFolder() throws Exception {
        String policy = android.util.Base64.encodeToString("{\"scope\":\"oa-disk\",\"deadline\":4102444800}"
                .getBytes(StandardCharsets.UTF_8), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        session.put("files/qiniu/token", "{\"key\":\"disk/7/up1\",\"uptoken\":\"ak:sign:" + policy + "\"}");
        session.put("onlinedisk/upload", "{\"id\":\"f1\",\"name\":\"Contracts\",\"level\":1}");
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

        boolean bothDone = false;
        for (int i = 0; i < 4 && !bothDone; i++) {
            bothDone = SignedInSession.await(() -> UploadFileManager.getInstance().listFinished().size() == 2);
        }
        assertTrue(bothDone);
        List<UploadFiles> finished = UploadFileManager.getInstance().listFinished();
        assertEquals("plan.txt", finished.get(0).fileName);
        assertEquals("budget.txt", finished.get(1).fileName);
        assertEquals("disk/7/up1", finished.get(1).index);
        assertEquals(0, UploadFileManager.getInstance().listPending().size());
        assertTrue(SignedInSession.await(() -> refreshed.size() == 2));
        assertEquals("f1", refreshed.get(0));

        // Qiniu's form reached the upload host with the key and the file, and the disk is told of the file's id
        assertEquals("contents of budget.txt", new String(session.server.file("disk/7/up1"), StandardCharsets.UTF_8));
        JsonObject report = session.server.get("onlinedisk/upload").getAsJsonObject();
        assertEquals("f1", report.get("folderId").getAsString());
        assertEquals("disk/7/up1", report.getAsJsonArray("fileList").get(0).getAsString());
    }
}
