/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: the app's registration. */
package com.gardario.android.anywhere.routerlite.Models;

import com.gardario.android.anywhere.routerlite.Enum.TVURouterEnvironment;
import com.gardario.android.anywhere.routerlite.Enum.TVURouterMode;

public class RouterRegisterConfiguration {
    private String appKey = "";
    private String appSecret = "";
    private String userName;
    private TVURouterEnvironment env;
    private TVURouterMode routerMode = TVURouterMode.MODE_VPN;

    public String getAppKey() { return appKey; }
    public String getAppSecret() { return appSecret; }
    public String getUserName() { return userName; }
    public TVURouterEnvironment getEnv() { return env; }
    public TVURouterMode getRouterMode() { return routerMode; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public void setAppSecret(String appSecret) { this.appSecret = appSecret; }
    public void setUserName(String userName) { this.userName = userName; }
}
