/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: the stop result. */
package com.gardario.android.anywhere.routerlite.Callback;

public interface StopServiceCallBack {
    void onStopped();
}
