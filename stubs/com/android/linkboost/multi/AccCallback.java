/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): acceleration events for the app. */
package com.android.linkboost.multi;

import java.util.ArrayList;

public interface AccCallback {
    void onAccSuccess(ArrayList<String> ips, String vpnGate, int vpnPort);

    void onAccFail(ArrayList<String> ips, int vpnPort);

    void onAccDataUpdate(long rxBytes, long txBytes, ArrayList<PathDetail> pathDetails);

    void onSummaryInfoUpdate(String info);

    void onNetworkStateChanged(int type, boolean connected, String info);
}
