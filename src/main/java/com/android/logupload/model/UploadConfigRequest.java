package com.android.logupload.model;

/** The log-config request: who asks (device uuid and data key, or app id and sign) and the file to upload. */
public class UploadConfigRequest {
    private String uuid;
    private String dataKey;
    private String appId;
    private String sign;
    private boolean internalApp;
    private String fileName;

    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setDataKey(String dataKey) { this.dataKey = dataKey; }
    public void setAppId(String appId) { this.appId = appId; }
    public void setSign(String sign) { this.sign = sign; }
    public void setInternalApp(boolean internalApp) { this.internalApp = internalApp; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}
