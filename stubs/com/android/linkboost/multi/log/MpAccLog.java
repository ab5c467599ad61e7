/*
 * Stand-in for the multipath-acceleration SDK's log (com.android.linkboost.multi.log), which no
 * registry serves: lines go to Android's log, and to the log plugin set on AccPluginManager.
 */
package com.android.linkboost.multi.log;

import android.util.Log;

import com.android.linkboost.multi.AccPluginManager;
import com.android.linkboost.multi.LogPlugin;

public final class MpAccLog {
    /** Lowest level written: 2 verbose .. 6 error. */
    public static int logLevel = Log.INFO;
    public static boolean logEnable = true;

    private MpAccLog() {
    }

    public static void initLogService() {
        logEnable = true;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    /** Lines are written as they come; nothing is held back. */
    public static void flush() {
    }

    private static void log(int level, String tag, String msg) {
        if (!logEnable || level < logLevel) {
            return;
        }
        Log.println(level, tag, String.valueOf(msg));
        LogPlugin plugin = AccPluginManager.getInstance().getLogPlugin();
        if (plugin != null) {
            plugin.writeLog(tag, String.valueOf(msg));
        }
    }
}
