/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: the SDK's own preferences. */
package com.android.linkboost.multi.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class MpAccSp {
    private static SharedPreferences sPrefs;

    private MpAccSp() {
    }

    public static synchronized void init(Context context) {
        if (sPrefs == null) {
            sPrefs = context.getApplicationContext().getSharedPreferences("mp_acc", Context.MODE_PRIVATE);
        }
    }
}
