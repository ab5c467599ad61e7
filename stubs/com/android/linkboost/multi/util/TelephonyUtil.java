/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: mobile data state. */
package com.android.linkboost.multi.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyUtil {
    private TelephonyUtil() {
    }

    public static boolean isUserDataEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm != null && tm.isDataEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean isMobileDataAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY && isUserDataEnabled(context);
    }
}
