/*
 * Holds SDK state as a lazily created singleton and drives register, start, stop and destroy.
 * registerEngine validates the keys under the init lock, stores the activity, callback and
 * configuration, and reaches initEngine once all permissions are granted, which picks a
 * PortMappingClient or VpnClient as modeHandler, resolves baseUrl and sets initialized.
 * startService, under the router lock, checks the network, lets modeHandler start, builds a
 * QueryStatusRequest and schedules RouterStatusQueryTask every 15 s on queryExecutor; that task
 * later adds statusExecutor. stopService tears these down, aborts the in-flight connection held in
 * conn and resets the flags, and destroyEngine stops the service before clearing registration.
 * sendPost is the shared signed POST used by the task.
 */
package com.gardario.android.anywhere.routerlite;

import app.router.net.HttpUtil2;
import app.router.net.LocationTracker;
import app.router.net.NamedThreadFactory;
import app.router.net.PermissionCallback;
import app.router.net.PortMappingClient;
import app.router.net.RouterCallback;
import app.router.net.VpnClient;
import app.router.net.util.ContextHolder;
import app.vpn.util.DeviceSerialHelper;
import app.vpn.util.VpnLogger;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.gardario.android.anywhere.routerlite.Callback.RouterCallBack;
import com.gardario.android.anywhere.routerlite.Callback.StartServiceCallBack;
import com.gardario.android.anywhere.routerlite.Callback.StopServiceCallBack;
import com.gardario.android.anywhere.routerlite.Enum.RouterStatus;
import com.gardario.android.anywhere.routerlite.Enum.TVURouterEnvironment;
import com.gardario.android.anywhere.routerlite.Enum.TVURouterLogLevel;
import com.gardario.android.anywhere.routerlite.Enum.TVURouterMode;
import com.gardario.android.anywhere.routerlite.Enum.TvuError;
import com.gardario.android.anywhere.routerlite.Models.QueryStatusRequest;
import com.gardario.android.anywhere.routerlite.Models.RouterRegisterConfiguration;
import com.gardario.android.anywhere.routerlite.Models.RouterServiceConfiguration;
import com.gardario.android.anywhere.routerlite.Models.RouterStatusBean;
import com.gardario.android.anywhere.routerlite.Utils.StorageUtil;
import com.gardario.android.anywhere.routerlite.Utils.TVUPermissionUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TVURouterManager {
    /**
     * Used as the base URL only for ENVIRONMENT_CUSTOM; when it is null or empty initEngine falls
     * back to the release URL.
     */
    public static String customDomain;
    private final static String TAG = "TVURouterManager";
    /**
     * Volatile so the double-checked locking in getTVURouterManager never hands out a partly built
     * instance.
     */
    public static volatile TVURouterManager instance;
    public static int port = 1;
    public Activity activity;
    public boolean initialized = false;
    /**
     * Static and volatile because polling threads read them; startService refuses to start while
     * either isRunning or isStarting is set, and stopService clears both.
     */
    public static volatile boolean isRunning;
    public static volatile boolean isStarting;
    public String baseUrl;
    /**
     * The union of storagePermissions and locationPermissions; all of them must be granted before
     * checkPermissions calls initEngine.
     */
    public final static String[] allPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public final static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public final static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public RouterRegisterConfiguration registerConfig;
    public RouterCallBack callBack;
    public static List<RouterServiceConfiguration> mRouterServiceConfigurations;
    public RouterStatusBean mRouterStatusBean;
    public LocationTracker engineThread;
    /**
     * Empty serverIp with serverPort -1 means no server has been assigned yet;
     * RouterStatusQueryTask treats that state as its first successful reply.
     */
    public String serverIp;
    public int serverPort = -1;
    /**
     * queryExecutor runs RouterStatusQueryTask, statusExecutor runs RouterStatusPoller; each is
     * nulled by stopService so a later start rebuilds it.
     */
    public ScheduledExecutorService queryExecutor;
    public ScheduledExecutorService statusExecutor;
    public Gson gson;
    /**
     * The connection sendPost currently has open, shared so stopService can disconnect it and
     * abort a blocked request.
     */
    public HttpURLConnection conn;
    public boolean startPending = false;
    /**
     * routerLock guards start, stop and server-address changes; reInnerLoginLock guards
     * registerEngine and destroyEngine. Both are reentrant, so destroyEngine can call stopService
     * while holding the init lock.
     */
    public Lock routerLock = new ReentrantLock();
    public Lock reInnerLoginLock = new ReentrantLock();
    /**
     * Set by startService and cleared first thing in stopService, so a status reply that lands
     * after a stop does not complete the start.
     */
    public volatile boolean serviceActive = false;

    /*
     * current type of modeHandler is chosen by the router mode in initEngine.
     */
    public RouterCallback modeHandler;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static TVURouterManager getTVURouterManager() {
        if (instance == null) {
            synchronized (TVURouterManager.class) {
                if (instance == null) {
                    instance = new TVURouterManager();
                }
            }
        }
        return instance;
    }

    /**
     * A second call while initialized only reports initStatusError. Because checkPermissions may
     * defer initEngine to the permission activity, initialized can still be false when this
     * returns; onRegistered marks completion.
     */
    public void registerEngine(@NonNull final Activity activity, @NonNull final RouterRegisterConfiguration registerConfig, final RouterCallBack callBack) {
        VpnLogger.logDebug(TAG, "registerEngine: isinited =  " + initialized  + ", " + System.currentTimeMillis());
        try {
            lockInit();
            if (initialized) {
                if (callBack != null) {
                    callBack.onRegisterError(TvuError.initStatusError.getErrorCode(), TvuError.initStatusError.getErrorMessage());
                }
            } else {
                String errorInfo = validateConfiguration(registerConfig);
                if (TextUtils.isEmpty(errorInfo)) {
                    // The activity's application context is cast to Application and kept globally
                    // for HttpUtil2.getApplication(), which startService and the permission
                    // request use.
                    HttpUtil2.application = (Application) activity.getApplicationContext();
                    this.activity = activity;
                    this.callBack = callBack;
                    this.registerConfig = registerConfig;
                    gson = new Gson();
                    checkPermissions();
                } else {
                    if (callBack != null) {
                        callBack.onRegisterError(TvuError.wrongKeyError.getErrorCode(), errorInfo);
                    }
                    VpnLogger.logError(TAG, "registerEngine: invalid param");
                }
            }
        } finally {
            unlockInit();
        }
    }

    /**
     * When every permission is already granted initEngine runs synchronously; otherwise the
     * callback below decides, with a denial reported as initSdkFailed.
     */
    public final void checkPermissions() {
        if (TVUPermissionUtil.arePermissionsGranted(allPermissions)) {
            initEngine();
            return;
        }
        TVUPermissionUtil permissionUtil = new TVUPermissionUtil(allPermissions);
        permissionUtil.callback = new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissionNames) {
                initEngine();
            }

            @Override
            public void permissionDenied(String[] permissionNames, boolean doNotAskAgain) {
                if (callBack == null) {
                    return;
                }
                TvuError tvuError = TvuError.initSdkFailed;
                if (doNotAskAgain) {
                    callBack.onRegisterError(tvuError.getErrorCode(), "Permission is denied and never ask again " + Arrays.toString(permissionNames));
                    VpnLogger.logError(TAG, "initEngine:  Permission is denied " + Arrays.toString(permissionNames));
                } else {
                    callBack.onRegisterError(tvuError.getErrorCode(), "Permission is denied " + Arrays.toString(permissionNames));
                    VpnLogger.logDebug(TAG, "initEngine: Permission is denied " + Arrays.toString(permissionNames));
                }
            }
        };
        permissionUtil.grantedPermissions = new ArrayList<>();
        permissionUtil.deniedPermissions = new ArrayList<>();
        // Splits the requested permissions into granted and denied lists so a later outcome can be
        // reported per permission.
        for (String permission : permissionUtil.permissions) {
            if (TVUPermissionUtil.isPermissionGranted(permission)) {
                permissionUtil.grantedPermissions.add(permission);
            } else {
                permissionUtil.deniedPermissions.add(permission);
            }
        }
        // If nothing is denied the callback is notified directly and no permission activity is
        // launched.
        if (permissionUtil.deniedPermissions.isEmpty()) {
            permissionUtil.notifyCallback();
            return;
        }
        // the permission activity fills these with the outcome of the request
        permissionUtil.permissionsGrantedOnRequest = new ArrayList<>();
        permissionUtil.permissionsDeniedOnRequest = new ArrayList<>();
        // The request is started from the application context, not the registering activity.
        TVUPermissionUtil.PermissionActivity.start(HttpUtil2.getApplication());
    }

    public final void initEngine() {
        RouterCallback handler;
        // Each mode reuses its static client instance, so registering again after destroyEngine
        // keeps the same handler object.
        if (registerConfig.getRouterMode() == TVURouterMode.MODE_PORT_MAPPING) {
            if (PortMappingClient.instance == null) {
                PortMappingClient.instance = new PortMappingClient();
            }
            handler = PortMappingClient.instance;
        } else {
            if (VpnClient.instance == null) {
                VpnClient.instance = new VpnClient();
            }
            handler = VpnClient.instance;
        }
        modeHandler = handler;
        // getActivity throws IllegalStateException when no activity is stored, so this runs only
        // after registerEngine has saved one.
        TVUEngine.getInstance().initResource();
        ContextHolder.init(getActivity().getApplicationContext());
        TVUEngine.getInstance().setTVUPath(StorageUtil.getExternalAppDataPath());
        DeviceSerialHelper.ensurePeerId(getActivity());
        // US is the default; it and any unlisted environment assign nothing here, so baseUrl keeps
        // its current value and becomes the release URL when that is empty.
        TVURouterEnvironment tvuRouterEnvironment = TVURouterEnvironment.ENVIRONMENT_US;
        if (registerConfig != null && registerConfig.getEnv() != null) {
            tvuRouterEnvironment = registerConfig.getEnv();
        }
        if (tvuRouterEnvironment.equals(TVURouterEnvironment.ENVIRONMENT_CN)) {
            baseUrl = activity.getString(R.string.cn_url_routerservice);
        } else if (tvuRouterEnvironment.equals(TVURouterEnvironment.ENVIRONMENT_TS)) {
            baseUrl = activity.getString(R.string.ts_url_routerservice);
        } else if (tvuRouterEnvironment.equals(TVURouterEnvironment.ENVIRONMENT_CUSTOM)) {
            baseUrl = customDomain;
        }
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = activity.getString(R.string.release_url_routerservice);
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        if (!baseUrl.startsWith("http")) {
            baseUrl = "http://" + baseUrl;
        }
        // Set before onRegistered fires so a callback that immediately calls startService passes
        // its initialized check.
        initialized = true;
        // Location tracking starts only with location permission; otherwise startService sends
        // latitude and longitude "0".
        if (TVUPermissionUtil.arePermissionsGranted(locationPermissions)) {
            engineThread = new LocationTracker(getActivity());
            engineThread.start();
        }
        if (callBack != null) {
            callBack.onRegistered();
        }
    }

    /**
     * Returns an empty string when valid; the caller tests emptiness, not null. Each key must be
     * exactly 32 ASCII letters or digits, so 31 characters or a hyphen fails.
     */
    public final String validateConfiguration(RouterRegisterConfiguration configuration) {
        if (configuration == null) {
            return TvuError.wrongKeyError.getErrorMessage() + "empty configuration.";
        } else if (!configuration.getAppKey().matches("^[a-z0-9A-Z]{32}$")) {
            return TvuError.wrongKeyError.getErrorMessage() + configuration.getAppKey();
        } else if (!configuration.getAppSecret().matches("^[a-z0-9A-Z]{32}$")) {
            return TvuError.wrongKeyError.getErrorMessage() + configuration.getAppSecret();
        }
        return "";
    }

    public Activity getActivity() {
        if (activity == null) {
            throw new IllegalStateException("Please init sdk first");
        }
        return activity;
    }

    /**
     * Delegates with an empty master IP, which is sent as serverIp in the request.
     */
    public void startService(StartServiceCallBack callBack) {
        startService("", callBack);
    }

    public void startService(final String masterIp, final StartServiceCallBack callBack) {
        try {
            VpnLogger.logDebug(TAG, "startService:  " + System.currentTimeMillis());
            // The lock is taken inside try, so the not-registered exception below still releases
            // it in finally.
            lockRouter();
            if (!initialized) {
                throw new RuntimeException("Please register sdk first");
            }
            // A start while running or already starting returns silently without calling back.
            if (isRunning || isStarting) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) HttpUtil2.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                VpnLogger.logDebug("NetWorkUtil", networkInfo.toString());
            }
            // No active or connected network reports noNetwork on the UI thread and leaves every
            // flag untouched, so the call can be retried.
            if (networkInfo == null || !networkInfo.isConnected()) {
                activity.runOnUiThread(() -> callBack.onStartError(TvuError.noNetwork.getErrorCode(), TvuError.noNetwork.getErrorMessage()));
                return;
            }
            // A false result from the mode handler abandons the start before isStarting is set;
            // reporting to the caller is then up to the handler.
            if (!modeHandler.start(callBack)) {
                return;
            }
            isStarting = true;
            serviceActive = true;
            mRouterStatusBean = null;
            if (this.callBack != null) {
                this.callBack.routerStatusChanged(RouterStatus.TVU_ROUTER_CONNECTING);
            }
            Location location = engineThread == null ? null : engineThread.lastLocation;
            QueryStatusRequest queryStatusRequest = new QueryStatusRequest();
            queryStatusRequest.setDeviceName("Android " + getPeerId());
            queryStatusRequest.setLatitude(location == null ? "0" : String.valueOf(location.getLatitude()));
            queryStatusRequest.setLongitude(location == null ? "0" : String.valueOf(location.getLongitude()));
            // The first two characters of the peer id are dropped for this field, while deviceName
            // keeps the full id.
            queryStatusRequest.setPeerid(getPeerId().substring(2));
            queryStatusRequest.setPlatform("11");
            queryStatusRequest.setUserAccount(registerConfig.getUserName());
            queryStatusRequest.setServerIp(masterIp);
            String body = gson.toJson(queryStatusRequest, QueryStatusRequest.class);
            String url = baseUrl + "openapi/anywhere/queryStatusOfCurrentDevice";

            // An executor left from an earlier start is kept and no second query task is
            // scheduled, although isStarting and serviceActive are already set.
            if (queryExecutor != null) {
                return;
            }
            NamedThreadFactory.Builder builder = new NamedThreadFactory.Builder();
            builder.nameFormat = "query-rc-status";
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, builder.build());
            queryExecutor = executor;
            // Runs immediately and then every 15 s; with fixed rate a slow run delays the next one
            // rather than overlapping it, since the pool has one thread.
            executor.scheduleAtFixedRate(new RouterStatusQueryTask(this, url, body, callBack), 0, 15 * 1000, TimeUnit.MILLISECONDS);
        } finally {
            unlockRouter();
        }
    }

    /**
     * Throws until registration has finished, so startService, which calls it, also requires
     * initialized.
     */
    public String getPeerId() {
        VpnLogger.logDebug(TAG, "getPeerId:  " + System.currentTimeMillis());
        if (!initialized) {
            throw new RuntimeException("Please register sdk first");
        }
        return TVUEngine.getInstance().getPeerId();
    }

    /**
     * The level goes to both VpnLogger and the engine; the debug line comes afterwards, so it is
     * filtered by the new level.
     */
    public void setLogLevel(TVURouterLogLevel level)  {
        VpnLogger.logLevel = (level.getLevelValue());
        TVUEngine.getInstance().setLogLevel(level.getLevelValue());
        VpnLogger.logDebug(TAG, "setLogLevel:  " + level + ", " + System.currentTimeMillis());
    }

    /**
     * Kept in a static list de-duplicated with equals; stopService clears and nulls it only when a
     * service was running or starting.
     */
    public void setConfiguration(RouterServiceConfiguration configuration) {
        VpnLogger.logDebug(TAG, "setConfiguration:  " + configuration.getUniqueName()  + ", " + System.currentTimeMillis());
        if (mRouterServiceConfigurations == null) {
            mRouterServiceConfigurations = new ArrayList<>();
        }
        if (!mRouterServiceConfigurations.contains(configuration)) {
            mRouterServiceConfigurations.add(configuration);
        }

    }

    /**
     * Every lock and unlock is logged with a timestamp; each caller unlocks in a finally block.
     */
    public final void lockRouter() {
        VpnLogger.logDebug(TAG, "routerLock " + System.currentTimeMillis());
        routerLock.lock();
    }

    public final void unlockRouter() {
        VpnLogger.logDebug(TAG, "routerUnlock " + System.currentTimeMillis());
        routerLock.unlock();
    }

    public final void lockInit() {
        VpnLogger.logDebug(TAG, "initLock " + System.currentTimeMillis());
        reInnerLoginLock.lock();
    }

    public final void unlockInit() {
        VpnLogger.logDebug(TAG, "initUnlock " + System.currentTimeMillis());
        reInnerLoginLock.unlock();
    }

    /**
     * Reads callBack once into a local so destroyEngine nulling the field between the check and
     * the call cannot break the notification.
     */
    public void notifyDisconnected() {
        RouterCallBack currentCallBack = callBack;
        if (currentCallBack != null) {
            currentCallBack.routerStatusChanged(RouterStatus.TVU_ROUTER_DISCONNECTED);
        }
    }

    /**
     * Only a VpnClient handler reacts, and only to request code 65533; anything other than
     * RESULT_OK reports startServiceDenied instead of starting the VPN service.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // only the VPN mode waits for an activity result
        if (modeHandler instanceof VpnClient) {
            VpnClient vpnClient = (VpnClient) modeHandler;
            if (requestCode == 65533) {
                if (resultCode != Activity.RESULT_OK) {
                    TvuError startServiceDenied = TvuError.startServiceDenied;
                    vpnClient.handleVpnStartError(startServiceDenied.getErrorCode(), startServiceDenied.getErrorMessage());
                    return;
                }
                vpnClient.startVpnService();
            }
        }
    }

    /**
     * Always releases the router lock in finally. When neither running nor starting it only
     * notifies and calls back; otherwise it also tears down executors, the connection and the mode
     * handler.
     */
    public void stopService(StopServiceCallBack callBack) {
        try {
            VpnLogger.logDebug(TAG, "stopService:  " + System.currentTimeMillis());
            lockRouter();
            serviceActive = false;
            if (!isRunning && !isStarting) {
                if (this.callBack != null) {
                    // Posting to the UI thread requires activity to be non-null, which is why
                    // destroyEngine calls this before clearing activity.
                    activity.runOnUiThread(this::notifyDisconnected);
                }
                startPending = false;
                if (callBack != null) callBack.onStopped();
            } else {
                // Resetting the address makes the next successful status reply after a restart
                // count as a first reply in RouterStatusQueryTask.
                serverIp = "";
                serverPort = -1;
                if (mRouterServiceConfigurations != null) {
                    mRouterServiceConfigurations.clear();
                    mRouterServiceConfigurations = null;
                }
                // Disconnecting unblocks a request stuck in sendPost; the query task then receives
                // an IOException and only logs it.
                HttpURLConnection activeConn = conn;
                if (activeConn != null) {
                    // sendPost clears conn itself once the aborted request returns
                    activeConn.disconnect();
                }
                if (queryExecutor != null) {
                    // shutdownNow cancels the fixed-rate schedules and interrupts a running task;
                    // nulling the fields lets startService and the query task create fresh
                    // executors.
                    queryExecutor.shutdownNow();
                    queryExecutor = null;
                }
                if (statusExecutor != null) {
                    statusExecutor.shutdownNow();
                    statusExecutor = null;
                }
                mRouterStatusBean = null;
                // The mode handler stops before isRunning and isStarting are cleared, so those
                // flags still say the service is up while it shuts down.
                modeHandler.stop();
                isRunning = false;
                isStarting = false;
                if (this.callBack != null) {
                    activity.runOnUiThread(this::notifyDisconnected);
                }
                startPending = false;
                if (callBack != null) callBack.onStopped();
            }
        } finally {
            unlockRouter();
        }
    }

    public RouterStatusBean getRouterStatusBean() {
        return mRouterStatusBean;
    }

    /**
     * Under the init lock, stopService runs first while activity and callBack are still set,
     * because its notifications post through activity.runOnUiThread.
     */
    public void destroyEngine() {
        VpnLogger.logDebug(TAG, "destroyEngine:  " + System.currentTimeMillis());
        try {
            lockInit();
            if (!initialized) return;
            stopService(null);
            activity = null;
            callBack = null;
            registerConfig = null;
            gson = null;
            initialized = false;
            if (null != engineThread) {
                String tag = engineThread.tag;
                try {
                    // Quitting the tracker's looper lets its thread finish so join can return; an
                    // interrupt during join is printed and cleanup continues.
                    if (engineThread.handler != null) engineThread.handler.getLooper().quit();
                    engineThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                engineThread.stopUpdates();
                engineThread = null;
            }
        } finally {
            unlockInit();
        }
    }

    /**
     * Synchronizing on the manager serializes requests and the swaps of conn; stopService does not
     * take this monitor, so it can still disconnect a blocked request.
     */
    public static CharSequence sendPost(TVURouterManager manager, String url, String body, int readTimeout, int connectTimeout) throws IOException {
        synchronized (manager) {
            VpnLogger.logDebug(TAG, "request url = " + url);
            VpnLogger.logDebug(TAG, "request body = " + body);
            URL realUrl = new URL(url);
            // Drops any connection left from a previous request before opening the new one.
            if (manager.conn != null) {
                manager.conn.disconnect();
                manager.conn = null;
            }
            manager.conn = HttpUtil2.openHttpConnection(realUrl);
            manager.conn.setReadTimeout(readTimeout);
            manager.conn.setConnectTimeout(connectTimeout);
            manager.conn.setRequestMethod("POST");
            manager.conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            StringBuilder header = new StringBuilder();
            String timestamp = String.valueOf(System.currentTimeMillis());
            // signature: hex MD5 of the app secret followed by the timestamp
            String sign = manager.registerConfig.getAppSecret() + timestamp;
            String encoded = "";
            try {
                MessageDigest hash = MessageDigest.getInstance("MD5");
                // Example: a digest byte 0x0a yields "a" and is padded to "0a", so the 16 MD5
                // bytes always give 32 hex characters.
                byte[] bytes = hash.digest(sign.getBytes());
                StringBuilder hex = new StringBuilder();
                for (byte aByte : bytes) {
                    int c = 0xff & aByte;
                    String str = Integer.toHexString(c);
                    if (str.length() < 2) {
                        hex.append(0);
                    }
                    hex.append(str);
                }
                encoded = hex.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The header is a hand-built JSON object with a random UUID requestId, the app key,
            // the same timestamp that was signed, and the signature, sent as the AccessKey request
            // property.
            header.append("{");
            header.append("\"requestId\":");
            header.append("\"").append(UUID.randomUUID().toString()).append("\",");
            header.append("\"appkey\":");
            header.append("\"").append(manager.registerConfig.getAppKey()).append("\",");
            header.append("\"timestamp\":");
            header.append("\"").append(timestamp).append("\",");
            header.append("\"signature\":");
            header.append("\"").append(encoded).append("\"");
            header.append("}");
            VpnLogger.logDebug(TAG, "request header = " + header.toString());
            manager.conn.setRequestProperty("AccessKey", header.toString());
            manager.conn.setDoInput(true);
            manager.conn.setDoOutput(true);
            try {
                manager.conn.connect();
                try (OutputStream out = new BufferedOutputStream(manager.conn.getOutputStream())) {
                    out.write(body.getBytes("UTF-8"));
                }
                // Any status other than 200 becomes an IOException carrying the response message,
                // which the query task logs without stopping the service.
                if (manager.conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(manager.conn.getResponseMessage());
                }
                // The response is read with a cap argument of 100 * 1024 = 102400.
                return HttpUtil2.readResponse(manager.conn, 100 * 1024);
            } finally {
                // Runs after success or failure, so conn is null again once a request ends unless
                // another request has replaced it.
                if (manager.conn != null) {
                    manager.conn.disconnect();
                    manager.conn = null;
                }
            }
        }
    }
}
