/*
 * Turns a periodic JSON statistics snapshot into a list of per-path details and hands the totals
 * plus that list to IAccServiceCbManager.notifyAccDataUpdate. handleStatsJson parses with Gson and
 * walks the per-path map through StatsEntryConsumer, which receives the shared list and the update
 * interval. fillPathDetail converts one path sample into a PathDetail and appends it to the list.
 */
package com.android.linkboost.multi.acc.stats;

import com.android.linkboost.multi.PathDetail;
import com.android.linkboost.multi.callback.IAccServiceCbManager;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.models.DataSimple;
import com.android.linkboost.multi.network.NetworkMonitor;
import com.android.linkboost.multi.util.NumUtil;
import com.google.gson.Gson;

import lambda.StatsEntryConsumer;

import java.util.ArrayList;
import java.util.HashMap;

public class DataProcessor {
    public final Gson gson = new Gson();

    public void handleStatsJson(String statsInfo, int updateTime) {
        try {
            DataSimple dataSimple = this.gson.fromJson(statsInfo, DataSimple.class);
            if (dataSimple != null) {
                HashMap<Integer, DataSimple.PathSimple> hashMap = dataSimple.getPathSamples();
                if (hashMap != null) {
                    ArrayList arrayList = new ArrayList();
                    hashMap.forEach(new StatsEntryConsumer(arrayList, updateTime));
                    IAccServiceCbManager.notifyAccDataUpdate(dataSimple.getTotalRxBytes(), dataSimple.getTotalTxBytes(), arrayList);
                }
            }
        } catch (Exception e10) {
            MpAccLog.e("DataProcessor", e10.getMessage());
            e10.printStackTrace();
        }
    }

    public static void fillPathDetail(int updateTime, ArrayList arrayList, Integer num, DataSimple.PathSimple pathSimple) {
        // Paths with id 0 or state -2 are left out of the list entirely.
        if (pathSimple.getPathId() == 0 || pathSimple.getState() == -2) {
            return;
        }
        PathDetail pathDetail = new PathDetail();
        pathDetail.setRTT(pathSimple.getRtt());
        // The rounded loss is scaled by 100, so 0.25 becomes 25.0.
        pathDetail.setLost(NumUtil.round(pathSimple.getLost()) * 100.0f);
        // Byte counts are divided by updateTime to give a rate, e.g. 6000 bytes over 3 gives 2000.
        // The totals set below stay raw.
        pathDetail.setRxBytes(pathSimple.getRxBytes() / updateTime);
        pathDetail.setTxBytes(pathSimple.getTxBytes() / updateTime);
        pathDetail.setRxPackets(pathSimple.getRxPackets());
        pathDetail.setTxPackets(pathSimple.getTxPackets());
        pathDetail.setTotalRxBytes(pathSimple.getTotalRxBytes());
        pathDetail.setTotalTxBytes(pathSimple.getTotalTxBytes());
        int typeByIp = NetworkMonitor.peekInstance().findTypeByIp(pathSimple.getSrc().getIp());
        pathDetail.setType(typeByIp);
        pathDetail.setLineType(pathSimple.getLineType());
        pathDetail.setIfName(NetworkMonitor.peekInstance().getInterfaceName(typeByIp));
        pathDetail.setDstIp(pathSimple.getDst() == null ? "" : pathSimple.getDst().getIp());
        arrayList.add(pathDetail);
    }
}
