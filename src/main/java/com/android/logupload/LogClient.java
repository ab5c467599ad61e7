package com.android.logupload;

import com.android.linkboost.multi.LogPlugin;

import java.util.HashMap;

/** A log writer that can upload its files; the xlog one is the client in use. */
public abstract class LogClient {
    public static LogClient getInstance(String logDir, long maxAliveTime, String option) {
        return XlogLogClient.getInstance(logDir, maxAliveTime, option);
    }

    public abstract void setUploadStatsListener(LogPlugin.UploadStatusListener statusListener);

    public abstract void uploadLogFile(String url);

    public abstract void uploadLogFile(String url, HashMap params);

    public abstract void wirteLog(String tag, String message);
}
