package com.android.linkboost.multi.network;

/**
 * Runs on BasicNetwork's executor. Mode 0 reports down then up for an ip change; any other mode
 * reports up only.
 */
public final class NetworkTask implements Runnable {
    public final BasicNetwork network;
    public final int type;
    public final String ip;
    public final int mode;

    public NetworkTask(BasicNetwork network, int type, String ip, int mode) {
        this.mode = mode;
        this.network = network;
        this.type = type;
        this.ip = ip;
    }

    // mode 0: the ip changed, so the link is reported down before it is reported up again
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                network.reportAvailable(type, ip);
                return;
            default:
                network.notifyAvailable(type, ip);
                return;
        }
    }
}
