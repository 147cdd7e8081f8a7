package com.pelvara.app.oa.file.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.utils.SDCardUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.file.utils.OpenFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An attachment opened for preview (AttachmentPreviewActivity.navAttachmentPreviewActivity, as chat and approval
 * attachments open it) is downloaded by DownloadService from the stand-in server into the attachment folder;
 * an address that is not http(s) is refused with the code's tip.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDownloadJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // the device: storage mounted with free space, storage permissions granted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** An attachment as a message carries it: its address and its size as the server holds the file. */
    private static CommonFileModel attachment(String id, String name, String url) throws Exception {
        CommonFileModel model = new CommonFileModel();
        model.id = id;
        model.name = name;
        model.url = url;
        model.length = "0";
        if (url.startsWith("http")) {
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                model.length = String.valueOf(in.readAllBytes().length);
            }
        }
        return model;
    }

    /** Opens the preview as the app does and runs the service it starts, as the system would. */
    private static AttachmentPreviewActivity open(CommonFileModel model) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentPreviewActivity.navAttachmentPreviewActivity(caller, model, false, FileSource.NORMAL);
        AttachmentPreviewActivity screen = (AttachmentPreviewActivity) SignedInSession.launch(
                shadowOf(caller).getNextStartedActivity());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (start != null) {
            DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
            service.onStartCommand(start, 0, 1);
        }
        return screen;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadsTwoAttachmentsFromServerAndRefusesAnFtpAddress() throws Exception {
        session.put("files/minutes.md", "{\"text\":\"meeting minutes\"}");
        session.put("files/archive.zip", "{\"text\":\"archive 2024\"}");
        final File minutes = new File(SDCardUtils.attachmentDir, "minutes.md");
        final File archive = new File(SDCardUtils.attachmentDir, "archive.zip");

        final AttachmentPreviewActivity first = open(attachment("f1", "minutes.md", session.server.url() + "files/minutes.md"));
        assertTrue(SignedInSession.await(() -> minutes.isFile() && minutes.length() > 0));
        assertTrue(SignedInSession.await(() -> first.findViewById(R.id.online_preview).getVisibility() == android.view.View.VISIBLE));
        open(attachment("f2", "archive.zip", session.server.url() + "files/archive.zip"));
        assertTrue(SignedInSession.await(() -> archive.isFile() && archive.length() > 0));
        // what the server answered for each path is what was written
        assertTrue(read(minutes), read(minutes).contains("meeting minutes"));
        assertTrue(read(archive), read(archive).contains("archive 2024"));
        // the local file database knows both by the attachment's id
        assertEquals(minutes, LocalFileManager.getInstance().findExistingFiles("f1").get(0));
        assertEquals(archive, LocalFileManager.getInstance().findExistingFiles("f2").get(0));

        AttachmentPreviewActivity bad = open(attachment("f3", "old.txt", "ftp://127.0.0.1/old.txt"));
        assertEquals(bad.getString(R.string.wrong_url), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void previewsADocumentOnlineAndTwoImagesInTheViewerAndRefusesAMissingLink() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommonFileModel plan = attachment("d1", "plan.docx", session.server.url() + "files/plan.docx");
        FilePreviewActivity.runActivity(caller, plan);
        FilePreviewActivity preview = (FilePreviewActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        WebView web = (WebView) preview.findViewById(R.id.webview);
        assertEquals(OpenFiles.buildDocViewUrl(plan.url, "plan.docx", "utf-8"), shadowOf(web).getLastLoadedUrl());

        // images open in the image viewer, starting at the tapped one
        CommonFileModel first = attachment("i1", "a.jpg", session.server.url() + "files/a.jpg");
        CommonFileModel second = attachment("i2", "b.png", session.server.url() + "files/b.png");
        FilePreviewActivity.runActivity(caller, second, FileSource.NORMAL, first, second);
        Intent viewer = shadowOf(caller).getNextStartedActivity();
        assertEquals(ScanImagesActivity.class.getName(), viewer.getComponent().getClassName());
        SignedInSession.launch(viewer);

        FilePreviewActivity.runActivity(caller, attachment("d2", "old.docx", ""));
        SignedInSession.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("文件链接不正确, 预览失败~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void uploadAsksForATokenAndReportsTheUploadRefusedWithoutOne() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        final java.util.List<String> outcome = new java.util.concurrent.CopyOnWriteArrayList<>();
        UploadMangerUtils.CompleteCallback callback = new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(QiniuFile file) {
                outcome.add("complete");
            }

            @Override
            public void onError() {
                outcome.add("error");
            }
        };
        UploadMangerUtils.uploadFile("", callback);
        assertNull("an empty path asks for nothing", session.server.get("files/qiniu/token"));

        // the token is fetched by POST: the stand-in answers the query back, which holds no upload token,
        // so Qiniu refuses the upload and the caller hears of the failure
        UploadMangerUtils.uploadFile(notes.getAbsolutePath(), callback);
        assertTrue(SignedInSession.await(() -> !outcome.isEmpty()));
        assertEquals("{\"fileName\":\"notes.txt\"}", session.server.get("files/qiniu/token").toString());
        assertEquals("[error]", outcome.toString());
    }
}
