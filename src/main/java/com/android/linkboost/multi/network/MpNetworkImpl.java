/*
 * Keeps at most one BasicNetwork per type code in a map, built on first use and reused afterwards.
 * Type 1 gets WifiNetwork, 0 gets MobileNetwork, 9 gets EthNetwork, 4 gets DangleNetwork, and any
 * other code gets the base BasicNetwork. Requests, system link updates and lookups all go through
 * the map. Bulk operations walk it with NetworkActionConsumer or TrackerActionConsumer, which call
 * back into the static helpers here. The stored listener is pushed to every existing entry and is
 * given to wifi and mobile entries created later.
 */
package com.android.linkboost.multi.network;

import android.content.Context;
import android.net.LinkProperties;
import android.net.Network;

import com.android.linkboost.multi.callback.IAccServiceCbManager;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.network.impl.DangleNetwork;
import com.android.linkboost.multi.network.impl.EthNetwork;
import com.android.linkboost.multi.network.impl.MobileNetwork;
import com.android.linkboost.multi.network.impl.WifiNetwork;
import com.android.linkboost.multi.report.ReportCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MpNetworkImpl implements MpNetworkManager {
    public static MpNetworkImpl instance;
    public final Context context;
    /**
     * Raw map whose keys are boxed Integer type codes and whose values are BasicNetwork objects.
     */
    public final HashMap networks = new HashMap();
    public MpNetworkManager.NetworkStateChangeListener listener;

    public MpNetworkImpl(Context context) {
        this.context = context;
    }

    public static MpNetworkImpl getInstance(Context context) {
        if (instance == null) {
            instance = new MpNetworkImpl(context);
        }
        return instance;
    }

    /**
     * Example: the first call with 9 builds an EthNetwork with no listener and stores it; a second
     * call with 9 returns that same object.
     */
    public final BasicNetwork getOrCreateNetwork(int type) {
        if (networks.containsKey(type)) {
            return (BasicNetwork) networks.get(type);
        } else {
            BasicNetwork network = null;
            switch (type) {
                case 1:
                    network = new WifiNetwork(context);
                    network.setStateChangeListener(listener);
                    break;
                case 0:
                    network = new MobileNetwork(context);
                    network.setStateChangeListener(listener);
                    break;
                case 9:
                    network = new EthNetwork(context);
                    break;
                case 4:
                    network = new DangleNetwork(context);
                    break;
                default:
                    network = new BasicNetwork(context);
                    break;
            }
            // Written into the object under the same code used as the map key, so getType and the
            // key agree.
            network.setType(type);
            MpAccLog.i("MpNetworkImpl", "createNetwork type:" + type + " basicNetwork:" + network);
            networks.put(type, network);
            return network;
        }
    }

    // link bits: 2 wifi, 1 mobile, 4 ethernet, 8 dangle
    @Override
    public void requestNetworkTypes(int links) {
        // Example: links 6 (binary 110) requests wifi (type 1) and then ethernet (type 9); mobile
        // and dangle are skipped.
        if ((links & 2) == 2) {
            requestNetwork(1);
        }

        if ((links & 1) == 1) {
            requestNetwork(0);
        }

        if ((links & 4) == 4) {
            requestNetwork(9);
        }

        if ((links & 8) == 8) {
            requestNetwork(4);
        }
    }

    @Override
    public void requestNetwork(int type) {
        try {
            BasicNetwork network = getOrCreateNetwork(type);
            // Failures are caught and reported as a request-network event instead of reaching the
            // caller.
            network.request();
        } catch (Exception e) {
            e.printStackTrace();
            IAccServiceCbManager.reportEvent(ReportCode.EVENT_REQUEST_NETWORK_EXCEPTION.getCode()
                    , "[requestNetwork]" + e.getMessage());
        }
    }

    @Override
    public void releaseAll() {
        // Each entry is released first and the map is emptied afterwards, so later requests build
        // new objects; entries whose available flag is false are dropped without being
        // unregistered.
        networks.forEach(new TrackerActionConsumer(0));
        networks.clear();
    }

    public static void releaseEntry(Integer type, BasicNetwork network) {
        network.release();
    }

    @Override
    public void onLinkPropertiesChanged(int transport, Network network, LinkProperties linkProperties) {
        MpAccLog.i("MpNetworkImpl", "onLinkPropertiesChanged ifType:" + transport + " network:" + network);
        // Creates the entry if it is missing, so updates for a type that was never requested are
        // still tracked.
        BasicNetwork basicNetwork = getOrCreateNetwork(transport);
        if (basicNetwork != null) {
            basicNetwork.onLinkPropertiesChanged(network, linkProperties);
        }
    }

    @Override
    public void onLost(Network network) {
        if (network == null) {
            return;
        }

        MpAccLog.i("MpNetworkImpl", "onLost  network:" + network);
        // Every entry whose stored Network equals the lost one receives onLost; a network held by
        // no entry causes nothing.
        networks.forEach(new NetworkActionConsumer(network, 0));
    }

    public static void releaseIfMatch(Network network, Integer type, BasicNetwork basicNetwork) {
        if (basicNetwork != null && basicNetwork.getNetwork() != null && basicNetwork.getNetwork().equals(network)) {
            basicNetwork.onLost(network);
        }
    }

    @Override
    public BasicNetwork getNetwork(int type) {
        // Returns null for a type that was never created, unlike getOrCreateNetwork.
        return (BasicNetwork) networks.get(type);
    }

    @Override
    public void releaseNetwork(int type) {
        // The entry stays in the map, so a later request reuses the same object.
        BasicNetwork network = (BasicNetwork) networks.get(type);
        if (network != null) {
            network.release();
        }
    }

    @Override
    public void setStateChangeListener(MpNetworkManager.NetworkStateChangeListener listener) {
        this.listener = listener;
        networks.forEach(new NetworkActionConsumer(listener, 2));
    }

    public static void applyListener(MpNetworkManager.NetworkStateChangeListener listener, Integer type, BasicNetwork basicNetwork) {
        basicNetwork.setStateChangeListener(listener);
    }

    @Override
    public Network getSystemNetwork(int type) {
        // Creates the entry when it is missing; for types built as the base class the result is
        // null.
        BasicNetwork network = getOrCreateNetwork(type);
        return network.queryNetwork();
    }

    @Override
    public List getNetworks() {
        // The list follows the map's iteration order, not the order of the type codes.
        List<BasicNetwork> networkList = new ArrayList();
        networks.forEach(new NetworkActionConsumer(networkList, 1));
        return networkList;
    }

    public static void addNetwork(List list, Integer type, BasicNetwork network) {
        list.add(network);
    }

}
