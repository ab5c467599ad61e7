/*
 * Queries the local router's JSON status endpoint on TVURouterManager.port and parses the reply
 * with the manager's Gson into mRouterStatusBean. When the connected value differs from
 * startPending, it posts CONNECTED or CONNECTING to the UI thread through a CallbackDispatcher.
 * dispatchStatus is the static entry that forwards a status to the manager's callBack. Nothing is
 * queried while the mode handler is restarting or while the port is 1.
 */
package app.router.net;

import app.compat.CallbackDispatcher;
import app.vpn.util.VpnLogger;

import com.gardario.android.anywhere.routerlite.Enum.RouterStatus;
import com.gardario.android.anywhere.routerlite.Models.RouterStatusBean;
import com.gardario.android.anywhere.routerlite.TVURouterManager;

public class RouterStatusPoller implements Runnable {
    public final TVURouterManager manager;

    public RouterStatusPoller(TVURouterManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.modeHandler.isRestarting()) {
            VpnLogger.logDebug("TVURouterManager", "mCheckStatusExecutorService: is restarting");
            return;
        }

        if (TVURouterManager.port != 1) {
            String statusUrl = "http://127.0.0.1:";
            statusUrl = statusUrl + TVURouterManager.port + "/status?format=json";

            try {
                CharSequence result = HttpUtil2.fetch(statusUrl);
                this.manager.mRouterStatusBean = this.manager.gson.fromJson(result.toString(), RouterStatusBean.class);
                // Only the exact string yes counts as connected; anything else, including null,
                // does not. Example: with startPending false, a yes reply posts CONNECTED and sets
                // startPending true, and the next identical poll posts nothing.
                boolean connected = "yes".equals(this.manager.mRouterStatusBean.getStatus().getConnected());
                if (connected != this.manager.startPending) {
                    RouterStatus status;
                    if (connected) {
                        status = RouterStatus.TVU_ROUTER_CONNECTED;
                    } else {
                        status = RouterStatus.TVU_ROUTER_CONNECTING;
                    }

                    // startPending is updated even with no callback set, so a callback attached
                    // later only hears the next change.
                    if (this.manager.callBack != null) {
                        this.manager.activity.runOnUiThread(new CallbackDispatcher(this, status, 0));
                    }

                    this.manager.startPending = connected;
                }
            } catch (Exception ex) {
                // A non-200 reply, timeout or parse error is only logged and leaves startPending
                // unchanged.
                String message = ex.getMessage();
                VpnLogger.logError("TVURouterManager", "query-router-status failed: " + message);
            }
        }
    }

    /**
     * Runs on whichever thread calls it and expects callBack to be non-null, as checked before
     * posting.
     */
    private void notifyStatus(RouterStatus status) {
        this.manager.callBack.routerStatusChanged(status);
    }

    public static void dispatchStatus(RouterStatusPoller poller, RouterStatus status) {
        poller.notifyStatus(status);
    }
}
