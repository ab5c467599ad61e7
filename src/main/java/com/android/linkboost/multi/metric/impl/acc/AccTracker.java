package com.android.linkboost.multi.metric.impl.acc;

import com.android.linkboost.multi.acc.MpAccStatusMonitor;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.metric.Metric;
import com.android.linkboost.multi.metric.impl.Tracker;
import com.android.linkboost.multi.network.TrackerActionConsumer;

/**
 * Acceleration tracker, used to manage multi-path acceleration testing, inherits from Tracker
 * 加速追踪器，用于管理多路径加速测试，继承自Tracker
 *
 * <p>Responsibilities:
 * <p>职责：
 * - Manage multi-path acceleration testing
 * - 管理多路径加速测试
 * - Control the startup and stopping of testing
 * - 控制测试启动和停止
 * - Manage the lifecycle of testing
 * - 管理测试生命周期
 *
 */
public class AccTracker extends Tracker {

    @Override
    public void startTest() {
        MpAccLog.i("AccTracker", "startTest");
        if (this.running.getAndSet(true)) return;
        manager.setLinks(MpAccStatusMonitor.getInstance().getLinkMask());
        manager.getMetrics().forEach(new TrackerActionConsumer(3));
    }

    /**
     * Starts every metric, extra or not. value must be non-null.
     */
    public static void startAccMetric(Integer key, Metric value) {
        value.start();
    }
}
