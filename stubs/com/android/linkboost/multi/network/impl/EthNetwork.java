/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: a path network of one kind. */
package com.android.linkboost.multi.network.impl;

import android.content.Context;
import android.net.NetworkCapabilities;

public class EthNetwork extends TransportNetwork {
    public EthNetwork(Context context) {
        super(context, 9, NetworkCapabilities.TRANSPORT_ETHERNET);
    }
}
