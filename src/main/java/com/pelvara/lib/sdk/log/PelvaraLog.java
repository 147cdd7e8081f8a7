/*
 * Static logging facade over android.util.Log: each level has a static on/off flag that is checked
 * before delegating, and only error logging is on by default. Class-based overloads use the
 * class's simple name as the tag, and varargs overloads run String.format first. The class also
 * measures elapsed time between paired startTiming and stopTiming calls that share a tag. It
 * builds caller-derived tags for trace output from the current stack.
 */
package com.pelvara.lib.sdk.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;

public class PelvaraLog {
    private static boolean verboseEnabled;
    private static boolean debugEnabled;
    private static boolean infoEnabled;
    /**
     * Only error starts enabled; the other levels stay off until enableAll is called.
     */
    private static boolean errorEnabled = true;
    private static boolean warnEnabled;
    /**
     * Start times of timed functions, keyed by tag
     */
    private static final HashMap<String, Long> funcStartTimes = new HashMap<String, Long>();
    private static HashMap<String, TimingLogger> timingLoggers = new HashMap<String, TimingLogger>();

    private static boolean wtfEnabled;
    private static boolean collectionEnabled;

    private PelvaraLog() {
    }

    /**
     * Neither enableAll nor disableAll touches wtfEnabled or traceEnabled.
     */
    public static void enableAll() {
        verboseEnabled = true;
        debugEnabled = true;
        infoEnabled = true;
        errorEnabled = true;
        warnEnabled = true;
        collectionEnabled = true;
    }

    public static void disableAll() {
        verboseEnabled = false;
        debugEnabled = false;
        infoEnabled = false;
        errorEnabled = false;
        warnEnabled = false;
        collectionEnabled = false;
    }

    public static boolean isErrorEnabled() {
        return errorEnabled;
    }

    public static boolean isVerboseEnabled() {
        return verboseEnabled;
    }

    public static boolean isWtfEnabled() {
        return wtfEnabled;
    }

    public static void wtf(String tag, String message, Throwable t) {
        if (isWtfEnabled()) {
            Log.wtf(tag, message, t);
        }
    }

    public static void error(Class<?> clazz, String message) {
        error(clazz.getSimpleName(), message);
    }

    public static void error(Class<?> clazz, String message, Throwable t) {
        error(clazz.getSimpleName(), message, t);
    }

    public static void error(String tag, String message) {
        if (errorEnabled) {
            Log.e(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable t) {
        if (errorEnabled) {
            Log.e(tag, message, t);
        }
    }

    /**
     * A Throwable third argument resolves to the Throwable overload rather than this one, because
     * that overload is more specific.
     */
    public static void error(String tag, String message, Object... args) {
        error(tag, format(message, args));
    }

    public static void debug(Class<?> clazz, String message) {
        debug(clazz.getSimpleName(), message);
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message, Throwable t) {
        if (debugEnabled) {
            Log.d(tag, message, t);
        }
    }

    public static void debug(String tag, String message, Object... args) {
        debug(tag, format(message, args));
    }

    public static void info(Class<?> clazz, String message) {
        info(clazz.getSimpleName(), message);
    }


    public static void info(String tag, String message) {
        if (infoEnabled) {
            Log.i(tag, message);
        }
    }

    public static void info(String tag, String message, Object... args) {
        info(tag, format(message, args));
    }

    public static void verbose(String tag, String message) {
        if (verboseEnabled) {
            Log.v(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (warnEnabled) {
            Log.w(tag, message);
        }
    }

    public static void warn(String tag, String message, Throwable t) {
        if (warnEnabled) {
            Log.w(tag, message, t);
        }
    }

    /**
     * Gated by collectionEnabled rather than debugEnabled, even though it writes at debug level. A
     * null collection is skipped.
     */
    public static void logCollection(String tag, Collection collection) {
        if (collectionEnabled && collection != null) {
            Log.d(tag, collection.toString());
        }
    }

    /**
     * Prints regardless of any flag, unlike logException, which needs error logging enabled.
     */
    public static void printException(Exception e) {
        e.printStackTrace();
    }

    public static void logException(Exception e) {
        if (isErrorEnabled()) {
            e.printStackTrace();
        }
    }

    /**
     * With no args the message is returned untouched, so a literal '%' is safe there. With args,
     * format("n=%d", 5) gives "n=5".
     */
    static String format(String message, Object... args) {
        if (args.length != 0) {
            message = String.format(message, args);
        }
        return message;
    }

    /**
     * Collects function start time
     */
    public static void startTiming(String tag) {
        // Timing runs only while info logging is on, because stopTiming reports through info. A
        // repeated start for the same tag overwrites the earlier time.
        if (infoEnabled && tag != null) {
            long startTime = 0;
            startTime = System.nanoTime();
            synchronized (funcStartTimes) {
                funcStartTimes.put(tag, startTime);
            }
        }
    }

    /**
     * Calculates function cost time after call {@link PelvaraLog#startTiming(String)}
     */
    public static void stopTiming(String tag) {
        if (infoEnabled && tag != null) {
            long endTime = 0;
            endTime = System.nanoTime();
            long startTime = 0;
            // Removing the entry pairs each start with at most one stop. A second stop finds
            // nothing and logs the error message.
            synchronized (funcStartTimes) {
                Long startLong = funcStartTimes.remove(tag);
                if (startLong != null)
                    startTime = startLong.longValue();
            }
            // Nanoseconds are truncated to whole milliseconds, e.g. 2,500,000 ns logs "2ms". A
            // missing start time, including one skipped while info was off, gives the error
            // message instead.
            if (startTime > 0)
                info("FuncTime", tag + " time: " + ((endTime - startTime) / 1000000) + "ms");
            else {
                info("FuncTime", tag + " wrong functime, not call startRecordFunc");
            }
        }
    }

    public static boolean traceEnabled = false;
    private static String callerTag() {
        // [0] is this method, [1] is trace(), [2] is the caller of trace()
        StackTraceElement e = new Throwable().getStackTrace()[2];
        String className = e.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String tag = String.format("%s.%s(L:%d)", className, e.getMethodName(),e.getLineNumber());
        String prefix = "WBG";
        if(!TextUtils.isEmpty(prefix)){
            tag  = prefix+":"+tag;
        }
        return tag;
    }

    /**
     * Off by default; traceEnabled is a public field that is set directly, not through enableAll.
     */
    public static void trace(String message) {
        if(traceEnabled) {
            String tag = callerTag();
            Log.i(tag, message);
        }
    }

}
