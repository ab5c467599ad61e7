/*
 * Gson model of a response message: the API id it answers, a return code, and a list of network
 * interfaces, each paired with an integer label.
 */
package com.android.linkboost.multi.vendor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class MessageRsp {
    // 请求的API标志。
    @Expose
    @SerializedName("apiId")
    int apiId;
    @Expose
    @SerializedName("retCode")
    int retCode;
    /**
     * Maps the JSON key netInfo. It stays null when that key is absent, and Arrays.toString then
     * prints null.
     */
    @Expose
    @SerializedName("netInfo")
    NetInfo[] netInfos;

    @Override
    public String toString() {
        return "MessageRsp{" +
                "apiId=" + apiId +
                ", retCode=" + retCode +
                ", netInfos=" + Arrays.toString(netInfos) +
                '}';
    }

    public static class NetInfo {
        @Expose
        @SerializedName("netInterface")
        String netInterface;

        @Expose
        @SerializedName("label")
        int label;

        @Override
        public String toString() {
            return "NetInfo{" +
                    "netInterface='" + netInterface + '\'' +
                    ", label=" + label +
                    '}';
        }
    }
}
