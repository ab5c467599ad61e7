/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: the UDP ping over the mobile path. */
package com.android.linkboost.multi.metric.impl.mobile;

import com.android.linkboost.multi.metric.impl.Udping;

public class MobileUdping extends Udping {
    public MobileUdping(int linkIndex) {
        super(linkIndex);
    }
}
