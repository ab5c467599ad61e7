/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): passes what a network plugin found to the network manager. */
package com.android.linkboost.multi;

import android.content.Context;
import android.net.LinkProperties;
import android.net.Network;

import com.android.linkboost.multi.network.MpNetworkManager;

public class MpNetworkPluginManager {
    private final MpNetworkManager mManager;

    public MpNetworkPluginManager(Context context) {
        mManager = MpNetworkManager.getInstance(context);
    }

    public void onLinkPropertiesChanged(int type, Network network, LinkProperties linkProperties) {
        mManager.onLinkPropertiesChanged(type, network, linkProperties);
    }

    public void onLost(Network network) {
        mManager.onLost(network);
    }
}
