/*
 * Bridges Java and the native BrileRa core. Static helpers pass service start and stop,
 * acceleration and physical events, JSON config and probe addresses down to the core. The instance
 * acts as the AndroidNetworkService through which the core asks Java to bind socket descriptors to
 * a chosen Android network. The async start and stop push their calls onto fresh threads through
 * MetricStartTask and MetricStopTask in mode 0. bindNetwork reads state from the
 * MpAccStatusMonitor, MetricManagerBasic and NetworkMonitor singletons at each call.
 */
package com.android.linkboost.multi.metric.core;

import BrileRa.AccNotifyService;
import BrileRa.AndroidNetworkService;
import BrileRa.MetricAccEvent;
import BrileRa.MetricPhyEvent;
import BrileRa.BrileRa;

import android.net.Network;
import android.os.ParcelFileDescriptor;

import com.android.linkboost.multi.acc.MpAccStatusMonitor;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.metric.Metric;
import com.android.linkboost.multi.metric.MetricManagerBasic;
import com.android.linkboost.multi.models.MetricConfig;
import com.android.linkboost.multi.network.NetworkMonitor;
import com.android.linkboost.multi.register.MpAccRegister;
import com.google.gson.Gson;

/**
 * Implements the callbacks that initNetworkService registers with the native core. The static
 * helpers forward calls to BrileRa.
 */
public class MetricNative implements AndroidNetworkService {

    /**
     * Runs on the caller's thread and hands the core the notify callback, the metric handle and
     * MpAccRegister.serviceParams, which is read at call time.
     */
    public static void startMetricService(AccNotifyService p,long metricAddr) {
        BrileRa.startMpMetricService(p, metricAddr, MpAccRegister.serviceParams);
    }

    // Starts the metric service on a background thread
    public static void startMetricServiceAsync(AccNotifyService p,long metricAddr) {
        // MetricStartTask in mode 0 calls startMetricService with these same arguments; a new
        // thread is made on every call and no reference to it is kept.
        new Thread(new MetricStartTask(p, metricAddr, 0)).start();
    }

    // Stops the metric service on a background thread
    public static void stopMetricServiceAsync() {
        // MetricStopTask in mode 0 calls BrileRa.stopMpMetricService on its own thread; nothing
        // waits for it, so a start issued right after can run before the stop finishes.
        new Thread(new MetricStopTask(0)).start();
    }


    public static void sendMetricAccEvent(int mode,boolean state) {
        MetricAccEvent event = new MetricAccEvent();
        event.setStatus(state);
        event.setNetworkType(2L);
        event.setMode(mode);
        MpAccStatusMonitor monitor = MpAccStatusMonitor.getInstance();
        if (monitor.isSocksProxyEnabled()) {
            event.setEnableSocksProxy(true);
            event.setSocksUser(monitor.getSocksUser());
            event.setSocksPass(monitor.getSocksPass());
            event.setSocksProxyServer("127.0.0.1:" + monitor.getSocksPort());
        }
        BrileRa.sendMpMetricAccEvent(event);
    }


    public static void sendMetricPhyEvent(MetricPhyEvent event) {
        MpAccLog.i("MetricNative", "sendMpMetricPhyEvent:" + event);
        BrileRa.sendMpMetricPhyEvent(event);
    }

    //设置metric的配置
    public static void setMetricConfig(long metricAddr, MetricConfig metricConfig,boolean m2) {
        try {
            MpAccLog.i("MetricNative", "setMetricConfig:" + metricConfig);
            // The config crosses to the core as Gson JSON; any exception is printed and swallowed,
            // so the caller gets no sign that it was not applied.
            BrileRa.setMetricConfig(metricAddr, new Gson().toJson(metricConfig), m2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加参测地址
    public static void addProbeAddrs(String addrs) {
        MpAccLog.i("MetricNative", "addProbeAddrs:" + addrs);
        BrileRa.addProbeAddrs(addrs);
    }

    //获取summary
    public static byte[] getMetricSummary(int testResultType) {
        try {
            // A thrown exception is logged as a warning and turned into null, which callers must
            // read as no summary.
            return BrileRa.getMpMetricSummary(testResultType);
        } catch (Exception e) {
            MpAccLog.w("MetricNative", e.getMessage());
            return null;
        }
    }

    public static void setT2AccProbeAddr(String addrs) {
        BrileRa.setT2AccProbeAddr(addrs);
    }

    @Override
    public boolean protect(long fd) {
        return false;
    }

    @Override
    public boolean bindNetwork(long fd, long type) {
        try {
            MetricManagerBasic manager = MetricManagerBasic.getInstance();
            // The native long type is narrowed to an int link index; a null metric skips the early
            // return below and goes on to binding.
            Metric metric = manager.getMetric((int) type);
            // Nothing to bind while acceleration is off, unless the metric is an extra one
            if (MpAccStatusMonitor.getInstance().getAccStatus() == 0 && metric != null && !metric.isExtra()) {
                return true;
            }
            MpAccLog.d("MetricNative","bindNetwork type:"+type+" fd:"+fd);
            NetworkMonitor monitor= NetworkMonitor
                    .peekInstance();
            Network network = null;
            // Type -1 or 1000 binds to the system's current default network; any other value is
            // looked up as a link index in NetworkMonitor.
            if (type==-1|| type ==1000) {
                network = monitor.connectivityManager.getActiveNetwork();
            } else {
                network = monitor.getBasicNetwork((int)type).getNetwork();
            }
            if (network == null) {
                MpAccLog.e("MetricNative","bindNetwork: network is null");
                return false;
            }
            // fromFd duplicates the descriptor, so try-with-resources closes only the duplicate
            // while the socket stays bound and the core keeps its own fd.
            try (ParcelFileDescriptor pfd = ParcelFileDescriptor.fromFd((int) fd)) {
                network.bindSocket(pfd.getFileDescriptor());
            }
        } catch (Exception e) {
            // Any failure, e.g. a null BasicNetwork for the index, is logged and reported to the
            // core as false.
            MpAccLog.e("MetricNative","bindNetwork: "+ e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void initNetworkService(){
        // Registers this instance with the core, after which the core can call protect and
        // bindNetwork.
        BrileRa.initNetworkService(this);
    }
}
