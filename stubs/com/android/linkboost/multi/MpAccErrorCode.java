/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): exit codes. */
package com.android.linkboost.multi;

public enum MpAccErrorCode {
    SUCCESS(0), VPN_SERVICE_DISCONNECTED(-1001);

    private final int mValue;

    MpAccErrorCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
