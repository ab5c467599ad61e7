package com.android.linkboost.multi.metric.core;

import BrileRa.BrileRa;

import com.android.linkboost.multi.log.MpAccLog;

/**
 * Background task: mode 0 stops the metric service, any other mode flushes the log.
 */
public final class MetricStopTask implements Runnable{
    public final int mode;

    /**
     * The mode is fixed at construction. MetricNative passes 0, which stops the metric service.
     */
    public MetricStopTask(int i) {
        this.mode = i;
    }

    @Override
    public final void run() {
        switch(mode) {
            case 0:
                BrileRa.stopMpMetricService();
                break;
            default:
                MpAccLog.flush();
                break;
        }
    }
}
