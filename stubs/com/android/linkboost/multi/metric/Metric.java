/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: one path's measurement. */
package com.android.linkboost.multi.metric;

import android.content.Context;

public interface Metric {
    void start();

    void stop();

    void reset();

    void attach(Context context);

    void detach(Context context);

    void setActive(boolean active);

    void setExtra(boolean extra);

    boolean isExtra();
}
