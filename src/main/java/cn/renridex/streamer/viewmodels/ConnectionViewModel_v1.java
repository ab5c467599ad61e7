/*
 * Loads addresses by org code from a fixed endpoint and rebuilds the ObjectBox stores.
 * initConnections resolves a ToastViewModel from the context, reads the stored org code and starts
 * a worker thread with a DeviceInfoTask. runInitConnections forwards to loadConnections, which
 * sorts the reply by type and mode, stores one Connection per camera publish entry and, when
 * present, one IncomingConnection for the first dtalkback request entry, then posts both boxes.
 * Errors and unsuccessful replies go to the toast view model's message, and observe does nothing
 * here.
 */
package cn.renridex.streamer.viewmodels;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.Connection_;
import cn.renridex.streamer.IncomingConnection;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;
import cn.renridex.streamer.models.ResponseModel;
import cn.renridex.streamer.models.UrlModel;
import cn.renridex.streamer.utils.HttpUtil;
import cn.renridex.streamer.utils.UrlUtil;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.Gson;
import com.dorsara.libstream.Streamer;

import tasks.DeviceInfoTask;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class ConnectionViewModel_v1 extends ViewModel {
    public final MutableLiveData<Box<Connection>> connections = new MutableLiveData<>();
    public MutableLiveData<Box<IncomingConnection>> incomingConnections = new MutableLiveData<>();

    //按名字搜连接
    private List<Connection> findConnectionByName(Box<Connection> conn_box, String name) {
        // Matches the whole name while ignoring letter case; with no match the list is empty.
        QueryBuilder<Connection> builder = conn_box.query().equal (
                        Connection_.name,
                        name,
                        QueryBuilder.StringOrder.CASE_INSENSITIVE
                );
        Query<Connection> query = builder.build();
        List<Connection> connections = query.find();
        return connections;
    }

    //根据地址信息生成连接
    private IncomingConnection getConnection (String name, UrlModel urlModel) {
        // Builds an inactive connection with fixed defaults, where the mode decides the media
        // type: request gives a low-latency audio-only link, and anything else gives audio plus
        // video at 2000 latency. The camera loop assigns the result to a Connection, so
        // IncomingConnection is assignable to Connection.
        IncomingConnection connection = new IncomingConnection();

        UrlUtil urlUtil = new UrlUtil(urlModel.getUrl());
        connection.name = name;
        connection.url = urlUtil.url;
        connection.active = false;
        connection.auth = 0;
        if (urlModel.getMode().equals("request")) {
            connection.latency = 1;
            // Stored as the enum ordinal, so reordering the Streamer.MODE constants would change
            // what saved rows mean.
            connection.mode = Streamer.MODE.AUDIO_ONLY.ordinal();
        } else {
            connection.latency = 2000;
            connection.mode = Streamer.MODE.AUDIO_VIDEO.ordinal();
        }

        connection.maxbw = 0;
        connection.username = null;
        connection.password = null;
        connection.passphrase = null;
        connection.pbkeylen = 16;
        connection.retransmitalgo = 0;
        connection.ristProfile = 1;
        connection.srtMode = 0;
        // Both branches set the same streamid; only request links get a buffering of 100.
        if (urlModel.getMode().equals("request")) {
            connection.buffering = 100;
            connection.streamid = urlUtil.streamid;
        } else {
            connection.streamid = urlUtil.streamid;
        }

        return connection;
    }

    private void loadConnections(String orgcode, ToastViewModel toastViewModel, Context context) {
        HttpUtil httpUtil = new HttpUtil();
        try {
            String response = httpUtil.post("https://media.example/api/url/urls",
                    new FormBody.Builder()
                            .add("code", orgcode)
                            .add("type[]", "camera")
                            .add("type[]", "dtalkback")
                            .add("mode[]", "request")
                            .add("mode[]", "publish")
                            .build());

            System.out.println("response:");
            System.out.println(response);
            System.out.println("biaozhi 1");

            Gson gson = new Gson();
            ResponseModel responseModel = gson.fromJson(response, ResponseModel.class);
            if (responseModel.isSuccess()) {
                ArrayList<UrlModel> urlList = responseModel.getData();
                System.out.println(urlList);

                ArrayList<UrlModel> cameras = new ArrayList<>();
                ArrayList<UrlModel> ctalkbacks = new ArrayList<>();
                ArrayList<UrlModel> dtalkbacks = new ArrayList<>();
                for (UrlModel urlModel : urlList) {
                    // A camera entry whose mode is not publish falls through into the ctalkback
                    // case, fails the same publish test there and is dropped.
                    switch (urlModel.getType()) {
                        case "camera":
                            if (urlModel.getMode().equals("publish")) {
                                cameras.add(urlModel);
                                break;
                            }
                        case "ctalkback":
                            if (urlModel.getMode().equals("publish")) {
                                ctalkbacks.add(urlModel);
                            }
                            break;
                        case "dtalkback":
                            if (urlModel.getMode().equals("request")) {
                                dtalkbacks.add(urlModel);
                            }
                            break;
                    }

                }

                // One stored latency value overrides the per-mode latency from getConnection for
                // every camera link.
                int latency = SPStaticUtils.getInt("latency");

                ArrayList<Connection> changedConnections = new ArrayList<>();

                Box<Connection> conn_box = ObjectBox.get().boxFor(Connection.class);
                // Old connections are wiped before the new set is written, even when no camera
                // entries arrived.
                conn_box.removeAll();

                System.out.println("cameras.size:" + cameras.size());
                System.out.println("ctalkbacks.size:" + ctalkbacks.size());
                System.out.println("connectionBox.size:" + conn_box.getAll().size());
                for (int ii = 0; ii < cameras.size(); ii++) {
                    System.out.println("ii:" + ii + " " + cameras.get(ii).getUrl());
                    // Names follow list position, not the server number: the first camera entry
                    // becomes "1号机" and the second "2号机".
                    Connection connection = getConnection((ii + 1) + "号机", cameras.get(ii));
                    System.out.println("1.connection.url:" + connection.url);
                    // An id of 0 makes ObjectBox treat the object as new and assign an id on put.
                    connection.id = 0;
                    connection.latency = latency;
                    connection.active = false;

                    conn_box.put(connection);
                    changedConnections.add(connection);
                }

                this.connections.postValue(conn_box);

                Box<IncomingConnection> incomingConn_box = ObjectBox.get().boxFor(IncomingConnection.class);
                // The incoming box is cleared only when a dtalkback entry exists; otherwise its
                // previous contents stay and are posted again.
                if (dtalkbacks.size() > 0) {
                    incomingConn_box.removeAll();
                    System.out.println("incomingConnectionBox:" + incomingConn_box.count());
                    // Only the first dtalkback entry is used, and unlike camera links it starts
                    // active.
                    IncomingConnection incomingConnection = getConnection("导播机", dtalkbacks.get(0));
                    incomingConnection.latency = 1;
                    incomingConnection.buffering = 100;
                    incomingConnection.active = true;
                    incomingConn_box.put(incomingConnection);
                }

                this.incomingConnections.postValue(incomingConn_box);
            } else {
                toastViewModel.message.postValue(responseModel.getMessage());
            }
        } catch (UnknownHostException e) {
            // The UnknownHostException catch must come before the IOException catch, since
            // IOException would otherwise take this subclass; context supplies the localized
            // offline text.
            toastViewModel.message.postValue(context.getString(R.string.not_connected));
        } catch (IOException e) {
            System.out.println("exception:" + e.getMessage());
            // Other I/O failures show the raw exception message.
            toastViewModel.message.postValue(e.getMessage());
        }
    }

    public void observe(Context context, CommonViewModel commonViewModel) {
    }

    public void initConnections(Context context) {
        System.out.println("initConnections");

        // context must be a ViewModelStoreOwner; the toast model is scoped to it, so code using
        // the same owner gets this same instance.
        ToastViewModel toastViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(ToastViewModel.class);

        // An unset org code is sent as an empty string.
        String orgcode = SPStaticUtils.getString("org_code", "");
        System.out.println("org_code:" + orgcode);
        Thread runInitConnections = new Thread(new DeviceInfoTask(ConnectionViewModel_v1.this, orgcode, toastViewModel, context));
        runInitConnections.start();
    }

    public static void runInitConnections(ConnectionViewModel_v1 viewModel, String orgcode, ToastViewModel toastViewModel, Context context) {
        viewModel.loadConnections(orgcode, toastViewModel, context);
    }

}
