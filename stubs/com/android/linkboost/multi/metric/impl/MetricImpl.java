/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: a path measurement driven by its prober. */
package com.android.linkboost.multi.metric.impl;

import android.content.Context;

import com.android.linkboost.multi.metric.Metric;

public class MetricImpl implements Metric {
    private final Udping mProber;
    private boolean mActive;
    private boolean mExtra;

    public MetricImpl(Udping prober) {
        mProber = prober;
    }

    @Override public void start() { mProber.running = true; }
    @Override public void stop() { mProber.running = false; }
    @Override public void reset() { mProber.running = false; }
    @Override public void attach(Context context) { start(); }
    @Override public void detach(Context context) { stop(); }
    @Override public void setActive(boolean active) { mActive = active; }
    @Override public void setExtra(boolean extra) { mExtra = extra; }
    @Override public boolean isExtra() { return mExtra; }
}
