/*
 * Watches each registered connection's lost-packet count on the main thread and moves the encoder
 * bit rate between a floor and the configured full rate. newInstance returns null unless the mode
 * is 1 to 3 and the full rate is positive. start binds the streamer, sets the starting rate and
 * schedules the first check. pause and resume halt and restart the two-second Handler loop and
 * keep the rate, while stop also forgets the streamer and the lost counts. Only connections
 * registered with addConnection are watched, and setBitrate is the one place that changes the
 * streamer's bit rate and fps.
 */
package cn.renridex.streamer.conditioner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import cn.renridex.streamer.R;

import com.dorsara.libstream.Streamer;

import java.util.HashMap;
import java.util.Map;

/**
 * Adaptive bitrate: every two seconds the frames lost by the connections are checked and the video
 * bit rate is lowered on loss and raised again when the connections keep up. The preference picks
 * the strategy: "1" logarithmic descend (start at full rate, cut by a third on loss), "2" ladder
 * ascend (start low, climb step by step), "3" hybrid (cut on loss, climb in steps); "0" is off.
 * With adaptive fps on, a low bit rate also lowers the frame rate.
 */
public class StreamConditionerBase {
    static final int MODE_LOGARITHMIC_DESCEND = 1;
    static final int MODE_LADDER_ASCEND = 2;
    static final int MODE_HYBRID = 3;
    static final long CHECK_INTERVAL_MS = 2000;

    private final int mMode;
    private final int mFullBitrate;
    private final int mMinBitrate;
    private final boolean mAdaptiveFps;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the lost count seen at the previous check for each connection id, and only growth
     * since then counts as loss. A new entry starts at 0, so loss counted before it was added
     * shows up at the first check.
     */
    private final Map<Integer, Long> mLost = new HashMap<>();
    private Streamer.FpsRange[] mFpsRanges;
    private Streamer mStreamer;
    private int mBitrate;
    private int mGoodChecks;
    private boolean mLowFps;
    private boolean mRunning;

    /**
     * The check reposts itself only while mRunning holds, so pause ends the loop even when a run
     * is already under way.
     */
    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            check();
            if (mRunning) {
                mHandler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    StreamConditionerBase(int mode, int fullBitrate, boolean adaptiveFps, Streamer.FpsRange[] fpsRanges) {
        mMode = mode;
        mFullBitrate = fullBitrate;
        // The floor is an eighth of the full rate but never below 100,000: a full rate of
        // 2,000,000 gives 250,000, and 400,000 gives 100,000.
        mMinBitrate = Math.max(100_000, fullBitrate / 8);
        mAdaptiveFps = adaptiveFps;
        mFpsRanges = fpsRanges;
    }

    /** The conditioner the preference asks for, or null when adaptive bitrate is off. */
    public static StreamConditionerBase newInstance(Context context, int fullBitrate, Streamer.FpsRange[] fpsRanges) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int mode;
        try {
            mode = Integer.parseInt(prefs.getString(context.getString(R.string.adaptive_bitrate_key), "0"));
        } catch (NumberFormatException e) {
            mode = 0;
        }
        if (mode < MODE_LOGARITHMIC_DESCEND || mode > MODE_HYBRID || fullBitrate <= 0) {
            return null;
        }
        boolean adaptiveFps = prefs.getBoolean(context.getString(R.string.adaptive_fps_key),
                Boolean.parseBoolean(context.getString(R.string.adaptive_fps_default)));
        return new StreamConditionerBase(mode, fullBitrate, adaptiveFps, fpsRanges);
    }

    public void start(Streamer streamer) {
        mStreamer = streamer;
        mGoodChecks = 0;
        mLowFps = false;
        // Ladder mode starts at a quarter of the full rate, never below the floor, so a full rate
        // of 2,000,000 starts at 500,000. The other modes start at the full rate.
        setBitrate(mMode == MODE_LADDER_ASCEND ? Math.max(mMinBitrate, mFullBitrate / 4) : mFullBitrate);
        resume();
    }

    public void pause() {
        mRunning = false;
        mHandler.removeCallbacks(mCheck);
    }

    public void resume() {
        // Nothing is posted before start or while the loop already runs, so resume never schedules
        // two loops.
        if (mStreamer == null || mRunning) {
            return;
        }
        mRunning = true;
        mHandler.postDelayed(mCheck, CHECK_INTERVAL_MS);
    }

    public void stop() {
        pause();
        mStreamer = null;
        mLost.clear();
    }

    public void setFpsRanges(Streamer.FpsRange[] fpsRanges) {
        mFpsRanges = fpsRanges;
    }

    public void addConnection(int connectionId) {
        mLost.put(connectionId, 0L);
    }

    public void removeConnection(int connectionId) {
        mLost.remove(connectionId);
    }

    int getBitrate() {
        return mBitrate;
    }

    /** One check: any connection losing frames is congestion. */
    void check() {
        // Covers a check that runs after stop.
        if (mStreamer == null) {
            return;
        }
        boolean congested = false;
        for (Map.Entry<Integer, Long> entry : mLost.entrySet()) {
            long lost = mStreamer.getPacketsLost(entry.getKey());
            if (lost > entry.getValue()) {
                congested = true;
            }
            entry.setValue(lost);
        }
        // The step is an eighth of the full rate, at least 1. With 2,000,000, a ladder loss goes
        // from 1,000,000 to 750,000, other modes go from 1,500,000 to 1,000,000, and one clean
        // raise adds 250,000.
        int step = Math.max(1, mFullBitrate / 8);
        if (congested) {
            mGoodChecks = 0;
            setBitrate(mMode == MODE_LADDER_ASCEND ? mBitrate - step : mBitrate * 2 / 3);
        } else if (++mGoodChecks >= (mMode == MODE_LOGARITHMIC_DESCEND ? 5 : 2)) {
            mGoodChecks = 0;
            setBitrate(mBitrate + step);
        }
    }

    private void setBitrate(int bitrate) {
        // The value is clamped to the floor and the full rate; when it equals the current rate,
        // nothing reaches the streamer.
        int clamped = Math.max(mMinBitrate, Math.min(mFullBitrate, bitrate));
        if (clamped == mBitrate) {
            return;
        }
        mBitrate = clamped;
        mStreamer.changeBitRate(clamped);
        if (mAdaptiveFps && mFpsRanges != null && mFpsRanges.length > 0) {
            // Below half the full rate the lowest fps range is used, and the range changes only
            // when the rate crosses that line. With 2,000,000, dropping to 750,000 picks the
            // lowest range, and climbing back to 1,000,000 restores the highest.
            boolean low = clamped < mFullBitrate / 2;
            if (low != mLowFps) {
                mLowFps = low;
                mStreamer.changeFpsRange(low ? lowestRange() : highestRange());
            }
        }
    }

    /**
     * Picks the lowest maximum fps, breaking ties by the lowest minimum; the array must be
     * non-empty, which setBitrate checks.
     */
    private Streamer.FpsRange lowestRange() {
        Streamer.FpsRange best = mFpsRanges[0];
        for (Streamer.FpsRange r : mFpsRanges) {
            if (r.fpsMax < best.fpsMax || r.fpsMax == best.fpsMax && r.fpsMin < best.fpsMin) {
                best = r;
            }
        }
        return best;
    }

    /**
     * Mirrors lowestRange: highest maximum fps first, then highest minimum.
     */
    private Streamer.FpsRange highestRange() {
        Streamer.FpsRange best = mFpsRanges[0];
        for (Streamer.FpsRange r : mFpsRanges) {
            if (r.fpsMax > best.fpsMax || r.fpsMax == best.fpsMax && r.fpsMin > best.fpsMin) {
                best = r;
            }
        }
        return best;
    }
}
