/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: the router link's state. */
package com.gardario.android.anywhere.routerlite.Enum;

public enum RouterStatus {TVU_ROUTER_CONNECTING, TVU_ROUTER_CONNECTED, TVU_ROUTER_DISCONNECTED}
