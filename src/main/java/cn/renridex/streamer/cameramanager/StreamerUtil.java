package cn.renridex.streamer.cameramanager;

/** Helpers for camera ids. */
public final class StreamerUtil {
    private StreamerUtil() {
    }

    /** Orders camera ids numerically where both are numbers ("2" before "10"), else as text. */
    public static int strCmp(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}
