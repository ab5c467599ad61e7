/*
 * Stand-in for OkSocket (com.xuhao.didi), which no registry serves. open() gives a connection over
 * a real socket: messages go out as parse() frames them, and come in as a 4-byte big-endian length
 * and a body; events reach the registered adapters on the connection's own thread.
 */
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OkSocket {
    public static IConnectionManager open(ConnectionInfo info) {
        return new Manager(info);
    }

    private static final class Manager implements IConnectionManager {
        private final ConnectionInfo mInfo;
        private final List<SocketActionAdapter> mAdapters = new CopyOnWriteArrayList<>();
        private volatile Socket mSocket;
        private volatile boolean mManualDisconnect;

        Manager(ConnectionInfo info) {
            mInfo = info;
        }

        @Override
        public void registerReceiver(SocketActionAdapter adapter) {
            mAdapters.add(adapter);
        }

        @Override
        public synchronized void connect() {
            if (mSocket != null) {
                return;
            }
            mManualDisconnect = false;
            Socket socket = new Socket();
            mSocket = socket;
            Thread thread = new Thread(() -> run(socket), "oksocket-" + mInfo.getIp());
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * Nothing reconnects after a drop here, unlike OkSocket, whose default reconnect manager
         * tries again after a disconnection that was not asked for.
         */
        private void run(Socket socket) {
            try {
                socket.connect(new InetSocketAddress(mInfo.getIp(), mInfo.getPort()), 5000);
            } catch (IOException e) {
                mSocket = null;
                for (SocketActionAdapter a : mAdapters) {
                    a.onSocketConnectionFailed(mInfo, "action_connection_failed", e);
                }
                return;
            }
            for (SocketActionAdapter a : mAdapters) {
                a.onSocketConnectionSuccess(mInfo, "action_connection_success");
            }
            Exception cause = null;
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] head = new byte[4];
                    in.readFully(head);
                    byte[] body = new byte[ByteBuffer.wrap(head).getInt()];
                    in.readFully(body);
                    OriginalData data = new OriginalData(head, body);
                    for (SocketActionAdapter a : mAdapters) {
                        a.onSocketReadResponse(mInfo, "action_read_response", data);
                    }
                }
            } catch (IOException e) {
                cause = e;
            }
            synchronized (this) {
                if (mSocket == socket) {
                    mSocket = null;
                }
            }
            closeQuietly(socket);
            for (SocketActionAdapter a : mAdapters) {
                a.onSocketDisconnection(mInfo, "action_disconnection", mManualDisconnect ? null : cause);
            }
        }

        @Override
        public synchronized void disconnect() {
            mManualDisconnect = true;
            Socket socket = mSocket;
            mSocket = null;
            if (socket != null) {
                closeQuietly(socket);
            }
        }

        @Override
        public void send(ISendable sendable) {
            Socket socket = mSocket;
            if (socket == null || !socket.isConnected()) {
                return;
            }
            try {
                OutputStream out = socket.getOutputStream();
                synchronized (out) {
                    out.write(sendable.parse());
                    out.flush();
                }
                for (SocketActionAdapter a : mAdapters) {
                    a.onSocketWriteResponse(mInfo, "action_write_response", sendable);
                }
            } catch (IOException e) {
                closeQuietly(socket);
            }
        }

        private static void closeQuietly(Socket socket) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
