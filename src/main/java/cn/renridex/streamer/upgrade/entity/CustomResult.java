package cn.renridex.streamer.upgrade.entity;

/** The update server's answer, with the field names it uses. */
public class CustomResult {
    public boolean HasUpdate;
    public boolean IsIgnorable;
    public int VersionCode;
    public String VersionName;
    public String ModifyContent;
    public String DownloadUrl;
    public long ApkSize;
}
