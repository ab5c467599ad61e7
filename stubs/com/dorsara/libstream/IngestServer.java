/*
 * Stand-in for a streaming server (the RTMP/RTSP/SRT/RIST ingest the app goes live to), for the start
 * runner and the tests: a TCP listener on 127.0.0.1 that accepts the stand-in SDK's connections, reads
 * the "STREAM uri" line and the framed stream after it, and counts the bytes it received.
 */
package com.dorsara.libstream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicLong;

public final class IngestServer implements Closeable {
    private final ServerSocket mServer;
    private final AtomicLong mBytesReceived = new AtomicLong();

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
        byte[] buffer = new byte[8192];
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                mBytesReceived.addAndGet(n);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void close() throws IOException {
        mServer.close();
    }
}
