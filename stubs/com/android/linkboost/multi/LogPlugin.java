/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: the log plugin the app hands in (TXLogPlugin). */
package com.android.linkboost.multi;

public interface LogPlugin {
    interface UploadStatusListener {
        void onUploadSuccess();

        void onUploadFailed(String message);

        void onUploadProgress(long uploaded, long total);
    }

    void init(int regEnv);

    void setDataKey(String uuId, String dataKey);

    void setSign(String appId, String deviceName, String sign);

    void uploadLogFile();

    void writeLog(String tag, String logInfo);

    void checkConfig(long delay);

    int getLogLevel();

    void setUploadStatsListener(UploadStatusListener listener);
}
