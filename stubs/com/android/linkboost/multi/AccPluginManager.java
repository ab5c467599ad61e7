/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): holds the plugins the app hands in. */
package com.android.linkboost.multi;

import com.android.linkboost.multi.register.MpAccRegister;

public final class AccPluginManager {
    private static final AccPluginManager INSTANCE = new AccPluginManager();
    private volatile LogPlugin mLogPlugin;
    private volatile AccProxyPlugin mAccProxyPlugin;
    private volatile DynamicSoPlugin mDynamicSoPlugin;

    public static AccPluginManager getInstance() {
        return INSTANCE;
    }

    /** A log plugin handed in after the registration data gets it too. */
    public void setLogPlugin(LogPlugin plugin) {
        mLogPlugin = plugin;
        if (plugin != null && MpAccRegister.dataKey != null) {
            plugin.setDataKey(MpAccRegister.uuid, MpAccRegister.dataKey);
        }
    }

    public LogPlugin getLogPlugin() { return mLogPlugin; }
    public void setAccProxyPlugin(AccProxyPlugin plugin) { mAccProxyPlugin = plugin; }
    public AccProxyPlugin getAccProxyPlugin() { return mAccProxyPlugin; }
    public void setDynamicSoPlugin(DynamicSoPlugin plugin) { mDynamicSoPlugin = plugin; }
    public DynamicSoPlugin getDynamicSoPlugin() { return mDynamicSoPlugin; }
}
