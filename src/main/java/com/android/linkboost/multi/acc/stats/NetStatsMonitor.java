/*
 * Starts native statistics collection at most once per instance. Each byte[] report is turned into
 * a String and passed, with the period, to a DataProcessor created at start.
 */
package com.android.linkboost.multi.acc.stats;

import com.android.linkboost.multi.acc.MpNativeInterface;
import com.android.linkboost.multi.log.MpAccLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetStatsMonitor {
    public final AtomicBoolean started = new AtomicBoolean(false);

    public void start(int statPeriod) {
        // A period of zero or less is clamped to 1, so the divisor used in DataProcessor is never
        // zero.
        if (statPeriod <= 0) {
            statPeriod = 1;
        }
        if (this.started.getAndSet(true)) {
            MpAccLog.w("NetStatsMonitor", "StatService already exists");
            return;
        }
        DataProcessor processor = new DataProcessor();
        final int period = statPeriod;
        MpNativeInterface.startStats(infoBytes -> onStatsBytes(processor, period, infoBytes), period);
    }

    public static void onStatsBytes(DataProcessor processor, int statPeriod, byte[] infoBytes) {
        processor.handleStatsJson(new String(infoBytes), statPeriod);
    }
}
