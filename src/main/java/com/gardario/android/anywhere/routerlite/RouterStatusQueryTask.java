/*
 * Polls the router service for this device's status and acts on each reply. Each run posts the
 * prepared body through the manager's sendPost, parses the JSON into a BaseBean of
 * QueryStatusResult and branches on its error code. On success it either finishes a start,
 * recording the server address and launching a one-thread RouterStatusPoller executor, or restarts
 * the mode handler when the address changed, in both cases under the manager's router lock. An
 * ignore code is only logged; any other code or non-IO exception is reported to a callback chosen
 * by TVURouterManager.isRunning and then stops the service. IO failures are only logged, so the
 * next scheduled run retries.
 */
package com.gardario.android.anywhere.routerlite;

import app.router.net.NamedThreadFactory;
import app.router.net.RouterStatusPoller;
import app.vpn.util.VpnLogger;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.gardario.android.anywhere.routerlite.Callback.StartServiceCallBack;
import com.gardario.android.anywhere.routerlite.Models.BaseBean;
import com.gardario.android.anywhere.routerlite.Models.QueryStatusResult;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RouterStatusQueryTask implements Runnable{
    private static final String TAG = "TVURouterManager";
    public final TVURouterManager owner;
    public final String url;
    public final String body;
    public final StartServiceCallBack callback;

    public RouterStatusQueryTask(TVURouterManager owner, String url, String body, StartServiceCallBack callback) {
        this.owner = owner;
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Both timeouts are 12 s, which keeps each request inside the 15 s period the manager
            // schedules this task at. Non-200 replies and aborted connections arrive here as
            // IOException.
            CharSequence resp = TVURouterManager.sendPost(owner, url, body, 12 * 1000, 12 * 1000);
            // The anonymous TypeToken subclass keeps the full generic type, so Gson builds the
            // nested data as a QueryStatusResult rather than a map.
            Type type = new TypeToken<BaseBean<QueryStatusResult>>() {
            }.getType();
            BaseBean<QueryStatusResult> baseBean = owner.gson.fromJson(resp.toString(), type);
            VpnLogger.logDebug(TAG, "connect rc: " + " " + resp.toString() + ", " + System.currentTimeMillis());

            if ("0x0".equals(baseBean.getErrorCode())) {
                // An empty serverIp while the service is still active marks the first successful
                // reply after startService; stopService resets serverIp to empty, so a later start
                // takes this branch again.
                if (TextUtils.isEmpty(owner.serverIp) && owner.serviceActive)  {
                    try {
                        owner.lockRouter();
                        owner.modeHandler.onStatusQueried(baseBean);
                        if (callback != null) owner.activity.runOnUiThread(callback::onStarted);
                        owner.serverIp = baseBean.getData().getIp();
                        owner.serverPort = baseBean.getData().getPort();
                        // The null check keeps a single status poller; stopService shuts it down
                        // and nulls the field, so the next start creates a new one.
                        if (owner.statusExecutor == null) {
                            NamedThreadFactory.Builder builder = new NamedThreadFactory.Builder();
                            builder.nameFormat = "query-router-status";
                            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, builder.build());
                            owner.statusExecutor = executor;
                            // The poller first runs after 200 ms and then every 1000 ms on the
                            // "query-router-status" thread.
                            executor.scheduleAtFixedRate(new RouterStatusPoller(owner), 200, 1000, TimeUnit.MILLISECONDS);
                        }
                    } finally {
                        owner.unlockRouter();
                    }
                } else {
                    // A later reply that moves the server, e.g. same ip but port 8000 instead of
                    // 7000, stores the new address and restarts the mode handler on it.
                    if (!owner.serverIp.equals(baseBean.getData().getIp()) || owner.serverPort != baseBean.getData().getPort()) {
                        try {
                            owner.lockRouter();
                            String ip = baseBean.getData().getIp();
                            int port = baseBean.getData().getPort();
                            owner.serverIp = ip;
                            owner.serverPort = port;
                            owner.modeHandler.restart(ip, port);
                        } finally {
                            owner.unlockRouter();
                        }
                    }
                }
            } else if ("80306010".equals(baseBean.getErrorCode())) {
                if ((VpnLogger.logLevel & 8) == 8) {
                    VpnLogger.logWithLevel(4, TAG, "receive ignore signal ", false);
                }
            } else {
                // While isRunning is false the start is still pending, so the error goes to the
                // caller's start callback; once running it goes to the manager's long-lived
                // callback as a stop notice.
                if (!TVURouterManager.isRunning) {
                    if (callback != null) owner.activity.runOnUiThread(() -> reportStartError(baseBean));
                } else {
                    if (owner.callBack != null) owner.activity.runOnUiThread(() -> notifyStopBySdk(baseBean));
                }
                // Called on this polling thread, not the UI thread; stopService takes the router
                // lock and shuts this executor down.
                owner.stopService(null);
            }
        } catch (Exception e) {
            // Every Exception is caught, so the fixed-rate schedule is never cancelled by a throw
            // from run; IO errors (timeouts, non-200, disconnects from stopService) leave the
            // service running.
            if (!(e instanceof IOException)) {
                if (!TVURouterManager.isRunning) {
                    if (callback != null) owner.activity.runOnUiThread(() -> reportStartException(e));
                } else {
                    if (owner.callBack != null) owner.activity.runOnUiThread(() -> notifyStopBySdkError(e));
                }
                owner.stopService(null);
            }
            VpnLogger.logError(TAG, "connect rc failed: " + e.getMessage());
        }
    }

    private void reportStartError(BaseBean<QueryStatusResult> baseBean) {
        // The error code string is parsed as a decimal int for the callback.
        callback.onStartError(Integer.parseInt(baseBean.getErrorCode()), baseBean.getErrorInfo());
    }

    private void reportStartException(Exception e) {
        // Exceptions carry no server code, so -500 is reported with the exception message.
        callback.onStartError(-500, e.getMessage());
    }

    private void notifyStopBySdk(BaseBean<QueryStatusResult> baseBean) {
        owner.callBack.stopBySDK(Integer.parseInt(baseBean.getErrorCode()),
                baseBean.getErrorInfo());
    }

    private void notifyStopBySdkError(Exception e) {
        // Same -500 code as reportStartException, sent to the manager's callback because the
        // service was already running.
        owner.callBack.stopBySDK(-500,
                e.getMessage());
    }
}
