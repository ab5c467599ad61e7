/*
 * Fetches streaming addresses from the media server on a worker thread and turns the reply into
 * stored ObjectBox connections. loadConnectionsV2 picks the request by the stored auth_type,
 * parses the JSON into a ResponseModel and posts it. The observer registered by observe then runs
 * on the main thread: it clears both boxes, fills Connection from publish entries and
 * IncomingConnection from request entries, and posts both boxes. observe must be called first,
 * since it sets the context used for the offline toast and registers the only consumer of
 * responseModel.
 */
package cn.renridex.streamer.viewmodels;

import app.compat.CallbackDispatcher;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.IncomingConnection;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;
import cn.renridex.streamer.models.ResponseModel;
import cn.renridex.streamer.models.UrlModel;
import cn.renridex.streamer.utils.HttpUtil;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.Gson;

import io.objectbox.Box;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.FormBody;

public class ConnectionViewModel extends ViewModel {
    private static final String TAG = "ConnectionViewModel";

    private Context context;

    public final MutableLiveData<Box<Connection>> connections = new MutableLiveData<>();
    public final MutableLiveData<Box<IncomingConnection>> incomingConnections =
            new MutableLiveData<>();
    public final MutableLiveData<ResponseModel> responseModel = new MutableLiveData<>();


    private void loadConnectionsV2(CommonViewModel commonViewModel) {
        HttpUtil httpUtil = new HttpUtil();
        try {
            String requestUrl;
            String response;
            // The address server: a setting on the host (media.base) points it elsewhere.
            String base = System.getProperty("media.base", "https://media.example");

            // An unset auth_type counts as 2, the auth-code lookup.
            int auth_type = SPStaticUtils.getInt("auth_type", 2);
            System.out.println("auth_type::" + auth_type);
            // Repeated type[] and mode[] keys send both values for each, asking for camera and
            // dtalkback addresses in both request and publish modes.
            if (auth_type == 1) {

                // 通过机构码查地址
                String orgcode = SPStaticUtils.getString("org_code", "");
                System.out.println("auth_type.0:" + orgcode);
                requestUrl = base + "/api/url/urls";
                response = httpUtil.post(requestUrl,
                        new FormBody.Builder()
                                .add("code", orgcode)
                                .add("type[]", "camera")
                                .add("type[]", "dtalkback")
                                .add("mode[]", "request")
                                .add("mode[]", "publish")
                                .build());
            } else if (auth_type == 2) {
                // 通过授权验证码查配置
                String authcode = SPStaticUtils.getString("auth_code", "");
                System.out.println("auth_type.1:" + authcode);
                requestUrl = base + "/api/org_code/urls";
                response = httpUtil.post(requestUrl,
                        new FormBody.Builder()
                                .add("auth_code", authcode)
                                .add("source", "broadcaster")
                                .build()
                );
            } else {
                // Any other auth_type ends here; the generic catch takes it, so nothing is posted
                // and no toast appears.
                throw new Exception("参数错误");
            }


            Gson gson = new Gson();
            // The local name hides the LiveData field, which is why the next line goes through
            // this.
            ResponseModel responseModel = gson.fromJson(response, ResponseModel.class);
            // postValue is needed because this runs off the main thread.
            this.responseModel.postValue(responseModel);
        } catch (UnknownHostException e) {
            commonViewModel.setToastMessage(context.getString(R.string.not_connected));
        } catch (IOException ioException) {
            // Other failures end without a post, so the stored connections stay as they were.
            ioException.getMessage();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void observe(Context context, CommonViewModel commonViewModel) {
        this.context = context;
        System.out.println("ConnectionViewModel.observe ");
        System.out.println(commonViewModel);

        // context must also be a LifecycleOwner; LiveData stops delivering once that owner is
        // destroyed.
        this.responseModel.observe((LifecycleOwner) context, model -> {
            System.out.println("responseModel.observe");

            Box<Connection> conn_box = ObjectBox.get().boxFor(Connection.class);
            // Both boxes are emptied before success is checked, so a failed reply also leaves no
            // stored connections.
            conn_box.removeAll();


            Box<IncomingConnection> incomingConn_box = ObjectBox.get().boxFor(IncomingConnection.class);
            incomingConn_box.removeAll();


            if (model.isSuccess()) {
                ArrayList<UrlModel> urlList = model.getData();
                System.out.println(urlList);

                String path = "";
                // 地址不带 streamid 时沿用上一个
                String streamid = "";
                int latency = SPStaticUtils.getInt("latency");
                int connection_camera_no = SPStaticUtils.getInt("camera_no", -1);
                // Read without the default of 2 used in loadConnectionsV2; only a value of 1 turns
                // on camera-number matching below.
                int auth_type = SPStaticUtils.getInt("auth_type");
                for (UrlModel urlModel : urlList) {
                    System.out.println(urlModel.getUrl());
                    System.out.println(urlModel.getActive());

                    if (urlModel.getUrl().contains("?streamid=")) {
                        String[] parts = urlModel.getUrl().split("\\?streamid=", -1);
                        path = parts[0];
                        streamid = parts[1];
                    } else {
                        path = urlModel.getUrl();
                    }

                    // Entries with any other mode are skipped.
                    switch (urlModel.getMode()) {
                        case "publish":
                            Connection connection = new Connection();
                            connection.type = urlModel.getType();
                            // The display name is the server's number followed by a fixed suffix,
                            // so number 2 gives "2号机".
                            connection.name = urlModel.getNumber() + "号机";
                            connection.url = path;
                            connection.streamid = streamid;
                            connection.latency = latency;
                            if (auth_type == 1) {
                                // With auth_type 1 and a stored camera_no of 3, only the entry
                                // numbered 3 is active; a camera_no of -1 (never set) or 0 falls
                                // back to the server's flag.
                                if (connection_camera_no == -1 || connection_camera_no == 0) {
                                    connection.active = urlModel.getActive();
                                } else {
                                    connection.active = connection_camera_no == urlModel.getNumber();
                                }

                            } else {
                                connection.active = urlModel.getActive();
                            }

                            connection.number = urlModel.getNumber();
                            conn_box.put(connection);
                            break;
                        case "request":
                            IncomingConnection incomingConnection = new IncomingConnection();
                            incomingConnection.type = urlModel.getType();
                            incomingConnection.name = urlModel.getNumber() + "号机";
                            incomingConnection.url = path;
                            incomingConnection.streamid = streamid;
                            incomingConnection.active = urlModel.getActive();
                            incomingConnection.number = urlModel.getNumber();
                            incomingConn_box.put(incomingConnection);
                            break;
                    }
                }


                System.out.println("connections.postValue " + model.getOrgName() + " " + model.getOrgCode() + " " + model.getAuthCode());

                // The boxes themselves are posted, so observers read whatever each box holds when
                // they query it.
                this.connections.postValue(conn_box);
                this.incomingConnections.postValue(incomingConn_box);

                // These setters use setValue, which works here because the observer runs on the
                // main thread; they also save org name and code to preferences.
                commonViewModel.setOrgName(model.getOrgName());
                commonViewModel.setOrgCode(model.getOrgCode());
                // The returned auth code is stored so a later auth_type 2 request sends it.
                SPStaticUtils.put("auth_code", model.getAuthCode());

            } else {
                model.getMessage();
                commonViewModel.setToastMessage(model.getMessage());
            }
        });

    }

    public void initConnectionsV2(CommonViewModel commonViewModel) {
        System.out.println("initConnections ");
        SPStaticUtils.getString("auth_code", "");

        // The worker thread receives this view model and commonViewModel; the network call has to
        // stay off the main thread.
        new Thread(new CallbackDispatcher(ConnectionViewModel.this, commonViewModel, 17)).start();
    }

    /**
     * Static entry that runs the fetch on the caller's thread.
     */
    public static void runInitConnectionsV2(ConnectionViewModel connectionViewModel, CommonViewModel commonViewModel) {
        connectionViewModel.loadConnectionsV2(commonViewModel);
    }
}
