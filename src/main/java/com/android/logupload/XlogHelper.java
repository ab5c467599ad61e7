/*
 * Static front end to the Mars xlog native logger. It loads the native libraries when the class
 * initializes, opens the log appender under a directory, and formats and routes messages by level.
 * The static fields hold the minimum level, an optional directory override and the console flag,
 * and initXlog reads them, so they must be set before it runs. logDebug builds each message as the
 * caller's file:line followed by the formatted text and passes it to printLog.
 */
package com.android.logupload;

public abstract class XlogHelper {
    /**
     * printLog drops messages below this level; the default of 1 drops verbose (0).
     */
    public static int logLevel = 1;
    /**
     * When non-null, this directory replaces the path passed to initXlog.
     */
    public static String logDir;
    public static boolean consoleOpen = true;

    public static void setConsoleOpen(boolean open) {
        consoleOpen = open;
    }

    public static java.lang.String formatLog(java.lang.String format, java.lang.Throwable throwable, java.lang.Object... args) {
        return "[" + callerLocation() + "] " + formatMessage(format, throwable, args);
    }

    public static void flushLog(boolean sync) {
        com.tencent.mars.xlog.Log.appenderFlushSync(sync);
    }

    /**
     * The directory is used as a string prefix, so it must end with a separator. Cache files go
     * under mmap/ and log files under xlog/, with the name prefix acc_log. maxAliveTime is handed
     * to the appender.
     */
    public static void initXlog(java.lang.String path, long maxAliveTime, java.lang.String option) {
        java.lang.String dir = logDir == null ? path : logDir;
        if (dir == null) {
            return;
        }
        java.io.File file = new java.io.File(dir);
        if (file.mkdir() || file.exists()) {
            if (!file.exists()) {
                file.mkdir();
            }
            com.tencent.mars.xlog.Xlog xlog = new com.tencent.mars.xlog.Xlog();
            xlog.setMaxAliveTime(0, maxAliveTime);
            com.tencent.mars.xlog.Log.setLogImp(xlog);
            com.tencent.mars.xlog.Log.setConsoleLogOpen(consoleOpen);
            com.tencent.mars.xlog.Xlog.open(false, logLevel, 0, dir + "mmap/", dir + "xlog/", "acc_log", "");
        }
    }

    /**
     * Example: ("%d items", null, 3) gives "3 items". A lone Throwable argument gives args.length
     * 1 with a non-null throwable, so the format string is returned untouched.
     */
    public static java.lang.String formatMessage(java.lang.String format, java.lang.Throwable throwable, java.lang.Object... args) {
        // A trailing throwable is not counted as a format argument.
        if (args != null && (throwable == null && args.length > 0 || args.length > 1)) {
            return java.lang.String.format(java.util.Locale.US, format, args);
        }
        return format;
    }

    public static void logDebug(java.lang.String tag, java.lang.String format, java.lang.Object... args) {
        // The same args array supplies both the possible trailing throwable and the format
        // arguments.
        printLog(1, tag, formatLog(format, extractThrowable(args), args));
    }

    public static java.lang.Throwable extractThrowable(java.lang.Object[] args) {
        if (args == null || args.length == 0 || !(args[args.length - 1] instanceof java.lang.Throwable)) {
            return null;
        }
        return (java.lang.Throwable) args[args.length - 1];
    }

    static {
        // Runs once when the class is first used. If either library cannot be loaded, class
        // initialization fails.
        java.lang.System.loadLibrary("c++_shared");
        java.lang.System.loadLibrary("marsxlog");
    }

    /**
     * Finds the first stack frame of this class and steps three frames further up. Trace:
     * getStackTrace, then callerLocation at i, formatLog, logDebug, then logDebug's caller at i+3.
     * If no frame matches, index 0 is reported.
     */
    public static java.lang.String callerLocation() {
        java.lang.StackTraceElement[] stackTrace = java.lang.Thread.currentThread().getStackTrace();
        java.lang.String name = com.android.logupload.XlogHelper.class.getName();
        int callerIndex = 0;
        int i = 0;
        while (true) {
            if (i >= stackTrace.length) {
                break;
            } else if (stackTrace[i].getClassName().equals(name)) {
                // Skip this helper's own frames to reach the calling code.
                callerIndex = i + 3;
                break;
            } else {
                i++;
            }
        }
        return stackTrace[callerIndex].getFileName() + ":" + stackTrace[callerIndex].getLineNumber();
    }

    /**
     * Levels 4 and 5 both log as error. Any level above 5 passes the threshold but is not logged.
     */
    public static void printLog(int level, java.lang.String tag, java.lang.String message) {
        if (level < logLevel) {
            return;
        }
        if (level == 0) {
            com.tencent.mars.xlog.Log.v(tag, message);
        } else if (level == 1) {
            com.tencent.mars.xlog.Log.d(tag, message);
        } else if (level == 2) {
            com.tencent.mars.xlog.Log.i(tag, message);
        } else if (level == 3) {
            com.tencent.mars.xlog.Log.w(tag, message);
        } else if (level == 4 || level == 5) {
            com.tencent.mars.xlog.Log.e(tag, message);
        }
    }
}
