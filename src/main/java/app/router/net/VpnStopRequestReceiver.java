/*
 * Handles the stop requests that VpnClient broadcasts, on behalf of one TVUVpnService. If the
 * service runs, it clears the static running flag before closeService, so a repeated request takes
 * the other branch. Otherwise it answers at once with a stop report carrying the service's
 * systemRevoked flag, so the client's stop handling still runs.
 */
package app.router.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardario.android.anywhere.routerlite.TVUVpnService;

public class VpnStopRequestReceiver extends BroadcastReceiver {
    public final TVUVpnService service;

    public VpnStopRequestReceiver(TVUVpnService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("TVU_VPN_ACTION_REQUEST_STOP".equals(intent.getAction())) {
            if (TVUVpnService.running) {
                TVUVpnService.running = false;
                this.service.closeService();
            } else {
                // Service is not running: just report the stop.
                Intent stopIntent = new Intent("TVU_VPN_ACTION_STOP");
                stopIntent.putExtra("systemRevoke", this.service.systemRevoked);
                this.service.sendBroadcast(stopIntent);
            }
        }
    }
}
