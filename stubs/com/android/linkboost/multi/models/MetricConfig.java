/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: measurement settings. */
package com.android.linkboost.multi.models;

public class MetricConfig {
    public long createInterval;
    public String regex;
}
