/* Stand-in for a type of the Go core bridge (BrileRa, built by gomobile), which no registry serves. */
package BrileRa;

public interface AccNotifyService {
    void notifyBestProbeAddr(BestProbeAddrEvent addr);

    void notifyDisableAcc(DisableAccEvent v);

    void notifyEnableAcc(EnableAccEvent v);

    void notifyMetricOutput(MetricOutput m);

    void notifyStatus(long slaId, String status);
}
