/* Stand-in for the streaming SDK's player (com.dorsara.libsldp): an SRT stream to play. */
package com.dorsara.libsldp;

public class SrtConfig {
    public String host;
    public int port;
    public int connectMode;
    public int latency;
    public int pbkeylen;
    public String passphrase;
    public int maxbw;
    public String streamid;
}
