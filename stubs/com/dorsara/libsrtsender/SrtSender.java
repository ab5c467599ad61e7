/*
 * Stand-in for the SRT transport (com.dorsara.libsrtsender), which no registry serves. SRT runs
 * over UDP with its own handshake; this stand-in keeps the calls and carries the stream over a TCP
 * connection to the same host and port: it asks with "PLAY srt://host:port" and reads the framed
 * stream of the publishing stand-in (type byte, length, pts, payload; 'C' is the AAC config).
 * Failure causes: 3 = connection refused or lost.
 */
package com.dorsara.libsrtsender;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SrtSender {
    public interface SrtListener {
        void processAudioMessage(byte[] data, long timestamp);

        void processVideoMessage(byte[] data, long timestamp, long cts, boolean keyframe);
    }

    private static final int REASON_CONN_FAIL = 3;
    private static final int VIDEO_PID = 0x100;
    private static final int AUDIO_PID = 0x101;

    private static final class Link {
        Socket socket;
        DataInputStream in;
        byte[] audioConfig;
        boolean hasAudio;
        boolean hasVideo;
    }

    private final Map<Integer, Link> mLinks = new ConcurrentHashMap<>();
    private final Map<Integer, SrtListener> mListeners = new ConcurrentHashMap<>();

    public void addListener(int id, SrtListener listener) {
        mListeners.put(id, listener);
    }

    public void removeListener(int id) {
        mListeners.remove(id);
    }

    /** Registers a connection with its encryption, latency, bandwidth and stream id settings. */
    public void register(int id, int version, boolean enforcedEncryption, String passphrase, int pbkeylen,
                         int latency, int maxbw, String streamId) {
        mLinks.put(id, new Link());
    }

    public void unregister(int id) {
        srtClose(id);
        mLinks.remove(id);
    }

    /** Connects (caller mode); 0 on success, -1 with the cause in reason[0]. */
    public int srtConnect(int id, int mode, String host, int port, int[] reason) {
        Link link = mLinks.get(id);
        if (link == null) {
            return -1;
        }
        try {
            Socket socket = new Socket();
            link.socket = socket;
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.getOutputStream().write(("PLAY srt://" + host + ":" + port + "\n").getBytes(StandardCharsets.UTF_8));
            link.in = new DataInputStream(socket.getInputStream());
            return 0;
        } catch (IOException e) {
            reason[0] = REASON_CONN_FAIL;
            return -1;
        }
    }

    /** Hands up to numChunks received frames to the listener; 0 when none are waiting, -1 when the link is gone. */
    public int receive(int id, int numChunks, int[] reason) {
        Link link = mLinks.get(id);
        if (link == null || link.in == null) {
            reason[0] = REASON_CONN_FAIL;
            return -1;
        }
        int count = 0;
        try {
            while (count < numChunks) {
                int type;
                link.socket.setSoTimeout(count == 0 ? 100 : 1);
                try {
                    type = link.in.read();
                } catch (SocketTimeoutException e) {
                    break;
                }
                if (type < 0) {
                    throw new IOException("closed");
                }
                link.socket.setSoTimeout(5000);
                byte[] payload = new byte[link.in.readInt()];
                long pts = link.in.readInt() * 90L;
                link.in.readFully(payload);
                SrtListener listener = mListeners.get(id);
                if (type == 'C') {
                    link.audioConfig = payload;
                } else if (type == 'A') {
                    link.hasAudio = true;
                    if (listener != null) {
                        listener.processAudioMessage(payload, pts);
                    }
                } else if (type == 'V') {
                    link.hasVideo = true;
                    if (listener != null) {
                        listener.processVideoMessage(payload, pts, 0, true);
                    }
                }
                count++;
            }
        } catch (IOException e) {
            reason[0] = REASON_CONN_FAIL;
            return -1;
        }
        return count;
    }

    /** The pids and stream types seen so far: index 0 video (H.264), index 1 audio (AAC). */
    public void getActualIds(int id, int[] pids, int[] types) {
        Link link = mLinks.get(id);
        if (link == null) {
            return;
        }
        pids[0] = link.hasVideo ? VIDEO_PID : 0;
        types[0] = link.hasVideo ? 0x1b : 0;
        pids[1] = link.hasAudio || link.audioConfig != null ? AUDIO_PID : 0;
        types[1] = pids[1] != 0 ? 0x0f : 0;
    }

    /** Slot 4 is the AAC config; the video slots stay empty here. */
    public byte[] getConfigRecord(int id, int slot) {
        Link link = mLinks.get(id);
        return link != null && slot == 4 ? link.audioConfig : null;
    }

    public void srtClose(int id) {
        Link link = mLinks.get(id);
        if (link != null && link.socket != null) {
            try {
                link.socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
