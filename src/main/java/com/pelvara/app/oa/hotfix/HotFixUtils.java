/*
 * Helpers for the patch install flow. They include a precondition check that returns the negative
 * error codes also used by WbgPatchListener, a free-storage test, Xposed detection from a stack
 * trace, a conditional self-kill and the mapping from error codes to report messages. needKill and
 * installResultAction are shared state that WbgPatchListener and WbgTinkerResultService rely on.
 */
package com.pelvara.app.oa.hotfix;

import android.os.Environment;
import android.os.Process;
import android.os.StatFs;

public class HotFixUtils {

    /**
     * WbgTinkerResultService broadcasts on this action and WbgPatchListener's receiver filters on
     * it, so both must use this value.
     */
    public static String installResultAction = "patch_install_result";

    /**
     * Set to true by WbgPatchListener's receiver when a successful result asks for a kill.
     */
    public static boolean needKill;

    /**
     * Check Patch前的环境检测
     * @param patchFileSize 所需的ROM剩余空间
     * @param memoryClass 内存类型
     * @return 0 表示通过，否则为错误码
     */
    public static int checkPatchPrecondition(long patchFileSize, int memoryClass) {
        int result = 0;
        // Memory is checked first, so a memory class of 32 returns -7 without querying storage,
        // even when there is enough space.
        if (memoryClass < 45) {
            result = -7;
            return result;
        }

        if (!hasEnoughSpace(patchFileSize)) {
            result = -6;
        }

        return result;
    }

    // 返回当前ROM剩余空间是否足够
    public static boolean hasEnoughSpace(long targetSize) {
        long avaliableRomLength = 0;
        long romTotalLength = 0;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Casting the block size to long before multiplying keeps the block-count product from
            // overflowing int on large partitions.
            avaliableRomLength = statFs.getAvailableBlocks() * ((long) statFs.getBlockSize());
            romTotalLength = statFs.getBlockCount() * ((long) statFs.getBlockSize());
        } catch (Exception e) {
            // On failure the total is zeroed so the method returns false, treating unknown space
            // as insufficient.
            romTotalLength = 0;
        }
        // The comparison is strict: with exactly 60 MiB free and a 60 MiB target, the result is
        // false.
        return romTotalLength != 0 && avaliableRomLength > targetSize;
    }

    // 根据补丁错误信息判断是否为Xposed框架引起
    public static boolean isXposedError(Throwable throwable) {
        // Only the top-level throwable's frames are scanned; causes are not walked.
        for (StackTraceElement element : throwable.getStackTrace()) {
            String className = element.getClassName();
            if (className != null && className.contains("de.robv.android.xposed.XposedBridge")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 需要时杀死进程
     */
    public static void killProcessIfNeeded(){
        // Both flags must be set; the call kills the current process, so nothing after it runs.
        if(HotFix.patchLoaded && needKill) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * 获取热更新检测、合成错误消息
     * @param errorCode 错误码
     * @return 错误消息
     */
    static String getPatchErrorMessage(int errorCode){
        // -9 and -8 come from WbgPatchListener.patchCheck, and -7 and -6 from
        // checkPatchPrecondition; any other code, including -3, gets the generic message.
        switch (errorCode) {
            case -9:
                return "check patch file error: fast crash count > 3, stop patching";
            case -8:
                return "check patch file error: patch already applied, stop patching";
            case -7:
                return "check patch file error: memory limited";
            case -6:
                return "check patch file error: insufficient ROM space";
            case -4:
                return "check patch file error: patch in service, patch service can not send request";
            case -2:
                return "check patch file error: patch not exist";
            case -1:
                return "check patch file error ERROR: patch disable";
            default:
                return "check patch file error: undefined error";
        }
    }
}
