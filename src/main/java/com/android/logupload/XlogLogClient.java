/*
 * Log client that writes through XlogHelper and uploads the current day's log file, retrying
 * uploads that fail. uploadLogFile starts a new thread running a DispatchRunnable given this
 * client. prepareAndUpload flushes the log, copies today's file from xlog/ to upload/ and passes
 * the copy to a LogUploader. The inner RetryListener receives the uploader's result, re-issues the
 * upload with the saved url and params up to three times, deletes both copies on success and
 * forwards results to the caller's listener.
 */
package com.android.logupload;

import android.text.TextUtils;

import cn.renridex.streamer.DispatchRunnable;

import com.android.linkboost.multi.LogPlugin;

import java.util.HashMap;

public class XlogLogClient extends com.android.logupload.LogClient {
    /**
     * Created on first use by getInstance and then shared.
     */
    public static com.android.logupload.XlogLogClient instance;
    public final java.lang.String basePath;
    public java.lang.String currentFileName;
    public LogPlugin.UploadStatusListener statusListener;
    public final LogUploader uploader;

    @Override
    public void setUploadStatsListener(LogPlugin.UploadStatusListener statusListener) {
        this.statusListener = statusListener;
    }
    public java.lang.String uploadUrl;
    public HashMap extraParams;

    /**
     * The first call's arguments fix the directory and retention time; later calls return the same
     * instance whatever they pass.
     */
    public static com.android.logupload.LogClient getInstance(java.lang.String logDir, long maxAliveTime, java.lang.String option) {
        if (instance == null) {
            instance = new com.android.logupload.XlogLogClient(logDir, maxAliveTime, option);
        }
        return instance;
    }
    /**
     * Shared by all attempts; it is reset to 0 on success and after the final failure.
     */
    public int retryCount = 0;

    /**
     * logDir is used as a path prefix, so it must end with a separator. Console output is switched
     * off before initXlog reads the flag.
     */
    public XlogLogClient(java.lang.String logDir, long maxAliveTime, java.lang.String option) {
        this.uploader = new LogUploader();
        this.basePath = logDir;
        XlogHelper.setConsoleOpen(false);
        XlogHelper.initXlog(logDir, maxAliveTime, option);

        uploader.setListener(new XlogLogClient.RetryListener());
    }

    @Override
    public void uploadLogFile(java.lang.String url) {
        uploadLogFile(url, null);
    }

    @Override
    public void wirteLog(java.lang.String tag, java.lang.String message) {
        XlogHelper.logDebug(tag, message);
    }

    @Override
    public void uploadLogFile(java.lang.String url, HashMap params) {
        // Each call, including every retry, starts a new thread.
        new java.lang.Thread(new DispatchRunnable(this, url, params, 8)).start();
    }

    /**
     * url and params are saved so that retries reuse them. The synchronous flush writes buffered
     * entries to the file before it is looked up and copied. If no file is found, the listener, if
     * set, receives "No valid cache logs" and no upload starts.
     */
    public final void prepareAndUpload(java.lang.String url, HashMap params) {
        uploadUrl = url;
        extraParams = params;
        XlogHelper.flushLog(true);
        currentFileName = LogFileUtils.findTodayLog(basePath + "xlog/");
        if (TextUtils.isEmpty(currentFileName)) {
            if (statusListener != null) {
                statusListener.onUploadFailed("No valid cache logs");
                return;
            }
            return;
        }
        try {
            // The upload reads the copy in upload/ rather than the file under xlog/.
            if (LogFileUtils.copyFile(basePath + "xlog/", currentFileName, basePath + "upload/", currentFileName)) {
                uploader.uploadLog(url, basePath + "upload/" + currentFileName, params);
            } else if (statusListener != null) {
                statusListener.onUploadFailed("File copy failed");
            }
        } catch (java.lang.Exception e) {
            if (statusListener != null) {
                statusListener.onUploadFailed(e.getMessage());
            }
        }
    }

    public class RetryListener implements LogPlugin.UploadStatusListener {
        public RetryListener() {
        }

        @Override
        public void onUploadSuccess() {
            retryCount = 0;
            if (statusListener != null) {
                statusListener.onUploadSuccess();
            }
            // Deletes the file found by the most recent prepareAndUpload, in both directories.
            LogFileUtils.deleteFile(basePath + "xlog/", currentFileName);
            LogFileUtils.deleteFile(basePath + "upload/", currentFileName);
        }

        @Override
        public void onUploadFailed(java.lang.String message) {
            // Retry up to three times, one second apart, before reporting the failure.
            if (retryCount < 3) {
                retryCount++;
                try {
                    // Sleeps on the thread that delivered the failure. The retry then goes through
                    // uploadLogFile on a new thread, repeating the flush, lookup and copy.
                    // Example: failures one to three each trigger a retry, and the fourth resets
                    // the count and is reported.
                    Thread.sleep(1000);
                    uploadLogFile(uploadUrl, extraParams);
                    return;
                } catch (java.lang.InterruptedException e) {
                    throw new java.lang.RuntimeException(e);
                }
            } else {
                retryCount = 0;
                if (statusListener != null) {
                    statusListener.onUploadFailed(message);
                }
            }
        }

        @Override
        public void onUploadProgress(long uploaded, long total) {
            if (statusListener != null) {
                statusListener.onUploadProgress(uploaded, total);
            }
        }
    }
}
