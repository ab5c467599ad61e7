/* Stand-in for a type of the Go core bridge (BrileRa, built by gomobile), which no registry serves. */
package BrileRa;

public final class MetricAccEvent {
    private boolean status;
    private long networkType;
    private long mode;
    private boolean enableSocksProxy;
    private String socksUser;
    private String socksPass;
    private String socksProxyServer;

    public void setStatus(boolean status) { this.status = status; }
    public void setNetworkType(long networkType) { this.networkType = networkType; }
    public void setMode(long mode) { this.mode = mode; }
    public void setEnableSocksProxy(boolean enableSocksProxy) { this.enableSocksProxy = enableSocksProxy; }
    public void setSocksUser(String socksUser) { this.socksUser = socksUser; }
    public void setSocksPass(String socksPass) { this.socksPass = socksPass; }
    public void setSocksProxyServer(String socksProxyServer) { this.socksProxyServer = socksProxyServer; }
}
