/* Stand-in for OkSocket (com.xuhao.didi): a TCP connection that sends and receives length-prefixed messages. */
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

public interface IConnectionManager {
    void registerReceiver(SocketActionAdapter adapter);

    void connect();

    void disconnect();

    void send(ISendable sendable);
}
