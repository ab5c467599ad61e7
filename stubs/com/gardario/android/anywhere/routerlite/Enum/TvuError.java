/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: error codes. */
package com.gardario.android.anywhere.routerlite.Enum;

public enum TvuError {
    wrongKeyError(1001, "wrong key: "),
    initStatusError(1002, "already registered"),
    initSdkFailed(1003, "init failed"),
    noNetwork(1004, "no network"),
    startServiceDenied(1005, "start denied"),
    emptyConfiguration(1006, "empty configuration");

    private final int mCode;
    private final String mMessage;

    TvuError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
