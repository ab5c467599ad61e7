/*
 * Gates Android log output with bit flags in logLevel: bit 2 enables errors and bit 16 debug
 * messages, so the default 1 enables neither. logWithLevel replaces a null, empty or
 * all-whitespace tag with a fixed one. It can prefix the caller's class, method and line, and it
 * passes every level except 7 (Log.ASSERT) to Log.println.
 */
package app.vpn.util;

import android.text.TextUtils;
import android.util.Log;

public class VpnLogger {
    public static int logLevel = 1;

    public static void logError(String tag, String msg) {
        // For example, logLevel 18 (16 | 2) enables both error and debug output.
        if ((logLevel & 2) == 2) {
            logWithLevel(6, tag, msg, false);
        }
    }

    public static void logDebug(String tag, String msg) {
        if ((logLevel & 16) == 16) {
            logWithLevel(3, tag, msg, false);
        }
    }

    public static void logWithLevel(int level, String tag, String log, boolean showLineNumber) {
        // Blank tags fall back to a default one.
        if (TextUtils.isEmpty(tag) || tag == null) {
            tag = "b";
        } else {
            int len = tag.length();
            int i = 0;
            while (true) {
                if (i >= len) {
                    tag = "b";
                    break;
                } else if (!Character.isWhitespace(tag.charAt(i))) {
                    break;
                } else {
                    i++;
                }
            }
        }
        if (showLineNumber) {
            StackTraceElement caller = new Throwable().getStackTrace()[4];
            log = "[" + caller.getClassName() + ":(" + caller.getMethodName() + ":" + caller.getLineNumber() + ")]---" + log;
        }
        if (level != 7) {
            Log.println(level, tag, log);
        }
    }
}
