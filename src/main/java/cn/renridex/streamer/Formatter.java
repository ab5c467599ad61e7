package cn.renridex.streamer;

import android.content.Context;

import java.util.Locale;

/** Formats the streaming statistics shown on the screens and in the notification. */
public class Formatter {
    private final Context mContext;

    public Formatter(Context context) {
        mContext = context;
    }

    public String fpsToString(double fps) {
        return mContext.getString(R.string.stats_fps, fps);
    }

    /** Seconds as H:MM:SS, or MM:SS under an hour. */
    public String timeToString(long seconds) {
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Bits per second in kbps, or Mbps from 1000 kbps. */
    public String bandwidthToString(long bps) {
        if (bps >= 1_000_000) {
            return String.format(Locale.US, "%.1f Mbps", bps / 1_000_000.0);
        }
        return mContext.getString(R.string.kbps, Long.toString(bps / 1000));
    }

    /** Bytes in B, KB, MB or GB. */
    public String trafficToString(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** Milliseconds left as whole seconds, rounded up. */
    public String countdownToString(long millis) {
        long seconds = Math.max(0, (millis + 999) / 1000);
        return mContext.getString(R.string.second, Long.toString(seconds));
    }
}
