/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: the path measurements; MetricService is the one in use. */
package com.android.linkboost.multi.metric;

import android.content.Context;

import com.android.linkboost.multi.metric.impl.MetricService;

import java.util.concurrent.ConcurrentHashMap;

public interface MetricManagerBasic {
    static MetricManagerBasic getInstance() {
        return MetricService.getInstance();
    }

    void activateLink(int linkIndex);

    void addExtraMetric(Context context, int linkIndex, String targetIp, boolean isEnableSwitch);

    void deleteMetric(int linkIndex);

    void setLinks(int linkMask);

    void addMetric(int linkIndex);

    void startAllMetrics(Context context);

    String getMetricSummary(int type);

    Metric getMetric(int linkIndex);

    ConcurrentHashMap<Integer, Metric> getMetrics();

    void stopAllMetrics(Context context);

    void clearAll();
}
