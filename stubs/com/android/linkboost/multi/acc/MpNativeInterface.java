/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves.
 * The native core would measure each path; here the stats come from the device's real network
 * list and Android's traffic counters: every period, one path per available network with the
 * bytes and packets moved since the last sample, as the core's stats JSON.
 */
package com.android.linkboost.multi.acc;

import android.net.TrafficStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class MpNativeInterface {
    /** Receives the stats JSON as bytes. */
    public interface StatsCallback {
        void onStats(byte[] stats);
    }

    private static final class Path {
        String ip;
        String ifName;
        long lastRx;
        long lastTx;
        long lastRxPackets;
        long lastTxPackets;
        long totalRx;
        long totalTx;
    }

    private static final Map<Integer, Path> PATHS = new ConcurrentHashMap<>();
    private static ScheduledExecutorService sStats;
    private static long sTotalRx;
    private static long sTotalTx;

    private MpNativeInterface() {
    }

    /** A path's network came up (with its ip) or went away. */
    public static void updateNetwork(int type, boolean available, String ip, String ifName) {
        if (!available) {
            PATHS.remove(type);
            return;
        }
        Path path = PATHS.computeIfAbsent(type, t -> new Path());
        path.ip = ip;
        path.ifName = ifName;
    }

    public static synchronized void startStats(StatsCallback callback, int periodSeconds) {
        stopStats();
        sStats = Executors.newSingleThreadScheduledExecutor();
        sStats.scheduleAtFixedRate(() -> callback.onStats(sample().getBytes()), periodSeconds, periodSeconds, TimeUnit.SECONDS);
    }

    public static synchronized void stopStats() {
        if (sStats != null) {
            sStats.shutdownNow();
            sStats = null;
        }
        PATHS.clear();
    }

    private static String sample() {
        JSONObject root = new JSONObject();
        JSONObject samples = new JSONObject();
        long rx = Math.max(0, TrafficStats.getTotalRxBytes());
        long tx = Math.max(0, TrafficStats.getTotalTxBytes());
        long rxPackets = Math.max(0, TrafficStats.getTotalRxPackets());
        long txPackets = Math.max(0, TrafficStats.getTotalTxPackets());
        try {
            int share = Math.max(1, PATHS.size());
            int id = 1;
            long totalRx = 0;
            long totalTx = 0;
            for (Map.Entry<Integer, Path> e : PATHS.entrySet()) {
                Path p = e.getValue();
                long dRx = p.lastRx == 0 ? 0 : Math.max(0, rx - p.lastRx) / share;
                long dTx = p.lastTx == 0 ? 0 : Math.max(0, tx - p.lastTx) / share;
                long dRxPackets = p.lastRxPackets == 0 ? 0 : Math.max(0, rxPackets - p.lastRxPackets) / share;
                long dTxPackets = p.lastTxPackets == 0 ? 0 : Math.max(0, txPackets - p.lastTxPackets) / share;
                p.lastRx = rx;
                p.lastTx = tx;
                p.lastRxPackets = rxPackets;
                p.lastTxPackets = txPackets;
                p.totalRx += dRx;
                p.totalTx += dTx;
                totalRx += p.totalRx;
                totalTx += p.totalTx;
                JSONObject src = new JSONObject().put("IP", p.ip == null ? "" : p.ip);
                samples.put(Integer.toString(e.getKey()), new JSONObject()
                        .put("PathID", id++).put("RxBytes", dRx).put("TxBytes", dTx)
                        .put("RxPackets", dRxPackets).put("TxPackets", dTxPackets)
                        .put("TotalRxBytes", p.totalRx).put("TotalTxBytes", p.totalTx)
                        .put("Lost", 0).put("RTT", 0).put("State", 1).put("LineType", e.getKey())
                        .put("Src", src).put("Dst", new JSONObject().put("IP", "")));
            }
            sTotalRx = totalRx;
            sTotalTx = totalTx;
            root.put("TotalRxBytes", sTotalRx).put("TotalTxBytes", sTotalTx).put("PathSamples", samples);
        } catch (JSONException ignored) {
        }
        return root.toString();
    }
}
