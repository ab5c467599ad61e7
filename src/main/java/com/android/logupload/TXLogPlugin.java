/*
 * Implements LogPlugin. It writes log lines through a LogClient rooted in the app's external files
 * directory, fetches an upload configuration from a registration server, and uploads the log when
 * that configuration allows it. init picks the config URL from the environment code and fetches
 * the configuration. If today's log is at least 5 KB, init also starts a background check that may
 * upload it. setDataKey or setSign must run before init, because their fields decide which
 * credentials go into the config request. The fetched configuration is cached in mLogConfig and
 * fetched again once its expiry time has passed.
 */
package com.android.logupload;

import android.content.Context;
import android.text.TextUtils;

import com.android.linkboost.multi.LogPlugin;
import com.android.logupload.model.UploadConfigRequest;
import com.android.logupload.model.UploadConfigResponse;
import com.google.gson.Gson;

/**
 * 日志插件核心SDK
 */
public class TXLogPlugin implements LogPlugin {
    private String mUrl;
    private String mAppId;
    private String mSign;
    private String mUUId;
    private String mDeviceName;
    private final Context mContext;
    private final Gson mGson;
    private UploadConfigResponse.Data.LogConfig mLogConfig;
    private final LogClient mLogClient;
    private final HttpUploader mHttpConnection;
    private String mDataKey;
    private final String mLogPath;
    private UploadStatusListener mUploadStatsListener;
    private boolean mIsOnlyWifiUpload;
    /**
     * 5 * 1024 = 5120 bytes; at init, a log for today smaller than this is not uploaded.
     */
    private static final long MINIMUM_FILE_LENGTH = 5 * 1024;
    private static final String TAG = "TXLogPlugin";
    public static final String PUB_KEY = "8652094b75e0adcdd6d1a6d6858be65ee0523ec30401fd8e3f673cad3abc9327b14ac9b033767e0cab2390cdc52feae2750f4d2b886d038d9f15133bbb34d095";
    /**
     * 60 * 60 * 24 * 3 = 259200 seconds, handed to LogClient with the log path.
     */
    public static final int EXPIRED_SECONDS = 60 * 60 * 24 * 3;

    public TXLogPlugin(Context context) {
        mContext = context;
        mGson = new Gson();
        mHttpConnection = new HttpUploader(10, 0, 0);
        // getExternalFilesDir returns null when shared storage is unavailable, and the getPath
        // call then throws.
        mLogPath = context.getExternalFilesDir(null).getPath() + "/log/";
        mLogClient = LogClient.getInstance(mLogPath, EXPIRED_SECONDS, PUB_KEY);


    }

    @Override
    public void init(int regEnv) {

        // Only -1, -2 and 0 set mUrl; any other code leaves it unchanged, which is null on the
        // first call. When the logconfig.base system property is set, it replaces the base for all
        // three.
        switch (regEnv) {
            case -1:
                mUrl = System.getProperty("logconfig.base", "https://reg-rest-test.multipath.example") + "/mp/getLogConfig";
                break;
            case -2:
                mUrl = System.getProperty("logconfig.base", "https://reg-rest-pre.multipath.example") + "/mp/getLogConfig";
                break;
            case 0:
                mUrl = System.getProperty("logconfig.base", "https://reg-rest.multipath.example") + "/mp/getLogConfig";
                break;
        }
        // The config request runs on the calling thread before the cached-log check.
        initUploadConfig();
        upLoadLogCacheIfNeed();
    }

    private void initUploadConfig() {
        try {
            boolean isAppRegister = isAppRegister();
            UploadConfigRequest uploadRequest = new UploadConfigRequest();
            // App registration applies when the data key is empty and an app id is set; otherwise
            // the uuid and data key are sent.
            if (isAppRegister) {
                uploadRequest.setAppId(mAppId);
                uploadRequest.setSign(mSign);
            } else {
                uploadRequest.setUuid(mUUId);
                uploadRequest.setDataKey(mDataKey);
            }
            // The internal flag is set only when the running package name matches the one in this
            // check.
            if (!TextUtils.isEmpty(mContext.getPackageName()) && mContext.getPackageName().equals("com.android.linkboost")) {
                uploadRequest.setInternalApp(true);
            }
            String acc = (isAppRegister ? mDeviceName : mDataKey);
            // Uses the first six characters of the account string, or none if it is shorter. For
            // example, "abcdef123" at 12345678 ms gives acc_log_abcdef12345.xlog.
            uploadRequest.setFileName("acc_log_" + (acc != null && acc.length() >= 6 ? acc.substring(0, 6) : "")
                    + System.currentTimeMillis() / 1000 + ".xlog");
            String request = mGson.toJson(uploadRequest);
            String response = mHttpConnection.postJson(mUrl, request);
            writeLog(TAG, "initUploadConfig: " + response);
            UploadConfigResponse uploadConfigResponse = mGson.fromJson(response, UploadConfigResponse.class);
            // A null or data-less response keeps any previously cached configuration.
            if (uploadConfigResponse != null && uploadConfigResponse.getData() != null) {
                mLogConfig = uploadConfigResponse.getData().getLogConfig();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mUploadStatsListener != null) {
                mUploadStatsListener.onUploadFailed("initUploadConfig:" + e.getMessage());
            }
        }
    }

    private boolean isAppRegister() {
        return TextUtils.isEmpty(mDataKey) && !TextUtils.isEmpty(mAppId);
    }

    @Override
    public void setDataKey(String uuId, String dataKey) {
        mDataKey = dataKey;
        mUUId = uuId;
    }

    @Override
    public void setSign(String appId, String deviceName, String sign) {
        mAppId = appId;
        mSign = sign;
        mDeviceName = deviceName;
    }


    private boolean isConfigMeetUploadCondition() {
        return mLogConfig != null && mLogConfig.isEnable();
    }

    private void upLoadLogCacheIfNeed() {
        String logDirPath = mLogPath + "xlog/";
        String fileName = LogFileUtils.findTodayLog(logDirPath);
        // Measured in bytes against MINIMUM_FILE_LENGTH; for instance, a 4000-byte log returns
        // without starting a check.
        long length = LogFileUtils.getFileSize(logDirPath + fileName);
        if (length < MINIMUM_FILE_LENGTH) {
            return;
        }
        checkConfig(0);
    }

    @Override
    public void uploadLogFile() {
        // The expiry time is compared in epoch seconds, so the current time is divided by 1000.
        if (mLogConfig == null || mLogConfig.getExpireTime() < System.currentTimeMillis() / 1000) {
            initUploadConfig();
        }
        if (mLogClient != null && mLogConfig != null) {
            String url = mLogConfig.getUploadUrl();
            url = url.replace("\\u0026", "&");
            mLogClient.uploadLogFile(url);
        } else {
            if (mUploadStatsListener != null) {
                mUploadStatsListener.onUploadFailed("Invalid service configuration");
            }
        }
    }


    @Override
    public void writeLog(String tag, String logInfo) {
        if (mLogClient != null) {
            mLogClient.wirteLog(tag, logInfo);
        }
    }

    @Override
    public void checkConfig(long delay) {
        // Each call starts a new thread; overlapping calls can run checks and uploads
        // concurrently.
        new Thread(() -> doCheckConfig(delay)).start();
    }

    @Override
    public int getLogLevel() {
        if (mLogConfig != null && mLogConfig.isEnable()) {
            return mLogConfig.getLogLevel();
        }
        // Returns -1 when no configuration exists or logging is disabled in it.
        return -1;
    }


    private void doCheckConfig(long delay) {
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // An interrupt during the delay is rethrown unchecked, which ends that check
                // thread without any listener call.
                throw new RuntimeException(e);
            }
        }
        // In Wi-Fi-only mode, an upload attempted without Wi-Fi is reported as a failure instead
        // of being deferred.
        if (mIsOnlyWifiUpload && !NetworkUtils.isWifiConnected(mContext)) {
            if (mUploadStatsListener != null) {
                mUploadStatsListener.onUploadFailed("No network available or currently on a cellular network");
            }
            return;
        }
        // Relies on the cached configuration, so with nothing cached the check fails without
        // fetching; uploadLogFile refreshes only an existing but expired one.
        if (isConfigMeetUploadCondition()) {
            uploadLogFile();
        } else {
            if (mUploadStatsListener != null) {
                mUploadStatsListener.onUploadFailed("The service configuration does not meet the upload conditions");
            }
        }
    }

    @Override
    public void setUploadStatsListener(UploadStatusListener uploadStatsListener) {
        mUploadStatsListener = uploadStatsListener;
        if (mLogClient != null) {
            mLogClient.setUploadStatsListener(uploadStatsListener);
        }
    }

    public void isOnlyWifiUpload(boolean isOnlyWifiUpload) {
        mIsOnlyWifiUpload = isOnlyWifiUpload;
    }

}
