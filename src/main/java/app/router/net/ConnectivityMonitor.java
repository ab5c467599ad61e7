/*
 * Polls the active network once a second on a background thread. When the mobile-data or Wi-Fi
 * reading flips, it drops the cellular network callback and schedules a NetworkRefreshTask on the
 * main looper two seconds later. startMonitoring creates the polling thread. refreshNetworkState
 * compares fresh readings with the stored dataEnabled and wifiConnected flags and raises
 * stateChanged, which the loop clears after scheduling. handleNetworkState is a separate entry
 * point that requests a cellular internet network through the shared callback when the active
 * network is not mobile. stopMonitoring clears running and joins the thread, so it can block until
 * the current one- or five-second sleep ends.
 */
package app.router.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import app.vpn.util.VpnLogger;

import java.util.Objects;

public class ConnectivityMonitor {
    /**
     * Main-looper handler, created by the polling thread the first time a change is seen and
     * reused after that.
     */
    public Handler handler;
    /**
     * Created once on first change; the same instance is removed and reposted, so pending runs
     * collapse into one.
     */
    public Runnable refreshTask;

    public ConnectivityManager connectivityManager = null;
    public Thread thread = null;
    /**
     * Volatile because stopMonitoring writes it from the caller's thread while the polling loop
     * reads it on every pass.
     */
    public volatile boolean running = false;

    public TelephonyManager telephonyManager = null;
    /**
     * Set once handleNetworkState has issued requestNetwork; on a mobile active network that
     * method returns false until then.
     */
    public boolean mobileRequested = false;
    /**
     * Last observed readings, compared against fresh values in refreshNetworkState; both start
     * false, so a first all-false reading raises no change.
     */
    public boolean dataEnabled = false;
    public boolean wifiConnected = false;
    /**
     * Raised by refreshNetworkState and cleared by the polling loop only after the refresh task
     * has been posted.
     */
    public boolean stateChanged = false;

    public int mobileCheckCount = 0;
    public int disconnectedCount = 0;

    /**
     * Built once in the constructor (cellular transport plus internet capability) and reused for
     * every requestNetwork call.
     */
    public NetworkRequest networkRequest;
    public NetworkRequest.Builder requestBuilder;

    /**
     * The same instance is passed to requestNetwork and to unregisterNetworkCallback; the platform
     * matches registrations by callback object, so replacing this field would leave the old
     * registration in place.
     */
    public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Objects.toString(connectivityManager.getNetworkCapabilities(network));
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            network.toString();
            if (disconnectedCount == 0) {
                disconnectedCount = 0;
            } else {
                disconnectedCount++;
            }
        }
    };

    /**
     * Only fetches the system services and builds the request; nothing is registered until
     * handleNetworkState runs.
     */
    public ConnectivityMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        this.requestBuilder = new NetworkRequest.Builder();
        this.requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        this.requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        this.networkRequest = this.requestBuilder.build();
    }

    /**
     * Returns false with no manager or no connected-or-connecting network, and true otherwise,
     * except on a mobile network before any request. Example: on active Wi-Fi with
     * mobileCheckCount 0, it calls requestNetwork with the shared callback, sets mobileRequested
     * and returns true.
     */
    public static boolean handleNetworkState(ConnectivityMonitor monitor) {
        if (monitor.connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = monitor.connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            return false;
        }
        int networkType = activeNetwork.getType();
        // Every non-mobile type, Wi-Fi included, takes this branch.
        if (networkType != ConnectivityManager.TYPE_MOBILE) {
            if (monitor.mobileCheckCount != 0) {
                ++monitor.mobileCheckCount;
                return true;
            }
            monitor.connectivityManager.requestNetwork(
                    monitor.networkRequest, monitor.networkCallback
            );
            monitor.mobileRequested = true;
            monitor.mobileCheckCount = 0;
            return true;
        }
        if (!monitor.mobileRequested) {
            return false;
        }
        if (monitor.disconnectedCount != 0) {
            ++monitor.disconnectedCount;
            return true;
        }
        monitor.disconnectedCount = 0;
        return true;
    }

    public static boolean setStateChanged(ConnectivityMonitor monitor, boolean stateChanged) {
        monitor.stateChanged = stateChanged;
        return stateChanged;
    }

    /**
     * Recomputes both flags from the active network and marks a change only when either differs
     * from the stored value; with no connected network both read false. Example: moving from Wi-Fi
     * to mobile data turns wifiConnected from true to false, so stateChanged is set even if
     * dataEnabled stays true.
     */
    public static void refreshNetworkState(ConnectivityMonitor monitor) {
        boolean isDataEnabled = false;
        boolean isWifiConnected = false;

        // Any exception thrown here propagates to the polling loop, which then waits five seconds
        // before the next pass.
        NetworkInfo activeNetwork = monitor.connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // isDataEnabled exists from API 26; older devices approximate it from SIM readiness
            // plus a data state other than disconnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isDataEnabled = monitor.telephonyManager.isDataEnabled();
            } else {
                isDataEnabled = monitor.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY &&
                        monitor.telephonyManager.getDataState() != TelephonyManager.DATA_DISCONNECTED;
            }

            isWifiConnected = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }

        if (monitor.dataEnabled != isDataEnabled || monitor.wifiConnected != isWifiConnected) {
            monitor.stateChanged = true;
            monitor.dataEnabled = isDataEnabled;
            monitor.wifiConnected = isWifiConnected;
        }
    }

    /**
     * running is set before the alive check, so a call after stopMonitoring resumes polling, and a
     * call while the thread is alive only sets the flag again.
     */
    public void startMonitoring() {
        this.running = true;

        // Only start monitor if there isn't already a thread running
        if (this.thread == null || !this.thread.isAlive()) {
            Thread monitor = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    Thread.currentThread().setName("Thread-" + "connManager");
                    while (running) {
                        try {
                            ConnectivityMonitor.refreshNetworkState(ConnectivityMonitor.this);
                            if (ConnectivityMonitor.this.stateChanged) {
                                // The cellular callback is dropped on every detected change, so
                                // handleNetworkState must run again to request it again.
                                unregisterNetworkCallback();

                                if (handler == null) {
                                    handler = new Handler(Looper.getMainLooper());
                                }
                                if (refreshTask == null) {
                                    refreshTask = new NetworkRefreshTask(ConnectivityMonitor.this);
                                }

                                // Removing before posting debounces: the task runs once, two
                                // seconds after the last change in a burst.
                                handler.removeCallbacks(refreshTask);
                                handler.postDelayed(refreshTask, 2000);
                                // Cleared only after scheduling, so if creating the handler or
                                // task throws, stateChanged stays set and the next pass retries.
                                ConnectivityMonitor.setStateChanged(ConnectivityMonitor.this, false);
                            }
                            Thread.sleep(1 * 1000);
                        } catch (Exception ex) {
                            String message = ex.getMessage();
                            try {
                                // Any failure in a pass backs off five seconds instead of the
                                // normal one.
                                Thread.sleep(5 * 1000);
                            } catch (InterruptedException ex2) {
                                ex2.printStackTrace();
                            }
                        }
                    }
                    return;
                }
            });
            this.thread = monitor;
            monitor.start();
        }
    }

    /**
     * Joins the polling thread, so it blocks until the loop sees running false. If interrupted
     * while waiting, it restores the interrupt flag and carries on. Pass true to also remove the
     * cellular callback.
     */
    public void stopMonitoring(boolean unregister) {
        this.running = false;
        try {
            if (this.thread != null) {
                this.thread.join();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Thread.currentThread().interrupt();
        }
        if (unregister) {
            unregisterNetworkCallback();
        }
        // Cleared so the next startMonitoring builds a fresh thread.
        this.thread = null;
    }

    /**
     * The platform throws IllegalArgumentException for a callback that is not registered; catching
     * it lets this be called whether or not requestNetwork ran.
     */
    public final void unregisterNetworkCallback() {
        VpnLogger.logDebug("TVUConnManager", "disableMobileConnection: ");

        try {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
