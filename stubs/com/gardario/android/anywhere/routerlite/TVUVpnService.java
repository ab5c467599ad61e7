/*
 * Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves. The
 * VPN tunnel to the router server can't be had: the service keeps its running state, reports
 * start and stop, and hands stop requests to the app's VpnStopRequestReceiver.
 */
package com.gardario.android.anywhere.routerlite;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;

import app.router.net.VpnStopRequestReceiver;

public class TVUVpnService extends VpnService {
    public static volatile boolean running;
    public boolean systemRevoked;
    private VpnStopRequestReceiver mStopReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mStopReceiver = new VpnStopRequestReceiver(this);
        registerReceiver(mStopReceiver, new IntentFilter("TVU_VPN_ACTION_REQUEST_STOP"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        sendBroadcast(new Intent("TVU_VPN_ACTION_START").setPackage(getPackageName()).putExtra("port", 1));
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        systemRevoked = true;
        closeService();
    }

    /** Ends the tunnel and reports the stop. */
    public void closeService() {
        running = false;
        sendBroadcast(new Intent("TVU_VPN_ACTION_STOP").setPackage(getPackageName()).putExtra("systemRevoke", systemRevoked));
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mStopReceiver != null) {
            unregisterReceiver(mStopReceiver);
        }
        running = false;
        super.onDestroy();
    }
}
