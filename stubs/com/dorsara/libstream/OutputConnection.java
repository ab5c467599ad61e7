/*
 * Stand-in for the streaming SDK's output connection: a TCP connection to the host and port of
 * the connection's URI (default port by scheme), carrying frames of one byte type ('V', 'A', or 'C' for the AAC config),
 * four bytes length, four bytes pts and the payload. A server line "AUTH_FAIL ..." ends it with
 * AUTH_FAIL; a refused or lost connection with CONN_FAIL.
 */
package com.dorsara.libstream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

final class OutputConnection {
    final int id;
    private final Streamer mStreamer;
    private final String mUri;
    private final Streamer.MODE mMode;
    private final AudioConfig mAudioConfig;
    private final BlockingQueue<byte[]> mQueue = new ArrayBlockingQueue<>(256);
    private final AtomicLong mBytesSent = new AtomicLong();
    private final AtomicLong mFramesLost = new AtomicLong();
    private volatile Socket mSocket;
    private volatile boolean mClosed;
    private volatile boolean mSending;
    private Thread mThread;

    OutputConnection(Streamer streamer, int id, String uri, Streamer.MODE mode, AudioConfig audioConfig) {
        mStreamer = streamer;
        mAudioConfig = audioConfig;
        this.id = id;
        mUri = uri;
        mMode = mode != null ? mode : Streamer.MODE.AUDIO_VIDEO;
    }

    static byte[] frame(char type, byte[] payload, int pts) {
        return ByteBuffer.allocate(9 + payload.length).put((byte) type).putInt(payload.length).putInt(pts).put(payload).array();
    }

    /** AAC-LC AudioSpecificConfig for the configured rate and channels. */
    static byte[] audioSpecificConfig(AudioConfig config) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        int index = 4;
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == config.sampleRate) {
                index = i;
            }
        }
        return new byte[]{(byte) ((2 << 3) | (index >> 1)), (byte) (((index & 1) << 7) | (config.channelCount << 3))};
    }

    static int defaultPort(String scheme) {
        switch (scheme == null ? "" : scheme.toLowerCase()) {
            case "rtmp": return 1935;
            case "rtmps": return 443;
            case "rtsp": return 554;
            case "rtsps": return 322;
            case "http": case "ws": return 80;
            case "https": case "wss": return 443;
            default: return -1;
        }
    }

    void start() {
        mStreamer.onConnectionState(this, Streamer.CONNECTION_STATE.INITIALIZED, Streamer.STATUS.SUCCESS, null);
        mThread = new Thread(this::run, "connection-" + id);
        mThread.setDaemon(true);
        mThread.start();
    }

    void offer(char type, byte[] frame) {
        if (!mSending || (type == 'V' && mMode == Streamer.MODE.AUDIO_ONLY) || (type == 'A' && mMode == Streamer.MODE.VIDEO_ONLY)) {
            return;
        }
        if (!mQueue.offer(frame)) {
            mFramesLost.incrementAndGet();
        }
    }

    long bytesSent() {
        return mBytesSent.get();
    }

    long framesLost() {
        return mFramesLost.get();
    }

    void close() {
        mClosed = true;
        Socket s = mSocket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    private void run() {
        Streamer.STATUS status = Streamer.STATUS.CONN_FAIL;
        JSONObject info = new JSONObject();
        try {
            URI uri = new URI(mUri);
            int port = uri.getPort() > 0 ? uri.getPort() : defaultPort(uri.getScheme());
            if (uri.getHost() == null || port <= 0) {
                throw new IOException("no host or port in " + mUri);
            }
            Socket socket = new Socket();
            mSocket = socket;
            socket.connect(new InetSocketAddress(uri.getHost(), port), 5000);
            if (mClosed) {
                return;
            }
            mStreamer.onConnectionState(this, Streamer.CONNECTION_STATE.CONNECTED, Streamer.STATUS.SUCCESS, null);
            OutputStream out = socket.getOutputStream();
            out.write(("STREAM " + mUri + "\n").getBytes(StandardCharsets.UTF_8));
            if (mAudioConfig != null && mMode != Streamer.MODE.VIDEO_ONLY) {
                out.write(frame('C', audioSpecificConfig(mAudioConfig), 0));
            }
            Thread reader = new Thread(() -> readAnswers(socket), "connection-reader-" + id);
            reader.setDaemon(true);
            reader.start();
            mStreamer.onConnectionState(this, Streamer.CONNECTION_STATE.SETUP, Streamer.STATUS.SUCCESS, null);
            mSending = true;
            mStreamer.onConnectionState(this, Streamer.CONNECTION_STATE.RECORD, Streamer.STATUS.SUCCESS, null);
            while (!mClosed) {
                byte[] frame = mQueue.poll(200, TimeUnit.MILLISECONDS);
                if (mAuthFail != null) {
                    status = Streamer.STATUS.AUTH_FAIL;
                    info.put("extra", mAuthFail);
                    break;
                }
                if (frame != null) {
                    out.write(frame);
                    mBytesSent.addAndGet(frame.length);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            try {
                info.put("extra", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
        } finally {
            mSending = false;
            if (!mClosed) {
                close();
                mStreamer.onConnectionState(this, Streamer.CONNECTION_STATE.DISCONNECTED, status, info);
            }
        }
    }

    private volatile String mAuthFail;

    private void readAnswers(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("AUTH_FAIL")) {
                    mAuthFail = line.substring(9).trim();
                    return;
                }
            }
        } catch (IOException ignored) {
        }
    }
}
