/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: the start result. */
package com.gardario.android.anywhere.routerlite.Callback;

public interface StartServiceCallBack {
    void onStarted();

    void onStartError(int code, String message);
}
