/*
 * Opens files and routes them to the right preview screen. previewFile picks the target in a fixed
 * order. Editable files go to NetDiskModule and images go to ScanImagesActivity. After that,
 * explicit preview mode 1 or 2 decides, and otherwise the default saved through FilePreferences
 * does. openFile launches an external viewer through createOpenFileIntent and getMimeType. The
 * extension checks lowercase the suffix, treat a missing one as "noext" and look it up in a
 * string-array resource. When the source is NET_DISK, the model is cast to NetDiskFileModel to
 * check access rights, and a failed cast shows a toast instead of throwing.
 */
package com.pelvara.app.oa.file.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.AttachmentPreviewActivity;
import com.pelvara.app.oa.file.activity.FilePreviewActivity;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class OpenFiles {

    private static final String TAG;

    static {
        TAG = "OpenFiles";
    }

    public static Intent createOpenFileIntent(File file) {

        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = getMimeType(file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri data;
        if (Build.VERSION.SDK_INT >= 24) {
            Context applicationContext = App.application.getApplicationContext();
            data = FileProvider.getUriForFile(applicationContext, applicationContext.getPackageName() + ".fileprovider", file);
        } else {
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, type);
        return intent;
    }

    /**
     * Takes the text after the last dot, lowercased, and looks it up in MimeTypeMap. For example
     * "Report.PDF" gives "pdf" and then the PDF MIME type. A name with no dot, or ending in a dot,
     * gives an empty suffix and returns null, as does an extension MimeTypeMap does not know.
     */
    public static String getMimeType(File file) {

        String suffix = "";
        String name = file.getName();
        int idx = name.lastIndexOf(".");
        if (idx >= 0) {
            suffix = name.substring(idx + 1, name.length()).toLowerCase();
        }
        if ("".equals(suffix)) {
            return null;
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(suffix);
    }

    /**
     * Only a non-null file that is missing is reported as deleted. A null file goes on to
     * createOpenFileIntent, and the resulting exception is handled by the RuntimeException branch.
     */
    public static void openFile(Context context, final File file) {
        if (file != null && !file.exists()) {
            App.showToast("文件已被被删除");
            return;
        }
        try {
            Intent intent = createOpenFileIntent(file);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PelvaraLog.error(TAG, "ActivityNotFoundException", e);
            App.showToast("您的手机上没有能打开该文件的应用");
        } catch (RuntimeException e) {
            PelvaraLog.logException(e);
            App.showToast("打开文件出错，请退出页面重试");
        } catch (Exception e) {
            PelvaraLog.logException(e);
            App.showToast("未知异常，打开文件出错，请退出应用后重试");
        }
    }

    /**
     * In effect true when the type starts with "image/" or isImageFileName accepts the name,
     * whether or not type is set.
     */
    public static boolean isImageOrSupportedModel(CommonFileModel model) {
        return TextUtils.isEmpty(model.type) && NetDiskFileUtils.isImageFileName(model.name)
                || !TextUtils.isEmpty(model.type) && model.type.startsWith("image/")
                || NetDiskFileUtils.isImageFileName(model.name);
    }


    /**
     * The result is the doc-view host followed by "?url=<encoded source>?attname=<encoded
     * name>&name=<encoded name>". For example, filename "a b.doc" in UTF-8 becomes "a+b.doc" in
     * both name parameters. Both strings are formatted before anything is appended, so an
     * unsupported encoding returns the bare host.
     */
    public static String buildDocViewUrl(String sourceUrl, String filename, String encoding) {

        StringBuilder iDocViewUrl = new StringBuilder(Account.getInstance().getDocViewHost());
        try {
            String url = String.format("?url=%s", URLEncoder.encode(sourceUrl, encoding));
            String params = String.format("?attname=%s&name=%s", URLEncoder.encode(filename, encoding), URLEncoder.encode(filename, encoding));
            iDocViewUrl.append(url).append(params);
        } catch (UnsupportedEncodingException e) {
            PelvaraLog.error(TAG, "error convert url: " + sourceUrl, e);
        }
        PelvaraLog.debug(TAG, "source url: %s filename: %s\niDocViewUrl: %s", sourceUrl, filename, iDocViewUrl);
        return iDocViewUrl.toString();
    }

    /**
     * A null context yields false. An extension such as "DOCX" is matched as "docx" against
     * R.array.iDocViewSupportedFile, and a file with no extension matches only if the array lists
     * "noext".
     */
    public static boolean isIDocViewSupported(Context context, String filename) {

        if (context == null) {
            return false;
        }

        List<String> supportedList = Arrays.asList(context.getResources().getStringArray(R.array.iDocViewSupportedFile));


        String extension = FileUtils.getExtensionName(filename);
        if (TextUtils.isEmpty(extension)) {
            extension = "noext";
        }
        extension = extension.toLowerCase();

        return supportedList.contains(extension);
    }

    /**
     * Same lookup as isIDocViewSupported but against R.array.FrescoSupportedFile, and without the
     * null-context guard.
     */
    public static boolean isFrescoSupported(Context context, String filename) {
        List<String> supportedList = Arrays.asList(context.getResources().getStringArray(R.array.FrescoSupportedFile));
        // 获取不到文件后缀名则统一按noext处理
        String extension = FileUtils.getExtensionName(filename);
        if (TextUtils.isEmpty(extension)) {
            extension = "noext";
        }
        extension = extension.toLowerCase();
        return supportedList.contains(extension);
    }

    /**
     * show a dialog telling that this file type can't be previewed online;
     * on confirm, open the attachment preview
     */
    public static void showUnsupportedPreviewDialog(Context context, final CommonFileModel model, final FileSource source) {

        // The "noext" placeholder is what the dialog text shows for a file without an extension.
        String suffix = FileUtils.getExtensionName(model.name);
        if (TextUtils.isEmpty(suffix)) {
            suffix = "noext";
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        if (source == FileSource.NET_DISK) {
            try {
                NetDiskFileModel file = (NetDiskFileModel) model;
                // 如果没有下载权限,则提示不能在线预览该格式的文件
                if (!file.hasAccess(Access.DOWNLOAD)) {
                    builder.content(String.format(context.getResources().getString(R.string.unsupported_online_preview_without_download), suffix))
                            .positiveText(R.string.okay_action)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                } else {
                    // With download rights, confirming opens the attachment preview for this one
                    // file from the same source.
                    builder.content(String.format(context.getResources().getString(R.string.unsupported_online_preview), suffix))
                            .negativeText(R.string.cancel)
                            .positiveText(R.string.okay_action)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    openAttachmentPreview(context, PreviewParam.create().addFile(model).setSource(source));
                                }
                            })
                            .show();
                }
            } catch (ClassCastException e) {
                Toast.makeText(context, R.string.preview_exception, Toast.LENGTH_SHORT).show();
                PelvaraLog.error("FilePreviewActivity", model.getClass().getSimpleName() + "cannot be cast to NetDiskModel", e);

            }

        } else {

            // Sources other than the net disk always offer the attachment preview on confirm.
            builder.content(String.format(context.getResources().getString(R.string.unsupported_online_preview), suffix))
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.okay_action)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            openAttachmentPreview(context, PreviewParam.create().addFile(model).setSource(source));
                        }
                    })
                    .show();
        }
    }

    /**
     * Only NET_DISK files are restricted. They return false, after a toast, when PREVIEW access is
     * missing or the model cannot be cast; every other source returns true.
     */
    public static boolean checkPreviewAuthority(Context context, FileSource source, CommonFileModel model) {

        if (source == FileSource.NET_DISK) {
            try {
                if (!((NetDiskFileModel) model).hasAccess(Access.PREVIEW)) {
                    Toast.makeText(context, R.string.no_preview_authority, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (ClassCastException e) {
                Toast.makeText(context, R.string.preview_exception, Toast.LENGTH_SHORT).show();
                PelvaraLog.error("FilePreviewActivity", model.getClass().getSimpleName() + "cannot be cast to NetDiskModel", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Requires a non-empty file list and a start index inside it, otherwise get throws. A null
     * context only shows a toast.
     */
    public static void previewFile(Context context, @NonNull PreviewParam param) {
        if (context == null) {
            App.showToast("预览状态异常，请退出页面后重试～");
            return;
        }
        if (CollectionUtils.isNullOrEmpty(param.getFiles())) {
            throw new IllegalArgumentException("at least one file must be past as parameter");
        }

        CommonFileModel selectedFile = param.getFiles().get(param.getStartIndex());
        // 如果是可编辑文档，跳转到编辑页面
        if (selectedFile.editable) {
            NetDiskModule.getInstance().editOrPreviewFile(context, selectedFile);
            return;
        }
        // if mode is image, directly preview
        if (isImageOrSupportedModel(selectedFile)) {
            // navigate to image preview page
            List<String> imageUrlList = NetDiskFileUtils.collectImageUrls(param.getFiles());

            ScanImagesActivity.ActionStart(context, imageUrlList, null,
                    imageUrlList.indexOf(param.getFiles().get(param.getStartIndex()).url),
                    param.getScanImageParam().scanMode,
                    param.getScanImageParam().title,
                    param.getSource(), param.getScanImageParam().showIndicator,
                    param.getScanImageParam().showSaveButton,
                    false, param.allowDownload);
            // Counts the preview under the current user id and the param title.
            NetDiskFileUtils.countPreviewTimes(Account.getInstance().getUserId(), param.title);
        } else if (param.getPreviewMode() == 1) {
            FilePreviewActivity.runActivity(context, param.getFiles().get(param.getStartIndex()), param.source, param.getFiles());

        } else if (param.getPreviewMode() == 2) {
            openAttachmentPreview(context, param);
        } else {
            // otherwise use the saved default preview mode
            if (FilePreferences.getDefaultPreviewMode() == 2) {
                openAttachmentPreview(context, param);
            } else {
                FilePreviewActivity.runActivity(context, param.getFiles().get(param.getStartIndex()), param.source, param.getFiles());
            }
        }
    }

    private static void openAttachmentPreview(Context context, @NonNull PreviewParam param) {
        CommonFileModel selectedFile = param.getFiles().get(param.getStartIndex());
        boolean isLocal;
        if (!TextUtils.isEmpty(selectedFile.url) && selectedFile.url.startsWith("file://")) {
            isLocal = true;
        } else if (param.getSource() == FileSource.NET_DISK) {
            isLocal = LocalFileManager.getInstance()
                    .hasFile(selectedFile.id, selectedFile.name, SDCardUtils.downloadFileDir + selectedFile.name);
        } else {
            isLocal = LocalFileManager.getInstance()
                    .hasFile(selectedFile.id, selectedFile.name, SDCardUtils.attachmentDir + selectedFile.name);
        }
        AttachmentPreviewActivity.navAttachmentPreviewActivity(context, selectedFile, isLocal, param.getSource());
    }

    /**
     * 判断一个字符串是否以（任意）suffixes数组中的字符串为结尾
     */
    public static boolean endsWithAny(String string, String[] suffixes) {
        if (string == null) {
            return false;
        }
        String lowerCaseStr = string.toLowerCase(Locale.getDefault());
        for (String suffix : suffixes) {
            if (lowerCaseStr.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

}
