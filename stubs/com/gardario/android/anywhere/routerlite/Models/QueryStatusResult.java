/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: where the router server is. */
package com.gardario.android.anywhere.routerlite.Models;

public class QueryStatusResult {
    private String ip;
    private int port;

    public String getIp() { return ip; }
    public int getPort() { return port; }
}
