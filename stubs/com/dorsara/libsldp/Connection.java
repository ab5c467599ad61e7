/* Stand-in for the streaming SDK's player (com.dorsara.libsldp): one stream being played. */
package com.dorsara.libsldp;

import java.util.Collection;

import org.json.JSONObject;

abstract class Connection {
    int connectionId_;
    private SldpPlayer mPlayer;
    private PlayerConfig mConfig;
    private volatile long mLastFrame;
    private volatile boolean mPlaying;
    private volatile boolean mDisconnected;
    private Thread mWatchdog;

    void attach(SldpPlayer player, PlayerConfig config) {
        mPlayer = player;
        mConfig = config;
    }

    void start() {
    }

    void notifyOnStateChange(SldpPlayer.CONNECTION_STATE state, SldpPlayer.STATUS status) {
        SldpPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        if (state == SldpPlayer.CONNECTION_STATE.CONNECTED) {
            startWatchdog();
        } else if (state == SldpPlayer.CONNECTION_STATE.DISCONNECTED) {
            mDisconnected = true;
        }
        int id = connectionId_;
        player.post(() -> {
            SldpPlayer.PlayerListener listener = player.listener();
            if (listener != null) {
                listener.onConnectionStateChanged(id, state, status, new JSONObject());
            }
        });
    }

    /** Ends playback with NO_DATA when no frame came for the threshold. */
    private synchronized void startWatchdog() {
        if (mWatchdog != null || mConfig == null) {
            return;
        }
        mLastFrame = System.currentTimeMillis();
        mWatchdog = new Thread(() -> {
            try {
                while (!mDisconnected) {
                    Thread.sleep(200);
                    if (System.currentTimeMillis() - mLastFrame > mConfig.thresholdMs) {
                        playback(SldpPlayer.PLAYBACK_STATE.FAILED, SldpPlayer.STATUS.NO_DATA);
                        return;
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }, "player-watchdog-" + connectionId_);
        mWatchdog.setDaemon(true);
        mWatchdog.start();
    }

    /** A frame reached a stream buffer: the first one starts playback. */
    void onFrame() {
        mLastFrame = System.currentTimeMillis();
        if (!mPlaying) {
            mPlaying = true;
            playback(SldpPlayer.PLAYBACK_STATE.PLAYING, SldpPlayer.STATUS.SUCCESS);
        }
    }

    private void playback(SldpPlayer.PLAYBACK_STATE state, SldpPlayer.STATUS status) {
        SldpPlayer player = mPlayer;
        if (player != null) {
            player.post(() -> {
                SldpPlayer.PlayerListener listener = player.listener();
                if (listener != null) {
                    listener.onPlaybackStateChanged(state, status, null);
                }
            });
        }
    }

    void onStreamInfoReceived() {
        for (StreamBuffer stream : getStreamInfo()) {
            stream.setOwner(this);
        }
    }

    public abstract StreamBuffer getStreamByStreamId(int streamId);

    public abstract Collection<StreamBuffer> getStreamInfo();

    public abstract void processAudioMessage(byte[] data, long timestamp);

    public abstract void processVideoMessage(byte[] data, long timestamp, long cts, boolean keyframe);

    public abstract void release();

    public abstract long getBytesSent();

    public abstract long getBytesRecv();
}
