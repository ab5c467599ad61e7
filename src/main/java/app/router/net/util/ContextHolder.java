/*
 * Holds one process-wide context set by init; get returns null until init has run.
 */
package app.router.net.util;

import android.content.Context;

/** The application context for the router client. */
public final class ContextHolder {
    private static Context sContext;

    private ContextHolder() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context get() {
        return sContext;
    }
}
