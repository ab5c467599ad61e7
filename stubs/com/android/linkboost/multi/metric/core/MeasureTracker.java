/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: whether measuring is on. */
package com.android.linkboost.multi.metric.core;

public final class MeasureTracker {
    public static volatile boolean enabled;
    public static volatile boolean started;

    private MeasureTracker() {
    }
}
