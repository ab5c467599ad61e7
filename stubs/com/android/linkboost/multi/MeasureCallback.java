/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): measurement events. */
package com.android.linkboost.multi;

public interface MeasureCallback {
    void onAccStateChanged(int state, int duration);

    void onDetectServerUpdate(int rtt, String detail, int duration);

    void onRttChanged(int rtt, int duration);

    void onStartMpAcc(int type);

    void onStopMpAcc(int type);

    void onNoPolicy(int type);

    void onAccException(int type);

    void onStartQos(int type);
}
