/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: which router service to use. */
package com.gardario.android.anywhere.routerlite.Enum;

public enum TVURouterEnvironment {ENVIRONMENT_US, ENVIRONMENT_CN, ENVIRONMENT_TS, ENVIRONMENT_CUSTOM}
