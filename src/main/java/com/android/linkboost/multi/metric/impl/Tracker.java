/*
 * Base for test trackers. Subclasses implement startTest, and all share a running flag and the
 * metric manager fetched when the tracker is built. stopTest clears the flag, then sweeps every
 * metric with a TrackerActionConsumer. The static helpers split metrics by the extra flag: they
 * start only extra metrics and stop only base ones.
 */
package com.android.linkboost.multi.metric.impl;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.metric.Metric;
import com.android.linkboost.multi.metric.MetricManagerBasic;
import com.android.linkboost.multi.network.TrackerActionConsumer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base class for trackers
 * 追踪器的抽象基类
 *
 * <p>Responsibilities:
 * <p>职责:
 * - Manage test lifecycle
 * - 管理测试生命周期
 * - Coordinate with the MetricService to start/stop metrics
 * - 与MetricService协调以启动/停止指标
 *
 */
public abstract class Tracker {

    public abstract void startTest();

    /**
     * Atomic, so a subclass can use getAndSet to ignore a repeated start.
     */
    public AtomicBoolean running = new AtomicBoolean(false);

    public MetricManagerBasic manager = MetricManagerBasic.getInstance();

    public void stopTest() {
        MpAccLog.i("Tracker", "stopTest");
        running.set(false);
        manager.getMetrics().forEach(new TrackerActionConsumer(2));
    }

    public boolean isRunning() {
        return running.get();
    }

    public void startAllTracks() {
        manager.getMetrics().forEach(new TrackerActionConsumer(1));
    }

    public static void startMetricTrack(Integer key, Metric value) {
        if (value != null && value.isExtra()) {
            value.start();
        }
    }

    public static void stopMetricTrack(Integer key, Metric value) {
        if (value != null && !value.isExtra()) {
            value.stop();
            value.setActive(false);
        }
    }
}
