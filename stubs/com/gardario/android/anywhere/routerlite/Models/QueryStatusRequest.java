/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: the status query of this device. */
package com.gardario.android.anywhere.routerlite.Models;

public class QueryStatusRequest {
    private String deviceName;
    private String latitude;
    private String longitude;
    private String peerid;
    private String platform;
    private String userAccount;
    private String serverIp;

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public void setPeerid(String peerid) { this.peerid = peerid; }
    public void setPlatform(String platform) { this.platform = platform; }
    public void setUserAccount(String userAccount) { this.userAccount = userAccount; }
    public void setServerIp(String serverIp) { this.serverIp = serverIp; }
}
