/*
 * Carries one remote address entry: line type, IP, port and weight. Gson can fill it by JSON key,
 * and Parcelable lets Android pass it across a Parcel.
 */
package com.android.linkboost.multi.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteAddrInfo implements Parcelable {

    @Expose
    @SerializedName("lineType")
    public int lineType;

    @Expose
    @SerializedName("ip")
    public String ip;

    @Expose
    @SerializedName("port")
    public int port;

    @Expose
    @SerializedName("weight")
    public int weight;

    @Override
    public String toString() {
        return "RemoteAddrInfo{" +
                "lineType=" + lineType +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", weight=" + weight +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order lineType, ip, port, weight must match the reads in the Parcel
        // constructor; reordering either side shifts every later value.
        dest.writeInt(lineType);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeInt(weight);
    }

    public static final Parcelable.Creator<RemoteAddrInfo> CREATOR = new Parcelable.Creator<RemoteAddrInfo>() {
        @Override
        public RemoteAddrInfo createFromParcel(Parcel source) {
            return new RemoteAddrInfo(source);
        }

        @Override
        public RemoteAddrInfo[] newArray(int size) {
            return new RemoteAddrInfo[size];
        }
    };

    public RemoteAddrInfo(Parcel in) {
        lineType = in.readInt();
        ip = in.readString();
        port = in.readInt();
        weight = in.readInt();
    }

    /**
     * Leaves every field at its default for Gson or manual filling.
     */
    public RemoteAddrInfo() {
    }
}
