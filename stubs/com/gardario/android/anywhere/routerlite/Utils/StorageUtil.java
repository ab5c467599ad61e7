/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: where the engine keeps its files. */
package com.gardario.android.anywhere.routerlite.Utils;

import app.router.net.util.ContextHolder;

public final class StorageUtil {
    private StorageUtil() {
    }

    public static String getExternalAppDataPath() {
        java.io.File dir = ContextHolder.get() == null ? null : ContextHolder.get().getExternalFilesDir(null);
        return dir == null ? "" : dir.getPath();
    }
}
