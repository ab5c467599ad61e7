/*
 * Holds a single app-wide SocketClient and routes its callbacks into a CommonViewModel. init must
 * run before startSocket, since both callbacks write to the stored view model. startSocket builds
 * the client from a saved org_code value, and join and changeCameraNo send commands through it.
 * destroy drops the client so that a later startSocket builds a new one.
 */
package cn.renridex.streamer;

import android.content.Context;

import cn.renridex.streamer.handler.MainHandler;
import cn.renridex.streamer.socket.SocketClient;
import cn.renridex.streamer.viewmodels.CommonViewModel;

import com.blankj.utilcode.util.SPStaticUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketUtils {
    private static final String TAG = "SocketUtils";
    /**
     * Created eagerly once; every caller shares this instance and its state.
     */
    private static SocketUtils instance = new SocketUtils();
    private MainHandler mainHandler;
    private Context context;
    private CommonViewModel commonViewModel;
    private SocketClient socketClient;

    public static SocketUtils getInstance() {
        return instance;
    }

    private int camera_no;

    private SocketUtils() {
    }

    public void destroy() {
        if (socketClient != null) {
            socketClient.destroy();
            // Clearing the field lets startSocket create a fresh client after a destroy.
            socketClient = null;
        }
    }

    public void init(Context context, CommonViewModel commonViewModel) {
        this.context = context;
        this.commonViewModel = commonViewModel;
    }

    public void startSocket() {
        String _token = SPStaticUtils.getString("org_code");
        System.out.println("org_code::" + _token);
        System.out.println("startSocket " + (socketClient == null));
        // Repeated calls do nothing while a client exists, so the org_code read above only matters
        // for the first start.
        if (socketClient != null) {
            return;
        }
        socketClient = new SocketClient(_token);
        socketClient.setCallback(new SocketClient.Callback() {

            @Override
            public void success(JSONObject variables) {
                Objects.toString(variables);
                commonViewModel.setTally(variables);
            }

            @Override
            public void error(String error) {

                // Errors reach observers through the same setTally channel as a JSON object with
                // cmd "error".
                JSONObject object = new JSONObject();
                try {
                    object.put("cmd", "error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                commonViewModel.setTally(object);

            }
        });
    }

    public void join(String cameraKey){
        // Requires startSocket to have run first; with no client this throws a
        // NullPointerException.
        socketClient.sendMsg("join", cameraKey);
    }


    public void changeCameraNo() {
        // Same precondition as join; the command is sent with an empty argument.
        socketClient.sendMsg("client_switch", "");
    }


}
