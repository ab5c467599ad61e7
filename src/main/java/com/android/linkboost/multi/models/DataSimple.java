/*
 * Gson model for one traffic sample. It holds a session id, a scheduler value and total received
 * and sent bytes. It also holds a map of per-path samples keyed by integers taken from the JSON
 * object keys. Each PathSimple carries packet and byte counters, loss, RTT, state, line type and
 * source and destination Addr values. Each Addr holds an IP, port and zone.
 */
package com.android.linkboost.multi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class DataSimple {


    @Expose
    @SerializedName("SessionId")
    long SessionId;

    /**
     * Returns the raw HashMap type, so callers must cast values to PathSimple. The map returned is
     * the field itself and is null when PathSamples was absent.
     */
    public HashMap getPathSamples() {
        return PathSamples;
    }

    @Expose
    @SerializedName("Scheduler")
    int Scheduler;

    @Expose
    @SerializedName("TotalRxBytes")
    long TotalRxBytes;

    @Expose
    @SerializedName("TotalTxBytes")
    long TotalTxBytes;

    /**
     * Gson parses the JSON object's string keys into Integer keys, so a non-numeric key makes the
     * whole parse fail.
     */
    @Expose
    @SerializedName("PathSamples")
    HashMap<Integer, PathSimple> PathSamples;

    public long getTotalRxBytes() {
        return TotalRxBytes;
    }

    public long getTotalTxBytes() {
        return TotalTxBytes;
    }

    static public class PathSimple {
        @Expose
        @SerializedName("PathID")
        short PathID;

        @Expose
        @SerializedName("RxPackets")
        long RxPackets;

        @Expose
        @SerializedName("TxPackets")
        long TxPackets;

        @Expose
        @SerializedName("RxBytes")
        long RxBytes;

        @Expose
        @SerializedName("TxBytes")
        long TxBytes;

        /**
         * Loss is a float and RTT an int, passed through as received; nothing here scales them.
         */
        @Expose
        @SerializedName("Lost")
        float Lost;

        @Expose
        @SerializedName("RTT")
        int RTT;

        /**
         * Path-level totals are kept beside the per-sample RxBytes and TxBytes, and this class
         * does not relate the two.
         */
        @Expose
        @SerializedName("TotalRxBytes")
        long TotalRxBytes;

        @Expose
        @SerializedName("TotalTxBytes")
        long TotalTxBytes;

        @Expose
        @SerializedName("type")
        String type;

        @Expose
        @SerializedName("Src")
        Addr Src;

        @Expose
        @SerializedName("Dst")
        Addr Dst;

        /**
         * State and LineType are plain ints with no mapping applied here.
         */
        @Expose
        @SerializedName("State")
        int State;

        @Expose
        @SerializedName("LineType")
        int LineType;

        public int getLineType() {
            return LineType;
        }

        public long getTxBytes() {
            return TxBytes;
        }

        public float getLost() {
            return Lost;
        }

        public long getRxBytes() {
            return RxBytes;
        }

        public long getTotalTxBytes() {
            return TotalTxBytes;
        }

        public long getTotalRxBytes() {
            return TotalRxBytes;
        }

        public int getRtt() {
            return RTT;
        }

        public int getState() {
            return State;
        }

        public Addr getDst() {
            return Dst;
        }

        public Addr getSrc() {
            return Src;
        }

        public long getRxPackets() {
            return RxPackets;
        }

        public long getTxPackets() {
            return TxPackets;
        }

        public short getPathId() {
            return PathID;
        }

        @Override
        public String toString() {
            return "PathSimple{" +
                    "PathID=" + PathID +
                    ", RxPackets=" + RxPackets +
                    ", TxPackets=" + TxPackets +
                    ", RxBytes=" + RxBytes +
                    ", TxBytes=" + TxBytes +
                    ", Lost=" + Lost +
                    ", RTT=" + RTT +
                    ", TotalRxBytes=" + TotalRxBytes +
                    ", TotalTxBytes=" + TotalTxBytes +
                    ", type='" + type + '\'' +
                    ", Src=" + Src +
                    ", Dst=" + Dst +
                    ", State=" + State +
                    ", LineType=" + LineType +
                    '}';
        }
    }

    /**
     * Only the IP has a getter; port and zone are visible only through toString.
     */
    static public class Addr {
        @Expose
        @SerializedName("IP")
        String IP;

        @Expose
        @SerializedName("Port")
        int Port;

        @Expose
        @SerializedName("Zone")
        String Zone;

        public String getIp() {
            return IP;
        }

        @Override
        public String toString() {
            return "Addr{" +
                    "IP='" + IP + '\'' +
                    ", Port=" + Port +
                    ", Zone='" + Zone + '\'' +
                    '}';
        }
    }

    /**
     * PathSamples prints through HashMap.toString, which calls each PathSimple.toString.
     */
    @Override
    public String toString() {
        return "DataSimple{" +
                "SessionId=" + SessionId +
                ", Scheduler=" + Scheduler +
                ", TotalRxBytes=" + TotalRxBytes +
                ", TotalTxBytes=" + TotalTxBytes +
                ", PathSamples=" + PathSamples +
                '}';
    }
}
