/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: one port mapping. */
package com.gardario.android.anywhere.routerlite.Models;

public class RouterServiceConfiguration {
    public enum Protocol {
        TCP(0), UDP(1);

        private final int mValue;

        Protocol(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private String uniqueName;
    private Protocol protocol = Protocol.TCP;
    private int localPort;
    private String ip;
    private int remotePort;

    public String getUniqueName() { return uniqueName; }
    public Protocol getProtocol() { return protocol; }
    public int getLocalPort() { return localPort; }
    public String getIp() { return ip; }
    public int getRemotePort() { return remotePort; }
}
