/*
 * Applies one action to each map entry during forEach, with a boxed Integer as the key. Kind 0
 * releases a BasicNetwork value, kind 1 starts metric tracking, kind 2 stops it, and any other
 * kind starts the acceleration metric. The value is cast to match the kind, so the kind must fit
 * the map being walked.
 */
package com.android.linkboost.multi.network;

import com.android.linkboost.multi.metric.Metric;
import com.android.linkboost.multi.metric.impl.Tracker;
import com.android.linkboost.multi.metric.impl.acc.AccTracker;

import java.util.function.BiConsumer;

public final class TrackerActionConsumer implements BiConsumer {
    public final int kind;

    public TrackerActionConsumer(int type) {
        this.kind = type;
    }

    @Override
    public final void accept(Object object, Object object2) {
        Integer integer = (Integer) object;
        switch (this.kind) {
            case 0:
                MpNetworkImpl.releaseEntry(integer, (BasicNetwork) object2);
                return;
            case 1:
                Tracker.startMetricTrack(integer, (Metric) object2);
                return;
            case 2:
                Tracker.stopMetricTrack(integer, (Metric) object2);
                return;
            default:
                AccTracker.startAccMetric(integer, (Metric) object2);
                return;
        }
    }
}
