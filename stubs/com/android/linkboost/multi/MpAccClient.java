/*
 * Stand-in for the multipath-acceleration SDK's client (com.android.linkboost.multi), which no
 * registry serves. Its native core and VPN tunnel can't be had; the work goes to the SDK's own
 * classes of this project: callbacks through CallbackManager, the path networks through
 * NetworkMonitor (MpNetworkImpl and the network plugins), and traffic through NetStatsMonitor
 * and DataProcessor, fed by the device's real network list and traffic counters.
 */
package com.android.linkboost.multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.VpnService;

import com.android.linkboost.multi.acc.MpAccStatusMonitor;
import com.android.linkboost.multi.acc.MpNativeInterface;
import com.android.linkboost.multi.acc.stats.NetStatsMonitor;
import com.android.linkboost.multi.callback.CallbackManager;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.network.NetworkMonitor;
import com.android.linkboost.multi.register.MpAccRegister;
import com.android.linkboost.multi.util.IpUtil;

import java.util.ArrayList;
import java.util.List;

public final class MpAccClient {
    /** Receives the SDK's log lines. */
    public interface LogInfoCallback {
        void onLogInfo(int level, String message);
    }

    private static MpAccClient sInstance;
    private static LogInfoCallback sLogInfoCallback;
    private final Context mContext;
    private final List<MpNetworkPlugin> mPlugins = new ArrayList<>();
    private boolean mStarted;

    private MpAccClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MpAccClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MpAccClient(context);
        }
        return sInstance;
    }

    public static void setDataKey(String uuid, String dataKey) {
        MpAccRegister.uuid = uuid;
        MpAccRegister.dataKey = dataKey;
        LogPlugin plugin = AccPluginManager.getInstance().getLogPlugin();
        if (plugin != null) {
            plugin.setDataKey(uuid, dataKey);
        }
    }

    public static void setLogInfoCallback(LogInfoCallback callback) {
        sLogInfoCallback = callback;
    }

    public static void setLogLevel(int level, boolean enable) {
        MpAccLog.logLevel = level;
        MpAccLog.logEnable = enable;
    }

    /** The VPN permission request to start, or null when it is already granted. */
    public static Intent prepare(Activity activity) {
        return VpnService.prepare(activity);
    }

    public void registerAccCallback(AccCallback callback) {
        CallbackManager.addAccCallback(callback);
    }

    public void unregisterAccCallback(AccCallback callback) {
        CallbackManager.removeAccCallback(callback);
    }

    /** Starts tracking the configured links and their traffic; fails when the device has no network. */
    public synchronized void startAcc(AccConfig config) {
        if (mStarted) {
            return;
        }
        NetworkMonitor monitor = NetworkMonitor.getInstance(mContext);
        ConnectivityManager cm = monitor.connectivityManager;
        ArrayList<String> ips = new ArrayList<>();
        for (Network network : cm.getAllNetworks()) {
            LinkProperties lp = cm.getLinkProperties(network);
            String ip = lp == null ? null : IpUtil.getIpAddress(lp.getLinkAddresses());
            if (ip != null) {
                ips.add(ip);
            }
        }
        if (ips.isEmpty()) {
            CallbackManager.notifyAccFinished(ips, -1, "no network");
            return;
        }
        mStarted = true;
        LogPlugin logPlugin = AccPluginManager.getInstance().getLogPlugin();
        if (logPlugin != null) {
            // The log plugin fetches its upload config for the registration's environment.
            new Thread(() -> logPlugin.init(MpAccRegister.regEnv)).start();
        }
        MpAccStatusMonitor.getInstance().update(config, 1);
        monitor.startNetworkListener(true);
        monitor.requestMpNetwork(config.getAccLinks());
        for (String className : config.getNetworkPlugins()) {
            try {
                MpNetworkPlugin plugin = (MpNetworkPlugin) Class.forName(className).getConstructor(Context.class).newInstance(mContext);
                plugin.requestNetwork();
                mPlugins.add(plugin);
            } catch (ReflectiveOperationException | RuntimeException e) {
                MpAccLog.e("MpAccClient", "network plugin " + className + ": " + e);
            }
        }
        new NetStatsMonitor().start(config.getPingInterval());
        CallbackManager.notifyAccSuccess(ips, ips.get(0), 0);
        CallbackManager.notifyStartMpAcc(0);
    }

    public synchronized void stopAcc() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        MpNativeInterface.stopStats();
        for (MpNetworkPlugin plugin : mPlugins) {
            plugin.releaseNetwork();
        }
        mPlugins.clear();
        NetworkMonitor.getInstance(mContext).stopNetworkListener();
        MpAccStatusMonitor.getInstance().update(null, 0);
        CallbackManager.notifyStopMpAcc(0, "stopAcc");
    }
}
