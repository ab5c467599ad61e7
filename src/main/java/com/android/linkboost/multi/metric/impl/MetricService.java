/*
 * Keeps one Metric per link index in a shared ConcurrentHashMap. setLinks and addMetric create
 * entries for base links. addExtraMetric adds a link tied to a system network whose IP matches a
 * target. deleteMetric, stopAndRemoveMetric and clearAll stop metrics and drop them. activateLink
 * records the current link and flags its metric active. The static startMetric and stopMetric
 * attach or detach only non-extra metrics. Summaries come from the native core through
 * MetricNative as a String.
 */
package com.android.linkboost.multi.metric.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.text.TextUtils;

import cn.renridex.streamer.MiscUtils;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.metric.Metric;
import com.android.linkboost.multi.metric.MetricManagerBasic;
import com.android.linkboost.multi.metric.core.MeasureTracker;
import com.android.linkboost.multi.metric.core.MetricNative;
import com.android.linkboost.multi.metric.impl.mobile.MobileUdping;
import com.android.linkboost.multi.network.BasicNetwork;
import com.android.linkboost.multi.network.NetworkMonitor;
import com.android.linkboost.multi.util.IpUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.metric.MetricConsumer;

public class MetricService implements MetricManagerBasic {

    /**
     * Created lazily by getInstance without locking; the single instance holds the map every
     * caller shares.
     */
    public static MetricService instance;

    /**
     * Overwritten by each activateLink and never cleared, so a previously active metric keeps its
     * active flag.
     */
    public int activeLink;

    /**
     * Keyed by link index: index 0 gets a MobileUdping-backed metric, any other index a
     * Udping-backed one.
     */
    public final ConcurrentHashMap<Integer, Metric> metrics = new ConcurrentHashMap<>();

    @Override
    public void activateLink(int linkIndex) {
        this.activeLink = linkIndex;
        Metric metric = metrics.get(linkIndex);
        // activeLink is recorded even when no metric exists yet for the index.
        if (metric != null) {
            metric.setActive(true);
        }
    }

    @Override
    public void addExtraMetric(Context context, int linkIndex, String targetIp, boolean isEnableSwitch) {
        // Extra links are refused until MeasureTracker reports started; the refusal is only
        // logged.
        if (MeasureTracker.started) {
            MpAccLog.i("MetricService", "addExtraMetric:" + linkIndex);
            // addMetric is a no-op when the index already has a metric, so an existing base metric
            // is reused and turned into an extra one.
            addMetric(linkIndex);
            Metric m = metrics.get(linkIndex);
            if (m != null) {
                m.setExtra(true);
                m.setActive(isEnableSwitch);
                NetworkMonitor.getInstance(context).requestNetwork(linkIndex);
                BasicNetwork basicNetwork = NetworkMonitor.getInstance(context).getBasicNetwork(linkIndex);
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network network = null;
                // Find the system network whose address matches the target IP
                for (Network mNetwork : connectivityManager.getAllNetworks()) {
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(mNetwork);
                    List<LinkAddress> list = null;
                    if (linkProperties != null) {
                        list = linkProperties.getLinkAddresses();
                    }
                    String ip = IpUtil.getIpAddress(list);
                    if (!TextUtils.isEmpty(ip) && ip.equals(targetIp)) {
                        network = mNetwork;
                        break;
                    }
                }
                // If either side is missing, the metric stays in the map marked extra but is never
                // started.
                if (basicNetwork != null && network != null) {
                    basicNetwork.setNetwork(network);
                    m.start();
                } else {
                    MpAccLog.e("MetricService", "No corresponding network found");
                }
            }
        } else {
            MpAccLog.e("MetricService", "The metric service is not started and events cannot be added.");
        }
    }

    @Override
    public void deleteMetric(int v) {
        MiscUtils.logInfoWithIndex(v, "deleteExtraMetric:", "MetricService");
        Metric metric = metrics.get(v);
        // Removing an absent key does nothing, so deleting an unknown index only logs.
        if (metric != null) metric.stop();
        metrics.remove(v);
    }

    public static void stopMetric(Context context, Integer key, Metric value) {
        // Extra metrics are left attached; only base metrics are detached from the context.
        if (!value.isExtra()) {
            value.detach(context);
        }
    }

    @Override
    public void setLinks(int linkMask) {
        MiscUtils.logInfoWithIndex(linkMask, "setLinks:", "MetricService");
        // Bit 0x02 selects link 1 and bit 0x01 link 0. With mask 3 both are added and only link 1
        // is activated. Link 0 is activated only when it is the sole bit, e.g. mask 1. A cleared
        // bit removes nothing.
        if ((linkMask & 0x02) == 0x02) {
            this.addMetric(1);
            this.activateLink(1);
        }
        if ((linkMask & 0x01) == 0x01) {
            this.addMetric(0);
            if ((linkMask & 0x02) != 0x02) {
                this.activateLink(0);
            }
        }
    }

    public void stopAndRemoveMetric(int v) {
        Metric metric = metrics.get(v);
        // Unlike deleteMetric, an absent index is skipped silently.
        if (metric != null) {
            metric.stop();
            metrics.remove(v);
        }
    }

    public static void startMetric(Context context, Integer key, Metric value) {
        if (!value.isExtra())
            value.attach(context);
    }

    @Override
    public void addMetric(int linkIndex) {
        // Checking first keeps the existing Metric object and its state when a link is added
        // twice.
        if (metrics.get(linkIndex) != null) {
            return;
        }
        MiscUtils.logInfoWithIndex(linkIndex, "addMetric:", "MetricService");
        if (linkIndex != 0) {
            metrics.put(linkIndex, new MetricImpl(new Udping(linkIndex)));
        } else {
            metrics.put(linkIndex, new MetricImpl(new MobileUdping(linkIndex)));
        }
    }

    @Override
    public void startAllMetrics(Context context) {
        // Applies MetricConsumer in mode 1 to every entry; stopAllMetrics uses mode 0.
        metrics.forEach(new MetricConsumer(context, 1));
    }

    @Override
    public String getMetricSummary(int type) {
        byte[] data = MetricNative.getMetricSummary(type);
        // Bytes are decoded with the platform default charset, and a null from the native call is
        // passed on as null.
        if (data != null) {
            return new String(data);
        } else {
            return null;
        }
    }

    @Override
    public Metric getMetric(int linkIndex) {
        return metrics.get(linkIndex);
    }

    public static MetricService getInstance() {
        if (instance == null) {
            instance = new MetricService();
        }
        return instance;
    }

    @Override
    public ConcurrentHashMap<Integer, Metric> getMetrics() {
        return metrics;
    }

    @Override
    public void stopAllMetrics(Context context) {
        metrics.forEach(new MetricConsumer(context, 0));
    }

    @Override
    public void clearAll() {
        MpAccLog.i("MetricService", "cleanMetric");
        // ConcurrentHashMap iteration tolerates removal inside the loop, and the final clear drops
        // any entry added after the iterator passed it.
        for (Integer key : metrics.keySet()) {
            stopAndRemoveMetric(key);
        }
        metrics.clear();
    }
}
