/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: the acceleration's state. */
package com.android.linkboost.multi.acc;

import com.android.linkboost.multi.AccConfig;

public final class MpAccStatusMonitor {
    private static final MpAccStatusMonitor INSTANCE = new MpAccStatusMonitor();
    private volatile AccConfig mConfig;
    private volatile int mStatus;
    private volatile int mAccStatus;
    private volatile int mLinkMask;

    public static MpAccStatusMonitor getInstance() {
        return INSTANCE;
    }

    /** Acceleration started (1) or stopped (0) with this config. */
    public void update(AccConfig config, int status) {
        mConfig = config;
        mStatus = status;
        mAccStatus = status;
        mLinkMask = config != null ? config.getAccLinks() : 0;
    }

    public AccConfig getConfig() { return mConfig; }
    public int getStatus() { return mStatus; }
    public int getAccStatus() { return mAccStatus; }
    public int getLinkMask() { return mLinkMask; }
    public boolean isSocksProxyEnabled() { return false; }
    public String getSocksUser() { return null; }
    public String getSocksPass() { return null; }
    public int getSocksPort() { return 0; }
}
