/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves.
 * A UDP ping over one path: the native prober can't be had, so it only keeps its state.
 */
package com.android.linkboost.multi.metric.impl;

public class Udping {
    final int linkIndex;
    volatile boolean running;

    public Udping(int linkIndex) {
        this.linkIndex = linkIndex;
    }
}
