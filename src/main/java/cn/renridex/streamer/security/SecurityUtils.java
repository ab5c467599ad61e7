package cn.renridex.streamer.security;

import android.app.Activity;
import android.os.Build;

import java.io.File;

/**
 * Environment checks run at start: a rooted device, an emulator or an attached debugger make the
 * environment unsafe. The caller only looks; nothing is refused.
 */
public class SecurityUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    public static boolean isEnvironmentSafe(Activity activity) {
        return !isRooted() && !isEmulator() && !AntiDebugUtils.isBeingDebugged(activity);
    }

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }
}
