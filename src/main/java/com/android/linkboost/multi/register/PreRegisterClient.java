/*
 * Starts and binds PreRegisterService, passing the registration settings held in MpAccRegister as
 * intent extras, then waits for the service to report the outcome through an AIDL callback.
 * preRegister stores the caller's RegisterCallback, starts the service, and binds to it unless a
 * binding is already live. onServiceConnected gives the service a PreRegisterCallbackCallback, and
 * the success or failure arrives through it. Either outcome is forwarded to the stored callback
 * and to MpAccRegister, and then unbind drops the binding. The connection code and unbind share
 * the connected flag, so each binding is unbound at most once.
 */
package com.android.linkboost.multi.register;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;

import cn.renridex.streamer.MiscUtils;

import com.android.linkboost.multi.AccPluginManager;
import com.android.linkboost.multi.AccProxyPlugin;
import com.android.linkboost.multi.DynamicSoPlugin;
import com.android.linkboost.multi.IPreRegisterCallback;
import com.android.linkboost.multi.IPreRegisterInterface;
import com.android.linkboost.multi.MpAccErrorCode;
import com.android.linkboost.multi.RegisterCallback;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.models.RemoteAddrInfo;
import com.android.linkboost.multi.models.SummaryInfo;
import com.android.linkboost.multi.network.NetworkMonitor;
import com.android.linkboost.multi.report.SummaryInfoController;

import java.util.Arrays;

public class PreRegisterClient {

    public final Context context;
    public final PreRegisterServiceConnection serviceConnection;
    /**
     * Listener from the latest preRegister call; each call replaces it, so only the most recent
     * caller hears the result or a disconnect.
     */
    public RegisterCallback callback;
    /**
     * True from onServiceConnected until unbind or onServiceDisconnected; it stops a second
     * bindService and an unbind when nothing is bound.
     */
    public boolean connected = false;

    public PreRegisterClient(Context context) {
        this.context = context;
        this.serviceConnection = new PreRegisterServiceConnection();
    }

    public void preRegister(boolean isActivateCellular, int accMode, RegisterCallback callback) {
        MpAccLog.i("PreRegisterClient", "preRegister isActivateCellular:" + isActivateCellular);
        // The mobile network request is made before the service starts, so cellular can come up
        // while registration runs.
        if (isActivateCellular) {
            NetworkMonitor.getInstance(context).requestNetwork(ConnectivityManager.TYPE_MOBILE);
        }
        this.callback = callback;
        Intent intent = new Intent(context, PreRegisterService.class);
        intent.putExtra("uuid", MpAccRegister.uuid)
                .putExtra("data_key", MpAccRegister.dataKey)
                .putExtra("log_enable", MpAccLog.logEnable)
                .putExtra("timeout", MpAccRegister.timeout)
                .putExtra("reg_env", MpAccRegister.regEnv)
                .putExtra("acc_mode", accMode)
                .putExtra("app_id", MpAccRegister.appId)
                .putExtra("gateway_id", MpAccRegister.gatewayId)
                .putExtra("encryptSign", MpAccRegister.encryptSign)
                .putExtra("is_regional_access", MpAccRegister.isRegionalAccess)
                .putExtra("log_level", MpAccLog.logLevel);
        AccProxyPlugin accProxyPlugin = AccPluginManager.getInstance().getAccProxyPlugin();
        if (accProxyPlugin != null) {
            MpAccLog.i("PreRegisterClient", "Get trtc access ip");
            intent.putExtra("acc_proxy_plugin_ip", accProxyPlugin.getServerIp());
        }
        DynamicSoPlugin dynamicSoPlugin = AccPluginManager.getInstance().getDynamicSoPlugin();
        if (dynamicSoPlugin != null) {
            intent.putExtra("dynamic_so", dynamicSoPlugin.getClass().getName());
        }
        // startService queues the intent for the service's onHandleIntent, which performs the
        // registration. The binding below is the only way the result comes back.
        context.startService(intent);
        // With a live binding, the existing PreRegisterCallbackCallback is reused; it reads the
        // outer callback field, so it reaches the listener stored above.
        if (!connected) {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Acts only while bound and clears the flag, so repeated calls after a result or a disconnect
     * do nothing.
     */
    public final void unbind() {
        if (connected) {
            MpAccLog.i("PreRegisterClient", "unbindService");
            context.unbindService(serviceConnection);
            connected = false;
        }
    }

    public class PreRegisterServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MpAccLog.i("PreRegisterClient", "onServiceConnected");
            // Set before registerCallback because the service may deliver an already finished
            // result during that call. The unbind that follows only acts when this flag is true.
            connected = true;
            IPreRegisterInterface preRegisterInterface = IPreRegisterInterface.Stub.asInterface(service);
            PreRegisterCallbackCallback callback = new PreRegisterCallbackCallback();
            try {
                // The service answers at once if its result is ready; otherwise it answers when
                // onHandleIntent finishes.
                preRegisterInterface.registerCallback(callback);
            } catch (RemoteException e) {
                MpAccLog.e("PreRegisterClient", "onServiceConnected:" + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MpAccLog.i("PreRegisterClient", "onServiceDisconnected");
            // A lost connection is reported to the caller as a failure with the
            // VPN_SERVICE_DISCONNECTED code, even if no result arrived yet.
            connected = false;
            if (callback != null) {
                callback.onRegisterFail(MpAccErrorCode.VPN_SERVICE_DISCONNECTED.getValue());
            }
        }
    }

    public class PreRegisterCallbackCallback extends IPreRegisterCallback.Stub {

        @Override
        public void onPreRegisterSuccess(String token, String ip, int port, String detectAddr,
                                         RemoteAddrInfo[] remoteAddrInfos) {
            MpAccLog.i("PreRegisterClient", "onPreRegisterSuccess ip:" + ip + " detectAddr:" + detectAddr
                    + " RemoteAddrInfoArray:" + Arrays.toString(remoteAddrInfos));
            // Order: the caller is told first, then MpAccRegister receives the token, the access
            // address and the remote addresses, and finally the binding is released.
            if (callback != null) {
                callback.onRegisterSuccess();
            }
            MpAccRegister.onPreRegisterSuccess(token, ip, port, detectAddr, remoteAddrInfos);
            unbind();
        }

        @Override
        public void onPreRegisterFail(int code) {
            MiscUtils.logInfoWithIndex(code, "onPreRegisterFail code:", "PreRegisterClient");
            if (callback != null) {
                callback.onRegisterFail(code);
            }
            // After unbinding, the failure is recorded in the shared summary with its code and end
            // time, marked unsuccessful, and reported.
            unbind();
            // 上报统计
            SummaryInfoController summaryInfoController = SummaryInfoController.getInstance();
            long time = System.currentTimeMillis();
            SummaryInfo summaryInfo = summaryInfoController.getSummaryInfo();
            summaryInfo.setErrorCode(code);
            summaryInfo.setEndTime(time);
            summaryInfo.setErrorMsg("onPreRegisterFail code:" + code);
            summaryInfo.setSuccess(false);
            summaryInfoController.report();
            MpAccRegister.onPreRegisterFail();
        }
    }
}
