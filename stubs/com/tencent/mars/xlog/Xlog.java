/*
 * Stand-in for Tencent Mars xlog (com.tencent.mars.xlog), which no registry serves. Mars writes
 * compressed, encrypted log files through a native library; this writes plain text lines to
 * <logDir>/<prefix>_<yyyyMMdd>.xlog files, one a day, and drops files older than the alive time.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    private static String sLogDir;
    private static String sPrefix;
    private static int sLevel;
    private long mMaxAliveSeconds = 10L * 24 * 3600;

    public void setMaxAliveTime(long handle, long seconds) {
        if (seconds > 0) {
            mMaxAliveSeconds = seconds;
        }
    }

    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir, String namePrefix, String pubKey) {
        sLevel = level;
        sLogDir = logDir;
        sPrefix = namePrefix;
        new File(logDir).mkdirs();
        Log.sOpened = true;
    }

    /** Removes log files older than the alive time. */
    void expire() {
        File[] files = sLogDir == null ? null : new File(sLogDir).listFiles();
        if (files == null) {
            return;
        }
        long limit = System.currentTimeMillis() - mMaxAliveSeconds * 1000;
        for (File f : files) {
            if (f.lastModified() < limit) {
                f.delete();
            }
        }
    }

    synchronized void write(int level, String tag, String msg) {
        if (sLogDir == null || level < sLevel) {
            return;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer out = new FileWriter(new File(sLogDir, sPrefix + "_" + day + ".xlog"), true)) {
            out.write(time + " " + "VDIWE".charAt(Math.max(0, Math.min(4, level))) + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
