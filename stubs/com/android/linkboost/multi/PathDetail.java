/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): one path's traffic in a stats update. */
package com.android.linkboost.multi;

public class PathDetail {
    private int rtt;
    private float lost;
    private long rxBytes;
    private long txBytes;
    private long rxPackets;
    private long txPackets;
    private long totalRxBytes;
    private long totalTxBytes;
    private long peakRxBytes;
    private long peakTxBytes;
    private int type;
    private int lineType;
    private String ifName;
    private String dstIp;

    public void setRTT(int rtt) { this.rtt = rtt; }
    public int getRTT() { return rtt; }
    public void setLost(float lost) { this.lost = lost; }
    public float getLost() { return lost; }
    public void setRxBytes(long rxBytes) { this.rxBytes = rxBytes; peakRxBytes = Math.max(peakRxBytes, rxBytes); }
    public long getRxBytes() { return rxBytes; }
    public void setTxBytes(long txBytes) { this.txBytes = txBytes; peakTxBytes = Math.max(peakTxBytes, txBytes); }
    public long getTxBytes() { return txBytes; }
    public void setRxPackets(long rxPackets) { this.rxPackets = rxPackets; }
    public long getRxPackets() { return rxPackets; }
    public void setTxPackets(long txPackets) { this.txPackets = txPackets; }
    public long getTxPackets() { return txPackets; }
    public void setTotalRxBytes(long totalRxBytes) { this.totalRxBytes = totalRxBytes; }
    public long getTotalRxBytes() { return totalRxBytes; }
    public void setTotalTxBytes(long totalTxBytes) { this.totalTxBytes = totalTxBytes; }
    public long getTotalTxBytes() { return totalTxBytes; }
    public void setPeakRxBytes(long peakRxBytes) { this.peakRxBytes = peakRxBytes; }
    public long getPeakRxBytes() { return peakRxBytes; }
    public void setPeakTxBytes(long peakTxBytes) { this.peakTxBytes = peakTxBytes; }
    public long getPeakTxBytes() { return peakTxBytes; }
    public void setType(int type) { this.type = type; }
    public int getType() { return type; }
    public void setLineType(int lineType) { this.lineType = lineType; }
    public int getLineType() { return lineType; }
    public void setIfName(String ifName) { this.ifName = ifName; }
    public String getIfName() { return ifName; }
    public void setDstIp(String dstIp) { this.dstIp = dstIp; }
    public String getDstIp() { return dstIp; }

    @Override
    public String toString() {
        return "PathDetail{type=" + type + ", if=" + ifName + ", rx=" + rxBytes + ", tx=" + txBytes + ", rtt=" + rtt + ", lost=" + lost + "}";
    }
}
