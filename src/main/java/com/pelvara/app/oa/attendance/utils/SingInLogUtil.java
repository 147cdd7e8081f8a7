/*
 * Buffers sign-in log entries in memory and appends them to a text file named after the current
 * account's user id. appendLog formats and queues each entry, and flushLog writes the queue out.
 * On its first run, flushLog records a start time in the activity's preferences through
 * checkLogStart. Once that start time is 61 or more whole days old, trimLog rewrites the file with
 * only the last 60 days of entries and resets the start time.
 */
package com.pelvara.app.oa.attendance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SingInLogUtil {

    /**
     * Pending entries, each stored as "[yyyy-MM-dd HH:mm:ss]msg;". flushLog empties it only after
     * a successful write.
     */
    public StringBuilder logBuffer = new StringBuilder();
    private SharedPreferences prefs;

    public SingInLogUtil(Activity activity) {
        prefs = activity.getPreferences(Context.MODE_MULTI_PROCESS);
    }

    /**
     * Keyed by user id, so each account writes its own file in the same directory.
     */
    private static String getLogFileName() {
        return "log_" + Account.getInstance().getUserId() + ".txt";
    }

    public static File getLogFile() {
        return new File(getLogDir(), getLogFileName());
    }

    /**
     * Trimming runs before the append, so the new entries are never dropped by that trim.
     */
    public void flushLog() {
        String logStr = logBuffer.toString();
        long currentTime = System.currentTimeMillis();
        FileUtils.makeDirs(getLogDir());
        File logFile = new File(getLogDir(), getLogFileName());
        boolean isStart = checkLogStart(currentTime);
        //若日志超过60天，则删除60天以前的数据
        if (isStart && logFile.exists()) {
            trimLog(logFile);
        }
        FileWriter fr = null;
        try {
            fr = new FileWriter(logFile, true);
            fr.write(logStr);
            fr.flush();
            // The buffer is cleared only after the write succeeds, so on IOException the entries
            // stay queued for the next flush.
            logBuffer.delete(0, logBuffer.length());
         } catch (IOException e) {
            PelvaraLog.error("attendance_log", e.getMessage());
        } finally {
            closeQuietly(fr);
        }
    }

    /**
     * Returns this so calls can be chained. The trailing ';' is the separator that trimLog splits
     * on.
     */
    public SingInLogUtil appendLog(String msg) {
        String time = DateUtils.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        PelvaraLog.debug("attendance_log", "[" +time + "] " + msg);
        logBuffer.append("[").append(time).append("]").append(msg).append(";");
        return this;
    }

    /**
     * 若是第一次，记录当前时间并初始化开始标志；否则判断日志是否已过期
     */
    private boolean checkLogStart(long currentTime) {
        boolean isStart = prefs.getBoolean("if_start_kaoqin_log", false);
        if (!isStart) {
            // commit() writes synchronously, so both keys are stored before the flush continues.
            prefs.edit().putLong("start_kaoqin_time", currentTime).commit();
            prefs.edit().putBoolean("if_start_kaoqin_log", true).commit();
            return false;
        }

        long startTime = prefs.getLong("start_kaoqin_time", 0);
        return isExpired(startTime, currentTime);
    }

    private boolean isExpired(long startTime, long currentTime) {
        //日志超过60天视为过期
        long interval = (currentTime - startTime) / (24 * 60 * 60 * 1000);
        return interval >= 61;
    }

    /**
     * Lines are joined without separators, which is harmless here because entries are split on ';'
     * rather than on newlines.
     */
    private String readLog(File logFile) {
        String line;
        StringBuilder sb = new StringBuilder();
        BufferedReader fr = null;
        try {
            fr = new BufferedReader(new FileReader(logFile));
            while ((line = fr.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            PelvaraLog.error("attendance_log", e.getMessage());
        }finally {
            closeQuietly(fr);
        }
        return sb.toString();
    }

    private void trimLog(File logFile) {
        String logs = readLog(logFile);
        long startTime = prefs.getLong("start_kaoqin_time", 0);
        // 60L keeps the product in long: 5,184,000,000 ms would overflow int. The cutoff is
        // "[yyyy-MM-dd", and the fixed-width date makes string order match date order.
        String cutoff = "[" + DateUtils.formatWithPattern(System.currentTimeMillis() - 60L * 24 * 60 * 60 * 1000, "yyyy-MM-dd");
        StringBuilder sb = new StringBuilder();
        for (String str : logs.split(";")) {
            // Entries are split on the ';' that appendLog writes after each one. Any entry
            // dated more than 60 days before now is dropped.
            if (str.compareTo(cutoff) >= 0) {
                sb.append(str).append(";");
            }
        }

        FileWriter fr = null;
        try {
            fr = new FileWriter(logFile, false);
            fr.write(sb.toString());
            fr.flush();
            // Resetting the start time means the next trim waits another 61 days.
            prefs.edit().putLong("start_kaoqin_time", System.currentTimeMillis()).commit();
        } catch (IOException e) {
            PelvaraLog.error("attendance_log", e.getMessage());
        } finally {
            closeQuietly(fr);
        }
    }

    private static String getLogDir() {
        //外部存储可用时保存到SD卡目录，否则保存到应用内部目录
        boolean isExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return isExit ? SDCardUtils.attendanceLogDir : WbgApplicationLike.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    private static void closeQuietly(Closeable cb) {
        if (cb == null) {
            return;
        }
        try {
            cb.close();
        } catch (Exception e) {
            PelvaraLog.debug("attendance_log", e.getMessage());
        }
    }
}
