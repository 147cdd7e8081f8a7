/*
 * Static helpers for the CRM screens. They download and install a business-card scanner APK, read
 * a synced flag, split comma lists, draw a view into a bitmap, check phone-number characters,
 * compare id lists regardless of order and dim an activity window. A download runs from
 * downloadCamCard through DownloadService to the listener, which calls installApk and clears the
 * shared downloading flag.
 */
package com.pelvara.app.oa.crm.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.file.download.DownloadNotification;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CrmUtils {

    private static final String downloadDir = SDCardUtils.externalStoragePath + "/WBG/download/";

    /**
     * Set when a download is queued and cleared by both listener outcomes, so a second call during
     * a download only shows a toast.
     */
    private static boolean downloading = false;

    public static void downloadCamCard() {
        if (downloading) {
            App.showToast("正在下载名片全能王，请稍候");
            return;
        }

        DownloadFile downloadFile = new DownloadFile("http://s.intsig.net/software/CamCard_zh.apk", "CamCard_zh.apk", downloadDir);
        // A copy saved by an earlier run is installed at once, with no download and no change to
        // the flag.
        File destFile = new File(downloadDir, "CamCard_zh.apk");
        if (destFile.exists()) {
            installApk(destFile);
            return;
        }

        downloading = true;

        final DownloadNotification notification = new DownloadNotification(App.application);

        notification.setIcon(ContextUtil.getDrawableResId("icon_camcard"));
        notification.setTicker("开始下载");
        notification.setTitle("正在下载全能名片王");
        notification.setNoClear();

        // The final notification is captured so that progress updates and the final cancel all act
        // on the same notification.
        DownloadService.enqueue(App.application, downloadFile, new IDownloadListener() {

            @Override
            public void onDownloadProgressChange(double progress) {
                notification.setProgress(progress);
                notification.update();
            }

            @Override
            public void onDownloadSuccess(File file) {
                downloading = false;
                PelvaraLog.info("download-crm", file.getName() + "  " + file.length());
                installApk(file);
                notification.setAutoCancel();
                notification.cancelAll();
            }

            @Override
            public void onDownloadFailure() {
                downloading = false;
                notification.setAutoCancel();
                notification.cancelAll();
                App.showToast("下载失败");
            }
        });
    }

    /**
     * Only files whose names end in .apk reach the package installer; any other file is logged and
     * ignored.
     */
    private static void installApk(File file) {
        if (!file.getName().endsWith(".apk")) {
            PelvaraLog.error("crm-CamCard", "not a apk file...");
            return;
        }
        long fileLength = file.length();

        if (file.exists() && file.length() == fileLength) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(App.application.getApplicationContext(),
                        App.application.getApplicationContext().getPackageName() + ".fileprovider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            App.application.startActivity(intent);
        }
    }

    public static boolean hasUnknownState() {
        // Converts the synced value stored under "containsUnKnownState" with StringUtils.toInt;
        // only 1 counts as true.
        int versionOrDefault = StringUtils.toInt(SyncVersionManager.getInstance().getVersion("containsUnKnownState"));
        return versionOrDefault == 1;
    }

    /**
     * Returns a new mutable list, empty for null or empty input. String.split drops only trailing
     * empties, so "a,,b" gives three elements and "a,b," gives two.
     */
    public static List<String> splitCommaList(String str) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            result.addAll(Arrays.asList(str.split(",")));
        }
        return result;
    }

    /**
     * 将view转化成 Bitmap 图片
     */
    public static Bitmap viewToBitmap(View view) {

        // A view that was never attached has no layout params, so it gets wrap-content params and
        // is measured without limits and laid out at its natural size. A view that already has
        // params is drawn at its current size.
        if (view.getLayoutParams() == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);

            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            // 测量View
            view.measure(width, height);

            // 布局
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        }

        // Bitmap.createBitmap rejects a zero width or height, so the view must have a nonzero
        // laid-out size here.
        Bitmap callBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        // 绘制到Bitmap上
        Canvas canvas = new Canvas(callBitmap);
        view.draw(canvas);

        return callBitmap;
    }

    /**
     * Accepts only digits, '+' and '-' in any order: "+86-10" passes, "12 34" fails on the space,
     * and an empty string passes.
     */
    public static boolean isPhoneNumber(String phoneNo) {
        int length = phoneNo.length();
        for (int i = 0; i < length; i++) {
            char c = phoneNo.charAt(i);

            if (!Character.isDigit(c) && c != '+' && c != '-') {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the lists as multisets: after a size check both are sorted in place and compared
     * pairwise with equals. So [3,1] matches [1,3], but [1,1] does not match [1,2]. Callers' lists
     * must be mutable and are left sorted.
     */
    public static boolean sameIds(List<Long> oldIdList, List<Long> newIdList) {
        if (ArrayUtils.sizeOf(oldIdList) != ArrayUtils.sizeOf(newIdList)) {
            return false;
        }

        Collections.sort(oldIdList);
        Collections.sort(newIdList);
        if (ArrayUtils.isNotEmpty(oldIdList)) {
            int size = oldIdList.size();
            for (int i = 0; i < size; i++) {
                if (!oldIdList.get(i).equals(newIdList.get(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Same order-insensitive check on DictItem ids; both lists are reordered in place by
     * DictItem.sortById.
     */
    public static boolean sameDictItems(List<DictItem> oldItems, List<DictItem> newItems) {
        if (ArrayUtils.sizeOf(oldItems) != ArrayUtils.sizeOf(newItems)) {
            return false;
        }

        DictItem.sortById(oldItems);
        DictItem.sortById(newItems);
        if (ArrayUtils.isNotEmpty(oldItems)) {
            int size = oldItems.size();
            for (int i = 0; i < size; i++) {
                if (oldItems.get(i).getId() != newItems.get(i).getId()) {
                    return false;
                }
            }
        }

        return true;
    }

    public static void setWindowAlpha(Activity ctx, float alpha) {
        // Clamps to the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
        alpha = alpha < 0f ? 0f : (alpha > 1f ? 1f : alpha);

        Window window = ctx.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The changed params only reach the window through setAttributes.
        window.setAttributes(params);
    }
}
