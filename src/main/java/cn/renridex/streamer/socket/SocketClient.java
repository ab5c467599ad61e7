/*
 * Keeps a persistent, length-prefixed JSON connection to a server through OkSocket. The
 * constructor opens and starts connecting at once. On connect the client joins with the stored org
 * code and pings every 30 seconds; on disconnect it reconnects after 3 seconds; each received body
 * is parsed as JSON and passed to the Callback. The listeners call the callback unconditionally,
 * so setCallback is needed before connection events arrive, and destroy stops the ping timer and
 * disconnects.
 */
package cn.renridex.streamer.socket;

import cn.renridex.streamer.Utils;

import com.blankj.utilcode.util.SPStaticUtils;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {
    private static final String TAG = SocketClient.class.getSimpleName();
    /**
     * Host and port are read from the JVM system properties tally.host and tally.port, with the
     * defaults shown as fallback, once per instance before init runs.
     */
    private String ip = System.getProperty("tally.host", "socket-server.example");
    private int port = Integer.getInteger("tally.port", 2347);

    protected IConnectionManager manager;
    protected ConnectionInfo connection;
    private Timer timer;
    private Callback callback;

    public SocketClient(String orgCode) {
        init(orgCode);
    }

    private void init(final String org_code) {

        connection = new ConnectionInfo(ip, port);
        manager = OkSocket.open(connection);
        manager.registerReceiver(new SocketActionAdapter() {

            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                String msg = e.getMessage();
                // Only a fixed message reaches the callback; the exception details are not passed
                // on.
                callback.error("Socket连接失败");
            }

            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                System.out.println(Utils.showTime());
                try {
                    // Waits 500 ms after connecting before joining; the two printed timestamps
                    // bracket that delay.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println(Utils.showTime());
                String code = SPStaticUtils.getString("org_code");

                // SPStaticUtils.getString returns an empty string for an absent key, so a missing
                // org code skips the join.
                if (!code.isEmpty()) {
                    System.out.println("join...3 " + code);
                    sendMsg("join", code);
                }
                // Cancelling any earlier timer before scheduling a new one keeps repeated
                // reconnects from stacking several ping loops.
                if(SocketClient.this.timer != null){
                    SocketClient.this.timer.cancel();
                    SocketClient.this.timer = null;
                }
                SocketClient.this.timer = new Timer();
                // The first ping goes out after 3 s, then every 30 s, carrying the stored
                // camera_no as a string (getInt gives -1 when the key is absent).
                SocketClient.this.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendMsg("client ping", String.valueOf(SPStaticUtils.getInt("camera_no")));
                    }
                }, 3000, 30 * 1000);
            }

            @Override
            public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                if (e != null) {
                    System.out.println(e.getMessage());
                }
                callback.error("Socket连接已断开");
                // One-shot timer: after 3 s it cancels itself and reconnects unless destroy has
                // nulled the manager, so each disconnection schedules a new attempt.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        if(manager != null){
                            manager.connect();
                        }
                    }
                }, 3000);
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                // Bodies are decoded as UTF-8; text that is not a JSON object is printed with its
                // stack trace and never reaches the callback.
                String str = new String(data.getBodyBytes(), Charset.forName("utf-8"));
                System.out.println(str);
                try {
                    JSONObject obj = new JSONObject(str);
                    System.out.println(obj.get("cmd"));
                    callback.success(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                String str = new String(data.parse(), Charset.forName("utf-8"));
            }

        });

        manager.connect(); // 连接
    }

    public void destroy() {
        // The ping timer is cancelled first so no ping is sent during teardown, and nulling the
        // manager stops a pending reconnect task from reconnecting.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (manager != null) {
            manager.disconnect();
            manager = null;
        }

        if (connection != null) {
            connection = null;
        }
    }

    public void sendMsg(final String cmd, final Object msg) {
        // Valid only between construction and destroy, since destroy sets manager to null.
        manager.send(new HandShakeBean(cmd, msg)); // 发送
    }

    /**
     * Builds the payload {"cmd": cmd, "data": data}; for example, cmd "join" with data "A1" gives
     * {"cmd":"join","data":"A1"}. If building the JSON throws, a fixed error payload is sent
     * instead.
     */
    public class HandShakeBean extends DefaultSendBean {
        public HandShakeBean(String cmd, Object data){
            super();
            JSONObject object = new JSONObject();
            try {
                object.put("cmd", cmd);
                object.put("data", data);
                this.content = object.toString();
            } catch (JSONException e) {
                String errorMsg = e.getMessage();
                this.content = "{\"cmd\":\"error\",\"data\":\"message creation failed\"}";
            }
        }
    }

    public class DefaultSendBean implements ISendable {
        protected String content = "";
        public DefaultSendBean() {
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent(){
            return content;
        }

        /**
         * Example: content "hi" gives the body 68 69, and the frame 00 00 00 02 68 69, six bytes
         * in all.
         */
        final public byte[] parse() {
            try {
                byte[] body = content.getBytes(Charset.forName("UTF-8"));
                // 4-byte big-endian length header followed by the UTF-8 body
                ByteBuffer bb = ByteBuffer.allocate(4 + body.length);
                bb.order(ByteOrder.BIG_ENDIAN);
                bb.putInt(body.length);
                bb.put(body);

                byte[] message = bb.array();
                String.format("Send message - Length: %d, Content: %s", body.length, content);
                for(int i = 0; i < 4; i++) {
                    String.format("%02X ", message[i]);
                }
                return message;
            } catch (Exception e) {
                String errorMsg = e.getMessage();
            }
            // Reached only if framing throws, in which case an empty array is returned.
            return new byte[0];
        }
    }

 public void setCallback(Callback callback) {
    this.callback = callback;
  }

  /**
   * success receives each incoming body parsed as a JSON object; error receives fixed messages on
   * connection failure and on disconnection.
   */
  public interface Callback {
    void success(JSONObject data); // 定义成功操作的接口方法
    void error(String error); // 定义失败操作的接口方法
  }
}
