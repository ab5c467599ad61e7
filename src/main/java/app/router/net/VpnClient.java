/*
 * Drives the VPN service for the router manager's activity: it starts the service, restarts it
 * with a new endpoint and stops it, talking to the service through broadcasts. A status query
 * fills domain and port, asks for VPN consent through VpnService.prepare and starts TVUVpnService
 * with them. The first start also registers a VpnStateReceiver. restart records the new endpoint,
 * sets restartRequested and broadcasts a stop request. When the stop is reported back, stopVpn
 * turns the pending restart into stopping and starts the service again, and the start report
 * clears stopping.
 */
package app.router.net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;

import app.compat.ParamRunnable;
import app.vpn.util.VpnLogger;

import com.gardario.android.anywhere.routerlite.Callback.StartServiceCallBack;
import com.gardario.android.anywhere.routerlite.Models.BaseBean;
import com.gardario.android.anywhere.routerlite.Models.QueryStatusResult;
import com.gardario.android.anywhere.routerlite.TVURouterManager;
import com.gardario.android.anywhere.routerlite.TVUVpnService;

public class VpnClient implements RouterCallback {
    public static VpnClient instance;
    // Set while a requested restart is under way; cleared once the service reports it has started.
    public boolean stopping = false;
    /**
     * Set by restart and consumed by stopVpn; while this or stopping is true, start returns false
     * and isRestarting returns true.
     */
    public boolean restartRequested = false;
    /**
     * Endpoint passed to the service as the "domain" and "port" extras; a plain stop resets both
     * to empty.
     */
    public String domain = "";
    public String port = "";
    /**
     * Registered in startVpnService and unregistered and nulled only by a plain stopVpn, so a
     * restart reuses the registered receiver rather than registering it twice.
     */
    public BroadcastReceiver stateReceiver;
    /**
     * No-op default, so a start error reported before start supplies a callback still has a
     * target.
     */
    public StartServiceCallBack startCallback = new StartServiceCallBack() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onStartError(int count, String message) {

        }
    };

    public static void dispatchStartError(VpnClient client, int count, String message) {
        client.notifyStartError(count, message);
    }

    @Override
    public boolean isRestarting() {
        return this.stopping || this.restartRequested;
    }

    /**
     * On Android 13 and later the receiver is registered as not exported, which keeps other apps
     * from sending it these actions.
     */
    public final void startVpnService() {
        Activity activity = TVURouterManager.getTVURouterManager().getActivity();
        assert activity != null;
        Intent serviceIntent = new Intent(activity, TVUVpnService.class);
        serviceIntent.putExtra("domain", domain);
        serviceIntent.putExtra("port", port);
        activity.startService(serviceIntent);
        if (stateReceiver == null) {
            Context context = TVURouterManager.getTVURouterManager().getActivity();
            if (context != null) {
                if (stateReceiver == null) {
                    stateReceiver = new VpnStateReceiver(this);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("TVU_VPN_ACTION_START");
                filter.addAction("TVU_VPN_ACTION_STOP");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(stateReceiver, filter);
                }
            }
        }
    }

    /**
     * Ignored while a restart is already stopping. A pending restart keeps the receiver and starts
     * the service again with the stored endpoint. Without one, it fully tears down, clearing the
     * manager flags, the endpoint and the receiver.
     */
    public void stopVpn() {
        if (!this.stopping) {
            if (this.restartRequested) {
                this.restartRequested = false;
                this.stopping = true;
                TVURouterManager.isRunning = false;
                Activity activity = TVURouterManager.getTVURouterManager().getActivity();
                Intent intent = VpnService.prepare(activity);
                if (intent != null) {
                    // Consent is still needed, so the service is not started here; the consent
                    // screen is launched with request code 65533.
                    activity.startActivityForResult(intent, 65533);
                } else {
                    startVpnService();
                }
            } else {
                TVURouterManager.isRunning = false;
                TVURouterManager.isStarting = false;
                this.domain = "";
                this.port = "";
                Context context = TVURouterManager.getTVURouterManager().getActivity();
                if (context != null && this.stateReceiver != null) {
                    context.unregisterReceiver(this.stateReceiver);
                    this.stateReceiver = null;
                }
            }
        }
    }

    private void notifyStartError(int count, String message) {
        this.startCallback.onStartError(count, message);
    }

    /**
     * Logs, posts a ParamRunnable built from this client and the error onto the UI thread, then
     * asks the manager to stop the service.
     */
    public final void handleVpnStartError(int count, String message) {
        VpnLogger.logDebug("TVURouterVpnClient", "onVpnStartError");
        ParamRunnable runnable = new ParamRunnable(this, count, message, 0);
        TVURouterManager.getTVURouterManager().getActivity().runOnUiThread(runnable);
        TVURouterManager.getTVURouterManager().stopService(null);
    }

    @Override
    public boolean start(StartServiceCallBack startCallback) {
        if (startCallback != null) {
            this.startCallback = startCallback;
        }
        if (!this.restartRequested && !this.stopping) {
            return true;
        }
        return false;
    }

    @Override
    public void onStatusQueried(BaseBean<QueryStatusResult> baseBean) {
        this.domain = baseBean.getData().getIp();
        this.port = String.valueOf(baseBean.getData().getPort());
        Activity activity = TVURouterManager.getTVURouterManager().getActivity();
        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, 65533);
        } else {
            startVpnService();
        }
    }

    @Override
    public void restart(String domain, int port) {
        VpnLogger.logDebug("TVURouterVpnClient", "restartVpn: ");
        if (!this.stopping) {
            this.restartRequested = true;
            this.domain = domain;
            this.port = String.valueOf(port);
            Context context = TVURouterManager.getTVURouterManager().getActivity();
            if (context != null) {
                context.sendBroadcast(new Intent("TVU_VPN_ACTION_REQUEST_STOP"));
            }
        }
    }

    @Override
    public void stop() {
        int i = 0;
        if (!TVUVpnService.running) {
            stopVpn();
            return;
        }
        this.stopping = false;
        this.restartRequested = false;
        Context context = TVURouterManager.getTVURouterManager().getActivity();
        if (context != null) {
            context.sendBroadcast(new Intent("TVU_VPN_ACTION_REQUEST_STOP"));
        }
        // Waits at most about two seconds for the service to report that it stopped.
        try {
            while (TVURouterManager.isRunning) {
                int nextCount = i + 1;
                // Sleeps run for i from 0 to 19, so the loop returns after 20 waits of 100 ms if
                // isRunning stays true.
                if (i == 20) {
                    return;
                }
                Thread.sleep(100);
                i = nextCount;
            }
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }
}
