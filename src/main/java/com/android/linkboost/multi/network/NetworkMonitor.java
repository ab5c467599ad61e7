/*
 * Single process-wide coordinator that watches mobile data, data connection and SIM state,
 * screen-on broadcasts, and link changes reported through MpNetworkManager. startNetworkListener
 * registers all of these, and stopNetworkListener undoes them and releases every network.
 * requestMpNetwork stores the link mask in requestFlags, which the screen and data-disconnect
 * handlers read later to request the mobile link again. mobileDataAvailable is written by several
 * callbacks and read by the synchronized checkNetwork, which turns it and the wifi state into
 * primary or backup events.
 */
package com.android.linkboost.multi.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.renridex.streamer.MiscUtils;

import com.android.linkboost.multi.acc.MpNativeInterface;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.util.TelephonyUtil;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NetworkMonitor {
    private static final String TAG = "NetworkMonitor";


    public interface NetworkChangeListener {
        void onPrimaryAvailable();

        void onPrimaryLost();

        void onBackupAvailable();

        void onBackupLost();
    }

    public final Context context;
    public final Executor executor;
    public final MpNetworkManager networkManager;
    public final ConnectivityManager connectivityManager;
    public final ScreenBroadcastReceiver screenReceiver;
    public final PowerManager powerManager;
    public boolean receiverRegistered;
    public InnterPhoneStateListener phoneStateListener;
    public TelephonyManager telephonyManager;
    public NetworkChangeListener changeListener;
    /**
     * Whether mobile data can carry traffic, as last reported by the phone listener, the SIM
     * receiver or the manager listener.
     */
    public boolean mobileDataAvailable = false;
    /**
     * The last known user data toggle; the SIM receiver copies it into mobileDataAvailable when
     * the SIM becomes ready.
     */
    public boolean userDataEnabled = false;
    public SimStateReceiver simReceiver;
    public boolean simReceiverRegistered = false;
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built object.
     */
    public static volatile NetworkMonitor instance;
    /**
     * When true, checkNetwork does nothing and BasicNetwork forwards link events to the native
     * layer.
     */
    public boolean mpAccEnabled;
    /**
     * The last link mask passed to requestMpNetwork; bit 1 stands for the mobile link, type 0.
     */
    public int requestFlags;

    public NetworkMonitor(Context context) {
        this.context = context;
        telephonyManager =
                (TelephonyManager)
                        this.context.getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager =
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        executor = Executors.newCachedThreadPool();
        networkManager = MpNetworkManager.getInstance(context);
        int subSelectId = SubscriptionManager.getDefaultDataSubscriptionId();
        // Rebound to the default data subscription, so the phone listener follows that SIM's data
        // state; the SIM receiver fetches its own manager that is not bound this way.
        telephonyManager = telephonyManager.createForSubscriptionId(subSelectId);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        screenReceiver = new ScreenBroadcastReceiver();
    }

    public static NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    // Only the application context is kept, so the long-lived singleton holds no
                    // shorter-lived context.
                    instance = new NetworkMonitor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run; BasicNetwork.dispatchNetworkEvent relies on it being
     * set.
     */
    public static NetworkMonitor peekInstance() {
        return instance;
    }

    public void startNetworkListener(boolean isStartMpAcc) {
        this.mpAccEnabled = isStartMpAcc;
        userDataEnabled = TelephonyUtil.isUserDataEnabled(context);
        MpAccLog.i(TAG, "startNetworkListener isStartMpAcc:" + isStartMpAcc
                + " mUserDataEnable:" + userDataEnabled);
        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The previous listener is unregistered first, so repeated starts leave only one
                // active listener.
                if (phoneStateListener != null) {
                    telephonyManager.listen(phoneStateListener,
                            PhoneStateListener.LISTEN_NONE);
                }
                phoneStateListener = new InnterPhoneStateListener();
                int events = PhoneStateListener.LISTEN_USER_MOBILE_DATA_STATE |
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
                telephonyManager.listen(phoneStateListener, events);
            }
        }

        networkManager.setStateChangeListener(new MpNetworkManager.NetworkStateChangeListener() {
            @Override
            public void onMobileDataAvailableChanged(boolean isUserDateEnable, boolean hasDiffSIM) {
                MpAccLog.i(TAG,
                        "onMobileDataAvailableChanged userEnable:" + isUserDateEnable
                                + " activated:" + hasDiffSIM);
                // Only the first flag is stored; the second one is only logged.
                mobileDataAvailable = isUserDateEnable;
                checkNetwork();
            }

            @Override
            public void onNetworkStateChanged() {
                checkNetwork();
            }
        });
        // Registers the SIM receiver once; later calls see simReceiverRegistered and skip the
        // registration.
        NetworkMonitor.this.updateSimReceiver(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiverRegistered guard means the screen receiver is registered at most once
        // between stops.
        if (!receiverRegistered) {
            this.context.registerReceiver(this.screenReceiver, filter);
            receiverRegistered = true;
        }
    }

    public void requestMpNetwork(int links) {
        MiscUtils.logInfoWithIndex(links, "requestMpNetwork links:", TAG);
        // Stored before the request, so the screen-on and data-disconnect handlers can later tell
        // whether mobile was asked for.
        requestFlags = links;
        networkManager.requestNetworkTypes(links);
    }

    public void requestNetwork(int type) {
        MpAccLog.d(TAG, "requestNetwork:" + type);
        networkManager.requestNetwork(type);
    }

    public Network syncRequestNetwork(int type) {
        MpAccLog.d(TAG, "syncRequestNetwork:" + type);
        // Does not wait for a connection; it returns whatever queryNetwork gives for the type's
        // entry, and creates that entry if it is missing.
        return networkManager.getSystemNetwork(type);
    }

    public void notifyPrimaryAvailable() {
        NetworkChangeListener changeListener = this.changeListener;
        if (changeListener != null) {
            changeListener.onPrimaryAvailable();
        }
    }


    public void notifyPrimaryLost() {
        NetworkChangeListener changeListener = this.changeListener;
        if (changeListener != null) {
            changeListener.onPrimaryLost();
        }
    }

    public void stopNetworkListener() {
        // If any step throws, the remaining steps are skipped and only the message is logged.
        try {
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_NONE);
            }
            networkManager.releaseAll();
            mobileDataAvailable = false;
            NetworkMonitor.this.updateSimReceiver(false);
            if (receiverRegistered) {
                this.context.unregisterReceiver(this.screenReceiver);
                receiverRegistered = false;
            }
        } catch (Exception e) {
            MpAccLog.e(TAG, e.getMessage());
        }
    }

    public void releaseNetwork(int type) {
        try {
            MpAccLog.i(TAG, "releaseNetwork:" + type);
            networkManager.releaseNetwork(type);
        } catch (Exception e) {
            e.printStackTrace();
            MpAccLog.e(TAG, e.getMessage());
        }
    }

    public void notifyBackupAvailable() {
        NetworkChangeListener changeListener = this.changeListener;
        if (changeListener != null) {
            changeListener.onBackupAvailable();
        }
    }

    public void notifyBackupLost() {
        NetworkChangeListener changeListener = this.changeListener;
        if (changeListener != null) {
            changeListener.onBackupLost();
        }
    }

    public void setChangeListener(NetworkChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Registered only for screen-on, so screen-off broadcasts never arrive here.
     */
    public class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MpAccLog.i(TAG, "ScreenBroadcastReceiver:" + action);
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // bit 1 of the link mask is the mobile link (type 0)
                if ((requestFlags & 1) == 1) {
                    requestNetwork(0);
                }
            }
        }
    }

    public class InnterPhoneStateListener extends PhoneStateListener {
        /**
         * Counts retries for the log; the post-increment logs the count from before this retry,
         * and the counter is never reset.
         */
        public int retryTimes;

        public final void retryNetwork() {
            // Reports the mobile link down to the native layer directly, without the acceleration
            // check that dispatchNetworkEvent makes.
            MpNativeInterface.updateNetwork(0, false, null
                    , null);

            networkManager.releaseNetwork(0);
            boolean isScreenOn = powerManager.isScreenOn();
            MpAccLog.i(TAG, "isScreenOn:" + isScreenOn + " retryTimes:" + retryTimes++);
            // With the screen off the request is skipped; the screen-on receiver asks for mobile
            // again when the screen turns on, if the mask has bit 1 set.
            if (isScreenOn) {
                networkManager.requestNetwork(0);
            }
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            MiscUtils.logInfoWithIndex(state, "onDataConnectionStateChanged state: ", TAG);
            super.onDataConnectionStateChanged(state);
            // Only a data disconnect is acted on, and only when mobile was requested; the retry
            // runs on the executor through RetryRunnable kind 0.
            switch (state) {
                case TelephonyManager.DATA_DISCONNECTED:
                    if ((requestFlags & 1) == 1) {
                        executor.execute(new RetryRunnable(this, 0));
                    }
                    break;
            }
        }

        @Override
        public void onUserMobileDataStateChanged(boolean enabled) {
            boolean isMobileDataAvailable = TelephonyUtil.isMobileDataAvailable(context);
            MpAccLog.i(TAG, "onUserMobileDataStateChanged: " + enabled +
                    " isMobileDataAvailable:" + isMobileDataAvailable);
            super.onUserMobileDataStateChanged(enabled);
            userDataEnabled = enabled;
            // Needs both the toggle and TelephonyUtil's availability check to be true; the toggle
            // alone is still saved in userDataEnabled.
            mobileDataAvailable = enabled && isMobileDataAvailable;
            checkNetwork();
        }
    }

    public class SimStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())) {
                TelephonyManager telephonyManager = (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);
                int state = telephonyManager.getSimState();
                MiscUtils.logInfoWithIndex(state, "ACTION_SIM_STATE_CHANGED STATE:", TAG);
                // Any state other than ready marks mobile data unavailable; ready restores the
                // saved user toggle rather than setting true.
                switch (state) {
                    default:
                        mobileDataAvailable = false;
                        break;
                    case TelephonyManager.SIM_STATE_READY:
                        mobileDataAvailable = userDataEnabled;
                        break;
                }
                checkNetwork();
            }
        }
    }

    /**
     * With true, the one reused receiver is registered once; with false, it is unregistered only
     * if it is registered, so a repeated false call does nothing.
     */
    public void updateSimReceiver(boolean isUpdate) {
        if (isUpdate) {
            if (simReceiver == null) {
                simReceiver = new SimStateReceiver();
            }
            IntentFilter filter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
            if (!simReceiverRegistered) {
                simReceiverRegistered = true;
                this.context.registerReceiver(simReceiver, filter);
            }
        } else {
            if (simReceiver != null && simReceiverRegistered) {
                simReceiverRegistered = false;
                this.context.unregisterReceiver(simReceiver);
            }
        }
    }

    public boolean isMpAccEnabled() {
        return mpAccEnabled;
    }

    /**
     * The preference order is ethernet, wifi, mobile, then the system's active network. Example:
     * with ethernet and wifi both connected, the ethernet Network is returned. With nothing
     * tracked or connected, the system default is tried, and null comes back if it is not
     * connected either.
     */
    public Network getActiveNetwork() {
        BasicNetwork wifiNetwork =
                networkManager.getNetwork(1);
        BasicNetwork mobileNetwork =
                networkManager.getNetwork(0);
        BasicNetwork ethNetwork =
                networkManager.getNetwork(9);
        if (ethNetwork != null
                && ethNetwork.getNetwork() != null
                && isNetworkConnected(ethNetwork.getNetwork())) {
            MpAccLog.i(TAG, "getActiveNetwork:eth");
            return ethNetwork.getNetwork();
        } else if (wifiNetwork != null
                && wifiNetwork.getNetwork() != null
                && isNetworkConnected(wifiNetwork.getNetwork())) {
            MpAccLog.i(TAG, "getActiveNetwork:Wifi");
            return wifiNetwork.getNetwork();
        } else if (mobileNetwork != null
                && mobileNetwork.getNetwork() != null
                && isNetworkConnected(mobileNetwork.getNetwork())) {
            MpAccLog.i(TAG, "getActiveNetwork:Mobile");
            return mobileNetwork.getNetwork();
        }
        if (isNetworkConnected(connectivityManager.getActiveNetwork())) {
            MpAccLog.i(TAG, "getActiveNetwork:Default");
            return connectivityManager.getActiveNetwork();
        }
        return null;
    }

    public final boolean isNetworkConnected(Network network) {
        if (network == null) {
            return false;
        }
        boolean isOK = false;
        try {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo == null) {
                return false;
            }
            // VPN networks count as not connected, and any exception also yields false.
            if (networkInfo.getType() != ConnectivityManager.TYPE_VPN
                    && NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                isOK = true;
            }
        } catch (Exception e) {
            MpAccLog.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return isOK;
    }


    /**
     * Empty input and the unspecified address give 99. Otherwise, the first tracked network in map
     * order whose IP equals the input gives its type, and -1 means there was no match.
     */
    public int findTypeByIp(String ip) {
        // 99 stands for the default network
        if (TextUtils.isEmpty(ip) || ip.equals("0.0.0.0")) {
            return 99;
        }

        List<BasicNetwork> networks = networkManager.getNetworks();
        for (BasicNetwork network : networks) {
            if (network != null) {
                String dangleIp = network.getIp();
                if (dangleIp != null && dangleIp.equals(ip)) {
                    return network.getType();
                }
            }
        }
        return -1;
    }

    public BasicNetwork getBasicNetwork(int netId) {
        return networkManager.getNetwork(netId);
    }

    /**
     * Runs only when acceleration is off. For fixed values of mobileDataAvailable and of whether
     * wifi has a Network, exactly one branch fires. Data on with wifi up gives backup lost, data
     * on without wifi gives backup available, data off with wifi up gives primary lost, and data
     * off without wifi gives primary available. The method is synchronized, so calls from
     * different callback threads do not interleave.
     */
    public synchronized void checkNetwork() {
        if (!mpAccEnabled) {
            MpAccLog.i(TAG, "checkNetwork");
            BasicNetwork wifiNetwork =
                    networkManager.getNetwork(1);
            if (mobileDataAvailable
                    && wifiNetwork != null
                    && wifiNetwork.getNetwork() != null) {
                notifyBackupLost();
            }
            if (mobileDataAvailable && (wifiNetwork == null || wifiNetwork.getNetwork() == null)) {
                notifyBackupAvailable();
            }
            if (!mobileDataAvailable
                    && wifiNetwork != null
                    && wifiNetwork.getNetwork() != null) {
                notifyPrimaryLost();
            }
            if (!mobileDataAvailable && (wifiNetwork == null || wifiNetwork.getNetwork() == null)) {
                notifyPrimaryAvailable();
            }
        }
    }

    /**
     * 99 and types without an entry both give "default"; an entry whose interface name is not yet
     * set gives null.
     */
    public String getInterfaceName(int netId) {
        if (netId == 99) {
            return "default";
        }
        BasicNetwork network = networkManager.getNetwork(netId);
        if (network != null) {
            return network.getInterfaceName();
        }
        return "default";
    }

}
