/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves:
 * a path network asks Android for a network of its transport and follows it through the system's
 * callbacks, which BasicNetwork turns into path events. */
package com.android.linkboost.multi.network.impl;

import android.content.Context;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.android.linkboost.multi.network.BasicNetwork;

abstract class TransportNetwork extends BasicNetwork {
    private final int mTransport;

    TransportNetwork(Context context, int type, int transport) {
        super(context);
        this.type = type;
        mTransport = transport;
    }

    @Override
    public void request() {
        connectivityManager.requestNetwork(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(mTransport).build(), this);
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        setAvailable(true);
        setNetwork(network);
    }
}
