/* Stand-in for the streaming SDK's player (com.dorsara.libsldp): playback settings. */
package com.dorsara.libsldp;

public class PlayerConfig {
    public int bufferingMs = 500;
    public SldpPlayer.MODE mode = SldpPlayer.MODE.AUDIO_VIDEO;
    public boolean disableMediaSyncApi;
    public int thresholdMs = 10000;
}
