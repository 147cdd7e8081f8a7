/*
 * Installs itself as the process-wide uncaught exception handler and turns a crash into a local
 * log file, a deduplicated server report and a process kill, after guarding Tinker hot-fix
 * patches. init must run first, because it records the context and the previous default handler.
 * On a crash, tinkerFastCrashProtect counts crashes within 10 seconds of start for each patch
 * version and removes the patch once the count reaches three. tinkerPreVerifiedCrashHandler
 * removes and disables the patch when the error is attributed to Xposed. handleException then
 * writes the stack trace to external storage when permitted and posts a report through
 * profiledExec, skipping texts whose MD5 is already stored.
 */
package com.pelvara.app.oa.core.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.crm.utils.PermissionUtils;
import com.pelvara.app.oa.hotfix.HotFix;
import com.pelvara.app.oa.hotfix.HotFixStatistic;
import com.pelvara.app.oa.hotfix.HotFixUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.MD5;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常捕获处理类
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";

    /**
     * This message text marks the Dalvik form of the Xposed crash; on ART any Xposed-flagged error
     * qualifies without it.
     */
    private static final String DALVIK_XPOSED_CRASH = "Class ref in pre-verified class resolved to unexpected implementation";

    public static final int MAX_CRASH_COUNT = 3;                  // tinker连续crash最大次数，超过后清除patch，不再重新加载补丁
    /**
     * Crashes within 10 000 ms of application start count as fast crashes.
     */
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000;

    private static CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Used only for crash file names, which take the form
     * crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // The previous handler is kept so that a null throwable can still be passed on.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        // handleException takes every crash, so the patch protections run before either branch.
        tinkerFastCrashProtect();
        tinkerPreVerifiedCrashHandler(th);
        // handleException returns false only for a null throwable, so only then is the saved
        // handler called. Every other crash pauses 3 seconds, then kills this process and exits
        // with status 1, so the saved handler never sees it.
        if (!handleException(th) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, th);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                PelvaraLog.error(TAG, "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private synchronized boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // The file copy needs WRITE_EXTERNAL_STORAGE. Without it only a debug line is logged, and
        // the server report still goes out.
        if (PermissionUtils.checkPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            saveCrashInfo2File(ex);
        } else {
            PelvaraLog.debug(TAG, "no permission write to external storage...");
        }

        // Both comparisons are between equal literals, so every non-null crash reaches sendError.
        if (TextUtils.equals("release", "release")
                && TextUtils.equals("0", "0")) {
            sendError(ex);
        }

        return true;
    }

    private synchronized void sendError(Throwable ex) {
        final StringBuilder errorStringBuilder = new StringBuilder();
        // The header holds the user ID, SDK level, version name, device, message, cause, time,
        // build time and current patch version. The version name and build time are literals in
        // the code.
        errorStringBuilder.append(String.format("用户_ID%s;\n", Account.getInstance().getUserId()));
        errorStringBuilder.append(String.format("安卓SDK%s;\n", Build.VERSION.SDK_INT));
        errorStringBuilder.append(String.format("版本名称%s;\n", "4.6.4"));
        errorStringBuilder.append(String.format("设备名称%s;\n", Build.DEVICE));
        errorStringBuilder.append(String.format("错误内容%s;\n", ex.getMessage()));
        errorStringBuilder.append(String.format("错误原因%s;\n", ex.getCause()));
        errorStringBuilder.append(String.format("Crash时间%s;\n", DateUtils.formatMonthDay(String.valueOf(System.currentTimeMillis()))));
        errorStringBuilder.append(String.format("App构建时间%s;\n", "2025-08-24 12:13:47"));
        errorStringBuilder.append(String.format("补丁版本%s;\n", TinkerApplicationHelper.getCurrentVersion(WbgApplicationLike.getInstance())));


        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Each cause in the chain is printed after the full trace of ex.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();

        String result = writer.toString();
        errorStringBuilder.append(result);

        final String stackTrace = errorStringBuilder.toString();

        PelvaraLog.debug("CrashHandler", stackTrace);

        // The MD5 covers the header as well as the trace, so the same trace with a different user,
        // device or formatted time counts as new.
        final String md5 = MD5.encode(stackTrace);

        // The key is marked before posting, so a report whose upload fails is not sent again for
        // the same text.
        if (!getPreExceptionMessage(mContext, md5)) {
            setPreExceptionMessage(mContext, md5);
        } else {
            return;
        }

        profiledExec(errorStringBuilder.toString());
    }

    public synchronized void profiledExec(String stackTrace) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("content", stackTrace);
            errorJson.put("type", "0");
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }
        // A JSONException is only logged and the post still goes out. The plain callback leaves
        // the response unused.
        PelvaraRestClient.post(mContext, "feedback", null, errorJson.toString(), new WbgResponseCallback());
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称
     */
    private String saveCrashInfo2File(Throwable ex) {

        StringBuilder sb = new StringBuilder();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try {
            long timestamp = System.currentTimeMillis();
            String time = formatter.format(new Date());
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            // Nothing is written unless external storage is mounted, yet the file name is still
            // returned. Null comes back only when creating or writing the file throws.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File("/sdcard/crash/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream("/sdcard/crash/" + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            PelvaraLog.error(TAG, "an error occurs while writing file...", e);
        }
        return null;
    }

    /**
     * tinkerPreVerifiedCrashHandler:check if there is a crash which is produced
     * by Xposed.
     *
     * @param ex the throwable.
     */
    private void tinkerPreVerifiedCrashHandler(Throwable ex) {
        // Runs only for errors HotFixUtils flags as Xposed-caused, with an application present and
        // a Tinker patch loaded.
        if (!HotFixUtils.isXposedError(ex)) {
            return;
        }

        final ApplicationLike appState = WbgApplicationLike.getInstance();
        if (null == appState || appState.getApplication() == null) {
            return;
        }

        if (!TinkerApplicationHelper.isTinkerLoadSuccess(appState)) {
            return;
        }

        // On ART any such error qualifies. On Dalvik only an IllegalAccessError whose message
        // contains the pre-verified text qualifies.
        boolean isCrashedForAndroidVmProblem = ShareTinkerInternals.isVmArt()
                || (ex instanceof IllegalAccessError &&
                ex.getMessage().contains(DALVIK_XPOSED_CRASH));

        if (isCrashedForAndroidVmProblem) {
            TinkerLog.e(TAG, "have xposed: just clean tinker");

            // Other processes are killed before the patch is removed, and then Tinker is disabled
            // through its shared preferences.
            ShareTinkerInternals.killAllOtherProcess(appState.getApplication());
            TinkerApplicationHelper.cleanPatch(appState);
            ShareTinkerInternals.setTinkerDisableWithSharedPreferences(appState.getApplication());

            Toast.makeText(appState.getApplication(), "please uninstall Xposed, illegal modify the app", Toast.LENGTH_LONG).show();
            HotFix.reportStatus(HotFixStatistic.State.pending, "Xposed found, clean patch");
        }
    }

    /**
     * tinkerFastCrashProtect:check whether there is a fast crash recently, if the crash times are more
     * than a max value, then just clean patch.
     *
     * @return true if there is a fast crash
     */
    private boolean tinkerFastCrashProtect() {
        final ApplicationLike appState = WbgApplicationLike.getInstance();
        if (null == appState || appState.getApplication() == null) {
            return false;
        }
        if (!TinkerApplicationHelper.isTinkerLoadSuccess(appState)) {
            return false;
        }
        // Crashes 10 seconds or more after start are neither counted nor reset.
        long elapsedTime = SystemClock.elapsedRealtime() - appState.getApplicationStartElapsedTime();
        if (elapsedTime < QUICK_CRASH_ELAPSE) {
            String currentVersion = TinkerApplicationHelper.getCurrentVersion(appState);
            if (ShareTinkerInternals.isNullOrNil(currentVersion)) {
                return false;
            }
            // Counts are keyed by patch version, so a new patch starts at zero.
            SharedPreferences sp = appState.getApplication().getSharedPreferences("tinker_share_config", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

            int crashCount = sp.getInt(currentVersion, 0);
            // Example: the first three fast crashes store 1, 2 and 3. The fourth reads 3, reaches
            // MAX_CRASH_COUNT and removes the patch instead of counting.
            if (crashCount >= MAX_CRASH_COUNT) {
                TinkerApplicationHelper.cleanPatch(appState);
                TinkerLog.e(TAG, "tinker has fast crash more than %d, we just clean patch!", crashCount);
                HotFix.reportStatus(HotFixStatistic.State.pending, "tinker has fast crash more than %d, we just clean patch!");
                return true;
            } else {
                int fastCrashCount = crashCount + 1;
                // commit() writes synchronously, so the count is saved before uncaughtException
                // kills the process.
                sp.edit().putInt(currentVersion, fastCrashCount).commit();
                TinkerLog.e(TAG, "tinker has fast crash %d times", fastCrashCount);
            }
        }
        return false;
    }

    /**
     * Returns true once setPreExceptionMessage has stored this MD5 in the "crash" preferences;
     * unknown hashes read false.
     */
    public synchronized static boolean getPreExceptionMessage(Context context, String md5) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("crash", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(md5, false);
    }

    public static void setPreExceptionMessage(Context context, String md5) {
        // commit() persists the mark synchronously, so it survives the process kill that follows a
        // crash.
        context.getSharedPreferences("crash", Context.MODE_PRIVATE).edit().putBoolean(md5, true).commit();
    }
}
