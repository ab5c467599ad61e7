/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: the app's router events. */
package com.gardario.android.anywhere.routerlite.Callback;

import com.gardario.android.anywhere.routerlite.Enum.RouterStatus;

public interface RouterCallBack {
    void onRegistered();

    void onRegisterError(int code, String message);

    void routerStatusChanged(RouterStatus status);

    /** The router service ended the session. */
    void stopBySDK(int code, String message);
}
