/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): holds the plugins the app hands in. */
package com.android.linkboost.multi;

public final class AccPluginManager {
    private static final AccPluginManager INSTANCE = new AccPluginManager();
    private volatile LogPlugin mLogPlugin;
    private volatile AccProxyPlugin mAccProxyPlugin;
    private volatile DynamicSoPlugin mDynamicSoPlugin;

    public static AccPluginManager getInstance() {
        return INSTANCE;
    }

    public void setLogPlugin(LogPlugin plugin) { mLogPlugin = plugin; }
    public LogPlugin getLogPlugin() { return mLogPlugin; }
    public void setAccProxyPlugin(AccProxyPlugin plugin) { mAccProxyPlugin = plugin; }
    public AccProxyPlugin getAccProxyPlugin() { return mAccProxyPlugin; }
    public void setDynamicSoPlugin(DynamicSoPlugin plugin) { mDynamicSoPlugin = plugin; }
    public DynamicSoPlugin getDynamicSoPlugin() { return mDynamicSoPlugin; }
}
