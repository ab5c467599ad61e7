/*
 * Gson model for an SLA configuration reply. Two booleans switch abnormal-event escape and
 * reporting, and DynamicThresholdConfig carries the RTT, jitter, loss and timing thresholds under
 * their JSON keys. Getters return the parsed values unchanged. Nothing here checks ranges or the
 * relations between thresholds.
 */
package com.android.linkboost.multi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSlaConfigReply {

    /**
     * Null when the JSON lacks dynamic_threshold_config, so callers of getDynamicThresholdConfig
     * must check for it.
     */
    @Expose
    @SerializedName("dynamic_threshold_config")
    private DynamicThresholdConfig dynamicThresholdConfig;

    /**
     * A missing boolean key leaves false, so both features read as off unless the reply turns them
     * on.
     */
    @Expose
    @SerializedName("abnormal_event_escape_enable")
    private boolean abnormal_event_escape_enable;

    @Expose
    @SerializedName("abnormal_event_report_enable")
    private boolean abnormal_event_report_enable;

    public DynamicThresholdConfig getDynamicThresholdConfig() {
        return dynamicThresholdConfig;
    }

    public boolean isAbnormalEventEscapeEnable() {
        return abnormal_event_escape_enable;
    }

    public boolean isAbnormalEventReportEnable() {
        return abnormal_event_report_enable;
    }

    /**
     * Nests DynamicThresholdConfig.toString, or prints null when the config is absent.
     */
    @Override
    public String toString() {
        return "GetSlaConfigReply{" +
                "abnormal_event_escape_enable=" + abnormal_event_escape_enable +
                ", abnormal_event_report_enable=" + abnormal_event_report_enable +
                ", dynamicThresholdConfig=" + dynamicThresholdConfig +
                '}';
    }

    public static class DynamicThresholdConfig {


        /**
         * A missing numeric key leaves 0, so a zero threshold cannot be told apart from an absent
         * one.
         */
        @Expose
        @SerializedName("jitter_diff_threshold")
        int jitter_diff_threshold; // Jittering Variance Threshold | 抖动方差阈值

        /**
         * Time windows and max_rtt are long fields. Int fields such as the counts make Gson reject
         * a JSON number outside int range.
         */
        @Expose
        @SerializedName("delay_remind_time")
        long delay_remind_time; // Time window for identifying abnormal events.

        @Expose
        @SerializedName("packet_loss_count")
        int packet_loss_count; // Packet loss times to identify abnormal events

        @Expose
        @SerializedName("max_rtt_count")
        int max_rtt_count;    // Number of times RTT threshold exceeded to recognize abnormality

        @Expose
        @SerializedName("max_rtt")
        long max_rtt; // RTT Threshold | RTT阈值

        @Expose
        @SerializedName("escape_window_time")
        long escape_window_time; // Escape window time

        @Expose
        @SerializedName("acc_benchmark_rtt")
        int acc_benchmark_rtt  ; // Acceleration link benchmark RTT | 加速线路基准RTT

        @Expose
        @SerializedName("acc_benchmark_rtt_diff")
        int acc_benchmark_rtt_diff; // Allowable deviation of acceleration link's RTT based on benchmark RTT|加速线路的RTT基于基准RTT而允许的偏差值


        /**
         * Parsed and returned as is, like acc_avg_rtt_exception below; nothing in this class uses
         * either value.
         */
        @Expose
        @SerializedName("stable_measure_time")
        long stable_measure_time;

        @Expose
        @SerializedName("acc_avg_rtt_exception")
        long acc_avg_rtt_exception;

        @Expose
        @SerializedName("rtt_diff_threshold")
        int rtt_diff_threshold; // RTT different value threshold | RTT差异值阈值

        /**
         * Getters hand back raw values, leaving comparisons such as RTT against max_rtt to
         * callers.
         */
        public int getMaxRttCount() {
            return max_rtt_count;
        }

        public long getAccAvgRttException() {
            return acc_avg_rtt_exception;
        }

        public int getJitterDiffThreshold() {
            return jitter_diff_threshold;
        }

        public long getMaxRtt() {
            return max_rtt;
        }

        public long getEscapeWindowTime() {
            return escape_window_time;
        }

        public int getAccBenchmarkRtt() {
            return acc_benchmark_rtt;
        }

        public int getAccBenchmarkRttDiff() {
            return acc_benchmark_rtt_diff;
        }

        public long getDelayRemindTime() {
            return delay_remind_time;
        }

        public int getPacketLossCount() {
            return packet_loss_count;
        }

        public int getRttDiffThreshold() {
            return rtt_diff_threshold;
        }

        public long getStableMeasureTime() {
            return stable_measure_time;
        }

        /**
         * Prints every threshold in declaration order, for logging the config that was received.
         */
        @Override
        public String toString() {
            return "DynamicThresholdConfig{" +
                    "jitter_diff_threshold=" + jitter_diff_threshold +
                    ", delay_remind_time=" + delay_remind_time +
                    ", packet_loss_count=" + packet_loss_count +
                    ", max_rtt_count=" + max_rtt_count +
                    ", max_rtt=" + max_rtt +
                    ", escape_window_time=" + escape_window_time +
                    ", acc_benchmark_rtt=" + acc_benchmark_rtt +
                    ", acc_benchmark_rtt_diff=" + acc_benchmark_rtt_diff +
                    ", stable_measure_time=" + stable_measure_time +
                    ", acc_avg_rtt_exception=" + acc_avg_rtt_exception +
                    ", rtt_Diff_threshold=" + rtt_diff_threshold +
                    '}';
        }
    }
}
