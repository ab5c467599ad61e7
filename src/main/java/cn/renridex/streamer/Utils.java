package cn.renridex.streamer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Small helpers. */
public class Utils {
    /** The current time of day as HH:mm:ss.SSS, for log lines. */
    public static String showTime() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
