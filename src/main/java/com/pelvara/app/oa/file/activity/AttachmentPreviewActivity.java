/*
 * Shows a file attachment and gets it onto the device. navAttachmentPreviewActivity packs the
 * attachment, its source and a downloaded flag into the intent; onCreate then either previews the
 * local copy through showPreview or, depending on network type, queues a download with
 * DownloadService. The download listener drives the progress bar and, on success, hands images to
 * ScanImagesActivity, office-type files to a fixed external viewer through openWithWps, and other
 * files to a chooser or online preview. The fields downloadFile, downloaded and fileSource are
 * shared across these paths, and getLocalFilePath must resolve to the directory startDownload
 * writes into.
 */
package com.pelvara.app.oa.file.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.FileOpenDefaultSettingsActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class AttachmentPreviewActivity extends BaseActivity implements View.OnClickListener {
    private TextView cancelPreview, onlinePreview;
    private NumberProgressBar progressBar;
    private CommonFileModel attachment;
    private View progressLayout;
    /**
     * Status hint under the progress area; it shows the failure text, the viewer fallback message
     * or the unsupported-type hint.
     */
    private TextView pointText;
    /**
     * Set only in startDownload, so it stays null when the screen opens on a file that is already
     * local; the cancel paths pass it to DownloadService.cancel.
     */
    private DownloadFile downloadFile;
    /**
     * True when the caller says the file is already local, or once onDownloadSuccess runs;
     * onCreate uses it to skip downloading, and the menu uses it to show the open item.
     */
    private boolean downloaded;
    /**
     * Chooses both the download URL and the local directory: NET_DISK uses the net-disk URL built
     * from the id plus downloadFileDir, and every other source uses attachment.url plus
     * attachmentDir.
     */
    private FileSource fileSource;

    /**
     * The extra keys must match those read in onCreate, and fileSource must be non-null, because
     * its enum name is what travels in the intent and FileSource.valueOf turns it back.
     */
    public static void navAttachmentPreviewActivity(Context context, CommonFileModel attachment, boolean is_downloaded, FileSource fileSource) {
        Intent intent = new Intent(context, AttachmentPreviewActivity.class);
        intent.putExtra("_attachment_new", attachment);
        intent.putExtra("_file_source", fileSource.name());
        intent.putExtra("_is_downloaded", is_downloaded);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachment_load);
        initToolbar();
        attachment = (CommonFileModel) getIntent().getSerializableExtra("_attachment_new");
        downloaded = getIntent().getBooleanExtra("_is_downloaded", false);
        fileSource = FileSource.valueOf(getIntent().getStringExtra("_file_source"));
        initViews();
        // A local copy skips the network check entirely and goes straight to the preview.
        if (downloaded) {
            showPreview();
        } else {
            // -1: no network, 0: mobile network, 1: wifi
            switch (NetworkUtils.getNetworkType(this)) {
                // Without a network only an informational dialog appears; neither button has a
                // callback, so no download starts and the screen stays on the empty progress view.
                case -1:
                    new MaterialDialog.Builder(this)
                            .content(getResources().getString(R.string.network_unavailable))
                            .positiveText(getString(R.string.confirm))
                            .negativeText(getString(R.string.cancel))
                            .build().show();
                    break;
                case 0:
                    // On mobile data, a length of 2,097,152 or more needs confirmation first. A
                    // length of 3000000 shows the dialog, and only the positive button downloads;
                    // 1000000 downloads at once.
                    if (Long.valueOf(attachment.length) >= 2097152L) {
                        new MaterialDialog.Builder(this)
                                .content(getResources().getString(R.string.download_network_notice))
                                .positiveText(getString(R.string.confirm))
                                .negativeText(getString(R.string.cancel))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startDownload();
                                    }
                                })
                                .build().show();
                    } else {
                        startDownload();
                    }
                    break;
                // On wifi the download starts without asking; a network type other than -1, 0 or 1
                // matches no case, so nothing starts.
                case 1:
                    startDownload();
                    break;
            }
        }
    }

    /**
     * Binds the layout and shows the icon and name taken from attachment.name; both text buttons
     * route clicks to onClick until later code replaces the cancel button's listener.
     */
    private void initViews() {
        setTitle(getResources().getString(R.string.attachment_download));
        progressBar = (NumberProgressBar) findViewById(R.id.progressBar);
        ((ImageView) findViewById(R.id.attachment_type_icon)).setImageResource(FileUtils.getFileIcon(attachment.name));
        ((TextView) findViewById(R.id.file_name)).setText(attachment.name);
        cancelPreview = (TextView) findViewById(R.id.cancel_preview);
        onlinePreview = (TextView) findViewById(R.id.online_preview);
        progressLayout = findViewById(R.id.progress_layout);
        pointText = (TextView) findViewById(R.id.point);
        cancelPreview.setOnClickListener(this);
        onlinePreview.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attachment_preview, menu);
        if (fileSource != FileSource.NET_DISK) {
            menu.findItem(R.id.save).setVisible(true);
        }
        if (downloaded) {
            menu.findItem(R.id.open).setVisible(true);
        }
        if (TextUtils.isEmpty(attachment.url) || attachment.url.startsWith("file://")) {
            menu.findItem(R.id.save).setVisible(false);
            menu.findItem(R.id.send).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The forward kind (2) and the file are stored on the MessageAction singleton before
            // the single-select contact picker opens with the currently visible chat ids.
            case R.id.send:
                MessageAction.getInstance().forwardType = 2;
                MessageAction.getInstance().forwardFile = attachment;
                ContactBookActivity.runActivity(this, ContactBookParam.buildSingleSelectForForword("选择联系人",
                        ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect()), false);
                break;
            case R.id.save:
                NetDiskModule.getInstance().selectFolderAndFiles(this, new ArrayList<>(), Collections.singletonList(attachment));
                break;
            case R.id.default_open:
                FileOpenDefaultSettingsActivity.run(this);
                break;
            case R.id.collect:
                CollectionUtil.collectAttachMessage(this, null, null,
                        Account.getInstance().getUserId(), attachment.id, attachment.length, attachment.name);
                break;
            case R.id.open:
                // Opens only an existing regular file at the same path the download uses; a
                // missing file or a directory gives an error toast, and a file no app can handle
                // gives the no-app toast.
                File file = new File(getLocalFilePath());
                if (file.exists() && file.isFile()) {
                    try {
                        OpenFiles.openFile(this, file);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, R.string.no_app_useful, Toast.LENGTH_SHORT).show();
                        PelvaraLog.logException(e);
                    }
                } else {
                    Toast.makeText(this, R.string.error_open_file, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only when the file is already local at start. An image goes to ScanImagesActivity as a
     * one-item list at index 0 and the screen finishes; an office-type name goes to openWithWps;
     * anything else shows a hint and turns the cancel button into an app chooser.
     */
    private void showPreview() {
        if (isImageFile(attachment.name)) {
            ArrayList<String> images = new ArrayList<>();
            images.add(getLocalFilePath());
            ScanImagesActivity.ActionForPreviewWithFileSource(this, images, 0, fileSource);
            finish();
        } else if (isOfficeFile(attachment.name)) {
            try {
                openWithWps(new File(getLocalFilePath()));
            } catch (ActivityNotFoundException e) {
                // The external viewer is absent, so the screen is rebuilt as a fallback: the
                // progress area is hidden, the hint is coloured from where a fixed substring
                // starts to its end, and the cancel button is reused as an app chooser.
                progressLayout.setVisibility(View.GONE);
                String message = getString(R.string.unsuport_with_wps_download);
                SpannableStringBuilder spanned = StringUtils.colorRange(getResources().getColor(R.color.design_blue),
                        message, message.indexOf("http://t.cn/zRxhOd4"), message.length());
                pointText.setText(spanned);
                pointText.setVisibility(View.VISIBLE);
                hideOnlinePreview();
                cancelPreview.setVisibility(View.VISIBLE);
                cancelPreview.setText(R.string.choose_app);
                cancelPreview.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        File file = new File(getLocalFilePath());
                        try {
                            OpenFiles.openFile(AttachmentPreviewActivity.this, file);
                        } catch (ActivityNotFoundException e) {
                            new AlertDialog.Builder(AttachmentPreviewActivity.this)
                                    .setMessage("您的手机上没有可以打开该文件的应用程序~")
                                    .setNegativeButton("确定", null)
                                    .show();
                            PelvaraLog.error("attachment preview", "ActivityNotFoundException", e);
                        }
                    }
                });
                PelvaraLog.logException(e);
            }
        } else {
            // Unsupported types are never opened automatically; the user must pick an app through
            // the repurposed cancel button.
            progressLayout.setVisibility(View.GONE);
            pointText.setVisibility(View.VISIBLE);
            pointText.setText("文件不支持直接预览，请选择合适的应用打开");
            hideOnlinePreview();
            cancelPreview.setText(R.string.choose_app);
            cancelPreview.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    File file = new File(getLocalFilePath());
                    try {
                        OpenFiles.openFile(AttachmentPreviewActivity.this, file);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AttachmentPreviewActivity.this, R.string.no_app_useful, Toast.LENGTH_SHORT).show();
                        PelvaraLog.logException(e);
                    }
                }
            });
        }
    }

    private String getLocalFilePath() {
        if (attachment.url != null && attachment.url.startsWith("file:")) {
            Uri uri = Uri.parse(attachment.url);
            return uri.getPath();
        }
        if (fileSource == FileSource.NET_DISK) {
            return SDCardUtils.downloadFileDir + getLocalFileName();
        }
        return SDCardUtils.attachmentDir + getLocalFileName();

    }

    /**
     * Keeps only the last path segment, so a name such as docs/2/report.pdf is stored as
     * report.pdf directly inside the chosen directory.
     */
    private String getLocalFileName() {
        return new File(attachment.name).getName();
    }

    /**
     * Builds the shared downloadFile from the source-specific URL and directory and the attachment
     * length, tags it with the attachment id, and queues it; everything after completion happens
     * in the listener below.
     */
    private void startDownload() {
        if (fileSource == FileSource.NET_DISK) {
            downloadFile = new DownloadFile(NetConstants.getQiniuUrl(attachment.id),
                    getLocalFileName(), SDCardUtils.downloadFileDir, attachment.length());
        } else {
            downloadFile = new DownloadFile(attachment.url, getLocalFileName(),
                    SDCardUtils.attachmentDir, attachment.length());
        }
        downloadFile.setId(attachment.id);
        DownloadService.enqueue(this, downloadFile, new IDownloadListener() {
            @Override
            public void onDownloadProgressChange(double progress) {
                // Progress is scaled to 0–100 and truncated, so 0.425 becomes 42.
                progressBar.setProgress((int) (progress * 100));
            }

            // Marks the file local, asks the system media scanner to index the saved path, sends a
            // local broadcast with a fixed action, and rewires the cancel button to open the saved
            // file. Images then go to the image viewer and the screen finishes; other files
            // continue to openDownloadedFile.
            @Override
            public void onDownloadSuccess(File file) {
                progressLayout.setVisibility(View.GONE);
                pointText.setVisibility(View.VISIBLE);
                downloaded = true;
                cancelPreview.setText(R.string.choose_app);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(new File(downloadFile.getPath()))));
                LocalBroadcastManager.getInstance(AttachmentPreviewActivity.this).
                        sendBroadcast(new Intent("com.weibangong.engineering.action.refreshchatmessage"));
                // From here the cancel button no longer reaches onClick, so it neither cancels the
                // download nor finishes the screen.
                cancelPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            OpenFiles.openFile(AttachmentPreviewActivity.this, new File(downloadFile.getPath()));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(AttachmentPreviewActivity.this, R.string.no_app_useful, Toast.LENGTH_SHORT).show();
                            PelvaraLog.logException(e);
                        }
                    }
                });
                if (OpenFiles.endsWithAny(attachment.name, getResources().getStringArray(R.array.fileEndingImage))) {
                    pointText.setVisibility(View.INVISIBLE);
                    ArrayList<String> images = new ArrayList<>();
                    images.add(downloadFile.getPath());
                    ScanImagesActivity.ActionForPreviewWithFileSource(AttachmentPreviewActivity.this, images, 0, fileSource);
                    // The same result 101 is set by openWithWps, the cancel branch of onClick and
                    // onBackPressed.
                    setResult(101);
                    finish();
                } else {
                    openDownloadedFile(new File(downloadFile.getPath()));
                }
            }

            // Hides the bar and shows the failure text; the cancel button keeps its original
            // listener, so it still cancels and finishes.
            @Override
            public void onDownloadFailure() {
                progressBar.setVisibility(View.GONE);
                pointText.setVisibility(View.VISIBLE);
                pointText.setText(getString(R.string.attachment_download_failed));
            }
        });
    }


    public Boolean createFile(Context context) {
        /***************************** 应用内部路径 **********************************************/
        File dir = context.getExternalFilesDir(null);
        Log.d("URI_CHECK", "URI exists1: " + dir.getAbsolutePath());

        File tmpDir = new File(dir, "MyFiles");
        if (!tmpDir.exists()) tmpDir.mkdirs();
        final File file2 = new File(tmpDir.getAbsolutePath(), "test2.txt");
        try (FileOutputStream output = new FileOutputStream(file2)) {
            byte[] textBuf = "Hello World".getBytes();
            output.write(textBuf);
            Log.d("URI_CHECK", "URI exists1: " + file2.getAbsolutePath());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    public Boolean createFile1(Context context) {

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, "name.txt");
            contentValues.put(MediaStore.Downloads.MIME_TYPE, "text/plain");
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + "/wbg");


            Uri uri = context.getContentResolver()
                    .insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            try (OutputStream fos = context.getContentResolver().openOutputStream(uri)) {

                String content = "初始化内容";
                byte[] bytes = content.getBytes();
                fos.write(bytes);
            }

            getPathFromUri(this, uri);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null for a null URI and the URI path for the file scheme. Otherwise it returns the
     * DATA column from the first row of a content query; a null cursor, an empty result, or any
     * exception during the query (which is logged) gives null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        String[] columns = new String[]{MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, columns,
                null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    return cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            PelvaraLog.error("Uri解析失败", e.toString());
        }
        return null;
    }


    /**
     * Called after a fresh download. Office-type files hide every status view and open in the
     * external viewer, which finishes this screen on success; other types only reveal the
     * online-preview button.
     */
    private void openDownloadedFile(File file) {
        if (isOfficeFile(file.getName())) {
            try {
                progressLayout.setVisibility(View.GONE);
                pointText.setVisibility(View.GONE);
                cancelPreview.setVisibility(View.GONE);
                // The label is set while the button is hidden, so it already reads as a chooser if
                // the catch below shows it again.
                cancelPreview.setText(R.string.choose_app);
                openWithWps(file);
            } catch (ActivityNotFoundException e) {
                // The viewer is missing, so the hint, cancel and online-preview buttons come back,
                // with the fallback text coloured from a fixed substring to its end.
                PelvaraLog.logException(e);
                pointText.setVisibility(View.VISIBLE);
                cancelPreview.setVisibility(View.VISIBLE);
                onlinePreview.setVisibility(View.VISIBLE);
                String message = getString(R.string.unsuport_with_wps_download);
                SpannableStringBuilder spanned = StringUtils.colorRange(getResources().getColor(R.color.design_blue),
                        message, message.indexOf("http://t.cn/zRxhOd4"), message.length());
                pointText.setText(spanned);
            }
        } else {
            onlinePreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Targets one external activity by explicit package and class name, so
     * ActivityNotFoundException means that app is absent, and callers catch it to show their
     * fallback. Result 101 and finish run only after startActivity returns, so a failure leaves
     * this screen open.
     */
    private void openWithWps(File file) throws ActivityNotFoundException {
        Intent openFileIntent = new Intent();
        openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openFileIntent.setAction(Intent.ACTION_VIEW);
        ComponentName comp = new ComponentName("cn.wps.moffice_eng",
                "cn.wps.moffice.documentmanager.PreStartActivity2");
        openFileIntent.setClassName(comp.getPackageName(), comp.getClassName());
        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(App.application.getApplicationContext(),
                    App.application.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            data = Uri.fromFile(file);
        }
        openFileIntent.setData(data);
        startActivity(openFileIntent);
        setResult(101);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.online_preview:
                // Support is judged from attachment.name alone; for an unsupported name a toast is
                // shown and the screen stays open.
                if (OpenFiles.isIDocViewSupported(this, attachment.name)) {
                    OpenFiles.previewFile(this, PreviewParam.create().setSource(fileSource).addFile(attachment).setPreviewMode(1));
                } else {
                    App.showToast("当前文件不支持在线预览～");
                }
                break;
            case R.id.cancel_preview:
                // Reached only while the original listener is still installed, that is, before
                // onDownloadSuccess or showPreview replaces it.
                setResult(101);
                DownloadService.cancel(this, downloadFile);
                finish();
                break;
        }
    }

    /**
     * Excel, PPT, Word, PDF and text endings all count as office files; the endings come from
     * string-array resources, so editing those arrays changes which files go to the external
     * viewer.
     */
    private boolean isOfficeFile(String name) {
        return OpenFiles.endsWithAny(name, getResources().getStringArray(R.array.fileEndingExcel))
                || OpenFiles.endsWithAny(name, getResources().getStringArray(R.array.fileEndingPPT))
                || OpenFiles.endsWithAny(name, getResources().getStringArray(R.array.fileEndingWord))
                || OpenFiles.endsWithAny(name, getResources().getStringArray(R.array.fileEndingPdf))
                || OpenFiles.endsWithAny(name, getResources().getStringArray(R.array.fileEndingText));
    }

    private boolean isImageFile(String name) {
        return OpenFiles.endsWithAny(name, getResources().getStringArray(R.array.fileEndingImage));
    }


    /**
     * A file: URL keeps the online-preview button; a null URL or any other URL hides it.
     */
    private void hideOnlinePreview() {
        if (attachment.url == null || !attachment.url.startsWith("file:")) {
            hideView(onlinePreview);
        }
    }

    /**
     * Back cancels the download in the same way as the cancel button and returns result 101.
     */
    @Override
    public void onBackPressed() {
        DownloadService.cancel(this, downloadFile);
        setResult(101);
        super.onBackPressed();
    }
}
