/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: event codes. */
package com.android.linkboost.multi.report;

public enum ReportCode {
    EVENT_REQUEST_NETWORK_EXCEPTION(2001);

    private final int mCode;

    ReportCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
