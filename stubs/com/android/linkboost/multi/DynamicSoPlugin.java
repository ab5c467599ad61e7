/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): a plugin that provides the native core's library path. */
package com.android.linkboost.multi;

public interface DynamicSoPlugin {
    String getSoPath();
}
