/*
 * Returns the one-millisecond Duration that ChronoUnit.MILLIS defines.
 */
package app.time;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

public abstract class DurationUtils {

    public static Duration getMillisDuration() {
        return ChronoUnit.MILLIS.getDuration();
    }
}
