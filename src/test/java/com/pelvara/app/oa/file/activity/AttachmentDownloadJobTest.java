/*
 * Exercises the app's file handling under Robolectric with a SignedInSession whose server serves
 * canned replies per path. Its get returns the last body the app sent to a path, or the canned
 * reply while none was sent. Robolectric only records startService, so the helpers pull the
 * recorded intents and call onStartCommand themselves. This covers DownloadService for the
 * attachment preview and DownloadNotificationService for the network disk, one shared service
 * instance in turn. The other tests cover the download table's schema upgrade, the document and
 * image preview, and uploads that ask the server for a token and store bytes under the returned
 * key.
 */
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
 * an address that is not http(s) is refused with the code's tip. Also: the online preview and image viewer, uploads
 * through Qiniu to the stand-in server, and the network disk's downloads under DownloadNotificationService.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDownloadJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // the device: storage mounted with free space, storage permissions granted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory, so the code's free-space
        // checks see room to write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Download and upload code reads and writes external storage, and without these grants it
        // would stop at a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** An attachment as a message carries it: its address and its size as the server holds the file. */
    private static CommonFileModel attachment(String id, String name, String url) throws Exception {
        // The length is "0" unless the address is http(s). Then the whole body is fetched once to
        // count its bytes, so the path must already be put on the server when this is called.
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
        // A bare set-up Activity serves as the caller, so its shadow records the activity the app
        // starts.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentPreviewActivity.navAttachmentPreviewActivity(caller, model, false, FileSource.NORMAL);
        AttachmentPreviewActivity screen = (AttachmentPreviewActivity) SignedInSession.launch(
                shadowOf(caller).getNextStartedActivity());
        // The result is null when the preview started no download, as for a refused address, and
        // then no service is run.
        Intent start = nextDownloadStart();
        if (start != null) {
            // onStartCommand is called by hand after create, just as the system would deliver the
            // start.
            DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
            service.onStartCommand(start, 0, 1);
        }
        return screen;
    }

    /** The next start of DownloadService (the app starts other services of its own too). */
    private static Intent nextDownloadStart() {
        Intent start;
        // Services started by other code come first and are consumed here, so a later call cannot
        // see them. The loop ends on the first DownloadService start or when none are left.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start != null && !DownloadService.class.getName().equals(start.getComponent().getClassName()));
        return start;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aVersionOneDatabaseGetsTheCurrentDownloadTable() throws Exception {
        // Drops the helper's current instance, so the getInstance call below opens the file
        // written here.
        com.pelvara.app.oa.file.db.FileDatabaseHelper.release();
        com.pelvara.lib.account.model.Account account = com.pelvara.lib.account.model.Account.getInstance();
        // The database file name is built from the account's organization id and user id.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(account.getOrganizationId() + "_" + account.getUserId() + "_northwind_file.db");
        file.getParentFile().mkdirs();
        // as version 1 left it: a download table without the task key
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE download(_id INTEGER PRIMARY KEY AUTOINCREMENT, _task_id TEXT, _url TEXT)");
        // Version 1 makes the helper upgrade the file when it is next opened.
        old.setVersion(1);
        old.close();
        // Getting a writable database is what runs the upgrade. The assertions then check a column
        // that the old table lacked and a column in local_files.
        com.tencent.wcdb.database.SQLiteDatabase db = com.pelvara.app.oa.file.db.FileDatabaseHelper.getInstance().getWritableDatabase();
        assertTrue(com.pelvara.lib.sdk.db.DBUtils.columnExists(db, "download", "_key"));
        assertTrue(com.pelvara.lib.sdk.db.DBUtils.columnExists(db, "local_files", "_file_key"));
    }

    @Test
    public void downloadsTwoAttachmentsFromServerAndRefusesAnFtpAddress() throws Exception {
        // Each reply body carries a distinct text, so each written file can be matched to its
        // path.
        session.put("files/minutes.md", "{\"text\":\"meeting minutes\"}");
        session.put("files/archive.zip", "{\"text\":\"archive 2024\"}");
        final File minutes = new File(SDCardUtils.attachmentDir, "minutes.md");
        final File archive = new File(SDCardUtils.attachmentDir, "archive.zip");

        final AttachmentPreviewActivity first = open(attachment("f1", "minutes.md", session.server.url() + "files/minutes.md"));
        // The download runs asynchronously after the service command, so the test polls until the
        // file exists and is non-empty.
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

        // The ftp address is not fetched by attachment(), so its length stays "0". The preview
        // refuses it with a toast and starts no download.
        AttachmentPreviewActivity bad = open(attachment("f3", "old.txt", "ftp://127.0.0.1/old.txt"));
        assertEquals(bad.getString(R.string.wrong_url), ShadowToast.getTextOfLatestToast());
        assertNull(nextDownloadStart());
    }

    @Test
    public void previewsADocumentOnlineAndTwoImagesInTheViewerAndRefusesAMissingLink() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommonFileModel plan = attachment("d1", "plan.docx", session.server.url() + "files/plan.docx");
        FilePreviewActivity.runActivity(caller, plan);
        FilePreviewActivity preview = (FilePreviewActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        WebView web = (WebView) preview.findViewById(R.id.webview);
        // A document loads in the WebView at the address OpenFiles builds from the url, the name
        // and the "utf-8" charset.
        assertEquals(OpenFiles.buildDocViewUrl(plan.url, "plan.docx", "utf-8"), shadowOf(web).getLastLoadedUrl());

        // images open in the image viewer, starting at the tapped one
        CommonFileModel first = attachment("i1", "a.jpg", session.server.url() + "files/a.jpg");
        CommonFileModel second = attachment("i2", "b.png", session.server.url() + "files/b.png");
        // The tapped image is the second of the two, so the viewer opens on page 2 of 2. Moving
        // the pager to 0 updates the index to "1/2".
        FilePreviewActivity.runActivity(caller, second, FileSource.NORMAL, first, second);
        Intent viewer = shadowOf(caller).getNextStartedActivity();
        assertEquals(ScanImagesActivity.class.getName(), viewer.getComponent().getClassName());
        Activity images = SignedInSession.launch(viewer);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) images.findViewById(R.id.viewpager);
        android.widget.TextView index = (android.widget.TextView) images.findViewById(R.id.viewflowindic);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("2/2", index.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1/2", index.getText().toString());

        // An empty url skips the fetch in attachment(). The preview gives its toast and starts no
        // activity.
        FilePreviewActivity.runActivity(caller, attachment("d2", "old.docx", ""));
        // The toast may come after runActivity returns, so the test waits for it.
        SignedInSession.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("文件链接不正确, 预览失败~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void uploadsTwoFilesWithTheServersTokensAndAsksNothingForAnEmptyPath() throws Exception {
        String policy = android.util.Base64.encodeToString("{\"scope\":\"oa\",\"deadline\":4102444800}".getBytes(StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        // A thread-safe list, because callbacks may arrive on another thread while the test polls
        // its size.
        final java.util.List<String> outcome = new java.util.concurrent.CopyOnWriteArrayList<>();
        UploadMangerUtils.CompleteCallback callback = new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(QiniuFile file) {
                // Records the key and whether createdAt came back empty, so each success shows up
                // as "key false".
                outcome.add(file.key + " " + file.createdAt.isEmpty());
            }

            @Override
            public void onError() {
                outcome.add("error");
            }
        };
        session.put("files/qiniu/token", "{\"key\":\"u/7/notes.txt\",\"uptoken\":\"ak:sign:" + policy + "\"}");
        UploadMangerUtils.uploadFile("", callback);
        // The token path still returns the canned reply with its uptoken rather than a request
        // body, which shows that no token was asked for.
        assertTrue("an empty path asks for no token", session.server.get("files/qiniu/token").getAsJsonObject().has("uptoken"));

        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "meeting notes".getBytes(StandardCharsets.UTF_8));
        UploadMangerUtils.uploadFile(notes.getAbsolutePath(), callback);
        assertTrue(SignedInSession.await(() -> outcome.size() == 1));
        // The token request sends only the file's name.
        assertEquals("{\"fileName\":\"notes.txt\"}", session.server.get("files/qiniu/token").toString());
        assertEquals("[u/7/notes.txt false]", outcome.toString());
        // The server stores uploaded bytes under the key from the token reply.
        assertEquals("meeting notes", new String(session.server.file("u/7/notes.txt"), StandardCharsets.UTF_8));

        // A new canned reply, so the second upload receives a different key.
        session.put("files/qiniu/token", "{\"key\":\"u/7/plan.txt\",\"uptoken\":\"ak:sign:" + policy + "\"}");
        File plan = new File(Environment.getExternalStorageDirectory(), "plan.txt");
        Files.write(plan.toPath(), "quarter plan".getBytes(StandardCharsets.UTF_8));
        UploadMangerUtils.uploadFile(plan.getAbsolutePath(), callback);
        assertTrue(SignedInSession.await(() -> outcome.size() == 2));
        assertEquals("[u/7/notes.txt false, u/7/plan.txt false]", outcome.toString());
        assertEquals("quarter plan", new String(session.server.file("u/7/plan.txt"), StandardCharsets.UTF_8));
    }

    /** Runs the download-service commands the app sent, as the system does: one service, each command in turn. */
    private static void runDiskDownloads(com.pelvara.app.oa.file.download.DownloadNotificationService service) {
        // Drains every recorded start. Only the starts for this service's class run, each in order
        // on the one instance, which the notification count relies on.
        for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getClass().getName().equals(start.getComponent().getClassName())) service.onStartCommand(start, 0, 1);
        }
    }

    private static String notificationTitle() {
        android.app.NotificationManager manager = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The download notification is read under id 2. The result is null while there is none.
        android.app.Notification shown = shadowOf(manager).getNotification(2);
        return shown == null ? null : String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
    }

    @Test
    public void diskDownloadsTwoFilesUnderOneNotificationAndOffersAFreeNameForADuplicate() throws Exception {
        session.put("files/plan.pdf", "{\"text\":\"plan 2025\"}");
        session.put("files/budget.xlsx", "{\"text\":\"budget 2025\"}");
        // A fresh temporary folder is the download target, so no earlier file causes a name clash.
        File dir = Files.createTempDirectory("disk").toFile();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        com.pelvara.app.oa.file.download.DownloadNotificationService service =
                Robolectric.buildService(com.pelvara.app.oa.file.download.DownloadNotificationService.class).create().get();
        // as the network disk downloads a file (NetDiskFileUtils.downloadFile)
        for (String name : new String[]{"plan.pdf", "budget.xlsx"}) {
            // Each download has the key "key_netdisk" and its own id, and the local file database
            // later finds the file by that id.
            com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils.downloadFile(caller, new com.pelvara.app.oa.file.model.DownloadFile(
                    session.server.url() + "files/" + name, name, dir.getAbsolutePath()).setKey("key_netdisk").setId("id-" + name), new CommonFileModel());
        }
        runDiskDownloads(service);
        final File plan = new File(dir, "plan.pdf"), budget = new File(dir, "budget.xlsx");
        // Both commands ran on one service, so one notification counts "(2/2)".
        assertTrue(SignedInSession.await(() -> "下载完成(2/2)".equals(notificationTitle())));
        assertTrue(read(plan), read(plan).contains("plan 2025"));
        assertTrue(read(budget), read(budget).contains("budget 2025"));
        // the local file database knows both finished files by their ids
        assertEquals(plan, LocalFileManager.getInstance().findExistingFiles("id-plan.pdf").get(0));
        assertEquals(budget, LocalFileManager.getInstance().findExistingFiles("id-budget.xlsx").get(0));
        // the disk's transmission list opens on its download tab
        assertEquals(1, shadowOf(caller).getNextStartedActivity().getIntExtra("tab", -1));

        // the same file again: the code offers the next free name, and "rename" downloads to it
        com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils.downloadFile(caller, new com.pelvara.app.oa.file.model.DownloadFile(
                session.server.url() + "files/plan.pdf", "plan.pdf", dir.getAbsolutePath()).setKey("key_netdisk"), new CommonFileModel());
        // This download has no id set, and plan.pdf already exists in the folder. The code asks
        // with a dialog that offers the next free name.
        com.afollestad.materialdialogs.MaterialDialog ask =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.getContentView().getText().toString(), ask.getContentView().getText().toString().contains("plan(1).pdf"));
        // The positive action is the rename, which starts a download to plan(1).pdf.
        ask.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        runDiskDownloads(service);
        final File renamed = new File(dir, "plan(1).pdf");
        // The count starts again for the new batch, so the title reads "(1/1)".
        assertTrue(SignedInSession.await(() -> renamed.length() > 0 && "下载完成(1/1)".equals(notificationTitle())));
        assertTrue(read(renamed).contains("plan 2025"));
    }
}
