/*
 * Stand-in for the streaming SDK's player (com.dorsara.libsldp), which no registry serves. A stream
 * is a real connection: SRT streams go through SrtSender to the host and port, ws:// (SLDP) and
 * other URIs through RtmpConnection; both read the framed stream that the publishing stand-in
 * writes. Decoding and the audio output are a device: playback is PLAYING once audio frames
 * arrive, and FAILED with NO_DATA when none come for the threshold.
 */
package com.dorsara.libsldp;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SldpPlayer {
    public enum CONNECTION_STATE {INITIALIZED, CONNECTED, PLAY, DISCONNECTED}

    public enum STATUS {SUCCESS, CONN_FAIL, AUTH_FAIL, HANDSHAKE_FAIL, NO_DATA, UNKNOWN_FAIL}

    public enum PLAYBACK_STATE {BUFFERING, PLAYING, FAILED}

    public enum MODE {AUDIO_VIDEO, AUDIO_ONLY, VIDEO_ONLY}

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface PlayerListener {
        Handler getHandler();

        void onConnectionStateChanged(int connectionId, CONNECTION_STATE state, STATUS status, JSONObject info);

        void onPlaybackStateChanged(PLAYBACK_STATE state, STATUS status, String errMsg);

        void onRtmpMeta(int connectionId, JSONObject meta);

        void onIcyMeta(int connectionId, byte[] data);
    }

    private static final AtomicInteger sNextId = new AtomicInteger();
    private final Map<Integer, Connection> mConnections = new ConcurrentHashMap<>();
    private PlayerListener mListener;

    public void setListener(PlayerListener listener) {
        mListener = listener;
    }

    public int createStream(PlayerConfig config, SrtConfig srtConfig) {
        int id = sNextId.incrementAndGet();
        return start(new SrtConnection(id, srtConfig), config);
    }

    public int createStream(PlayerConfig config, SldpConfig sldpConfig) {
        return createStream(config, sldpConfig.uri);
    }

    public int createStream(PlayerConfig config, String uri) {
        int id = sNextId.incrementAndGet();
        return start(new RtmpConnection(id, uri), config);
    }

    private int start(Connection connection, PlayerConfig config) {
        connection.attach(this, config);
        mConnections.put(connection.connectionId_, connection);
        connection.start();
        return connection.connectionId_;
    }

    public void releaseConnection(int connectionId) {
        Connection connection = mConnections.remove(connectionId);
        if (connection != null) {
            connection.release();
        }
    }

    public void release() {
        for (Integer id : mConnections.keySet()) {
            releaseConnection(id);
        }
    }

    void post(Runnable r) {
        PlayerListener listener = mListener;
        Handler handler = listener != null ? listener.getHandler() : null;
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(r);
    }

    PlayerListener listener() {
        return mListener;
    }
}
