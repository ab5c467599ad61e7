/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: how traffic is carried. */
package com.gardario.android.anywhere.routerlite.Enum;

public enum TVURouterMode {MODE_VPN, MODE_PORT_MAPPING}
