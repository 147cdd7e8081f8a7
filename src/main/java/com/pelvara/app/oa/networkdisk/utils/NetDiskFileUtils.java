/*
 * Static helpers for the network disk: downloads that prompt to rename or overwrite when the
 * target file already exists, image detection by MIME type or extension, unwrapping mixed lists
 * into CommonFileModel items, share description text built from scope members and a type code, and
 * download and preview counts reported to the server. In downloadFile, every branch calls
 * countDownloadTimes, then startDownloadTask, then opens the transmission list. No state is kept
 * between calls, and server calls are queued with their outcome only logged.
 */
package com.pelvara.app.oa.networkdisk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.download.DownloadNotificationService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.app.oa.networkdisk.model.PutDownloadUserParam;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.model.ScopeItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetDiskFileUtils {

    /**
     * 多次下载者用户的相同文件时有弹框提示下载
     */
    public static void downloadFile(@NonNull final Context context, final DownloadFile file, final CommonFileModel model) {
        // Looks for a clash with the original name in the target directory before anything else.
        // When there is a clash, counting, downloading and opening the list all wait for the
        // user's dialog choice. The count request is sent before the download starts, so it goes
        // out whatever the download's outcome.
        String originName = file.getName();
        String targetDir = file.getTargetDir();
        final File localFile = new File(targetDir, originName);

        if (localFile.exists()) { //与本地文件有重复
            // The free name is worked out before the dialog so the prompt can show it beside the
            // target directory; it is applied only if the user chooses to rename.
            final String newName = buildUniqueFileName(file);
            new MaterialDialog.Builder(context)
                    .content(String.format(context.getString(R.string.download_redundant_name_hint), file.getTargetDir(), newName))
                    .positiveText(context.getString(R.string.download_rename))
                    .negativeText(context.getString(R.string.download_cover))
                    .negativeColor(context.getResources().getColor(R.color.design_blue))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            countDownloadTimes(Account.getInstance().getUserId(), model);
                            // The rename must come before startDownloadTask because that method's
                            // listener builds its toast text from file.getName().
                            file.setName(newName);
                            startDownloadTask(context, file);
                            TransmissionListActivity.startActivity(context, "key_netdisk", 1);
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    countDownloadTimes(Account.getInstance().getUserId(), model);
                    // Overwrite path: the existing file is deleted first, with the boolean result
                    // of delete() unchecked, and the download then starts under the original name.
                    localFile.delete();
                    startDownloadTask(context, file);
                    LocalFileManager localFileManager = LocalFileManager.getInstance();
                    localFileManager.existsByPathUrlKey(file.getPath(), file.getUrl(), file.getKey());
                    TransmissionListActivity.startActivity(context, "key_netdisk", 1);
                }
            }).build().show();
        } else {
            countDownloadTimes(Account.getInstance().getUserId(), model);
            startDownloadTask(context, file);
            TransmissionListActivity.startActivity(context, "key_netdisk", 1);
        }
    }

    //生成本地文件名
    private static String buildUniqueFileName(final DownloadFile file) {
        // Strips the last extension, then puts (1), (2), … between the base and
        // FileUtils.getFileExtension's result until the target directory has no file of that name.
        // Numbering starts at 1, so the unchanged original name is never returned. Example: if
        // base(1)+ext exists and base(2)+ext does not, base(2)+ext is returned.
        String name = stripExtension(file.getName());
        String extension = FileUtils.getFileExtension(file.getName());

        int duplicateNum = 1;

        File targetFile = null;
        while ((targetFile = new File(file.getTargetDir(), name + "(" + duplicateNum + ")" + extension)) != null && targetFile.exists() == true) {
            duplicateNum++;
        }

        return targetFile.getName();
    }


    /**
     * 去掉文件名的后缀
     *
     * @param name 文件名
     * @return 没有后缀的文件名
     */
    public static String stripExtension(final String name) {
        // Cuts at the last dot: "a.b.c" gives "a.b", ".profile" gives an empty string, and a name
        // without a dot comes back unchanged. A null name throws at contains.
        if (name.contains(".")) {
            return name.substring(0, name.lastIndexOf("."));
        }
        return name;
    }

    private static void startDownloadTask(final Context context, final DownloadFile file) {
        // The service is launched before the task is handed to it. Progress updates are ignored.
        // Success and failure each show a toast made of the file name plus a string resource, with
        // the name read when the callback fires.
        DownloadNotificationService.launch(context);
        DownloadNotificationService.startDownload(context, file, new IDownloadListener() {
            @Override
            public void onDownloadProgressChange(double v) {

            }

            @Override
            public void onDownloadSuccess(File file1) {
                App.showToast(file.getName() + context.getString(R.string.download_completed));
            }

            @Override
            public void onDownloadFailure() {
                App.showToast(file.getName() + context.getString(R.string.download_failed));
            }
        });
    }

    /**
     * Takes a raw list and keeps just its CommonFileModel items, so RecentFileModel entries are
     * skipped here rather than unwrapped as in extractFileModels. The three-part condition comes
     * down to a MIME type starting with "image/", or an image extension whatever the MIME type.
     * Example: type "application/pdf" with name "scan.JPG" is still collected. Input order is
     * kept, and url is added as is.
     */
    public static List<String> collectImageUrls(List mRawFileModels) {
        List<String> mImageUrls = new ArrayList<String>();
        for (Object item : mRawFileModels) {
            if (item instanceof CommonFileModel) {
                CommonFileModel fileModel = (CommonFileModel) item;
                String mimeType = fileModel.type;
                String filename = fileModel.name;
                //文件类型及文件名图片形式有的通过后缀来决定文件类型
                if ((TextUtils.isEmpty(mimeType) && isImageFileName(filename))
                        || (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/"))
                        || isImageFileName(filename)) {
                    mImageUrls.add(fileModel.url);
                }
            }
        }
        return mImageUrls;
    }

    /**
     * Applies the same test as collectImageUrls to a single model; a null model throws
     * NullPointerException.
     */
    public static boolean isImageFile(CommonFileModel fileModel) {
        String mimeType = fileModel.type;
        String filename = fileModel.name;
        //文件类型及文件名图片形式有的通过后缀来决定文件类型
        return (TextUtils.isEmpty(mimeType) && isImageFileName(filename)) ||
                (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/"))
                || isImageFileName(filename);
    }

    /**
     * RecentFileModel entries are replaced by their fileMetaDataDTO, CommonFileModel entries pass
     * through, and any other object is dropped; input order is kept.
     */
    public static List<CommonFileModel> extractFileModels(List mRawFileModels) {
        List<CommonFileModel> result = new ArrayList<>();
        for (Object item : mRawFileModels) {
            if (item instanceof RecentFileModel) {
                result.add(((RecentFileModel) item).fileMetaDataDTO);
            } else if (item instanceof CommonFileModel) {
                result.add((CommonFileModel) item);
            }
        }
        return result;
    }

    /**
     * True just for the seven extensions below, the same set that getFileIcon maps to the photo
     * icon. A name without a dot leaves fileExtension null, which equals none of them, so the
     * result is false.
     */
    public static boolean isImageFileName(@Nullable String filename) {
        if (TextUtils.isEmpty(filename)) return false;
        String fileExtension = null;
        if (StringUtils.contains(filename, ".")) {
            fileExtension = filename.substring(filename.lastIndexOf("."));
        }

        if (!TextUtils.isEmpty(fileExtension)) {
            fileExtension = fileExtension.toLowerCase();
        }

        if (".jpg".equals(fileExtension)) {
            return true;
        } else if (".png".equals(fileExtension)) {
            return true;
        } else if (".gif".equals(fileExtension)) {
            return true;
        } else if (".jpeg".equals(fileExtension)) {
            return true;
        } else if (".tiff".equals(fileExtension)) {
            return true;
        } else if (".swf".equals(fileExtension)) {
            return true;
        } else if (".svg".equals(fileExtension)) {
            return true;
        }
        return false;
    }

    // 根据来源、回复内容、范围和类型拼出描述文字
    public static String buildShareDescription(String content, String source, List<ScopeItem> scopeItems, String type, int shareType) {

        // With content, source "0" selects "发给" and puts the reply marker before the content,
        // while any other source selects "来自" and puts the content before the reply marker.
        // Without content, shareType 802 returns just "来自" plus the scope names, ignoring source
        // and type. Any other shareType gives prefix, scopes, "的" and the type label. Example:
        // empty content, shareType 0, source "1", one scope resolving to A and type "104" give
        // "来自A的公告".
        String result = "";
        if (!TextUtils.isEmpty(content)) {
            String shareName = TextUtils.equals(source, "0") ? "发给" : "来自";
            String pattern = TextUtils.equals(source, "0") ? "%s回复%s%s的%s" : "%s%s回复%s的%s";

            if (!TextUtils.isEmpty(pattern) && !TextUtils.isEmpty(shareName)) {
                result = String.format(pattern, shareName, content, joinScopeNames(scopeItems), getTypeLabel(type));
            }
        } else {
            if (shareType == 802) {
                String pattern = "来自%s";
                return String.format(pattern, joinScopeNames(scopeItems));
            } else {
                String content1 = "%s%s的%s";
                String prefix;
                if (!TextUtils.isEmpty(source) && TextUtils.equals(source, "0")) {
                    prefix = "发给";
                } else {
                    prefix = "来自";
                }

                if (!TextUtils.isEmpty(content1) && !TextUtils.isEmpty(prefix)) {
                    result = String.format(content1, prefix, joinScopeNames(scopeItems), getTypeLabel(type));
                }
            }
        }
        return result;
    }


    /**
     * Produces at most two names joined by "、", with "等" appended when there are three or more
     * scopes. A null or empty list gives an empty string. Traces: one scope gives "A", two give
     * "A、B", and three or more give "A、B等".
     */
    private static String joinScopeNames(List<ScopeItem> scopeItems) {
        StringBuilder sb = new StringBuilder();
        if (scopeItems != null) {
            for (int i = 0; i < scopeItems.size(); i++) {
                String scopeId = scopeItems.get(i).scopeId;
                // Missing ids and types become "-1" before any lookup, so Contact.fromId never
                // receives null from here.
                if (scopeId == null || TextUtils.isEmpty(scopeId)) {
                    scopeId = "-1";
                }
                String scopeType = scopeItems.get(i).scopeType;
                if (scopeType == null || TextUtils.isEmpty(scopeType)) {
                    scopeType = "-1";
                }
                // The cut-off runs before the lookup, so the third and later items are never
                // resolved.
                if (i == 2 && scopeItems.size() >= 3) {
                    sb.append("等");
                    break;
                }

                String str = "";
                // Type "1" resolves through Contact and falls back to the item's own scopeName
                // when the contact is not valid. Every other type uses the contact's full name
                // with no fallback.
                if ("1".equals(scopeType)) {
                    Contact contact = Contact.fromId(scopeId);
                    if (Contact.isValidContact(contact)) {
                        str = contact.getFullName();
                    } else {
                        str = scopeItems.get(i).scopeName;
                    }
                } else {
                    str = Contact.fromId(scopeId).getFullName();
                }
                sb.append(str);

                // The separator follows just the first name, because the second is followed by
                // either nothing or "等".
                if (i != scopeItems.size() - 1 && i < 1) {
                    sb.append("、");
                }
            }
        }
        return sb.toString();
    }

    private static String getTypeLabel(String type) {

        // Maps the listed type codes to labels; null, empty or unlisted codes keep the default
        // "未知类型".
        String typeLabel = "未知类型";
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "101":
                    typeLabel = "汇报";
                    break;
                case "103":
                    typeLabel = "任务";
                    break;
                case "104":
                    typeLabel = "公告";
                    break;
                case "105":
                    typeLabel = "分享";
                    break;
                case "106":
                    typeLabel = "外勤";
                    break;
                case "107":
                    typeLabel = "日程";
                    break;
                case "0":
                    typeLabel = "消息";
                    break;
            }
        }
        return typeLabel;
    }

    /**
     * 下载记录
     */
    public static void countDownloadTimes(String userId, CommonFileModel model) {
        // Sends nothing when userId is empty. When the model is non-null, its id and editable flag
        // go into the JSON body, and userId is sent both as a request parameter and in the body.
        // The PUT is queued asynchronously and its outcome is only logged, so callers get no
        // result.
        if (!TextUtils.isEmpty(userId)) {
            Map<String, String> params = new HashMap<>(2);
            PutDownloadUserParam putDownloadUserParam = new PutDownloadUserParam();
            if (model != null) {
                putDownloadUserParam.id = model.id;
                putDownloadUserParam.editable = model.editable;
            }
            if (!TextUtils.isEmpty(userId)) {
                putDownloadUserParam.userId = userId;
                params.put("userId", userId);
            }
            ((PutRequest) PelvaraRestClient.putRequest("onlinedisk/putDownloadUser")
                    .addParams(params)
                    .setJsonBody(Convert.toJson(putDownloadUserParam)))
                    .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                        @Override
                        public void onSuccess(WbgResponse<Void> response) {
                            PelvaraLog.info("NetDisk", "count download times success");
                        }

                        @Override
                        public void onError(String status, String error) {
                            PelvaraLog.error("NetDisk", "error count download times, status %s, error %s", status, error);
                        }
                    });
        }
    }

    public static void countPreviewTimes(String userId, String fileId) {

        // This request is gated on fileId rather than userId. The body carries just the id, and
        // userId, when non-empty, goes only into the request parameters. The outcome is only
        // logged.
        if (!TextUtils.isEmpty(fileId)) {
            Map<String, String> params = new HashMap<>(2);
            PutDownloadUserParam putDownloadUserParam = new PutDownloadUserParam();
            putDownloadUserParam.id = fileId;
            if (!TextUtils.isEmpty(userId)) {
                params.put("userId", userId);
            }
            ((PutRequest) PelvaraRestClient.putRequest("onlinedisk/putPreviewUser")
                    .addParams(params)
                    .setJsonBody(Convert.toJson(putDownloadUserParam)))
                    .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                        @Override
                        public void onSuccess(WbgResponse<Void> response) {
                            PelvaraLog.info("NetDisk", "count look times success");
                        }

                        @Override
                        public void onError(String status, String error) {
                            PelvaraLog.error("NetDisk", "error count look times, status %s, error %s", status, error);
                        }
                    });
        }
    }

}
