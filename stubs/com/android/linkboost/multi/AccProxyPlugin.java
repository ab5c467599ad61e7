/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): a plugin that routes app traffic through the accelerated path. */
package com.android.linkboost.multi;

public interface AccProxyPlugin {
    void enableProxy(boolean enable);

    String getServerIp();
}
