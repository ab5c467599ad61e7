/*
 * Stand-in for a streaming server (the RTMP/RTSP/SRT/RIST ingest the app goes live to), for the start
 * runner and the tests: a TCP listener on 127.0.0.1 that accepts the stand-in SDK's connections, reads
 * the "STREAM uri" line and the framed stream after it, and counts the bytes it received. As a media
 * server does, it relays each published stream's frames to the players that asked for the same path
 * with a "PLAY uri" line (the stand-in player's talkback), the audio config first.
 */
package com.dorsara.libstream;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class IngestServer implements Closeable {
    private final ServerSocket mServer;
    private final AtomicLong mBytesReceived = new AtomicLong();
    private final Map<String, Set<OutputStream>> mPlayers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mAudioConfigs = new ConcurrentHashMap<>();

    public IngestServer(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "ingest-server");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    public long getBytesReceived() {
        return mBytesReceived.get();
    }

    private void accept() {
        while (!mServer.isClosed()) {
            try {
                Socket socket = mServer.accept();
                Thread reader = new Thread(() -> read(socket), "ingest-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket socket) {
        try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream())) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != '\n'; line.write(b)) {
                if (b < 0) {
                    return;
                }
            }
            mBytesReceived.addAndGet(line.size() + 1);
            String[] request = line.toString("UTF-8").split(" ", 2);
            String path = request.length < 2 ? "" : String.valueOf(URI.create(request[1].trim()).getPath());
            if ("PLAY".equals(request[0])) {
                play(path, s.getOutputStream());
                in.read();
                mPlayers.get(path).remove(s.getOutputStream());
                return;
            }
            while (true) {
                int type = in.readUnsignedByte();
                byte[] frame = new byte[9 + in.readInt()];
                ByteBuffer.wrap(frame).put((byte) type).putInt(frame.length - 9);
                in.readFully(frame, 5, frame.length - 5);
                mBytesReceived.addAndGet(frame.length);
                if (type == 'C') {
                    mAudioConfigs.put(path, frame);
                }
                for (OutputStream player : mPlayers.getOrDefault(path, Set.of())) {
                    send(player, frame);
                }
            }
        } catch (IOException | IllegalArgumentException ignored) {
            // a closed connection, or a request line that names no URI
        }
    }

    private void play(String path, OutputStream player) {
        byte[] config = mAudioConfigs.get(path);
        if (config != null) {
            send(player, config);
        }
        mPlayers.computeIfAbsent(path, p -> ConcurrentHashMap.newKeySet()).add(player);
    }

    private static void send(OutputStream player, byte[] frame) {
        try {
            synchronized (player) {
                player.write(frame);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void close() throws IOException {
        mServer.close();
    }
}
