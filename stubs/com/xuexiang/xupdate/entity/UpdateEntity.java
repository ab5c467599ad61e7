/* Stand-in for XUpdate (com.xuexiang.xupdate), which no registry serves: what the update check found. */
package com.xuexiang.xupdate.entity;

public class UpdateEntity {
    /**
     * Only these fields are kept. XUpdate's entity also carries force, silent and auto-install
     * flags, which this stub lacks.
     */
    private boolean mHasUpdate;
    private boolean mIsIgnorable;
    private int mVersionCode;
    private String mVersionName;
    private String mUpdateContent;
    private String mDownloadUrl;
    private long mSize;

    public UpdateEntity setHasUpdate(boolean hasUpdate) { mHasUpdate = hasUpdate; return this; }
    public UpdateEntity setIsIgnorable(boolean isIgnorable) { mIsIgnorable = isIgnorable; return this; }
    public UpdateEntity setVersionCode(int versionCode) { mVersionCode = versionCode; return this; }
    public UpdateEntity setVersionName(String versionName) { mVersionName = versionName; return this; }
    public UpdateEntity setUpdateContent(String updateContent) { mUpdateContent = updateContent; return this; }
    public UpdateEntity setDownloadUrl(String downloadUrl) { mDownloadUrl = downloadUrl; return this; }
    public UpdateEntity setSize(long size) { mSize = size; return this; }

    public boolean isHasUpdate() { return mHasUpdate; }
    public boolean isIgnorable() { return mIsIgnorable; }
    public int getVersionCode() { return mVersionCode; }
    public String getVersionName() { return mVersionName; }
    public String getUpdateContent() { return mUpdateContent; }
    public String getDownloadUrl() { return mDownloadUrl; }
    public long getSize() { return mSize; }
}
