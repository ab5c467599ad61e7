/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: log levels as a bit mask. */
package com.gardario.android.anywhere.routerlite.Enum;

public enum TVURouterLogLevel {
    NONE(0), ERROR(1), INFO(3), DEBUG(15);

    private final int mValue;

    TVURouterLogLevel(int value) {
        mValue = value;
    }

    public int getLevelValue() {
        return mValue;
    }
}
