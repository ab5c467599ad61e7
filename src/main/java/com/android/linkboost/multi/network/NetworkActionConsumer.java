/*
 * Applies one of three actions to each (type, BasicNetwork) pair while a map is walked with
 * forEach, chosen by kind. Kind 0 passes entries whose Network matches the target to onLost. Kind
 * 1 adds each network to the target list. Any other kind sets the target as the listener. The
 * target must have the type that its kind casts to.
 */
package com.android.linkboost.multi.network;

import android.net.Network;

import java.util.ArrayList;
import java.util.function.BiConsumer;

public final class NetworkActionConsumer implements BiConsumer {
    public final int kind;
    public final Object target;

    public NetworkActionConsumer(Object object, int type) {
        this.kind = type;
        this.target = object;
    }

    @Override
    public final void accept(Object object, Object object2) {
        Integer integer = (Integer) object;
        BasicNetwork basicNetwork = (BasicNetwork) object2;
        switch (this.kind) {
            case 0:
                MpNetworkImpl.releaseIfMatch((Network) this.target, integer, basicNetwork);
                return;
            case 1:
                MpNetworkImpl.addNetwork((ArrayList) this.target, integer, basicNetwork);
                return;
            default:
                MpNetworkImpl.applyListener((MpNetworkManager.NetworkStateChangeListener) this.target, integer, basicNetwork);
                return;
        }
    }
}
