/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: number helpers. */
package com.android.linkboost.multi.util;

public final class NumUtil {
    private NumUtil() {
    }

    /** Rounded to two decimals. */
    public static float round(float value) {
        return Math.round(value * 100f) / 100f;
    }
}
