/*
 * Gson model for a reply carrying a code, a token, a registration flag, IP library data with an
 * expiry, and two arrays of DetailInfo. Each field is bound by @SerializedName to its JSON key.
 * DetailInfo holds one address entry with line type, detect and public addresses, location fields,
 * weight and vendor.
 */
package com.android.linkboost.multi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AccessPoint {

    @Expose
    @SerializedName("Code")
    int code;

    @Expose
    @SerializedName("Token")
    String Token;

    @Expose
    @SerializedName("IsRegistered")
    boolean IsRegistered;

    @Expose
    @SerializedName("IpLibraryExpireTime")
    long IpLibraryExpireTime;

    /**
     * Arrays stay null when the key is missing from the JSON. Getters return these arrays
     * themselves, so a caller's changes are seen by every holder of this object.
     */
    @Expose
    @SerializedName("DetectInfos")
    DetailInfo[] DetectInfos;

    @Expose
    @SerializedName("PublicInfos")
    DetailInfo[] PublicInfos;

    /**
     * Parsed by Gson, but no getter here returns it, and toString omits it along with Token.
     */
    @Expose
    @SerializedName("IpLibrary")
    String IpLibrary;

    public long getIpLibraryExpireTime() {
        return IpLibraryExpireTime;
    }

    public boolean isRegistered() {
        return IsRegistered;
    }

    public DetailInfo[] getDetectInfos() {
        return DetectInfos;
    }

    public DetailInfo[] getPublicInfos() {
        return PublicInfos;
    }

    public String getToken() {
        return Token;
    }

    public int getCode() {
        return code;
    }

    static public class DetailInfo {
        @Expose
        @SerializedName("line_type")
        int lineType;

        @Expose
        @SerializedName("detect_addr")
        String detect_addr;

        @Expose
        @SerializedName("public_addr")
        String public_addr;

        @Expose
        @SerializedName("region")
        String region;

        @Expose
        @SerializedName("az")
        String az;

        @Expose
        @SerializedName("cluster_id")
        String cluster_id;

        @Expose
        @SerializedName("weight")
        int weight;

        @Expose
        @SerializedName("vendor")
        int vendor;

        /**
         * Prints every DetailInfo field, including both addresses.
         */
        @Override
        public String toString() {
            return "DetailInfo{" +
                    "region='" + region + '\'' +
                    ", az='" + az + '\'' +
                    ", public_addr='" + public_addr + '\'' +
                    ", detect_addr='" + detect_addr + '\'' +
                    ", cluster_id='" + cluster_id + '\'' +
                    ", weight=" + weight +
                    ", vendor=" + vendor +
                    ", lineType=" + lineType +
                    '}';
        }

        public int getLineType() {
            return lineType;
        }

        public String getDetectAddr() {
            return detect_addr;
        }

        public String getPublicAddr() {
            return public_addr;
        }

        public int getWeight() {
            return weight;
        }
    }

    /**
     * Arrays.toString prints each DetailInfo through its own toString, and prints null for a
     * missing array.
     */
    @Override
    public String toString() {
        return "AccessPoint{" +
                "IsRegistered=" + IsRegistered +
                ", IpLibraryExpireTime=" + IpLibraryExpireTime +
                ", DetectInfos=" + Arrays.toString(DetectInfos) +
                ", PublicInfos=" + Arrays.toString(PublicInfos) +
                ", code=" + code +
                '}';
    }
}
