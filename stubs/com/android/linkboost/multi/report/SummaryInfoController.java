/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: collects the session summary and reports it to the app's callbacks as JSON. */
package com.android.linkboost.multi.report;

import com.android.linkboost.multi.callback.CallbackManager;
import com.android.linkboost.multi.models.SummaryInfo;
import com.google.gson.Gson;

public final class SummaryInfoController {
    private static final SummaryInfoController INSTANCE = new SummaryInfoController();
    private SummaryInfo mSummaryInfo = new SummaryInfo();

    public static SummaryInfoController getInstance() {
        return INSTANCE;
    }

    public synchronized SummaryInfo getSummaryInfo() {
        return mSummaryInfo;
    }

    public synchronized void addEvent(SummaryInfo.EventInfo event) {
        mSummaryInfo.getEvents().add(event);
    }

    /** Hands the summary to the callbacks and starts a new one. */
    public void reportSummary() {
        String json;
        synchronized (this) {
            json = new Gson().toJson(mSummaryInfo);
            mSummaryInfo = new SummaryInfo();
            mSummaryInfo.setStartTime(System.currentTimeMillis());
        }
        CallbackManager.notifySummaryInfoUpdate(json);
    }

    public void report() {
        reportSummary();
    }
}
