/*
 * Stand-in for the streaming SDK's player (com.dorsara.libsldp): plays a URI (rtmp://, ws://) over a
 * TCP connection to its host and port. It asks with "PLAY uri" and reads the framed stream of the
 * publishing stand-in (type byte, length, pts, payload; 'C' carries the AAC config), handing audio
 * on as FLV audio messages to RtmpMessageStream.
 */
package com.dorsara.libsldp;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

class RtmpConnection extends Connection {
    StreamBuffer audioStream;
    StreamBuffer videoStream;
    String app_ = "";
    String stream_ = "";
    private final String mUri;
    private final RtmpMessageStream mMessages;
    private volatile Socket mSocket;
    private volatile boolean mClosed;
    private long mBytesRecv;

    RtmpConnection(int connectionId, String uri) {
        connectionId_ = connectionId;
        mUri = uri;
        mMessages = new RtmpMessageStream(this, 1);
    }

    @Override
    void start() {
        Thread thread = new Thread(this::run, "player-" + connectionId_);
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        notifyOnStateChange(SldpPlayer.CONNECTION_STATE.INITIALIZED, SldpPlayer.STATUS.SUCCESS);
        SldpPlayer.STATUS status = SldpPlayer.STATUS.CONN_FAIL;
        try {
            URI uri = new URI(mUri);
            String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
            int slash = path.lastIndexOf('/');
            app_ = slash > 0 ? path.substring(0, slash) : path;
            stream_ = slash > 0 ? path.substring(slash + 1) : "";
            int port = uri.getPort() > 0 ? uri.getPort() : "rtmp".equals(uri.getScheme()) ? 1935 : "wss".equals(uri.getScheme()) ? 443 : 80;
            Socket socket = new Socket();
            mSocket = socket;
            socket.connect(new InetSocketAddress(uri.getHost(), port), 5000);
            socket.getOutputStream().write(("PLAY " + mUri + "\n").getBytes(StandardCharsets.UTF_8));
            notifyOnStateChange(SldpPlayer.CONNECTION_STATE.CONNECTED, SldpPlayer.STATUS.SUCCESS);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (!mClosed) {
                int type = in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                int pts = in.readInt();
                in.readFully(payload);
                mBytesRecv += 9 + payload.length;
                if (type == 'C' || type == 'A') {
                    ByteBuffer message = ByteBuffer.allocate(payload.length + 2);
                    message.put((byte) 0xAF).put((byte) (type == 'C' ? 0 : 1)).put(payload);
                    mMessages.processAudioMessage(message, pts);
                }
            }
            status = SldpPlayer.STATUS.SUCCESS;
        } catch (Exception e) {
            status = mClosed ? SldpPlayer.STATUS.SUCCESS : SldpPlayer.STATUS.CONN_FAIL;
        } finally {
            if (!mClosed) {
                mClosed = true;
                notifyOnStateChange(SldpPlayer.CONNECTION_STATE.DISCONNECTED, status);
            }
        }
    }

    void onRtmpMeta(JSONObject meta) {
    }

    @Override
    public StreamBuffer getStreamByStreamId(int streamId) {
        if (audioStream != null && audioStream.getStreamId() == streamId) {
            return audioStream;
        }
        return videoStream != null && videoStream.getStreamId() == streamId ? videoStream : null;
    }

    @Override
    public Collection<StreamBuffer> getStreamInfo() {
        List<StreamBuffer> streams = new ArrayList<>();
        if (videoStream != null) {
            streams.add(videoStream);
        }
        if (audioStream != null) {
            streams.add(audioStream);
        }
        return streams;
    }

    @Override
    public void processAudioMessage(byte[] data, long timestamp) {
    }

    @Override
    public void processVideoMessage(byte[] data, long timestamp, long cts, boolean keyframe) {
    }

    @Override
    public void release() {
        mClosed = true;
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public long getBytesSent() {
        return 0;
    }

    @Override
    public long getBytesRecv() {
        return mBytesRecv;
    }
}
