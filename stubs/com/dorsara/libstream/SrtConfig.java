/* Stand-in for the streaming SDK (com.dorsara.libstream): an SRT output's settings. */
package com.dorsara.libstream;

public class SrtConfig {
    public String host;
    public int port;
    public Streamer.MODE mode = Streamer.MODE.AUDIO_VIDEO;
    public int connectMode;
    public String passphrase;
    public int pbkeylen;
    public int latency;
    public int maxbw;
    public String streamid;
    public int retransmitAlgo;
}
