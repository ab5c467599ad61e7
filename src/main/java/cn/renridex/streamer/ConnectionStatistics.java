package cn.renridex.streamer;

import com.dorsara.libstream.Streamer;

/** Traffic, bandwidth and frame loss of one connection, sampled from the streamer. */
public class ConnectionStatistics {
    private long mStartTime;
    private long mPrevTime;
    private long mPrevBytes;
    private long mTraffic;
    private long mBandwidth;
    private long mPrevLost;
    private boolean mLossIncreasing;

    /** Starts counting: called when the connection is up. */
    public void init() {
        mStartTime = mPrevTime = System.currentTimeMillis();
        mPrevBytes = mTraffic = mBandwidth = mPrevLost = 0;
        mLossIncreasing = false;
    }

    /** Takes a sample: bytes sent since the last one give the bandwidth in bits per second. */
    public void update(Streamer streamer, int connectionId) {
        long now = System.currentTimeMillis();
        if (mStartTime == 0) {
            init();
        }
        long bytes = streamer.getBytesSent(connectionId);
        long lost = streamer.getPacketsLost(connectionId);
        long elapsed = now - mPrevTime;
        if (elapsed > 0) {
            mBandwidth = (bytes - mPrevBytes) * 8 * 1000 / elapsed;
        }
        mLossIncreasing = lost > mPrevLost;
        mTraffic = bytes;
        mPrevBytes = bytes;
        mPrevLost = lost;
        mPrevTime = now;
    }

    public long getTraffic() {
        return mTraffic;
    }

    public long getBandwidth() {
        return mBandwidth;
    }

    public boolean isDataLossIncreasing() {
        return mLossIncreasing;
    }

}
