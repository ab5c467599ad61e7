/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): what acceleration to start. */
package com.android.linkboost.multi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccConfig {
    private Map<Integer, Integer> mPriority = new HashMap<>();
    private int mAccMode;
    private int mPingInterval = 1;
    private int mAccLinks = 3;
    private final Map<String, Integer> mInts = new HashMap<>();
    private final List<String> mNetworkPlugins = new ArrayList<>();
    private List<String> mWhiteList = new ArrayList<>();
    private int mWhiteListMode;

    public void setPriority(Map<Integer, Integer> priority) { mPriority = priority; }
    public Map<Integer, Integer> getPriority() { return mPriority; }
    public void setAccMode(int accMode) { mAccMode = accMode; }
    public int getAccMode() { return mAccMode; }
    public void setPingInterval(int pingInterval) { mPingInterval = pingInterval; }
    public int getPingInterval() { return mPingInterval; }
    /** Bit mask of the links to use: 1 mobile, 2 Wi-Fi, 4 second Wi-Fi. */
    public void setAccLinks(int accLinks) { mAccLinks = accLinks; }
    public int getAccLinks() { return mAccLinks; }
    public void setInt(String key, int value) { mInts.put(key, value); }
    public void addNetworkPlugin(String className) { mNetworkPlugins.add(className); }
    public List<String> getNetworkPlugins() { return mNetworkPlugins; }
    public void setWhiteList(List<String> whiteList, int mode) { mWhiteList = whiteList; mWhiteListMode = mode; }
}
