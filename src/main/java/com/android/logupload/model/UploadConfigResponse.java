/*
 * Holds the log-config reply as three nested levels, UploadConfigResponse to Data to LogConfig,
 * read through getData().getLogConfig(); no code here sets a field, so each getter returns null,
 * false or zero until the fields are filled by other means.
 */
package com.android.logupload.model;

/** The log-config answer: whether to upload, at which level, where to and until when. */
public class UploadConfigResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private LogConfig logConfig;

        public LogConfig getLogConfig() {
            return logConfig;
        }

        public static class LogConfig {
            private boolean enable;
            private int logLevel;
            private String uploadUrl;
            private long expireTime;

            public boolean isEnable() { return enable; }
            public int getLogLevel() { return logLevel; }
            public String getUploadUrl() { return uploadUrl; }
            public long getExpireTime() { return expireTime; }
        }
    }
}
