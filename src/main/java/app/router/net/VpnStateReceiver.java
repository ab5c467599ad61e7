/*
 * Applies the service's start and stop reports to the shared state of one VpnClient. A start
 * report records the port, defaulting to 1 when the extra is missing, marks the manager running
 * and clears starting and the client's stopping flag. A stop report with systemRevoke set goes to
 * the manager's stopService. Any other stop report goes to client.stopVpn, which either restarts
 * or tears down.
 */
package app.router.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.vpn.util.VpnLogger;

import com.gardario.android.anywhere.routerlite.TVURouterManager;

public class VpnStateReceiver extends BroadcastReceiver {
    public final VpnClient client;

    public VpnStateReceiver(VpnClient client) {
        this.client = client;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("TVU_VPN_ACTION_START".equals(intent.getAction())) {
            TVURouterManager.port = intent.getIntExtra("port", 1);
            TVURouterManager.isRunning = true;
            TVURouterManager.isStarting = false;
            this.client.stopping = false;
        } else if ("TVU_VPN_ACTION_STOP".equals(intent.getAction())) {
            if (intent.getBooleanExtra("systemRevoke", false)) {
                VpnLogger.logDebug("TVURouterVpnClient", "System revoke: ");
                TVURouterManager.getTVURouterManager().stopService(null);
                return;
            }
            VpnLogger.logDebug("TVURouterVpnClient", "NormalStop: ");
            this.client.stopVpn();
        }
    }
}
