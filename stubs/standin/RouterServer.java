/*
 * Stand-in for the router service that the router client (com.gardario...routerlite) signs in to, a
 * sign-in service that can't be had here: HTTP on 127.0.0.1 answering the client's status query
 * (POST /openapi/anywhere/queryStatusOfCurrentDevice) with this machine as the router server to
 * tunnel to.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class RouterServer implements Closeable {
    private final HttpServer mServer;
    private final AtomicInteger mQueries = new AtomicInteger();

    public RouterServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/openapi/anywhere/queryStatusOfCurrentDevice", this::queryStatus);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The status queries answered so far. */
    public int getQueries() {
        return mQueries.get();
    }

    private void queryStatus(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String answer = "{\"errorCode\":\"0x0\",\"errorInfo\":\"\",\"data\":{\"ip\":\"127.0.0.1\",\"port\":" + getPort() + "}}";
        mQueries.incrementAndGet();
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
