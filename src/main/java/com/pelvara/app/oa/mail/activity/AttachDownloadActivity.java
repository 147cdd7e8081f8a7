/*
 * Shows a mail attachment's download progress and then opens the file. onCreate reads a
 * DownloadFile from the Intent and fills in the size and name. It then opens an existing copy in
 * downloadFileDir, or, when overwrite is set or no such file exists, starts a DownloadService
 * download depending on network type. The listener drives the progress bar. On success it sets
 * DOWNLOAD_RESULT_CODE_FINISHED with the file path as data and calls openDownloadedFile, which
 * routes images to ScanImagesActivity, office-type files to a fixed external app, and anything
 * else to a choose-app button. cancelButton is reused: it cancels during a download, retries after
 * a failure, and chooses an app at the end.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 预览其它文件类型的文件
 */
public class AttachDownloadActivity extends EmailBaseActivity {

    public static final String FILE_DOWNLOAD_MODEL = "file_download_model";
    public static final String FILE_OVERWRITE = "file_overwrite";
    /**
     * Request code used by actionStartForResult. The result code is set with resultIntent after a
     * download succeeds or when the file is handed to the external app.
     */
    public static final int DOWNLOAD_REQUEST_CODE = 101;
    public static final int DOWNLOAD_RESULT_CODE_FINISHED = 102;
    private NumberProgressBar progressBar;

    /**
     * 提示文字
     */
    private TextView pointText;

    /**
     * 取消/重新下载按钮
     */
    private Button cancelButton;
    private DownloadFile downloadFile;
    private View progressLayout;
    /**
     * Created once, and its data is set to the file path in onCreate.
     */
    private Intent resultIntent = new Intent();

    /**
     * The context is cast to Activity for startActivityForResult, so callers must pass an
     * Activity.
     */
    public static void actionStartForResult(Context context, @NonNull DownloadFile model, boolean overwrite) {
        Intent intent = new Intent(context, AttachDownloadActivity.class);
        intent.putExtra(FILE_DOWNLOAD_MODEL, model);
        intent.putExtra(FILE_OVERWRITE, overwrite);
        ((Activity) context).startActivityForResult(intent, DOWNLOAD_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_network_file_download);
        downloadFile = (DownloadFile) getIntent().getSerializableExtra(FILE_DOWNLOAD_MODEL);
        resultIntent.setData(Uri.parse(downloadFile.getPath()));
        // A size of 0 means unknown and hides the size row. Such a file also never reaches the
        // 2097152-byte prompt.
        if (downloadFile.getSize() == 0) { //当获取不到文件大小时
            findViewById(R.id.file_size).setVisibility(View.GONE);
        } else {
            setTextView(R.id.file_size, FileUtils.formatSize(downloadFile.getSize()));
        }

        // With no name, the text after the last "/" of the path is used, so "a/b/report.pdf" gives
        // "report.pdf". A path without "/" gives lastIndexOf -1, so the whole path is used.
        if (TextUtils.isEmpty(downloadFile.getName())) {
            downloadFile.setName(downloadFile.getPath().substring(downloadFile.getPath().lastIndexOf("/") + 1));
        }

        // Must run before startDownload or openDownloadedFile, which use the views found here.
        initViews();
        // isFileDownloaded already returns false when overwrite is set, so either test alone leads
        // to a download.
        if (getIntent().getBooleanExtra(FILE_OVERWRITE, false) || !isFileDownloaded(downloadFile.getName())) {
            // A value of -1 only shows a notice and downloads nothing. A value of 0 asks first
            // when the size is at least 2097152 bytes (2 × 1024 × 1024). A value of 1 starts at
            // once. Any other value does nothing.
            switch (NetworkUtils.getNetworkType(this)) {
                case -1:
                    new MaterialDialog.Builder(this)
                            .content(getResources().getString(R.string.network_unavailable))
                            .positiveText(getString(R.string.confirm))
                            .negativeText(getString(R.string.cancel))
                            .build()
                            .show();
                    break;
                case 0:
                    // 移动网络下，2MB及以上的文件先提示
                    if (downloadFile.getSize() >= 2097152L) {
                        // Confirm starts the download. Cancel only dismisses, leaving the screen
                        // open with no download.
                        new MaterialDialog.Builder(this)
                                .content(getResources().getString(R.string.network_notice))
                                .positiveText(getString(R.string.confirm))
                                .negativeText(getString(R.string.cancel))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startDownload();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dismissDialog();
                                    }
                                })
                                .build()
                                .show();
                    } else {
                        startDownload();
                    }
                    break;
                case 1:
                    startDownload();
                    break;
            }
        } else {
            openDownloadedFile();
        }
    }

    private void initViews() {
        setNaviTitle(downloadFile.getName());
        progressBar = (NumberProgressBar) findViewById(R.id.progressBar);
        ((ImageView) findViewById(R.id.attachment_type_icon)).setImageResource(FileUtils.getFileIcon(downloadFile.getName()));
        ((TextView) findViewById(R.id.file_name)).setText(downloadFile.getName());
        cancelButton = (Button) findViewById(R.id.cancel_preview);
        progressLayout = findViewById(R.id.progress_layout);
        pointText = (TextView) findViewById(R.id.point);
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
    }

    /**
     * Image endings are checked first, then office endings, and the choose-app button is the
     * fallback. The image path is concatenated the same way as in isFileDownloaded.
     */
    private void openDownloadedFile() {
        if (isImageFile(downloadFile.getName())) {
            Uri uri = Uri.parse("file://" + SDCardUtils.downloadFileDir + downloadFile.getName());
            showImagePreview(uri);
        } else if (isOfficeFile(downloadFile.getName())) {
            try {
                File file = new File(SDCardUtils.downloadFileDir, downloadFile.getName());
                // If the external app is not installed, startActivity throws
                // ActivityNotFoundException, which falls back to the choose-app button.
                openWithWps(file);
            } catch (ActivityNotFoundException e) {
                showChooseAppButton();
            }
        } else {
            showChooseAppButton();
        }
    }

    /**
     * Also called again as the retry action after a failure. It resets the bar and makes the
     * button cancel the queued download and close the screen.
     */
    private void startDownload() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.mail_cancel_download);
        cancelButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                DownloadService.cancel(AttachDownloadActivity.this, downloadFile);
                finish();
            }
        });
        DownloadService.enqueue(this, downloadFile, new IDownloadListener() {
            @Override
            public void onDownloadProgressChange(double progress) {
                // The progress value is scaled by 100 and truncated, so 0.375 becomes 37.
                progressBar.setProgress((int) (progress * 100));
            }

            @Override
            public void onDownloadSuccess(File file) {
                setResult(DOWNLOAD_RESULT_CODE_FINISHED, resultIntent);
                // A screen the user has left opens nothing.
                if (!isFinishing()) {
                    openDownloadedFile();
                }
            }

            @Override
            public void onDownloadFailure() {
                // On failure the bar is hidden, a failure message is shown, and the button becomes
                // a re-download that calls startDownload again.
                progressBar.setVisibility(View.GONE);
                pointText.setVisibility(View.VISIBLE);
                pointText.setText(getString(R.string.mail_download_failed));
                cancelButton.setText(R.string.mail_re_download);
                cancelButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        startDownload();
                    }
                });
            }
        });
    }

    /**
     * Passes a one-item list to the preview screen and closes this one.
     */
    private void showImagePreview(Uri uri) {
        ArrayList<String> list = new ArrayList<>();
        list.add(uri.toString());
        ScanImagesActivity.ActionForPreview(this, list);
        finish();
    }

    /**
     * Hides the progress area and makes the button open the local file through OpenFiles.openFile,
     * which lets the user pick an app.
     */
    private void showChooseAppButton() {
        progressLayout.setVisibility(View.GONE);
        pointText.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.choose_app);
        cancelButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                File file = new File(SDCardUtils.downloadFileDir, downloadFile.getName());
                OpenFiles.openFile(AttachDownloadActivity.this, file);
            }
        });
    }

    /**
     * 用WPS打开文件
     */
    private void openWithWps(File file) throws ActivityNotFoundException {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(App.application.getApplicationContext(),
                    App.application.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setData(uri);
        startActivity(intent);
        // Reports the finished code and closes this screen once the external app has been started.
        setResult(DOWNLOAD_RESULT_CODE_FINISHED, resultIntent);
        finish();
    }

    /**
     * Matches the name against the ending lists in the Excel, PPT, Word, PDF and text resource
     * arrays.
     */
    private boolean isOfficeFile(String path) {
        return OpenFiles.endsWithAny(path, getResources().getStringArray(R.array.fileEndingExcel))
                || OpenFiles.endsWithAny(path, getResources().getStringArray(R.array.fileEndingPPT))
                || OpenFiles.endsWithAny(path, getResources().getStringArray(R.array.fileEndingWord))
                || OpenFiles.endsWithAny(path, getResources().getStringArray(R.array.fileEndingPdf))
                || OpenFiles.endsWithAny(path, getResources().getStringArray(R.array.fileEndingText));
    }

    private boolean isImageFile(String path) {
        return OpenFiles.endsWithAny(path, getResources().getStringArray(R.array.fileEndingImage));
    }

    /**
     * Returns false when the overwrite extra is set. Otherwise it is true only if the path exists
     * and is a regular file.
     */
    private boolean isFileDownloaded(String name) {
        boolean flag = false;
        if (getIntent().getBooleanExtra(FILE_OVERWRITE, false)) {
            return false;
        }
        File file = new File(SDCardUtils.downloadFileDir + name);

        if (file.exists() && file.isFile()) {
            flag = true;
        }
        return flag;
    }

}
