/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi.network): the path networks; MpNetworkImpl is the one in use. */
package com.android.linkboost.multi.network;

import android.content.Context;
import android.net.LinkProperties;
import android.net.Network;

import java.util.List;

public interface MpNetworkManager {
    interface NetworkStateChangeListener {
        void onMobileDataAvailableChanged(boolean userDataEnabled, boolean hasDiffSim);

        void onNetworkStateChanged();
    }

    static MpNetworkManager getInstance(Context context) {
        return MpNetworkImpl.getInstance(context);
    }

    void requestNetworkTypes(int links);

    void requestNetwork(int type);

    void releaseAll();

    void onLinkPropertiesChanged(int type, Network network, LinkProperties linkProperties);

    void onLost(Network network);

    BasicNetwork getNetwork(int type);

    void releaseNetwork(int type);

    void setStateChangeListener(NetworkStateChangeListener listener);

    Network getSystemNetwork(int type);

    List getNetworks();
}
