/*
 * Keeps two static registries of listeners, AccCallback and MeasureCallback, and fans each
 * acceleration event out to every registered listener on a shared cached thread pool, so listeners
 * run off the caller's thread and in no fixed order. Several notify methods also update the
 * SummaryInfoController snapshot and toggle the proxy plugin from AccPluginManager: exceptions
 * disable it, success enables it, and state changes enable it only for state 1. notifyAccFinished
 * decides whether the summary is reported.
 */
package com.android.linkboost.multi.callback;

import app.compat.CallbackDispatcher;
import app.compat.ParamRunnable;

import android.text.TextUtils;

import cn.renridex.streamer.MiscUtils;

import com.android.linkboost.multi.AccCallback;
import com.android.linkboost.multi.AccPluginManager;
import com.android.linkboost.multi.AccProxyPlugin;
import com.android.linkboost.multi.MeasureCallback;
import com.android.linkboost.multi.MpAccErrorCode;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.models.SummaryInfo;
import com.android.linkboost.multi.report.SummaryInfoController;

import app.callback.CallbackRangeTask;
import app.callback.CallbackTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CallbackManager {
    /**
     * Copy-on-write lists let the notify loops iterate a snapshot while other threads add or
     * remove listeners.
     */
    public static final List<AccCallback> accCallbacks = new CopyOnWriteArrayList();
    /**
     * This is an unbounded cached pool: each dispatched callback may get its own thread, so a slow
     * listener does not hold up the rest.
     */
    public static final Executor executor = Executors.newCachedThreadPool();
    public static final List<MeasureCallback> measureCallbacks = new CopyOnWriteArrayList();

    public static void addAccCallback(AccCallback accCallback) {
        // Duplicates, judged by equals, are ignored so a listener is not called twice per event.
        if (accCallbacks.contains(accCallback)) {
            return;
        }
        accCallbacks.add(accCallback);
    }

    public static void addMeasureCallback(MeasureCallback measureCallback) {
        if (measureCallbacks.contains(measureCallback)) {
            return;
        }
        measureCallbacks.add(measureCallback);
    }

    /**
     * The dispatch helpers call one listener directly on the current thread, without going through
     * the executor.
     */
    public static void dispatchStartMpAcc(MeasureCallback measureCallback, int code) {
        measureCallback.onStartMpAcc(code);
    }

    public static void dispatchStartQos(MeasureCallback measureCallback, int code) {
        measureCallback.onStartQos(code);
    }

    public static void dispatchStopMpAcc(MeasureCallback measureCallback, int code) {
        measureCallback.onStopMpAcc(code);
    }

    public static void dispatchNoPolicy(MeasureCallback measureCallback, int reason) {
        measureCallback.onNoPolicy(reason);
    }

    public static void dispatchAccFail(AccCallback accCallback, ArrayList arrayList, int exitCode) {
        accCallback.onAccFail(arrayList, exitCode);
    }

    public static void dispatchSummaryInfoUpdate(AccCallback accCallback, String summaryInfo) {
        accCallback.onSummaryInfoUpdate(summaryInfo);
    }

    public static void dispatchAccException(MeasureCallback measureCallback, int exceptionCode) {
        measureCallback.onAccException(exceptionCode);
    }

    public static void dispatchRttChanged(MeasureCallback measureCallback, int pathIndex, int rtt) {
        measureCallback.onRttChanged(pathIndex, rtt);
    }

    public static void dispatchAccStateChanged(MeasureCallback measureCallback, int accState, int reason) {
        measureCallback.onAccStateChanged(accState, reason);
    }

    public static void notifyAccDataUpdate(long totalRxBytes, long totalTxBytes, ArrayList arrayList) {
        // The log line includes the list's toString, so every PathDetail is printed on each
        // update.
        MpAccLog.i("CallbackManager", "tRx:" + totalRxBytes + " tTx:" + totalTxBytes + " pathDetails:" + arrayList);
        for (AccCallback accCallback : accCallbacks) {
            // Every listener receives the same list instance from its own pool thread.
            executor.execute(() -> accCallback.onAccDataUpdate(totalRxBytes, totalTxBytes, arrayList));
        }
    }

    public static void notifyAccException(int exceptionCode, String errorMessage) {
        MpAccLog.i("CallbackManager", "notifyAccException: " + exceptionCode);
        // Summary state lives in the controller returned by getInstance, so events from all notify
        // methods accumulate in one snapshot.
        SummaryInfoController summaryInfoController = SummaryInfoController.getInstance();
        Iterator<MeasureCallback> it = measureCallbacks.iterator();
        while (it.hasNext()) {
            // Each notify method gives CallbackTask a different trailing constant next to the
            // listener and code.
            executor.execute(new CallbackTask(it.next(), exceptionCode, 1));
        }
        // After the listeners are scheduled, the exception is recorded as an event and as the
        // summary's exception code. The proxy is then switched off when a plugin exists.
        SummaryInfo.EventInfo eventInfo = new SummaryInfo.EventInfo();
        eventInfo.setCode(exceptionCode);
        eventInfo.setMessage("onAccException: " + errorMessage);
        summaryInfoController.addEvent(eventInfo);
        summaryInfoController.getSummaryInfo().setExceptionCode(exceptionCode);
        AccProxyPlugin accProxyPlugin = AccPluginManager.getInstance().getAccProxyPlugin();
        if (accProxyPlugin != null) {
            accProxyPlugin.enableProxy(false);
        }
    }

    public static void notifyAccFinished(ArrayList arrayList, int exitCode, String errorMessage) {
        Iterator<AccCallback> it = accCallbacks.iterator();
        while (it.hasNext()) {
            // Listeners are scheduled before the summary is updated, so they may run while it is
            // still being changed.
            executor.execute(new ParamRunnable((AccCallback) it.next(), arrayList, exitCode, 5));
        }
        SummaryInfoController summaryInfoController = SummaryInfoController.getInstance();
        long currentTimeMillis = System.currentTimeMillis();
        SummaryInfo summaryInfoB = summaryInfoController.getSummaryInfo();
        // Exit code and end time are always written; errorMessage replaces the stored one only
        // when it is non-empty.
        summaryInfoB.setExitCode(exitCode);
        summaryInfoB.setEndTime(currentTimeMillis);
        if (!TextUtils.isEmpty(errorMessage)) {
            summaryInfoB.setErrorMessage(errorMessage);
        }
        // Failure is judged from the stored message, which may come from an earlier call. For
        // example, with start time 1000 and now 5000, the duration becomes 4000.
        if (!TextUtils.isEmpty(summaryInfoB.getErrorMessage())) {
            summaryInfoB.setFailed(true);
            summaryInfoB.setFailTime(currentTimeMillis);
            summaryInfoB.setDuration(currentTimeMillis - summaryInfoB.getStartTime());
        }
        // A VPN disconnect is reported whatever the failure state.
        if (exitCode == MpAccErrorCode.VPN_SERVICE_DISCONNECTED.getValue()) {
            summaryInfoController.reportSummary();
            return;
        }
        // For other exit codes the summary is reported only when no error message is stored, so
        // failed sessions are not reported here.
        if (TextUtils.isEmpty(summaryInfoB.getErrorMessage())) {
            summaryInfoB.setFailed(false);
            summaryInfoController.reportSummary();
        }
    }

    public static void notifyAccStateChanged(int accState, int reason) {
        MpAccLog.i("CallbackManager", "notifyAccStateChanged:" + accState + " code:" + reason);
        Iterator<MeasureCallback> it = measureCallbacks.iterator();
        while (it.hasNext()) {
            // CallbackRangeTask carries two ints; state changes use constant 0 and RTT changes use
            // constant 1.
            executor.execute(new CallbackRangeTask(it.next(), accState, reason, 0));
        }
        AccProxyPlugin accProxyPlugin = AccPluginManager.getInstance().getAccProxyPlugin();
        if (accProxyPlugin != null) {
            // The proxy is enabled for accState 1 and disabled for every other state.
            accProxyPlugin.enableProxy(accState == 1);
        }
    }

    public static void notifyAccSuccess(ArrayList arrayList, String serverIp, int initReason) {
        Iterator<AccCallback> it = accCallbacks.iterator();
        while (it.hasNext()) {
            AccCallback accCallback = it.next();
            // Listeners get the server IP and init reason unchanged. The proxy is then enabled if
            // a plugin is present, possibly before the listeners have run.
            executor.execute(() -> accCallback.onAccSuccess(arrayList, serverIp, initReason));
        }
        AccProxyPlugin accProxyPlugin = AccPluginManager.getInstance().getAccProxyPlugin();
        if (accProxyPlugin != null) {
            accProxyPlugin.enableProxy(true);
        }
    }

    public static void notifyDetectServerUpdate(int version, String serverIp, int networkType) {
        MpAccLog.i("CallbackManager", "notifyDetectServerUpdate: type:" + version + " ip:" + serverIp + " code:" + networkType);
        Iterator<MeasureCallback> it = measureCallbacks.iterator();
        while (it.hasNext()) {
            MeasureCallback measureCallback = it.next();
            executor.execute(() -> measureCallback.onDetectServerUpdate(version, serverIp, networkType));
        }
    }

    public static void notifyNetworkStateChanged(int networkType, boolean isConnected, String localIp) {
        // Network changes go only to AccCallback listeners, not to measure listeners.
        MpAccLog.i("CallbackManager", "notifyNetworkStateChanged type:" + networkType + " available:" + isConnected + " ip:" + localIp);
        Iterator<AccCallback> it = accCallbacks.iterator();
        while (it.hasNext()) {
            AccCallback accCallback = it.next();
            executor.execute(() -> accCallback.onNetworkStateChanged(networkType, isConnected, localIp));
        }
    }

    public static void notifyNoPolicy(int reason) {
        MpAccLog.i("CallbackManager", "notifyNoPolicy");
        Iterator<MeasureCallback> it = measureCallbacks.iterator();
        while (it.hasNext()) {
            // No-policy events reach only measure listeners and change no summary or proxy state.
            executor.execute(new CallbackTask(it.next(), reason, 3));
        }
    }

    public static void notifyRttChanged(int pathIndex, int rtt) {
        Iterator<MeasureCallback> it = measureCallbacks.iterator();
        while (it.hasNext()) {
            executor.execute(new CallbackRangeTask(it.next(), pathIndex, rtt, 1));
        }
    }

    public static void notifyStartMpAcc(int exitCode) {
        MiscUtils.logInfoWithIndex(exitCode, "notifyStartMpAcc:", "CallbackManager");
        Iterator<MeasureCallback> it = measureCallbacks.iterator();
        while (it.hasNext()) {
            executor.execute(new CallbackTask(it.next(), exitCode, 0));
        }
    }

    /**
     * Start and QoS notices only log and fan out; they leave summary and proxy state untouched.
     */
    public static void notifyStartQos(int exitCode) {
        MiscUtils.logInfoWithIndex(exitCode, "notifyStartQos:", "CallbackManager");
        Iterator<MeasureCallback> it = measureCallbacks.iterator();
        while (it.hasNext()) {
            executor.execute(new CallbackTask(it.next(), exitCode, 4));
        }
    }

    public static void notifyStopMpAcc(int exitCode, String reason) {
        SummaryInfoController summaryInfoController = SummaryInfoController.getInstance();
        MiscUtils.logInfoWithIndex(exitCode, "notifyStopMpAcc:", "CallbackManager");
        Iterator<MeasureCallback> it = measureCallbacks.iterator();
        while (it.hasNext()) {
            executor.execute(new CallbackTask(it.next(), exitCode, 2));
        }
        SummaryInfo.EventInfo eventInfo = new SummaryInfo.EventInfo();
        // The stop code is offset by 1000 before being stored as an event, so exitCode 3 is
        // recorded as 1003.
        eventInfo.setCode(exitCode + 1000);
        eventInfo.setMessage("notifyStopMpAcc: " + reason);
        summaryInfoController.addEvent(eventInfo);
    }

    public static void notifySummaryInfoUpdate(String summaryInfo) {
        Iterator<AccCallback> it = accCallbacks.iterator();
        while (it.hasNext()) {
            executor.execute(new CallbackDispatcher(it.next(), summaryInfo, 21));
        }
    }

    public static void removeAccCallback(AccCallback accCallback) {
        // Removing a listener that was never added leaves the list unchanged.
        accCallbacks.remove(accCallback);
    }

    public static void removeMeasureCallback(MeasureCallback measureCallback) {
        measureCallbacks.remove(measureCallback);
    }
}
