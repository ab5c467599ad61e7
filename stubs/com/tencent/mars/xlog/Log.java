/* Stand-in for Tencent Mars xlog (com.tencent.mars.xlog): the log front end; lines go to the Xlog set with setLogImp and, when the console is open, to Android's log. */
package com.tencent.mars.xlog;

public final class Log {
    static volatile boolean sOpened;
    private static volatile Xlog sImp;
    private static volatile boolean sConsole;

    private Log() {
    }

    public static void setLogImp(Xlog imp) {
        sImp = imp;
        imp.expire();
    }

    public static void setConsoleLogOpen(boolean open) {
        sConsole = open;
    }

    /** Lines are written as they come, so there is nothing to flush. */
    public static void appenderFlushSync(boolean sync) {
    }

    public static void v(String tag, String msg) { write(0, tag, msg); }
    public static void d(String tag, String msg) { write(1, tag, msg); }
    public static void i(String tag, String msg) { write(2, tag, msg); }
    public static void w(String tag, String msg) { write(3, tag, msg); }
    public static void e(String tag, String msg) { write(4, tag, msg); }

    private static void write(int level, String tag, String msg) {
        Xlog imp = sImp;
        if (imp != null && sOpened) {
            imp.write(level, tag, msg);
        }
        if (sConsole) {
            android.util.Log.println(android.util.Log.VERBOSE + level, tag, msg);
        }
    }
}
