package com.android.linkboost.multi.metric.core;

import BrileRa.AccNotifyService;

import com.android.logupload.TXLogPlugin;

/**
 * Background task: mode 0 starts the metric service, any other mode runs the log plugin's config check.
 */
public final class MetricStartTask implements Runnable{
    public final int mode;

    public final Object target;

    public final long arg;

    /**
     * For mode 0 the target must be an AccNotifyService, and for any other mode a TXLogPlugin, or
     * run throws ClassCastException. For mode 0, arg is the metric address.
     */
    public MetricStartTask(Object obj, long arg, int i) {
        this.mode = i;
        this.target = obj;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MetricNative.startMetricService((AccNotifyService) target,arg);
                break;
            default:
                ((TXLogPlugin) target).checkConfig(arg);
                break;
        }
    }
}
