package app.metric;

import android.content.Context;

import com.android.linkboost.multi.metric.Metric;
import com.android.linkboost.multi.metric.impl.MetricService;

import java.util.function.BiConsumer;

public final class MetricConsumer implements BiConsumer {

    // Selects which handler accept() forwards to; target is a Context
    public final int action;
    public final Object target;

    public MetricConsumer(Object ref, int action) {
        this.action = action;
        this.target = ref;
    }

    /**
     * For actions 0 and 1, val1 must be an Integer and val2 a Metric; other actions do nothing.
     * A mismatched type throws ClassCastException.
     */
    @Override
    public final void accept(Object val1, Object val2) {
        switch (action) {
            case 0:
                MetricService.stopMetric((Context) target, (Integer) val1, (Metric) val2);
                break;
            case 1:
                MetricService.startMetric((Context) target, (Integer) val1, (Metric) val2);
                break;
        }
    }
}
