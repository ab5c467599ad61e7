/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: the core's events on their way to the app's callbacks. */
package com.android.linkboost.multi.callback;

import com.android.linkboost.multi.log.MpAccLog;

import java.util.ArrayList;

public final class IAccServiceCbManager {
    private IAccServiceCbManager() {
    }

    public static void notifyAccDataUpdate(long totalRxBytes, long totalTxBytes, ArrayList pathDetails) {
        CallbackManager.notifyAccDataUpdate(totalRxBytes, totalTxBytes, pathDetails);
    }

    public static void reportEvent(int code, String message) {
        MpAccLog.e("IAccServiceCbManager", "event " + code + ": " + message);
    }
}
