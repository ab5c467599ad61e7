/*
 * Holds the state of one kind of network link, named by an int type code, and serves as the
 * ConnectivityManager callback for it. It keeps the Network handle, its IP, the interface name and
 * an availability flag. A link property change refreshes the IP and queues a NetworkTask on the
 * executor. That task reports the link up, or down and then up again when a known IP has changed.
 * onLost clears the handle and IP and queues a RetryRunnable that reports the link down. Every
 * report goes through dispatchNetworkEvent, which feeds the native layer and restarts the metric
 * for the type.
 */
package com.android.linkboost.multi.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.text.TextUtils;

import com.android.linkboost.multi.acc.MpAccStatusMonitor;
import com.android.linkboost.multi.acc.MpNativeInterface;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.metric.Metric;
import com.android.linkboost.multi.metric.MetricManagerBasic;
import com.android.linkboost.multi.metric.core.MeasureTracker;
import com.android.linkboost.multi.util.IpUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BasicNetwork extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "BasicNetwork";
    /**
     * This is a cached pool, so queued report tasks run off the callback thread, and two tasks
     * queued close together can run in either order.
     */
    public final Executor executor = Executors.newCachedThreadPool();
    public ConnectivityManager connectivityManager;
    public int type;
    public boolean available;
    public Network network;
    public String ip;
    public String interfaceName;
    public MpNetworkManager.NetworkStateChangeListener listener;

    public BasicNetwork(Context context) {
        connectivityManager =
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void stopNetwork(BasicNetwork network) {
        network.notifyUnavailable();
    }

    private void notifyUnavailable() {
        dispatchNetworkEvent(getType(), false, null);
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public Network getNetwork() {
        return network;
    }

    public int getType() {
        return type;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Acts only while the available flag is true; the flag is set through setAvailable, and reset
     * clears it, so a second call does nothing.
     */
    public void release() {
        if (isAvailable()) {
            MpAccLog.i(TAG, "releaseNetwork:" + getType());
            connectivityManager.unregisterNetworkCallback(this);
            reset();
        }
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        MpAccLog.i(TAG, "onLinkPropertiesChanged type:" + getType() + " network:" + network);
        super.onLinkPropertiesChanged(network, linkProperties);
        // The old IP is read before updateLinkProperties overwrites it, because handleIpChange
        // needs both values to choose between a plain up report and a down-then-up report.
        String lastIp = getIp();
        updateLinkProperties(network, linkProperties);
        String ip = getIp();
        handleIpChange(lastIp, ip, getType());
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        try {
            MpAccLog.i(TAG, "onLost:" + getNetwork());
            // Clearing the IP to "" makes the next onLinkPropertiesChanged see an empty previous
            // IP, so the link comes back with a plain up report; the available flag is not changed
            // here.
            setNetwork(null);
            setIp("");
            executor.execute(new RetryRunnable(this, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Returns null in this base form, and MpNetworkImpl.getSystemNetwork hands this result
     * straight back to its caller.
     */
    public Network queryNetwork() {
        return null;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    /**
     * Sends a down event and then an up event for the same type; only the up event carries the new
     * ip.
     */
    public final void reportAvailable(int type, String ip) {
        dispatchNetworkEvent(type, false, null);
        dispatchNetworkEvent(type, true, ip);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void updateLinkProperties(Network network, LinkProperties linkProperties) {
        // Only the single address that IpUtil picks from the link addresses is kept.
        String ip = IpUtil.getIpAddress(linkProperties.getLinkAddresses());
        setNetwork(network);
        setIp(ip);
        setInterfaceName(linkProperties.getInterfaceName());
    }

    public void reset() {
        available = false;
        ip = "";
        network = null;
    }

    /**
     * An empty new IP is only logged. The second test reduces to: previous IP non-empty and
     * different from the new one. Example: previous "" and new A gives mode 1; previous A and new
     * B gives mode 0; previous A and new A gives mode 1 again.
     */
    public void handleIpChange(String lastIp, String ip, int type) {
        if (TextUtils.isEmpty(ip)) {
            MpAccLog.e(TAG, "Invalid ip address");
        } else {
            if (!TextUtils.isEmpty(lastIp)
                    && (TextUtils.isEmpty(lastIp) || !ip.equals(lastIp))) {
                MpAccLog.i(TAG, "onAvailable type:" + type + " newIp:" + ip + " lastIp:" + lastIp);
                executor.execute(new NetworkTask(this, type, ip, 0));
            } else {
                MpAccLog.i(TAG, "onAvailable type:" + type + " ip:" + ip);
                executor.execute(new NetworkTask(this, type, ip, 1));
            }
        }
    }

    public void request() {

    }

    public final void notifyAvailable(int type, String ip) {
        dispatchNetworkEvent(type, true, ip);
    }

    public void dispatchNetworkEvent(int type, boolean available, String ip) {
        // Needs NetworkMonitor to have been created, because peekInstance is read here; native
        // updates are sent only while acceleration is enabled there.
        if (NetworkMonitor.peekInstance().isMpAccEnabled()) {
            MpNativeInterface.updateNetwork(type, available, ip, getInterfaceName());
        }
        if (MpAccStatusMonitor.getInstance().getConfig() != null
                && MpAccStatusMonitor.getInstance().getStatus() == 1) {
            Metric metric =
                    MetricManagerBasic.getInstance().getMetric(type);
            // The metric is reset and started only on up events, and only when a config exists and
            // the status monitor reports 1.
            if (metric != null && available && MeasureTracker.enabled) {
                metric.reset();
                metric.start();
            }
        }
    }

    public void setStateChangeListener(MpNetworkManager.NetworkStateChangeListener listener) {
        MpAccLog.i(TAG, "setNetworkStateChangeListener type:" + getType() + " Listener:" + listener);
        this.listener = listener;
    }
}
