/*
 * Stand-in for the tally socket server, for the start runner and the tests: TCP on 127.0.0.1, each
 * message a 4-byte big-endian length and a UTF-8 JSON {"cmd","data"}. A client's "join" is answered
 * with "join"; a "client_switch" with the current program cameras; setProgram pushes {"cmd":"switch",
 * "data":{"prgs":[...]}} to every joined client. Point the app at it with tally.host and tally.port.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TallyServer implements Closeable {
    private final ServerSocket mServer;
    private final List<DataOutputStream> mJoined = new CopyOnWriteArrayList<>();
    private volatile int[] mProgram = new int[0];

    public TallyServer(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "tally-server");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    public int getJoinedCount() {
        return mJoined.size();
    }

    /** The cameras on program now; every joined client hears of it. */
    public void setProgram(int... cameras) {
        mProgram = cameras.clone();
        for (DataOutputStream out : mJoined) {
            send(out, "switch", program());
        }
    }

    private JSONObject program() {
        JSONArray prgs = new JSONArray();
        for (int camera : mProgram) {
            prgs.put(camera);
        }
        try {
            return new JSONObject().put("prgs", prgs);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void accept() {
        while (!mServer.isClosed()) {
            try {
                Socket socket = mServer.accept();
                Thread reader = new Thread(() -> serve(socket), "tally-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        DataOutputStream out = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JSONObject message = new JSONObject(new String(body, StandardCharsets.UTF_8));
                switch (message.optString("cmd")) {
                    case "join":
                        if (!mJoined.contains(out)) {
                            mJoined.add(out);
                        }
                        send(out, "join", message.opt("data"));
                        break;
                    case "client_switch":
                        send(out, "switch", program());
                        break;
                    case "client ping":
                        break;
                    default:
                        send(out, "error", "unknown command");
                }
            }
        } catch (Exception e) {
            // the client left
        } finally {
            mJoined.remove(out);
        }
    }

    private static synchronized void send(DataOutputStream out, String cmd, Object data) {
        try {
            byte[] body = new JSONObject().put("cmd", cmd).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        } catch (IOException | JSONException ignored) {
            // the client left; its reader ends
        }
    }

    @Override
    public void close() throws IOException {
        mServer.close();
        for (DataOutputStream out : mJoined) {
            out.close();
        }
    }
}
