/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: a path network of one kind. */
package com.android.linkboost.multi.network.impl;

import android.content.Context;
import android.net.NetworkCapabilities;

public class MobileNetwork extends TransportNetwork {
    public MobileNetwork(Context context) {
        super(context, 0, NetworkCapabilities.TRANSPORT_CELLULAR);
    }
}
